/*
 * Shows every artist from AZDatabase in a fast-scrolling ListView; it inflates its own layout
 * instead of using the base list fragment's view, and its title is always "Artists".
 */
package com.lanrodex.arifzefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.adapter.ArtistListAdapter;
import com.lanrodex.arifzefen.data.AZDatabase;
import com.lanrodex.arifzefen.data.Artist;
import com.lanrodex.common.fragment.AZBaseFragment;

import java.util.List;

public class AZArtistsFragment extends AZBaseFragment {
    
    ListView listView;
    List<Artist> artists;
    
    public static AZArtistsFragment Instance() {
        AZArtistsFragment instance = new AZArtistsFragment();
        instance.title = "Artists";
        return instance;
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        // The inflated layout is kept in mContainerView, which this method returns; the list and
        // the header are set up inside it.
        mContainerView = inflater.inflate(
                                      R.layout.az_artists_fragment, container, false);
        // Artists are queried again each time the view is created.
        artists = AZDatabase.instance(getActivity()).getAllArtists();
        listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(new ArtistListAdapter(getActivity(), artists, inflater));
        listView.setFastScrollEnabled(true);

        setupHeaderLayout(title);
        return mContainerView;
        
    }
   
    
}
