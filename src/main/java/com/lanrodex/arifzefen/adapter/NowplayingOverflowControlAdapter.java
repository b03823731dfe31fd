/*
 * Shows a fixed menu of actions for the song that is playing now, with one row for each constant
 * of the nested enum, in the order they are declared. Each constant carries its own icon, label
 * and click behaviour. getView therefore only binds the constant at the given position and passes
 * clicks to it along with the adapter's context. Every action reads the current song from the
 * shared Player when it is clicked, not when the row is built, and does nothing if no song is
 * playing. Actions open screens by publishing events (present fragment, present modal,
 * sliding-menu mode) rather than by touching views themselves.
 */
package com.lanrodex.arifzefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrodex.arifzefen.Build;
import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.UserManager;
import com.lanrodex.arifzefen.activity.AZTopActivity;
import com.lanrodex.arifzefen.audio.Player;
import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.arifzefen.data.Artist;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.arifzefen.event.EventInteraction;
import com.lanrodex.arifzefen.event.EventOnboarding;
import com.lanrodex.arifzefen.event.EventPresentFragment;
import com.lanrodex.arifzefen.event.EventPresentModalFragment;
import com.lanrodex.arifzefen.event.EventSlidingMenu;
import com.lanrodex.arifzefen.fragment.AZArtistDetailFragment;
import com.lanrodex.arifzefen.fragment.AZOnboardingFragment;
import com.lanrodex.arifzefen.fragment.AZSavePlaylistFragment;
import com.lanrodex.arifzefen.fragment.AZSongsFragment;
import com.lanrodex.common.util.AZToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class that displays the overflow buttons for the Now Playing screen.
 */
public class NowplayingOverflowControlAdapter extends BaseAdapter {

    /**
     * Supplied by the caller and used only in getView to inflate rows.
     */
    final LayoutInflater inflater;
    /**
     * Passed to each action's handleClick, where it is used for toasts; it is not used for
     * inflation.
     */
    final Context context;

    public NowplayingOverflowControlAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        // The row count is the number of enum constants, three here (ARTIST, ALBUM, SAVE), so
        // adding a constant adds a row with no other change in this class.
        return NowPlayingOverflowButtons.values().length;
    }

    @Override
    public Object getItem(int i) {
        // Position i maps to the constant with ordinal i, so i must lie in 0..getCount()-1, or
        // values() throws ArrayIndexOutOfBoundsException.
        return NowPlayingOverflowButtons.values()[i];
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, which stays stable because the constant list is fixed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A recycled row is reused as it is; the image, title and click listener are all set again
        // below, so nothing from its previous position remains.
        if (view == null) {
            // Inflated with a null parent, so the layout root's own layout parameters are ignored.
            view = inflater.inflate(R.layout.az_nowplaying_overflow_control, null);
        }

        // Captured as final so the listener created below acts on this row's constant; when the
        // view is rebound, that listener is replaced.
        final NowPlayingOverflowButtons data = NowPlayingOverflowButtons.values()[i];

        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        TextView titleView = (TextView) view.findViewById(R.id.title);

        imageView.setImageResource(data.getResourceId());
        titleView.setText(data.getTitle());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                data.handleClick(context);
            }
        });

        return view;
    }

    /**
     * Each constant overrides the three abstract methods declared at the end, so the icon, label
     * and behaviour of every row live here.
     */
    enum NowPlayingOverflowButtons {

        ARTIST() {
            @Override
            public int getResourceId() {
                return R.drawable.icon_artist_light;
            }

            @Override
            public String getTitle() {
                return "View Artist";
            }

            @Override
            public void handleClick(Context context) {
                // A click while nothing is playing is ignored without any message.
                Song song = Player.sharedPlayer().getCurrentSong();
                if (song != null) {
                    // The artist is looked up by the song's artist id through the shared database
                    // handle; a null result is reported with a short toast and nothing opens.
                    Artist artist = AZGlobals.sharedInstance().getDatabaseHandle().getArtist(song.getArtistId());
                    if (artist == null) {
                        AZToast.presentShort(context, "Sorry, no artist data could be found for this track.");
                    } else {
                        // The artist screen is published first, then the sliding menu is told to
                        // hide the now-playing view.
                        EventPresentFragment.Instance(AZArtistDetailFragment.newInstance(artist)).publish();
                        EventSlidingMenu.newInstance(AZTopActivity.ViewMode.NOWPLAYING_HIDE).publish();
                    }
                }
            }
        },
        ALBUM() {
            @Override
            public int getResourceId() {
                return R.drawable.icon_album_light;
            }

            @Override
            public String getTitle() {
                return "View Album";
            }

            @Override
            public void handleClick(Context context) {
                Song song = Player.sharedPlayer().getCurrentSong();
                if (song != null) {
                    List<Song> songs;
                    // An album id above zero is treated as a real album; zero or a negative id
                    // falls back to a list holding only this song.
                    if (song.getAlbumId() > 0) {
                        songs = AZGlobals.sharedInstance().getDatabaseHandle().getSongsForAlbum(song.getAlbumId());
                    } else {
                        // This changes the playing Song object itself: its album name becomes its
                        // song name, so the title below is the song's own name. Example: a track
                        // named X with album id 0 opens a list titled X that holds only X.
                        song.setAlbumName(song.getName());
                        songs = new ArrayList<Song>(1);
                        songs.add(song);
                    }
                    // The title is either the stored album name or the one just set in the
                    // fallback branch.
                    EventPresentFragment.Instance(AZSongsFragment.newInstance(song.getAlbumName(), songs)).publish();
                    EventSlidingMenu.newInstance(AZTopActivity.ViewMode.NOWPLAYING_HIDE).publish();
                }
            }
        },
        SAVE() {
            @Override
            public int getResourceId() {
                return R.drawable.icon_playlist_g_light;
            }

            @Override
            public String getTitle() {
                return "Playlist";
            }

            @Override
            public void handleClick(Context context) {
                // Final because the onboarding callback uses it later; the song saved after login
                // is the one that was playing at the click, even if playback has moved on.
                final Song song = Player.sharedPlayer().getCurrentSong();
                if (song != null) {
                    // Saving needs a logged-on user; otherwise a sign-in modal opens, and the save
                    // dialog is deferred to its callback.
                    if (!UserManager.sharedUserManager().userLoggedOn()) {
                        AZToast.presentLong(context, "Please login to save songs in a playlist");
                        EventPresentModalFragment.Instance(AZOnboardingFragment.newInstance(AZOnboardingFragment.OnboardingType.SIGN_IN, new AZOnboardingFragment.OnboardingInitiatorCallback() {
                            @Override
                            public void onOnboardingEvent(EventOnboarding.OnboardingEventType event) {
                                // Only a completed login or a completed registration continues to
                                // the save dialog; any other onboarding event ends the flow with
                                // nothing saved.
                                if (event == EventOnboarding.OnboardingEventType.LOGIN_COMPLETED
                                        || event == EventOnboarding.OnboardingEventType.REGISTER_COMPLETED) {
                                    AZSavePlaylistFragment fragment =  AZSavePlaylistFragment.newInstance(song);
                                    // The same modal as the logged-on branch: a title, the Save
                                    // action label and the fragment's own listener for that
                                    // action, followed by a SaveSong interaction event.
                                    EventPresentModalFragment.Instance(fragment, "Add/Create Playlist", "Save", fragment.getActionClickListener()).publish();
                                    EventInteraction.AZInteractionType.SaveSong.publish();
                                }
                            }
                        }), "Login to " + Build.APP_DISPLAY_NAME).publish();
                    } else {
                        AZSavePlaylistFragment fragment =  AZSavePlaylistFragment.newInstance(song);
                        EventPresentModalFragment.Instance(fragment, "Add/Create Playlist", "Save", fragment.getActionClickListener()).publish();
                        EventInteraction.AZInteractionType.SaveSong.publish();
                    }
                }
            }
        };

        public abstract int getResourceId();

        public abstract String getTitle();

        /**
         * Runs the row's action; the context is the adapter's and is used for toasts.
         */
        public abstract void handleClick(Context context);
    }
}
