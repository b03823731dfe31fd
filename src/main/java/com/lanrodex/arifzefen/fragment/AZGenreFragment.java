/*
 * Shows a two-section list of global playlists. GENRE entries open an album list for that genre,
 * and LANGUAGES entries open the playlist's songs. Instance preloads both playlist types.
 * onCreateView turns each type into SimpleListData cells in its own SimpleListAdapter, joins them
 * under one MultiSectionListAdapter, and onActivityCreated attaches it. Moving to the next screen
 * works by publishing EventPresentFragment with the next fragment.
 */
package com.lanrodex.arifzefen.fragment;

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
import com.lanrodex.arifzefen.event.EventPresentFragment;
import com.lanrodex.common.fragment.AZBaseListFragment;

import java.util.ArrayList;
import java.util.List;

public class AZGenreFragment extends AZBaseListFragment {
    
    MultiSectionListAdapter adapter;
    List<GlobalPlaylist> genreList;
    List<GlobalPlaylist> languageList;
    
    /**
     * Each call builds a new fragment. getActivity() is null before the fragment is attached, and
     * the list builders query again for either list if it comes back null or empty.
     */
    public static AZGenreFragment Instance() {
        AZGenreFragment sharedInstance = new AZGenreFragment();
        sharedInstance.title = "Genre";
        sharedInstance.genreList = AZDatabase.instance(sharedInstance.getActivity()).getGlobalPlaylists(Constants.GlobalPlaylistType.GENRE);
        sharedInstance.languageList = AZDatabase.instance(sharedInstance.getActivity()).getGlobalPlaylists(Constants.GlobalPlaylistType.LANGUAGE);
        
        return sharedInstance;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        // Headers here use az_cell_header and the two-argument addSection, so each section has a
        // heading but no subheading.
        adapter = new MultiSectionListAdapter(R.layout.az_cell_header, inflater);
        SimpleListAdapter topListAdapter = new SimpleListAdapter(getActivity(), R.layout.az_simple_cell_a, R.id.title, getGenreList(), inflater);
        adapter.addSection("GENRE", topListAdapter);
        SimpleListAdapter bottomListAdapter = new SimpleListAdapter(getActivity(), R.layout.az_simple_cell_a, R.id.title, getLanguageList(), inflater);
        adapter.addSection("LANGUAGES", bottomListAdapter);
        
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    
    
    /**
     * This runs after onCreateView, so the adapter built there is ready to attach.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        setListAdapter(adapter);
    }
    
    
    private List<SimpleListData> getGenreList() {
        List<SimpleListData> list = new ArrayList<SimpleListData>();
        // Falls back to a fresh query only when the preloaded list is null or empty; an empty
        // result yields no genre cells.
        if (genreList==null || genreList.size() == 0) {
            genreList = AZDatabase.instance(getActivity()).getGlobalPlaylists(Constants.GlobalPlaylistType.GENRE);
        }
        
        for (final GlobalPlaylist globalList : genreList) {
            
            list.add(
                     new SimpleListData() {
                     @Override
                     public String getTitle() {
                     return globalList.getTitle();
                     }
                     @Override
                     public void handleClick() {

                       // The songs string is parsed as the category number for AZAlbumsFragment,
                       // so "12" becomes category 12. Text that is not an integer makes parseInt
                       // throw NumberFormatException.
                       EventPresentFragment.Instance(AZAlbumsFragment.newInstance(getTitle(), Integer.parseInt(globalList.getSongsString()))).publish();
                        
                     }
                     @Override
                     public String getImageUrl() {
                        // Null or blank art gives null, and showsDefaultImage returns true for
                        // these cells.
                        String path = globalList.getAlbumArt();
                        if (path != null && path.trim().length() > 0) {
                            return globalList.getAlbumArt();
                        } else {
                            return null;
                        }
                     }
                     @Override
                     public boolean showsDefaultImage() {
                        return true;
                    }
                    }
                     
                     );
        }
        
        return list;
        
    }
    
    
    private List<SimpleListData> getLanguageList() {
        List<SimpleListData> list = new ArrayList<SimpleListData>();
        if (languageList==null || languageList.size() == 0) {
            languageList = AZDatabase.instance(getActivity()).getGlobalPlaylists(Constants.GlobalPlaylistType.LANGUAGE);
        }
        
        for (final GlobalPlaylist globalList : languageList) {
            
            list.add(
                     new SimpleListData() {
                     @Override
                     public String getTitle() {
                     return globalList.getTitle();
                     }
                     // Language cells return an empty subtitle, while genre cells leave
                     // getSubtitle to SimpleListData.
                     @Override
                    public String getSubtitle() {
                            return "";
                    }

                     @Override
                     public void handleClick() {
                            
                            // Unlike a genre tap, a language tap decorates the playlist and passes
                            // its songs straight to AZSongsFragment, with no album list in
                            // between.
                            AZDatabase.instance(getActivity()).decorateGlobalPlaylist(globalList);
                            
                            EventPresentFragment.Instance(AZSongsFragment.newInstance(getTitle(),globalList.getSongs())).publish();
                 
                     }
                     
                     
                     @Override
                     public String getImageUrl() {
                        String path = globalList.getAlbumArt();
                        if (path != null && path.trim().length() > 0) {
                            return globalList.getAlbumArt();
                        } else {
                            return null;
                        }
                     }
                     @Override
                     public boolean showsDefaultImage() {
                        return true;
                    }
                    }
                     
                     );
        }
        
        return list;
        
    }
    
}
