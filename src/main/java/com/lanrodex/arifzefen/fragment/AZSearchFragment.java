/*
 * Searches songs and artists while the user types. Once the trimmed text reaches the minimum
 * length, each edit starts a delayed search, and an editor action that comes with a key event
 * starts one at once; shorter text resets the screen to the tip. Search reports back through
 * searchStarted and searchEnded. lastSearchString holds the newest query, so searchEnded drops
 * results for older queries. updateSearchResult rebuilds a sectioned list of songs and artists and
 * writes a summary line.
 */
package com.lanrodex.arifzefen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.adapter.ArtistListAdapter;
import com.lanrodex.arifzefen.adapter.MultiSectionListAdapter;
import com.lanrodex.arifzefen.adapter.SongListAdapter;
import com.lanrodex.arifzefen.event.EventHideInputMethods;
import com.lanrodex.arifzefen.utility.Search;
import com.lanrodex.common.fragment.AZBaseFragment;
import com.lanrodex.common.util.AZUtility;
import com.squareup.otto.Subscribe;

public class AZSearchFragment extends AZBaseFragment implements Search.SearchResultListener {
    
    /**
     * Minimum trimmed length that triggers a search; "a " trims to one character and resets
     * instead.
     */
    private static int MIN_CHAR_FOR_SEARCH = 2;

    EditText searchEntry;
    View searchTip, searchResultContainer, searchProgress;
    TextView searchResultSummary;
    ListView searchResultList;
    MultiSectionListAdapter adapter;

    /**
     * Newest query, or empty after a reset so any late result is dropped. It is volatile so
     * searchEnded sees the latest value whichever thread calls it.
     */
    volatile String lastSearchString = "";
    
    public static AZSearchFragment Instance() {
        return new AZSearchFragment();
    }
    
    /**
     * The title set here is used later by setupHeaderLayout in onCreateView.
     */
    public AZSearchFragment() {
        title = "Search"; 
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainerView = inflater.inflate(R.layout.az_search_fragment, container, false);
        
        searchEntry = (EditText) findViewById(R.id.search_entry);
        searchTip = findViewById(R.id.search_tip);
        searchResultContainer = findViewById(R.id.search_result_container);
        searchResultSummary = (TextView)findViewById(R.id.search_result_summary);
        searchResultList = (ListView)findViewById(R.id.search_result_list);
        searchProgress = findViewById(R.id.search_progress);
        
        // Search is configured before the listeners below are attached, so it is ready before any
        // search can start.
        Search.configure(getActivity());
        
        searchEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Android passes a null event for soft-keyboard action buttons, so those return
                // false and get default handling; only key-event actions such as Enter run the
                // immediate search here.
                if (event != null) {
                    String str = v.getText().toString().trim();
                    if (str.length() >= MIN_CHAR_FOR_SEARCH) {
                        search(str, false);
                    } else {
                        reset();
                    }                    
                    AZUtility.hideKeyboard(getActivity(), searchEntry);
                    result = true;
                }
                return result;
            }
        });

        searchEntry.addTextChangedListener(new TextWatcher() {         
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString().trim();
                if (query.length() >= MIN_CHAR_FOR_SEARCH) {
                    // Typing uses the delayed start, while the editor action above uses the
                    // immediate one.
                    search(query, true);
                } else {
                    reset();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        adapter = new MultiSectionListAdapter(R.layout.az_cell_header, inflater);
        searchResultList.setAdapter(adapter);
        searchResultList.setFastScrollEnabled(true);

        setupHeaderLayout(title);
        return mContainerView;   
    }
    
    @Subscribe
    public void onEventHideInputMethods(EventHideInputMethods e) {
        AZUtility.hideKeyboard(getActivity(), searchEntry);
    }
        
    private void reset() {
        lastSearchString = "";
        // Clears the query and cancels any running search, then shows the tip and hides results
        // and progress.
        Search.cancel();
        searchResultContainer.setVisibility(View.GONE);
        searchTip.setVisibility(View.VISIBLE);
        searchProgress.setVisibility(View.GONE);        
    }
    
    private void search(String query, boolean delayed) {
        // Recorded before the search starts so searchEnded can match its result against it.
        lastSearchString = query;
        if (delayed) {
            Search.startDelayed(query, Search.SearchScopeEnum.ALL, null, this);
        } else {
            Search.start(query, Search.SearchScopeEnum.ALL, null, this);
        }
    }
    
    /**
     * Builds the summary from the counts: 3 songs and 1 artist give "Found 3 songs and 1 artist.",
     * 0 songs and 2 artists give "Found 2 artists.", and none of either gives the no-match text.
     * It is synchronized on the fragment.
     */
    private synchronized void updateSearchResult(Search.SearchResult result) {
        int songCount = result.songs.size();
        int artistCount = result.artists.size();
        
        String siStr = songCount > 0 ? (songCount + " song" + (songCount > 1 ? "s" : "")) : null;
        String aiStr = artistCount > 0 ? (artistCount + " artist" + (artistCount > 1 ? "s" : "")) : null;
        String summary = null;
        if (siStr == null && aiStr == null) {
            summary = "No matching songs or artists found.";
        } else {
            summary = "Found ";
            if (siStr != null) {                
                summary += siStr + (aiStr != null ? " and " + aiStr + "." : ".");
            } else {
                summary += aiStr + ".";
            }
        }
        
        searchResultSummary.setText(summary);
        // Old sections are cleared first so a new result replaces the last one instead of adding
        // to it.
        adapter.clear();
        
        LayoutInflater inflater = (LayoutInflater)getActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        
        // show song results
        if (songCount > 0) {
            // The section header is singular for one song and plural otherwise.
            adapter.addSection("SONG" + (songCount > 1 ? "S" : ""),
                            new SongListAdapter(getActivity(), result.songs, inflater));            
        }
        
        // show artist results
        if (artistCount > 0) {
            adapter.addSection("ARTIST" + (artistCount > 1 ? "S" : ""),
                               new ArtistListAdapter(getActivity(), result.artists, inflater));
        }
        
        // The outer adapter is notified only after all sections are in place.
        adapter.notifyDataSetChanged();

        // show the tip when nothing was found, otherwise the results
        if (songCount <= 0 && artistCount <= 0) {
            searchResultContainer.setVisibility(View.GONE);
            searchTip.setVisibility(View.VISIBLE);            
        } else {
            searchTip.setVisibility(View.GONE);
            searchResultContainer.setVisibility(View.VISIBLE);
        }        
    }
    
    @Override
    public void searchStarted(Object context) {
        searchProgress.setVisibility(View.VISIBLE);
    }        

    @Override
    public void searchEnded(Search.SearchResult result) {
        // only update if this is the result for current search term
        if (lastSearchString.equalsIgnoreCase(result.search)) {
            // The match ignores case, so a result for "abc" is kept while the query is "Abc". If a
            // result is dropped, the progress indicator stays until the newer search ends.
            updateSearchResult(result);
            searchProgress.setVisibility(View.GONE);
        }
    }

} // AZSearchFragment
