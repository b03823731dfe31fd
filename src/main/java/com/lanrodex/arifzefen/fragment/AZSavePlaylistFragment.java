/*
 * Saves a given list of songs into a named user playlist from a modal list screen. The header
 * shows cover art, a summary of the songs and a name field, and the list rows are the user's
 * existing playlists. onCreateView builds the header and the adapter, and onActivityCreated
 * attaches both to the list view. The listener from getActionClickListener is what the host's Save
 * button runs: it saves on a background thread, sends an RPC request and closes the modal when the
 * save succeeds.
 */
package com.lanrodex.arifzefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.UserManager;
import com.lanrodex.arifzefen.adapter.SimpleListAdapter;
import com.lanrodex.arifzefen.adapter.data.SimpleListData;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.arifzefen.event.EventHideInputMethods;
import com.lanrodex.arifzefen.event.EventHideModalFragment;
import com.lanrodex.arifzefen.rpc.RPCRequest;
import com.lanrodex.arifzefen.rpc.RPCService;
import com.lanrodex.arifzefen.rpc.RPCServiceHelper;
import com.lanrodex.common.fragment.AZBaseListFragment;
import com.lanrodex.common.util.AZToast;
import com.lanrodex.common.util.AZUtility;
import com.lanrodex.common.util.AsyncHelper;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AZSavePlaylistFragment extends AZBaseListFragment {
    
    /**
     * May be null or empty; each header helper checks for that before reading the first song, but
     * the save passes the list on as it is.
     */
    List<Song> songs = null;
    
    /**
     * The songs are kept in a field rather than in fragment arguments, and the title is set to
     * null.
     */
    public static AZSavePlaylistFragment newInstance(List<Song> songs) {
        AZSavePlaylistFragment fragment = new AZSavePlaylistFragment();
        fragment.songs = songs;
        fragment.title = null;

        return fragment;
    }
    
    /**
     * Wraps a single song in a one-element list so the same list-based path handles it.
     */
    public static AZSavePlaylistFragment newInstance(Song song) {
        List<Song> songs = new ArrayList<Song>();
        songs.add(song);
        return newInstance(songs);
    }

    ImageView albumArt;
    TextView _title, subtitle, caption;
    EditText playlistName;
    View selectPlaylist;
    SimpleListAdapter adapter;
    View tableheader;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // The header is inflated without a parent so it can later go to addHeaderView, and
        // setupTableHeader must come after so its findViewById calls find the header's views. The
        // playlist rows are read once here, so they show the user's playlists as they were when
        // the view was created.
        tableheader = inflater.inflate(R.layout.az_save_playlist_header, null);
        setupTableHeader();
        adapter = new SimpleListAdapter(getActivity(), R.layout.az_simple_cell_a,
                                        R.id.title, getExistingPlaylists(), inflater);        
        
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The header is added before setListAdapter, the order that older ListView versions
        // require for header views.
        getListView().addHeaderView(tableheader);
        setListAdapter(adapter);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the screen is paused so it does not stay open over what comes
        // next.
        hideKeyboard();
    }
    
    private void hideKeyboard() {
        AZUtility.hideKeyboard(getActivity(), playlistName);
    }

    @Subscribe
    public void onEventHideInputMethods(EventHideInputMethods e) {
        hideKeyboard();
    }
    
    public android.view.View.OnClickListener getActionClickListener() {
        return saveClickListner;
    }
    
    /**
     * Trims the typed name, so a name of only spaces counts as empty and shows the error instead
     * of saving.
     */
    android.view.View.OnClickListener saveClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String listName = playlistName.getText().toString().trim();
            if (listName.length() == 0) {
                AZToast.presentLong(getActivity(), "Playlist name is required.");                
            } else {
                hideKeyboard();
                // The success flag is a field of the task object, so the background step can set
                // it and the UI-thread step can read it.
                AsyncHelper.performWithProgressBar(getActivity(), new AsyncHelper.AsyncTaskAdapter() {
                    boolean success = false;
                    @Override
                    public void doInBackgroundThread() {
                        // The playlist is saved through the current user first, and the RPC
                        // request goes out only if that succeeds; its outcome is not checked, so
                        // the toast below depends only on the local save.
                        success = UserManager.sharedUserManager().getUser().
                                   saveUserPlaylist(listName, songs, getActivity());
                        if (success) {
                            RPCService.request(RPCRequest.PLAYLIST_SAVE, RPCServiceHelper.
                                getPlaylistSaveParams(listName, Song.getSongsAsString(songs)));
                        }
                    }

                    @Override
                    public void onPostExecuteUIThread() {
                        if (success) {
                            AZToast.presentLong(getActivity(), "Playlis saved");
                            // Publishes an event that closes this modal fragment after a
                            // successful save.
                            EventHideModalFragment.Instance(AZSavePlaylistFragment.this).publish();
                        } else {
                            AZToast.presentLong(getActivity(),
                                    "Sorry, there was an error saving your playlist. Please try again.");
                        }
                    }                    
                }, "Saving...", "Please wait");
            }
        }        
    };

    private void setupTableHeader() {
        albumArt = (ImageView)tableheader.findViewById(R.id.album_art);
        _title = (TextView)tableheader.findViewById(R.id.title);
        subtitle = (TextView)tableheader.findViewById(R.id.subtitle);
        caption = (TextView)tableheader.findViewById(R.id.caption);
        selectPlaylist = tableheader.findViewById(R.id.select_playlist);
        playlistName = (EditText)tableheader.findViewById(R.id.playlist_name);
        
        // Uses the default cover when no song has a cover URL; otherwise it shows that default as
        // a placeholder while the URL loads.
        String url = getAlbumArt();        
        if (url == null) {
            Picasso.with(getActivity()).
                    load(R.drawable.default_cover_art).
                    into(albumArt);            
        } else {
            Picasso.with(getActivity()).
                    load(url).
                    placeholder(R.drawable.default_cover_art).
                    into(albumArt);
        }
        _title.setText(getTitle());
        subtitle.setText(getSubtitle());
        caption.setText(getCaption());
        // Hides the prompt for picking an existing playlist when the user has none.
        selectPlaylist.setVisibility(userHasPlaylists() ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Returns the first non-null cover URL in list order, for example the second song's URL when
     * only the first song lacks one, or null when none has one.
     */
    private String getAlbumArt() {
        if (songs != null && songs.size() > 0) {
            for (Song song : songs) {
                String url = song.getCoverUrl();
                if (url != null) {
                    return url;
                }                
            }
        }
        return null;
    }

    /**
     * Names the first song and counts the rest: with three songs whose first is "X" it gives "X
     * and 2 others", with two "X and 1 other", with one just "X", and "--" when there are none.
     */
    private String getTitle() {
        String title = null;
        if (songs != null && songs.size() > 0) {
            title = songs.get(0).getName();
            int more = songs.size() - 1;
            if (more > 0) {
                title += " and " + more + " other" + (more > 1 ? "s" : "");
            }
        } else {
            title = "--";
        }
        return title;
    }
    
    private String getSubtitle() {
        // Album of the first song, or an empty string when there are no songs.
        return (songs != null && songs.size() > 0) ? songs.get(0).getAlbumName() : "";
    }
    
    private String getCaption() {
        // Artist of the first song, or an empty string when there are no songs.
        return (songs != null && songs.size() != 0) ? songs.get(0).getArtistName() : "";        
    }

    private boolean userHasPlaylists() {
        Map<String, List<Song>> playlists = 
                UserManager.sharedUserManager().getUser().getUserPlaylists();
        return playlists != null && playlists.size() > 0;
    }
    
    /**
     * Turns each saved playlist into a row whose title is the playlist name and whose subtitle is
     * its song count followed by " songs". Each anonymous row keeps its own final map entry.
     */
    private List<SimpleListData> getExistingPlaylists() {
        List<SimpleListData> data = new ArrayList<SimpleListData>();

        final Map<String, List<Song>> playlists = 
                UserManager.sharedUserManager().getUser().getUserPlaylists();
        if (playlists != null && playlists.size() != 0) {
            for (final Map.Entry<String, List<Song>> playlist : playlists.entrySet()) {
                data.add(new SimpleListData() {

                    @Override
                    public String getTitle() {
                        return playlist.getKey();
                    }

                    @Override
                    public String getSubtitle() {
                        return playlist.getValue().size() + " songs";
                    }

                    @Override
                    public boolean showsDisclosureIndicator() {
                        return false;
                    }

                    @Override
                    public void handleClick() {
                        // Tapping a row copies its name into the name field, so the next save uses
                        // that existing name.
                        playlistName.setText(playlist.getKey());
                        Toast.makeText(getActivity(), "Selected " + playlist.getKey(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        
        return data;
    }

}
