/*
 * Runs song and artist lookups against AZDatabase off the main thread and reports them to a
 * listener. configure must supply an Activity first; until it does, or when the listener is null,
 * both start methods return false and do nothing. start launches a SearchTask at once, while
 * startDelayed debounces by keeping a single pending Runnable in shared static state and replacing
 * it on each call. The task calls searchStarted before the query and searchEnded with a
 * SearchResult after it, both through AsyncTask's UI-thread callbacks.
 */
package com.lanrodex.arifzefen.utility;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.lanrodex.arifzefen.data.AZDatabase;
import com.lanrodex.arifzefen.data.Artist;
import com.lanrodex.arifzefen.data.Song;

import java.util.ArrayList;
import java.util.List;

public class Search
{
    /*
     * CONFIGURATION CONSTANTS
     */
    private static final long SEARCH_DELAY_MS                = 1000l ; // 1000 ms (1s)

    /*
     * STATE VARIABLES
     */
    private static Activity                                  ACTIVITY          = null;
    /**
     * The Handler binds to the looper of the thread that first initializes this class, so delayed
     * searches are posted to that thread.
     */
    private static final Handler                             handler           = new Handler();
    private static Runnable                                  startRunnable     = null;

    /*
     * CONFIGURATION ROUTINES
     */
    public static synchronized void configure(Activity activity)
    {
        ACTIVITY = activity;
    }

    /*
     * EXECUTION CONTROL
     */
    public static boolean start(String search, SearchScopeEnum scope, Object context, SearchResultListener listener)
    {
        // Unlike startDelayed, this path leaves any pending delayed search in place.
        boolean success = false;
        if (ACTIVITY != null && listener != null)
        {
            SearchTask.search(search, scope, context, listener);
            success = true;
        }
        return success;
    }

    public static synchronized boolean startDelayed(final String search, final SearchScopeEnum scope,
                                                    final Object context, final SearchResultListener listener)
    {
        boolean success = false;
        if (ACTIVITY != null && listener != null)
        {
            // Each call replaces the pending search. For example, if "a", "ab" and "abc" are typed
            // within a second, only "abc" is searched, 1000 ms after the last call.
            if (startRunnable != null)
            {
                handler.removeCallbacks(startRunnable);
            }

            startRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    SearchTask.search(search, scope, context, listener);
                }
            };
            handler.postDelayed(startRunnable, SEARCH_DELAY_MS);
            success = true;
        }
        return success;
    }

    public static synchronized void cancel()
    {
        // This drops only a pending delayed start; a SearchTask that is already executing still
        // reports to its listener.
        if (startRunnable != null)
        {
            handler.removeCallbacks(startRunnable);
            startRunnable = null;
        }
    }

    /*
     * ASYNC TASK
     */
    private static SearchResult performSearch(String search, SearchScopeEnum scope, Object context)
    {
        // Runs on the background thread and opens a fresh database helper on ACTIVITY for each
        // search. The helper is closed after both queries.
        SearchResult result = new SearchResult(search, scope, context);
        AZDatabase database = new AZDatabase(ACTIVITY);

        // ALL runs both queries. SONGS or ARTISTS runs only one and leaves the other list empty.
        if (scope == SearchScopeEnum.ALL || scope == SearchScopeEnum.SONGS)
            result.songs = database.getSongsMatching(search);

        if (scope == SearchScopeEnum.ALL || scope == SearchScopeEnum.ARTISTS)
            result.artists = database.getArtistsMatching(search);

        database.closeDatabase();
        return result;
    }

    /**
     * An AsyncTask instance can execute only once, so search() builds a new task for every
     * request.
     */
    private static class SearchTask extends AsyncTask<String, Void, SearchResult>
    {
        final String             search;
        final SearchScopeEnum    scope;
        final Object             context;
        final SearchResultListener listener;

        public SearchTask(String search, SearchScopeEnum scope, Object context, SearchResultListener listener)
        {
            this.search = search;
            this.scope = scope;
            this.context = context;
            this.listener = listener;
        }

        public void start()
        {
            // doInBackground ignores this argument and reads the fields captured in the
            // constructor instead.
            execute("");
        }

        public static void search(String search, SearchScopeEnum scope, Object context, SearchResultListener listener)
        {
            new SearchTask(search, scope, context, listener).start();
        }

        @Override
        protected void onPreExecute()
        {
            if (listener != null)
                listener.searchStarted(context);
        }

        @Override
        protected SearchResult doInBackground(String... dummy)
        {
            return performSearch(search, scope, context);
        }

        @Override
        protected void onPostExecute(SearchResult result)
        {
            if (listener != null)
                listener.searchEnded(result);
        }
    }

    /*
     * Search Scope
     */
    public enum SearchScopeEnum
    {
        ALL,
        SONGS,
        ARTISTS
    }

    /*
     * Search Result Model
     */
    public static class SearchResult
    {
        public final String search;
        public final SearchScopeEnum scope;
        public final Object context;

        /**
         * Starts empty, so a listener can iterate both lists whatever the scope.
         */
        public List<Song> songs = new ArrayList<Song>();
        public List<Artist> artists = new ArrayList<Artist>();

        public SearchResult(String search, SearchScopeEnum scope, Object context)
        {
            this.search = search;
            this.scope = scope;
            this.context = context;
        }
    }

    /*
     * Post Search Listener Interface
     */
    public interface SearchResultListener
    {
        void searchStarted(Object context);
        void searchEnded(SearchResult result);
    }
}
