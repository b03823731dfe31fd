/*
 * Builds a two-section list screen: a fixed "TOP SONGS" section of three automatic playlists and a
 * "DJ HITS" section with one cell per global playlist of the ARIFLIST type. Instance preloads the
 * global playlists. onCreateView turns both sources into SimpleListData cells, puts each set in a
 * SimpleListAdapter, and joins them under one MultiSectionListAdapter, which onActivityCreated
 * attaches. Tapping any cell loads its songs from AZDatabase and publishes an EventPresentFragment
 * carrying an AZSongsFragment titled with that cell's title.
 */
package com.lanrodex.arifzefen.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrodex.arifzefen.Constants;
import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.adapter.MultiSectionListAdapter;
import com.lanrodex.arifzefen.adapter.SimpleListAdapter;
import com.lanrodex.arifzefen.adapter.data.SimpleListData;
import com.lanrodex.arifzefen.data.AZDatabase;
import com.lanrodex.arifzefen.data.GlobalPlaylist;
import com.lanrodex.arifzefen.data.Playlist;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.arifzefen.event.EventPresentFragment;
import com.lanrodex.common.fragment.AZBaseListFragment;

import java.util.ArrayList;
import java.util.List;

public class AZArifListsFragment extends AZBaseListFragment {
    
    /**
     * The combined adapter for both sections; it is built in onCreateView, attached in
     * onActivityCreated, and null until the view has been created.
     */
    MultiSectionListAdapter adapter;
    
    List<GlobalPlaylist> arifList;
    
    
    /**
     * Each call makes a new fragment with no arguments bundle, so title and arifList are set on
     * the fields directly. getActivity() is still null here because the fragment is not attached
     * yet, so getArifList queries again if the list comes back null or empty.
     */
    public static AZArifListsFragment Instance(String title) {
        AZArifListsFragment instance = new AZArifListsFragment();
        instance.title = title;
        instance.arifList = AZDatabase.instance(instance.getActivity()).getGlobalPlaylists(Constants.GlobalPlaylistType.ARIFLIST);
        
        return instance;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        // Each section gets its own SimpleListAdapter over az_simple_cell_a, and the
        // three-argument addSection passes a subheading along with each heading.
        adapter = new MultiSectionListAdapter(R.layout.az_cell_header_detail, inflater);
        SimpleListAdapter topListAdapter = new SimpleListAdapter(getActivity(), R.layout.az_simple_cell_a, R.id.title, getTopList(), inflater);
        adapter.addSection("TOP SONGS", "50 songs in heavy rotation", topListAdapter);
        SimpleListAdapter bottomListAdapter = new SimpleListAdapter(getActivity(), R.layout.az_simple_cell_a, R.id.title, getArifList(), inflater);
        adapter.addSection("DJ HITS", "Curated Playlists",bottomListAdapter);
        
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    
    
    /**
     * This runs after onCreateView in the Fragment lifecycle, so adapter is already built here; it
     * overrides the base method even without the annotation.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        setListAdapter(adapter);
    }
    
    
    /**
     * Returns three fixed cells whose songs are fetched only when a cell is tapped, so each tap
     * reads the auto playlist as the database has it at that moment.
     */
    private List<SimpleListData> getTopList() {
        List<SimpleListData> list = new ArrayList<SimpleListData>();
        
        list.add(
                 new SimpleListData() {
                 @Override
                 public String getTitle() {
                 return "Most Recent";
                 }

                 @Override
                 public void handleClick() {

                      // Inside handleClick, getTitle() is this cell's own method, so the songs
                      // screen is titled "Most Recent"; this local list shadows the outer list
                      // being built.
                      List<Song> list = AZDatabase.instance(getActivity()).getAutoPlaylist(Playlist.AutoPlaylistEnum.MOST_RECENT);
                            
                      EventPresentFragment.Instance(AZSongsFragment.newInstance(getTitle(),list)).publish();

                     
                 }
                 @Override
                 public Bitmap getImage() {
                        return null;
                 }
                 @Override
                 public String getImageUrl() {
                        return null;
                 }
                }
        );
        
        list.add(
                 new SimpleListData() {
                 @Override
                 public String getTitle() {
                 return "Most Played";
                 }
                 @Override
                 public void handleClick() {
                        
                      List<Song> list = AZDatabase.instance(getActivity()).getAutoPlaylist(Playlist.AutoPlaylistEnum.MOST_PLAYED);
                            
                      EventPresentFragment.Instance(AZSongsFragment.newInstance(getTitle(),list)).publish();
                        
                 }
                 @Override
                 public Bitmap getImage() {
                 return null;
                 }
                }
        );
        
        list.add(
                 new SimpleListData() {
                 @Override
                 public String getTitle() {
                 return "Most Liked";
                 }
                 @Override
                 public void handleClick() {
                        
                      List<Song> list = AZDatabase.instance(getActivity()).getAutoPlaylist(Playlist.AutoPlaylistEnum.MOST_LIKED);
                            
                      EventPresentFragment.Instance(AZSongsFragment.newInstance(getTitle(),list)).publish();
                        
                 }
                 @Override
                 public Bitmap getImage() {
                 return null;
                 }
                 }
                 
                 );
        
        return list;
        
    }

    /**
     * Uses the list preloaded by Instance and queries the database again only when that list is
     * null or empty; an empty result just yields no cells.
     */
    private List<SimpleListData> getArifList() {
        List<SimpleListData> list = new ArrayList<SimpleListData>();
        if (arifList==null || arifList.size() == 0) {
            arifList = AZDatabase.instance(getActivity()).getGlobalPlaylists(Constants.GlobalPlaylistType.ARIFLIST);
        }
        
        for (final GlobalPlaylist globalList : arifList) {
            
            list.add(
                     new SimpleListData() {
                     @Override
                     public String getTitle() {
                     return globalList.getTitle();
                     }
                     @Override
                     public void handleClick() {
                        
                        // decorateGlobalPlaylist runs on every tap and before getSongs() is read,
                        // so AZSongsFragment gets the songs present after decoration.
                        AZDatabase.instance(getActivity()).decorateGlobalPlaylist(globalList);
                            
                        EventPresentFragment.Instance(AZSongsFragment.newInstance(getTitle(),globalList.getSongs())).publish();
                        
                     }
                     @Override
                     public Bitmap getImage() {
                        return null;
                     }
                     @Override
                     public String getImageUrl() {
                        // A null, empty or whitespace-only art path gives null; for example "  "
                        // trims to length 0 and returns null.
                        String path = globalList.getAlbumArt();
                        if (path != null && path.trim().length() > 0) {
                            return globalList.getAlbumArt();
                        } else {
                            return null;
                        }
                     }
                     }
                     
                     );
        }
        
        return list;
        
    }

}
