package com.lanrodex.arifzefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.adapter.SimpleListAdapter;
import com.lanrodex.arifzefen.adapter.data.SimpleListData;
import com.lanrodex.arifzefen.data.AZDatabase;
import com.lanrodex.arifzefen.data.Album;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.arifzefen.event.EventPresentFragment;
import com.lanrodex.common.fragment.AZBaseListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A AZBaseListFragment for showing a list of the albums in a genre category.
 The individual cells in the list are the various album covers (simplelistcell)
 which when tapped shown the individual songs present in that album (AZSongsFragment).
 It is initialized using the newInstance method with a String argument and a category value
 */
public class AZAlbumsFragment extends AZBaseListFragment {
    
    /** Adapter for this view controller **/
    SimpleListAdapter adapter;
    
    /** albums to be used in the list **/
    List<Album> albums;
    
    /** the category for the view controller **/
    int category;
    
    /**
     * Initialize an instance of AZAlbumsFragment
     * @param title the title for the list
     * @param category the category for the view controller
     * @return the initialized instance
     */
    public static AZAlbumsFragment newInstance(String title, int category) {
        // Title and category also go into the arguments, which a recreated fragment gets back.
        // getActivity() is still null here because the fragment is not yet attached.
        AZAlbumsFragment instance = new AZAlbumsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putInt("category", category);
        instance.setArguments(arguments);
        // If this query leaves albums null or empty, getAlbums() runs it again once the fragment
        // has an activity.
        instance.albums = AZDatabase.instance(instance.getActivity()).getAlbumsForGenre(category);
        instance.title = title;
        instance.category = category;
        return instance;
    }
    
    /** Inflates the view containing a list view
      * initialises the adapter with album data
      * @param inflater Inflates the view in this fragment.
      * @param container Contains metadata regarding how the fragment should be placed in an activity layout
      * @param savedInstanceState If the fragment is being re-constructed from a previous saved state. 
     * @return returns the inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        title = getArguments().getString("title");
        category = getArguments().getInt("category");
        
        // Each album becomes one SimpleListData row. The adapter is only built here and is handed
        // to the list in onActivityCreated.
        adapter = new SimpleListAdapter(getActivity(), 
                                        R.layout.az_detail_cell, 
                                        R.id.title, 
                                        getAlbums(), 
                                        inflater);
        
        
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
    This method is called once the fragment's activity has been created.
    Sets the album adapter on the list.
    @param savedInstanceState If the fragment is being re-constructed from a previous saved state.
    */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);        
        // The adapter already exists at this point, because onCreateView always runs before
        // onActivityCreated.
        setListAdapter(adapter);
    }
    
    /**
     * initialises a list with the albums for the specified category
     * @return returns a list of the album data for the category
     */
    private List<SimpleListData> getAlbums() {
        List<SimpleListData> list = new ArrayList<SimpleListData>();
        // A null or empty list is fetched again here, where getActivity() is available. A genre
        // with no albums produces an empty list, not an error.
        if (albums==null || albums.size() == 0) {
            albums = AZDatabase.instance(getActivity()).getAlbumsForGenre(category);
        }
        
        // Each row captures its own final album, so a click loads songs for the album that was
        // tapped.
        for (final Album album : albums) {
            
            list.add(
                     new SimpleListData() {
                     @Override
                     public String getTitle() {
                     return album.getName();
                     }
                     @Override
                     public String getSubtitle() {
                     return album.getArtist().getName();
                     }
                     @Override
                     public void handleClick() {
                            List<Song> songs;
                            // The order of these checks matters. A positive id means a single
                            // album. Otherwise a null ids means songs that have no album, and a
                            // non-null ids means a compilation spanning several ids.
                            if (album.getId() > 0) {
                                 songs = AZDatabase.instance(getActivity()).getSongsForAlbumAndGenre( album.getId(), category);
                            } else if (album.getIds() == null) {
                                 songs = AZDatabase.instance(getActivity()).getSongsWithoutAlbumForGenre( category);
                            } else {
                                 songs = AZDatabase.instance(getActivity()).getSongsForComplilationAlbumAndGenre( album.getIds(), category);
                            }
                            
                            // The row title becomes the title of the songs screen.
                            EventPresentFragment.Instance(AZSongsFragment.newInstance(getTitle(),songs)).publish();

                     }
                     @Override
                     public String getImageUrl() {
                        String path = album.getAlbumArt();
                        // Blank or whitespace-only art paths become null, so the cell falls back
                        // to its default image.
                        if (path != null && path.trim().length() > 0) {
                            return path;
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
