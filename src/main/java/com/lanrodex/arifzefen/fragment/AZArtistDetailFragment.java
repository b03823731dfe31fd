/*
 * Shows one artist as a list of the artist's albums, topped by a header with the name, album and
 * song counts, biography, event and homepage links, and an icon. A factory stores the Artist.
 * onCreateView has AZDatabase attach the albums, then builds the header and the AlbumListAdapter,
 * and onActivityCreated adds the header to the list before setting the adapter. Tapping a link row
 * publishes EventOpenExternalLink with the matching artist URL.
 */
package com.lanrodex.arifzefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.adapter.AlbumListAdapter;
import com.lanrodex.arifzefen.data.AZDatabase;
import com.lanrodex.arifzefen.data.Artist;
import com.lanrodex.arifzefen.event.EventOpenExternalLink;
import com.lanrodex.common.fragment.AZBaseListFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class AZArtistDetailFragment extends AZBaseListFragment {
    
    /**
     * The header view inflated in onCreateView; setupTableHeader finds the view fields below
     * inside it.
     */
    View tableheader;
    TextView events;
    TextView homepage;
    TextView name;
    TextView songcounts;
    TextView bio;
    ImageView imageView;
    ProgressBar progressBar;
    
    Artist artist;
    boolean willPresentModally = false;
    AlbumListAdapter adapter;
    
    /**
     * artist.getName() is read here, so artist must not be null for this factory.
     */
    public static AZArtistDetailFragment newInstance(Artist artist) {
        AZArtistDetailFragment instance = new AZArtistDetailFragment();
        instance.artist = artist;
        instance.title = artist.getName();
        return instance;
        
    }
    
    /**
     * Same as newInstance, except that the title is cleared and willPresentModally is set.
     */
    public static AZArtistDetailFragment newModalInstance(Artist artist) {
        AZArtistDetailFragment instance = newInstance(artist);
        instance.willPresentModally = true;
        instance.title = null;
        return instance;
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        
        // Inflated without a parent because it is added to the ListView later as a header, not to
        // container.
        tableheader = inflater.inflate(R.layout.az_artist_detail_header, null);
        AZDatabase.instance(getActivity()).decorateArtistWithAlbums(artist);
        
        // With no artist, adapter stays null and onActivityCreated leaves the list with no header
        // and no adapter.
        if (artist != null) {
            setupTableHeader();
            adapter = new AlbumListAdapter(getActivity(), artist.getAlbums(), inflater);
        }
        
        
        
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (adapter != null) {
            // The header is added at most once per ListView. The adapter is cleared first because
            // older ListView versions reject addHeaderView while an adapter is set.
            if( getListView().getHeaderViewsCount() <= 0 ) {
                setListAdapter(null);
                getListView().addHeaderView(tableheader);
            }
            
            setListAdapter(adapter);
        }
    }

    private void setupTableHeader() {
        
        progressBar = (ProgressBar) tableheader.findViewById(R.id.progress);
        imageView = (ImageView) tableheader.findViewById(R.id.image_view);
        name = (TextView) tableheader.findViewById(R.id.title);
        songcounts = (TextView) tableheader.findViewById(R.id.subtitle);
        bio = (TextView) tableheader.findViewById(R.id.bio);
        events = (TextView) tableheader.findViewById(R.id.events);
        homepage = (TextView) tableheader.findViewById(R.id.homepage);
        
        name.setText(artist.getName());
        
        // For 3 albums and 12 songs this builds "3 albums, 12 songs", and for 1 and 1 it builds "1
        // album, 1 song". With no albums the album part is dropped, giving "7 songs".
        String counttext = "";
        int albumCount = artist.albumsCount();
        int songCount = artist.songsCount();
        if (albumCount > 0) {
            counttext += albumCount + " album" + (albumCount > 1 ? "s": "") + ", ";
        }
        
        counttext += songCount + " song" + (songCount > 1 ? "s": "");
        
        songcounts.setText(counttext);
        
        // A field counts as present only when it is non-null and not blank after trimming; the
        // views for missing fields are set to GONE.
        boolean hasBio = (artist.getBio() != null && artist.getBio().trim().length() > 0);
        boolean hasEvents = (artist.getEventUrl() != null && artist.getEventUrl().trim().length() > 0);
        boolean hasHomepage = (artist.getUrl() != null && artist.getUrl().trim().length() > 0);
        
        bio.setText(artist.getBio());
        bio.setVisibility( hasBio ? View.VISIBLE : View.GONE);
        
        // Copied to a final local so the anonymous listener can read it; a tap does nothing when
        // there is no event URL.
        final boolean eventsEnabled = hasEvents;
        events.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventsEnabled) {
                    EventOpenExternalLink.newInstance(artist.getEventUrl()).publish();
                }
            }
        });
        
        events.setVisibility( hasEvents ? View.VISIBLE : View.GONE);
        
        final boolean homepageEnabled = hasHomepage;
        homepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homepageEnabled) {
                    EventOpenExternalLink.newInstance(artist.getUrl()).publish();
                }
            }
        });
        
        homepage.setVisibility( hasHomepage ? View.VISIBLE : View.GONE);

        // The placeholder shows while Picasso loads the icon. The progress bar is hidden on
        // success and on error alike, so it goes away however the load ends.
        Picasso.with(getActivity())
        .load(artist.getIconUrl())
        .placeholder(R.drawable.default_icon_art)
        .into(imageView, new Callback() {
              @Override
              public void onError() {
                            progressBar.setVisibility(View.GONE);
              }
              @Override
              public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
              }
        });
    }
}
