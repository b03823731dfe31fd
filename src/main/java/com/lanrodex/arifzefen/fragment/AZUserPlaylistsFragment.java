/*
 * Builds a two-section list screen: a fixed "MY LIKES" section with a single row for the user's
 * liked songs, and a "MY PLAYLISTS" section with one row per playlist the current user holds.
 * onCreateView assembles the multi-section adapter before the base class builds the view, and
 * onActivityCreated attaches it, so the adapter must exist by then. Tapping a row publishes an
 * event that presents a songs fragment. Swiping a playlist row removes that playlist locally,
 * rebuilds only the playlists section and asks the server to remove it as well. A logout-complete
 * onboarding event sends the drawer back to its home entry.
 */
package com.lanrodex.arifzefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.UserManager;
import com.lanrodex.arifzefen.adapter.MultiSectionListAdapter;
import com.lanrodex.arifzefen.adapter.SimpleListAdapter;
import com.lanrodex.arifzefen.adapter.data.SimpleListData;
import com.lanrodex.arifzefen.controller.DrawerViewController;
import com.lanrodex.arifzefen.data.AZDatabase;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.arifzefen.event.EventOnboarding;
import com.lanrodex.arifzefen.event.EventPresentFragment;
import com.lanrodex.arifzefen.rpc.RPCRequest;
import com.lanrodex.arifzefen.rpc.RPCService;
import com.lanrodex.arifzefen.rpc.RPCServiceHelper;
import com.lanrodex.common.fragment.AZBaseListFragment;
import com.lanrodex.common.util.AZToast;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the user's likes and playlist manager
 */
public class AZUserPlaylistsFragment extends AZBaseListFragment
{
    /**
     * Holds both sections. It is built in onCreateView and partly rebuilt by
     * updateMyPlaylistAdapter, so it is null until the view has been created.
     */
    MultiSectionListAdapter adapter;
    /**
     * Kept so the playlists section can be rebuilt later, outside onCreateView, with the same
     * inflater.
     */
    LayoutInflater inflater;

    public static AZUserPlaylistsFragment Instance()
    {
        return new AZUserPlaylistsFragment();
    }

    /**
     * Default constructor
     */
    public AZUserPlaylistsFragment()
    {
        super();
        // Assigns the title field inherited from AZBaseListFragment before any view exists.
        this.title = "My Playlists";
    }

    /**
     * Use the layout we will help populate the list
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        this.inflater = inflater;

        // Sections are added in order, so "MY LIKES" is index 0 and "MY PLAYLISTS" is index 1;
        // replaceSection(1, ...) in updateMyPlaylistAdapter relies on that order.
        adapter = new MultiSectionListAdapter(R.layout.az_cell_header, inflater);

        SimpleListAdapter topListAdapter = new SimpleListAdapter(this.getActivity(), R.layout.az_simple_cell_a, R.id.title,  getMyLikes(), inflater);
        adapter.addSection("MY LIKES", topListAdapter);

        SimpleListAdapter myPlaylistsListAdapter = new SimpleListAdapter(this.getActivity(), R.layout.az_simple_cell_a, R.id.title,  getPlaylists(),  inflater);
        adapter.addSection("MY PLAYLISTS", myPlaylistsListAdapter);

        // The adapter is only built here; it is attached to the list in onActivityCreated, after
        // the base view exists.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Updates my playlist adapter
     */
    private void updateMyPlaylistAdapter()
    {
        // Re-reads the user's playlists so that a deleted playlist no longer appears; the likes
        // section at index 0 is left untouched.
        SimpleListAdapter myPlaylistsListAdapter = new SimpleListAdapter(this.getActivity(), R.layout.az_simple_cell_a, R.id.title, getPlaylists(),  inflater);
        adapter.replaceSection(1, "MY PLAYLISTS", myPlaylistsListAdapter);
        // Without this notification the list would keep showing the removed row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so adapter is already populated here.
        setListAdapter(adapter);
    }

    /**
     * Returns the liked items in the user profile
     * @return
     */
    private List<SimpleListData> getMyLikes()
    {
        // Always holds exactly one row. Its songs and image are fetched from the database each
        // time they are asked for, not when the row is built.
        List<SimpleListData> myLikesData = new ArrayList<SimpleListData>();

        // top liked songs
        myLikesData.add(new SimpleListData()
        {
            @Override
            public String getTitle()
            {
                return "My Top Likes";
            }

            @Override
            public void handleClick()
            {
                // Liked songs are read at tap time, so likes added since the screen opened are
                // included.
                List<Song> songs = AZDatabase.instance(getActivity()).getUserLikedSongs();
                EventPresentFragment.Instance(AZSongsFragment.newInstance(getTitle(), songs)).publish();
            }

            @Override
            public String getImageUrl()
            {
                return AZDatabase.instance(getActivity()).getAlbumArtForUserLikedSongs();
            }
        });

        return myLikesData;
    }

    /**
     * Returns the user's playlists
     * @return
     */
    private List<SimpleListData> getPlaylists()
    {
        List<SimpleListData> myPlaylistData = new ArrayList<SimpleListData>();

        // get the playlists
        final Map<String, List<Song>> playlists = UserManager.sharedUserManager().getUser().getUserPlaylists();
        // A null or empty map yields an empty section rather than an error.
        if (playlists == null || playlists.size() == 0)
            return myPlaylistData;

        // Each anonymous row captures its own map entry, so its title, count and songs are read
        // from that entry whenever the row is drawn or tapped.
        for (final Map.Entry<String, List<Song>> playlist : playlists.entrySet())
        {
            myPlaylistData.add(new SimpleListData()
            {
                @Override
                public String getTitle()
                {
                    return playlist.getKey();
                }

                @Override
                public String getSubtitle()
                {
                    // Example: a playlist holding 12 songs shows "12 songs".
                    return playlist.getValue().size() + " songs";
                }

                @Override
                public void handleClick()
                {
                    EventPresentFragment.Instance(AZSongsFragment.newInstance(getTitle(), playlist.getValue())).publish();
                }

                @Override
                public String getImageUrl()
                {
                    return AZDatabase.instance(getActivity()).getIconForSongs(playlist.getValue());
                }

                // swipe to delete
                @Override
                public void handleRemoveGuesture()
                {
                    // The name is captured once because it feeds the removal, the server request
                    // and both messages.
                    final String playlistName = playlist.getKey();
                    boolean removed = UserManager.sharedUserManager().getUser().removeUserPlaylist(playlistName, getActivity());
                    if (removed)
                    {
                        // Local removal comes first; the view refresh and the async server request
                        // happen only if it succeeded, so a failed local removal sends nothing to
                        // the server.
                        updateMyPlaylistAdapter();
                        RPCService.requestAsync(RPCRequest.PLAYLIST_REMOVE, RPCServiceHelper.getPlaylistRemoveParams(playlistName));
                        AZToast.presentLong(getActivity(), "Playlist \"" + playlistName + "\" removed.");
                    }
                    else
                    {
                        AZToast.presentLong(getActivity(), "Error. Playlist \"" + playlistName + "\" could not be removed. " +
                                "Please try again later." );
                    }
                }

                @Override
                public boolean supportsGesture()
                {
                    // Turns on swipe-to-delete for playlist rows; the likes row does not override
                    // this method.
                    return true;
                }
            });
        }

        return myPlaylistData;
    }

    /**
     * Delivered through the Otto bus. Only LOGOUT_COMPLETE is acted on, by moving the drawer to
     * its HOME entry.
     */
    @Subscribe
    public void onEventOnboarding(EventOnboarding event)
    {
        if (event.type == EventOnboarding.OnboardingEventType.LOGOUT_COMPLETE)
        {
            DrawerViewController.DrawerMenuEnum.HOME.clicked();
        }
    }
}
