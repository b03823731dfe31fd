/*
 * Local SQLite store for a music app: artists, songs, global playlists, user and auto playlists,
 * the user profile and sync state are read into model objects and written back from server data.
 * Every read goes through query, which runs raw SQL, passes the cursor to a CursorHandler, then
 * closes the cursor and calls closeDatabase; any exception is logged and becomes a null result.
 * The SQL text comes from the construct*Query helpers, which join SONGS with ARTISTS and append a
 * clause from the caller. The row mappers getSong, getArtist and getGlobalPlaylist each take one
 * row per call and return null at the end, and that null ends each reading loop. Each write opens
 * the writable database, does a REPLACE insert, an update or a delete, then closes it. Many
 * methods hold the static LOCK for the whole operation, and several handlers run further queries
 * while their own cursor is still open.
 */
package com.lanrodex.arifzefen.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.lanrodex.arifzefen.Build;
import com.lanrodex.arifzefen.Constants;
import com.lanrodex.arifzefen.audio.Player;
import com.lanrodex.arifzefen.rpc.RPCServiceHelper;
import com.lanrodex.common.database.DataRepository;
import com.lanrodex.common.database.DatabaseHelper;
import com.lanrodex.common.util.AsyncHelper;
import com.lanrodex.common.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Silences lint's default-locale warning for the many String.format calls below, which build SQL
 * without an explicit Locale.
 */
@SuppressLint("DefaultLocale")
public class AZDatabase extends DataRepository {
    
    /**
     * Builds a new repository on every call rather than returning a shared one; the static LOCK
     * still serialises work across all such instances.
     */
    public static AZDatabase instance(Context mContext) {
        return new AZDatabase(mContext);
    }
    public AZDatabase(Context mContext) {
        // Hands the database name and schema version to the helper; the superclass keeps it as
        // dbhelper, which every read and write below opens.
        super(new DatabaseHelper(mContext, Build.DATABASE_NAME, Constants.DATABASE_VERSION), mContext, TAG);
    }
    static final String TAG = "com.lanrodex.zikister.DATABASE";
    /**
     * Static, so one monitor is shared by every AZDatabase object. Java monitors are reentrant,
     * which lets a method that holds it call other locking methods, as getUser does through
     * getUserPlaylists and getUserAutoPlaylists.
     */
    private static final Object LOCK = new Object();
    /**
     * Callback handler that handles cursors
     * @param <T>
     */
    public interface CursorHandler<T> {
        /**
         * Implement to load the data from the cursor
         * @param c Database cursor
         * @return Generic object
         */
        T loadData(Cursor  c);
    }

    /**
     * Asynchronous handler class used when calling {@link AZDatabase#asyncQuery(String, AsyncCursorHandler)}
     * @param <T> Generic object to be returned in the {@link CursorHandler#loadData(Cursor)} callback
     */
    public interface AsyncCursorHandler<T> extends CursorHandler<T> {
        /**
         * Implement to perform tasks before the query executes
         * Will be called on the main thread
         */
        void onPreQueryUIThread();

        /**
         * Implement to perfrom tasks after the query executes.
         * Will be called on the main thread
         *
         * @param ret Object that was returned from {@link CursorHandler#loadData(Cursor)}
         */
        void onPostQueryUIThread(T ret);
    }

    /**
     * Performs a synchronous query
     * Runs the {@link CursorHandler#loadData(Cursor)} callback synchronously
     *
     * @param sql Database sql to execute
     * @param ac Cursor handler to call after the query executes
     * @param <T> Object that should be returned from the {@link CursorHandler#loadData(Cursor)} callback
     * @return Object that was returned in the {@link CursorHandler#loadData(Cursor)} callback
     */
    public <T> T query(String sql, CursorHandler<T> ac) {
        // Any exception from rawQuery or from the handler is logged and leaves ret null, so
        // callers must treat null as failure; an empty result is whatever the handler builds from
        // an empty cursor.
        Cursor c = null;
        T ret = null;
        try {
            // rawQuery gets no bind arguments; every value is already written into the SQL text by
            // the caller.
            c = dbhelper.getReadableDatabase().rawQuery(sql, null);
            ret = ac.loadData(c);
        } catch (Exception e) {
            Logger.e(TAG, "** ERROR ** error executing database query: '" + sql +"'", e);
        } finally {
            // Runs on success and on failure: the cursor is closed and closeDatabase called after
            // every query, so a handler must copy out all it needs and must not keep the cursor.
            if (c != null) c.close();
            closeDatabase();
        }
        return ret;
    }

    /**
     * Maps rows with getSong until it returns null at the end of the cursor, because the c != null
     * test alone never ends the loop; no rows give an empty list, and a failed query gives null.
     */
    public List<Song> querySongs(String sql) {
        return query(sql, new AZDatabase.CursorHandler<List<Song>>() {
            @Override
            public List<Song> loadData(Cursor c) {
                List<Song> result = new ArrayList<Song>();
                while (c != null) {
                    Song s = getSong(c);
                    if (s == null)
                        break;
                    result.add(s);
                }
                return result;
            }
        });
    }

    /**
     * Same loop as querySongs but with getArtist, so the SQL must expose the columns getArtist
     * reads, as constructArtistsQuery does.
     */
    public List<Artist> queryArtists(String sql) {
        return query(sql, new AZDatabase.CursorHandler<List<Artist>>() {
            @Override
            public List<Artist> loadData(Cursor c) {
                List<Artist> result = new ArrayList<Artist>();
                while (c != null) {
                    Artist a = getArtist(c);
                    if (a == null)
                        break;
                    result.add(a);
                }
                return result;
            }
        });
    }

    /**
     * Calls onPreQueryUIThread, then the synchronous query in the background phase, then
     * onPostQueryUIThread with its result; the anonymous task's data field carries that result
     * between the two phases and is null if the query failed.
     */
    public <T> void asyncQuery(final String sql, final AsyncCursorHandler<T> ac) {
        AsyncHelper.perform(new AsyncHelper.AsyncTaskInterface() {
            T data = null;
            @Override
            public void onPreExecuteUIThread() {
                ac.onPreQueryUIThread();
            }
            @Override
            public void doInBackgroundThread() {
                // Wraps the caller's handler so that query still closes the cursor and the
                // database after loadData returns.
                data = query(sql, new CursorHandler<T>() {
                    @Override
                    public T loadData(Cursor c) {
                        return ac.loadData(c);
                    }
                });
            }
            @Override
            public void onPostExecuteUIThread() {
                ac.onPostQueryUIThread(data);
            }
        });
    }

    /**
     * Builds a parenthesised SQL list, e.g. {4, 9, 12} gives "(4, 9, 12)"; the separator is
     * skipped after the last element, and an empty array gives "()".
     */
    private static String convertToSelectIn(int[] ints) {
        String whereIn = "(";
        int len = ints.length;
        for (int i = 0; i < len; i++) {
            whereIn += ints[i] + (i < len-1?", ":"");
        }
        whereIn += ")";
        return whereIn;
    }

    // rebuilds a comma separated id list from its numeric entries only
    private static String toIdList(String ids) {
        // Example: " 3, x,5,-2" gives "3,5,-2". Entries are trimmed and kept only when they are an
        // optional minus sign followed by digits; a digit run too large for int still fails
        // parseInt, is logged and skipped. A null input returns an empty string.
        StringBuilder sb = new StringBuilder();
        if (ids == null) return "";
        for (String s : ids.split(",")) {
            String t = s.trim();
            if (!t.matches("-?\\d+")) continue;
            try {
                int id = Integer.parseInt(t);
                if (sb.length() > 0) sb.append(",");
                sb.append(id);
            } catch (NumberFormatException e) {
                Logger.e(TAG, "** ERROR ** invalid id in list", e);
            }
        }
        return sb.toString();
    }

    // doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String escapeQuotes(String value) {
        // Example: it's becomes it''s. Null passes through as null, which String.format later
        // prints as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Inner-joins each artist with its songs, keeps rows where both are active, and groups per
     * artist, so songs_count and total_playtime cover active songs only and an artist with no
     * active song is absent. The where text lands before GROUP BY, so it must start with AND and
     * hold filters only; sorting has to be appended after the whole statement, as getAllArtists
     * does.
     */
    private static String constructArtistsQuery(String where) {
        String sql = String.format("SELECT %s.*, " +
                        "COUNT(%s.%s) AS %s, " +
                        "SUM(%s.%s) AS %s " +
                        "FROM %s, %s " +
                        "WHERE %s.%s=%s.%s " +
                        "and %s.%s=1 and %s.%s=1  %s%s " +
                        "GROUP BY %s.%s",
                "ARTISTS",
                "SONGS", "id", "songs_count",
                "SONGS", "playtime", "total_playtime",
                "ARTISTS", "SONGS",
                "ARTISTS", "id", "SONGS", "artist_id",
                "ARTISTS", "active", "SONGS", "active", where!=null?" ":"", where == null?"":where,
                "ARTISTS", "id");
        return sql;
    }

    /**
     * get artist from the cursor object
     */
    private static Artist getArtist(Cursor c) {
        // Advances the cursor by one row and maps it; a null return once moveToNext fails is what
        // ends the reading loops, so each call uses up a row.
        Artist a = null;
        if (c != null && c.moveToNext()) {
            a = new Artist();
            com.lanrodex.common.database.Cursor asc = new com.lanrodex.common.database.Cursor(c);
            a.setId(asc.getInt("id"));
            a.setName(asc.getString("name"));
            a.setCreatedDate(asc.getDate("created_at"));
            a.setUpdatedDate(asc.getDate("updated_at"));
            a.setActive(asc.getBoolean("active"));
            a.setUrl(asc.getString("url"));
            a.setEventUrl(asc.getString("event_url"));
            a.setBio(asc.getString("bio"));
        }
        return a;
    }

    /**
     * Joins each song to its artist to add artist_name and keeps only active songs; the artist's
     * own active flag is not checked. The where text goes last, so callers can follow their AND
     * filters with ORDER BY and LIMIT.
     */
    private static String constructSongsQuery(String where) {
        String sql = String.format("SELECT %s.*, %s.%s AS %s " +
                        "FROM %s, %s " +
                        "WHERE %s.%s=%s.%s " +
                        "and %s.%s=1 %s%s",
                "SONGS", "ARTISTS", "name", "artist_name",
                "SONGS", "ARTISTS",
                "SONGS", "artist_id", "ARTISTS", "id",
                "SONGS", "active", where!=null?" ":"", where == null?"":where);

        return sql;
    }
    /**
     * get song from the cursor object
     */
    private static Song getSong(Cursor c) {
        // Same one-row-per-call rule as getArtist; artist_name is present only when the SQL came
        // from constructSongsQuery.
        Song s = null;
        if (c != null && c.moveToNext()) {
            s = new Song();
            com.lanrodex.common.database.Cursor ssc = new com.lanrodex.common.database.Cursor(c);
            s.setId(ssc.getInt("id"));
            s.setArtistId(ssc.getInt("artist_id"));
            s.setName(ssc.getString("name"));
            s.setAlbumName(ssc.getString("album"));
            s.setArtistName(ssc.getString("artist_name"));
            s.setPlayedCount(ssc.getInt("access_cnt"));
            s.setPlayTime(ssc.getInt("playtime"));
            s.setCreatedDate(ssc.getDate("created_at"));
            s.setUpdatedDate(ssc.getDate("updated_at"));
            s.setUserLiked(ssc.getBoolean("user_liked"));
            s.setVendor(ssc.getString("vendor"));
            s.setCategory(ssc.getInt("category"));
            s.setActive(ssc.getBoolean("active"));
            s.setAlbumId(ssc.getInt("album_id"));
            s.setLikesCount(ssc.getInt("likes"));
            s.setImageSource(ssc.getInt("image_source"));
        }
        return s;
    }

    @Override
    public boolean doesDatabaseExist() {
        // True only when ARTISTS has a row. An empty table gives false; a missing table makes
        // rawQuery throw, query returns null, and the method falls back to false.
        Boolean b = query(String.format("SELECT %s FROM %s LIMIT 1", "id", "ARTISTS"), new CursorHandler<Boolean>() {
            @Override
            public Boolean loadData(Cursor c) {
                return (c != null && c.getCount() == 1);
            }
        });
        return b != null ? b : false;
    }

    public Artist getArtist(int artistId) {
        Artist a;
        synchronized (LOCK) {
            // Reuses the grouped artist query, so an inactive artist, one with no active songs, or
            // a failed query all give null.
            String sql = constructArtistsQuery(String.format("AND %s.%s = %d", "ARTISTS", "id", artistId));
            a = query(sql, new CursorHandler<Artist>() {
                @Override
                public Artist loadData(Cursor c) {
                    return getArtist(c);
                }
            });
        }
        return a;
    }

    public void decorateArtistWithAlbums(final Artist artist) {
        if (artist == null) return;
        synchronized (LOCK) {
            // Ordering by album puts each album's songs next to each other, which the loop below
            // needs in order to start a new Album whenever the name changes.
            String where = String.format("AND %s.%s = %s order by %s.%s", "ARTISTS", "id", artist.getId(), "SONGS", "album");
            String sql = constructSongsQuery(where);
            List<Album> albums = query(sql, new CursorHandler<List<Album>>() {
                @Override
                public List<Album> loadData(Cursor c) {
                    List<Album> albums = new ArrayList<Album>();
                    // setup all songs album folder first
                    Album allSongs = new Album(artist, Constants.DEFAULT_ARTIST_ALL_SONGS_FOLDER_NAME);
                    allSongs.setSongs(new ArrayList<Song>());
                    albums.add(allSongs);

                    // a is the album being filled. Albums are told apart by name only, so two
                    // albums of this artist with the same name end up as one entry.
                    Album a = null;
                    while (c != null) {
                        Song s = getSong(c);
                        if (s == null)
                            break;
                        allSongs.getSongs().add(s);
                        // Example: album names A, A, B give [all songs, A with two songs, B with
                        // one], and every song also goes into the all-songs folder at index 0.
                        if (a == null || (a != null && !a.getName().equals(s.getAlbumName()))) {
                            a = new Album(artist, s.getAlbumName());
                            // Image source 1 takes the first song's icon URL as the album art;
                            // later songs of that album leave it unchanged.
                            if (s.getImageSource() == 1)
                                a.setAlbumArt(s.getIconUrl());
                            albums.add(a);
                        }
                        if (a.getSongs() == null)
                            a.setSongs(new ArrayList<Song>());
                        a.getSongs().add(s);
                    }
                    // switch the name in the server to what we show in the album listing
                    if (albums.size() > 1) {
                        Album a1 = albums.get(1);
                        // Empty names sort first, so an unnamed group can only be at index 1.
                        // Example: [all, "", A, B] becomes [all, A, B, collection].
                        if ("".equals(a1.getName())) {
                            a1.setName(Constants.DEFAULT_COLLECTION_ALBUM_NAME);
                            // MOVE IT TO THE BOTTOM!!!!!
                            albums.add(albums.remove(1));
                        }
                    }
                    return albums;
                }
            });
            // Sets the artist's albums even when the query failed, in which case albums is null.
            artist.setAlbums(albums);
        }
    }

    public List<Artist> getAllArtists() {
        List<Artist> artists;
        synchronized (LOCK) {
            String sql = constructArtistsQuery(null);
            // ORDER BY is appended after GROUP BY; lower() makes the sort ignore case.
            sql = String.format("%s order by lower(%s.%s)", sql, "ARTISTS", "name");
            artists = queryArtists(sql);
        }
        return artists;
    }

    public List<Artist> getArtistsMatching(String artistName) {
        List<Artist> artists;
        synchronized (LOCK) {
            String escaped = escapeQuotes(artistName);
            // Matches names that start with the text or contain a word starting with it after a
            // space: "ab" matches "Abel" and "Tom Abel" but not "Tabel"; SQLite LIKE ignores case
            // for ASCII letters.
            String where = String.format("AND (%s.%s LIKE '%s%%' OR %s.%s LIKE '%% %s%%')", "ARTISTS", "name", escaped, "ARTISTS", "name", escaped);
            String sql = constructArtistsQuery(where);
            artists = queryArtists(sql);
        }
        return artists;
    }

    /**
     * CONFLICT_REPLACE deletes a row that clashes on a unique key and inserts this one, so a
     * column not put here goes back to its default.
     */
    public void insertOrUpdateArtist(int artistId, String artistName, String created_at, String updated_at, int active, String url, String event_url, String bio, int hasImg) {
        synchronized (LOCK) {
            ContentValues values = new ContentValues();
            values.put("id", artistId);
            values.put("name", artistName);
            values.put("created_at", created_at);
            values.put("updated_at", updated_at);
            values.put("active", active);
            values.put("url", url);
            values.put("event_url", event_url);
            values.put("bio", bio);
            values.put("has_img", hasImg);
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            db.insertWithOnConflict("ARTISTS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
            closeDatabase();
        }
    }

    public Song getSong(int songId) {
        Song s;
        synchronized (LOCK) {
            // Null when the id is missing, the song is inactive or the query fails.
            String sql = constructSongsQuery(String.format("AND %s.%s = %d", "SONGS", "id", songId));
            s = query(sql, new CursorHandler<Song>() {
                @Override
                public Song loadData(Cursor c) {
                    return getSong(c);
                }
            });
        }
        return s;
    }

    public List<Song> getSongs(String songIds) {
        // Entries are trimmed and a blank one becomes 0, e.g. "3, ,5" gives [3, 0, 5]; a
        // non-numeric entry throws NumberFormatException out of this method, and so does nothing
        // else catch a null songIds.
        String[] sIds = songIds.split(",");
        int[] ids = new int[sIds.length];
        for (int i=0; i<sIds.length; i++) {
            String s = sIds[i];
            ids[i] = (s.trim().length() > 0) ? Integer.parseInt(s.trim()) : 0;
        }
        return getSongs(ids);
    }

    public List<Song> getSongs(int[] songIds) {
        List<Song> songs;
        synchronized (LOCK) {
            // SQL IN gives rows in no set order, so the map below restores the caller's order.
            String sql = constructSongsQuery(String.format("AND %s.%s in %s", "SONGS", "id", convertToSelectIn(songIds)));
            songs = querySongs(sql);
            // Example: ids [7, 3, 7, 9] with song 9 missing or inactive give [7, 3, 7]; each input
            // id is looked up on its own, so duplicates repeat and unknown ids drop out.
            Map<Integer, Song> songsMap = new HashMap<Integer, Song>(songs.size());
            for (Song s: songs)
                songsMap.put(s.getId(), s);
            List<Song> orderedSongs = new ArrayList<Song>(songIds.length);
            for (int i: songIds)
                if (songsMap.get(i) != null)
                    orderedSongs.add(songsMap.get(i));
            songs = orderedSongs;
        }
        return songs;
    }

    public List<Song> getSongsForArtist(int artistId) {
        List<Song> songs;
        synchronized (LOCK) {
            // No ORDER BY, so the songs come in whatever order SQLite returns them.
            String sql = constructSongsQuery(String.format("AND %s.%s = %d", "SONGS", "artist_id", artistId));
            songs = querySongs(sql);
        }
        return songs;
    }

    public List<Song> getSongsForAlbum(int albumId) {
        // -1 turns off the category filter in getSongsForAlbumAndGenre.
        return getSongsForAlbumAndGenre(albumId, -1);
    }

    public List<Song> getSongsForAlbumAndGenre(int albumId, int category) {
        List<Song> songs;
        synchronized (LOCK) {
            String sql;
            // Any negative category means no genre filter; both branches sort by artist name, then
            // song name.
            if (category >= 0) {
                sql = constructSongsQuery(String.format("AND %s.%s = %d AND %s.%s = %d order by %s,%s.%s",
                        "SONGS", "album_id", albumId, "SONGS", "category", category, "artist_name", "SONGS", "name"));
            } else {
                sql = constructSongsQuery(String.format("AND %s.%s = %d order by %s,%s.%s",
                        "SONGS", "album_id", albumId, "artist_name", "SONGS", "name"));
            }
            songs = querySongs(sql);
        }
        return songs;
    }

    public List<Song> getSongsForComplilationAlbum(Set<Integer> albumIds) {
        return getSongsForComplilationAlbumAndGenre(albumIds, -1);
    }
    public List<Song> getSongsForComplilationAlbumAndGenre(Set<Integer> albumIds, int category) {
        List<Song> songs;
        synchronized (LOCK) {
            // Joins the ids with commas, e.g. {4, 9} gives "4,9"; the set's iteration order does
            // not matter because the SQL sorts the result.
            String aIds = "";
            for (Integer aid: albumIds) {
                aIds += ("".equals(aIds) ? "" : ",") + aid;
            }
            String sql;
            if (category >= 0) {
                sql = constructSongsQuery(String.format("AND %s.%s in (%s) AND %s.%s = %d  order by %s,%s.%s",
                        "SONGS", "album_id", aIds, "SONGS", "category", category, "artist_name", "SONGS", "name"));
            } else {
                sql = constructSongsQuery(String.format("AND %s.%s in (%s) order by %s,%s.%s",
                        "SONGS", "album_id", aIds, "artist_name", "SONGS", "name"));
            }
            songs = querySongs(sql);
        }
        return songs;
    }

    public List<Song> getSongsWithoutAlbumForGenre(int category) {
        List<Song> songs;
        synchronized (LOCK) {
            // A negative album_id marks a song with no album.
            String sql = constructSongsQuery(String.format("AND %s.%s = %d and %s.%s < 0 order by %s,%s.%s ",
                    "SONGS", "category", category, "SONGS", "album_id", "artist_name", "SONGS", "name"));
            songs = querySongs(sql);
        }
        return songs;
    }

    public List<Song> getSongsMatching(String searchString) {
        List<Song> songs;
        synchronized (LOCK) {
            String escaped = escapeQuotes(searchString);
            // Same start-of-word matching as getArtistsMatching; LIMIT 100 can sit inside the
            // where text only because constructSongsQuery appends it last.
            String where = String.format("AND (%s.%s LIKE '%s%%' OR %s.%s LIKE '%% %s%%') LIMIT 100"
                    , "SONGS", "name", escaped, "SONGS", "name", escaped);
            String sql = constructSongsQuery(where);
            songs = querySongs(sql);
        }
        return songs;
    }

    public List<Song> getUserLikedSongs() {
        List<Song> songs;
        synchronized (LOCK) {
            // Up to 100 liked songs with no ORDER BY, so when more exist, which 100 come back is
            // up to SQLite.
            String sql = constructSongsQuery(String.format("AND %s.%s != 0 LIMIT 100", "SONGS", "user_liked"));
            songs = querySongs(sql);
        }
        return songs;
    }

    public String getAlbumArtForUserLikedSongs() {
        // Passes a where clause and no ids, so the icon comes from the liked song with the highest
        // id that has an image source above 0.
        return getIconForSongs(null, String.format("AND %s.%s != 0", "SONGS", "user_liked"));
    }

    public boolean likeSong(int id, boolean isLiked) {
        synchronized (LOCK) {
            // Changes only user_liked and returns true whether or not a row with that id existed.
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_liked", isLiked);
            db.update("SONGS", values, "id=" + id, null);
            db.close();
            closeDatabase();
        }
        return true;
    }
    public String getIconForSongs(String songIds, String where) {
        // With songIds the clause lists the numeric ids kept by toIdList; without them the
        // caller's where text is used as is and must start with AND.
        String whr = (songIds != null) ? String.format(" AND %s.%s IN (%s) ", "SONGS", "id", toIdList(songIds)) : where;
        // Only songs with image_source above 0 qualify, highest id first.
        String sql = String.format("SELECT %s.%s, %s.%s, %s.%s, %s.%s FROM %s WHERE %s.%s > 0 %s ORDER BY %s.%s DESC",
                "SONGS", "id", "SONGS", "image_source", "SONGS", "album_id", "SONGS", "artist_id",
                "SONGS", "SONGS", "image_source", whr, "SONGS", "id");
        Logger.i(TAG, sql);
        SparseArray<int[]> resultImages = query(sql, new CursorHandler<SparseArray<int[]>>() {
            @Override
            public SparseArray<int[]> loadData(Cursor c) {
                SparseArray<int[]> result = new SparseArray<int[]>();
                // With no ids the loop reads one row, the highest id; with ids it reads until
                // moveToNext fails and keys every row by song id.
                while (c != null) {
                    int[] data = null;
                    if (c.moveToNext()) {
                        com.lanrodex.common.database.Cursor ssc = new com.lanrodex.common.database.Cursor(c);
                        data = new int[] {
                                ssc.getInt("image_source"),
                                ssc.getInt("album_id"),
                                ssc.getInt("artist_id")
                        };
                        result.put(ssc.getInt("id"), data);
                    }
                    if (songIds == null || (songIds != null && data == null))
                        break;
                }
                return result;
            }
        });
        String result = null;
        // Walks the ids in the caller's order and returns the icon of the first one that has an
        // image, e.g. "5,9" where only 9 has one returns 9's icon. The ids are parsed here
        // untrimmed, so entries must be bare integers or parseInt throws.
        if (songIds != null) {
            for (String sId: songIds.split(",")) {
                if (resultImages.get(Integer.parseInt(sId)) != null) {
                    int[] data = resultImages.get(Integer.parseInt(sId));
                    Logger.i(TAG, Song.getImageUrl(RPCServiceHelper.AlbumArtType.ICON, data[0], data[1], data[2]));
                    result = Song.getImageUrl(RPCServiceHelper.AlbumArtType.ICON, data[0], data[1], data[2]);
                    break;
                }
            }
        } else {
            if (resultImages.size() > 0) {
                // Only one row was read in this branch, so keyAt(0) is that newest song.
                int[] data = resultImages.get(resultImages.keyAt(0));
                result = Song.getImageUrl(RPCServiceHelper.AlbumArtType.ICON, data[0], data[1], data[2]);
                Logger.i(TAG, Song.getImageUrl(RPCServiceHelper.AlbumArtType.ICON, data[0], data[1], data[2]));
            }
        }
        return result;
    }
    public String getIconForSongs(List<Song> songs) {
        // Builds a list such as "3,8,2" and strips the trailing comma; a null or empty list
        // returns null without a query.
        String result = null;
        if (songs != null && songs.size() != 0) {
            String songIds = "";
            for (Song s: songs) {
                songIds += s.getId() + ",";
            }
            songIds = songIds.substring(0, songIds.length()-1);
            result = getIconForSongs(songIds, null);
        }
        return result;
    }
    /**
     * user_liked is not among these values, so when REPLACE rewrites an existing row it goes back
     * to its column default.
     */
    public void insertOrUpdateSong(int songId, String songName, int artistId, String album, String created_at, String updated_at, int cnt, double playtime, int likes, String vendor, int category, int image_source, int active, int album_id) {
        synchronized (LOCK) {
            ContentValues values = new ContentValues();
            values.put("id", songId);
            values.put("name", songName);
            values.put("artist_id", artistId);
            values.put("album", album);
            values.put("created_at", created_at);
            values.put("updated_at", updated_at);
            values.put("access_cnt", cnt);
            values.put("playtime", playtime);
            values.put("likes", likes);
            values.put("vendor", vendor);
            values.put("active", active);
            values.put("album_id", album_id);
            values.put("image_source", image_source);
            values.put("category", category);

            SQLiteDatabase db = dbhelper.getWritableDatabase();
            db.insertWithOnConflict("SONGS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
            closeDatabase();
        }
    }

    /**
     * Changes only the two counters of an existing row; an unknown id updates nothing.
     */
    public void updateSongCounts(int songId, int likesCount, int playedCount) {
        synchronized (LOCK) {
            ContentValues values = new ContentValues();
            values.put("likes", likesCount);
            values.put("access_cnt", playedCount);
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            db.update("SONGS",
                    values,
                    String.format("%s = %d",
                            "id",
                            songId),
                    null
            );
            db.close();
            closeDatabase();
        }
    }

    /**
     * Reads the playlists of one type in insertion_order and decorates each inside the handler, so
     * every nested query runs while this cursor is open and LOCK is held.
     */
    public List<GlobalPlaylist> getGlobalPlaylists(final Constants.GlobalPlaylistType type) {
        List<GlobalPlaylist> playlists;
        synchronized (LOCK) {
            String sql = constructGlobalPlaylistsQuery(
                    String.format("%s = '%s'",
                            Constants.GLOBAL_PLAYLISTS_DB_FIELDS.type,
                            type.name()));
            playlists = query(sql, new CursorHandler<List<GlobalPlaylist>>() {
                @Override
                public List<GlobalPlaylist> loadData(Cursor c) {
                    List<GlobalPlaylist> playlists = new ArrayList<GlobalPlaylist>();
                    while (c != null) {
                        GlobalPlaylist playlist = getGlobalPlaylist(c);
                        if (playlist == null)
                            break;
                        // The featured types get their songs or artist loaded through
                        // decorateGlobalPlaylist.
                        if (type == Constants.GlobalPlaylistType.FEATURED || type == Constants.GlobalPlaylistType.SUPERFEATURED)
                            decorateGlobalPlaylist(playlist);
                        if (type == Constants.GlobalPlaylistType.GENRE) {
                            // For GENRE the songs column holds a category number, e.g. "3"; the
                            // icon then comes from the newest song in category 3 with an image. A
                            // non-numeric value keeps the stored album_art.
                            String category = playlist.getSongsString();
                            if (category != null && category.trim().matches("-?\\d+")) {
                                String where = String.format(" and %s.%s = %d ", "SONGS", "category", Integer.parseInt(category.trim()));
                                String albumArt = getIconForSongs(null, where);
                                if (albumArt != null) playlist.setAlbumArt(albumArt);
                            }
                        } else if (type == Constants.GlobalPlaylistType.LANGUAGE) {
                            // For LANGUAGE the songs column is an id list, and the icon is that of
                            // the first listed song with an image.
                            String songIds = playlist.getSongsString();
                            String albumArt = getIconForSongs(songIds, null);
                            if (albumArt != null) playlist.setAlbumArt(albumArt);
                        }
                        playlists.add(playlist);
                    }
                    return playlists;
                }
            });
        }
        return playlists;
    }

    public GlobalPlaylist getGlobalPlaylist(int id) {
        // Returns the first row with that id without decorating it, or null when there is none or
        // the query fails.
        String sql = constructGlobalPlaylistsQuery("id = " + id);
        GlobalPlaylist playlist =  query(sql, new CursorHandler<GlobalPlaylist>() {
            @Override
            public GlobalPlaylist loadData(Cursor c) {
                return getGlobalPlaylist(c);
            }
        });        
        return playlist;
    }

    private static String constructGlobalPlaylistsQuery(String where) {
        // A null where becomes 1=1 so every playlist matches; rows are always ordered by
        // insertion_order.
        String sql = ""
                + String.format("SELECT * FROM %s WHERE %s order by %s",
                "GLOBAL_PLAYLISTS",
                where == null ? "1=1" : where,
                Constants.GLOBAL_PLAYLISTS_DB_FIELDS.insertion_order.name());
        return sql;
    }

    private GlobalPlaylist getGlobalPlaylist(Cursor c) {
        GlobalPlaylist playlist = null;
        // type must hold a GlobalPlaylistType constant name; valueOf throws otherwise, query
        // catches it, and the caller gets null for the whole read.
        if (c != null && c.moveToNext()) {
            playlist = new GlobalPlaylist();
            com.lanrodex.common.database.Cursor asc = new com.lanrodex.common.database.Cursor(c);
            playlist.setId(asc.getInt(Constants.GLOBAL_PLAYLISTS_DB_FIELDS.id.name()));
            playlist.setTitle(asc.getString(Constants.GLOBAL_PLAYLISTS_DB_FIELDS.title.name()));
            playlist.setSubtitle(asc.getString(Constants.GLOBAL_PLAYLISTS_DB_FIELDS.subtitle.name()));
            playlist.setSongsString(asc.getString(Constants.GLOBAL_PLAYLISTS_DB_FIELDS.songs.name()));
            playlist.setCount(asc.getInt(Constants.GLOBAL_PLAYLISTS_DB_FIELDS.cnt.name()));
            playlist.setAlbumArt(asc.getString(Constants.GLOBAL_PLAYLISTS_DB_FIELDS.album_art.name()));
            playlist.setInsertedAt(asc.getDate(Constants.GLOBAL_PLAYLISTS_DB_FIELDS.inserted_at.name()));
            playlist.setType(Constants.GlobalPlaylistType.valueOf(asc.getString(Constants.GLOBAL_PLAYLISTS_DB_FIELDS.type.name())));
        }
        return playlist;
    }

    public void decorateGlobalPlaylist(GlobalPlaylist playlist) {
        String songIds = playlist.getSongsString();
        // The songs column is either "artist:<id>", e.g. "artist:12" loads artist 12, or a comma
        // list such as "5,9" whose songs load in that order through getSongs. Entries are parsed
        // untrimmed, so "5, 9" throws NumberFormatException.
        if (songIds.startsWith("artist")) {
            int artistId = Integer.valueOf(songIds.split(":")[1]);
            playlist.setArtist(getArtist(artistId));
        } else {
            String[] sIds = songIds.split(",");
            int[] ids = new int[sIds.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = Integer.parseInt(sIds[i]);
            }
            List<Song> songs = getSongs(ids);
            playlist.setSongs(songs);
        }
    }

    public boolean removeGlobalPlaylists() {
        synchronized (LOCK) {
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            // Deletes rows of the five listed types only; rows of any other type stay. The method
            // always returns true.
            String WHERE = String.format("%s in ('%s', '%s', '%s', '%s', '%s')",
                    Constants.GLOBAL_PLAYLISTS_DB_FIELDS.type.name(),
                    Constants.GlobalPlaylistType.FEATURED,
                    Constants.GlobalPlaylistType.SUPERFEATURED,
                    Constants.GlobalPlaylistType.ARIFLIST,
                    Constants.GlobalPlaylistType.GENRE,
                    Constants.GlobalPlaylistType.LANGUAGE);
            db.delete("GLOBAL_PLAYLISTS", WHERE, null);
            db.close();
            closeDatabase();
            return true;
        }
    }

    public void insertOrUpdateGlobalPlaylist(int listId, String title, String subtitle, String songIds, Constants.GlobalPlaylistType type, String albumArt, int displayOrder) {
        synchronized (LOCK) {
            // Counts comma-separated parts: "5,9,12" gives 3 and "artist:12" gives 1; an empty
            // string also gives 1 because split returns one empty element, and trailing empty
            // parts are dropped, so "5,9," gives 2.
            int count = songIds.split(",").length;
            ContentValues values = new ContentValues();
            values.put(Constants.GLOBAL_PLAYLISTS_DB_FIELDS.id.name(), listId);
            values.put(Constants.GLOBAL_PLAYLISTS_DB_FIELDS.title.name(), title);
            values.put(Constants.GLOBAL_PLAYLISTS_DB_FIELDS.subtitle.name(), subtitle);
            values.put(Constants.GLOBAL_PLAYLISTS_DB_FIELDS.songs.name(), songIds);
            values.put(Constants.GLOBAL_PLAYLISTS_DB_FIELDS.cnt.name(), count);
            values.put(Constants.GLOBAL_PLAYLISTS_DB_FIELDS.type.name(), type.name());
            values.put(Constants.GLOBAL_PLAYLISTS_DB_FIELDS.album_art.name(), albumArt);
            // inserted_at stores the text of Date.toString; insertion_order holds displayOrder,
            // which sorts every playlist read.
            values.put(Constants.GLOBAL_PLAYLISTS_DB_FIELDS.inserted_at.name(), new Date().toString());
            values.put(Constants.GLOBAL_PLAYLISTS_DB_FIELDS.insertion_order.name(), displayOrder);

            SQLiteDatabase db = dbhelper.getWritableDatabase();
            db.insertWithOnConflict("GLOBAL_PLAYLISTS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
            closeDatabase();
        }
    }

    public List<Song> getAutoPlaylist(Playlist.AutoPlaylistEnum playlistType) {
        List<Song> songs;
        synchronized (LOCK) {
            // Sorts category 0 songs by the column the enum names, highest first, and caps them at
            // PLAYLIST_AUTO_MAX_SONG_COUNT.
            String sql = constructSongsQuery(String.format(
                    " AND %s.%s = %d ORDER BY %s.%s DESC LIMIT %d",
                    "SONGS", "category", 0,
                    "SONGS", playlistType.getDatabaseSortColumn(),
                    Constants.PLAYLIST_AUTO_MAX_SONG_COUNT));
            songs = querySongs(sql);
        }
        return songs;
    }
    
    public Map<Playlist.AutoPlaylistEnum, List<Song>> getAllAutoPlaylists() {
        Map<Playlist.AutoPlaylistEnum, List<Song>> result = new HashMap<Playlist.AutoPlaylistEnum, List<Song>>();
        for (Playlist.AutoPlaylistEnum ap: Playlist.AutoPlaylistEnum.values()) {
            // RANDOM is skipped, so the map has no entry for it; each other type runs its own
            // query.
            if (ap == Playlist.AutoPlaylistEnum.RANDOM) continue;
            result.put(ap, getAutoPlaylist(ap));
        }
        return result;
    }

    public void insertOrUpdateUserAutoPlaylist(int userId, Playlist.UserPlaylistEnum userPlaylistType, String songIds) {
        // Only CURRENT_QUEUE is stored; every other type leaves the switch without writing
        // anything.
        switch (userPlaylistType) {
            case CURRENT_QUEUE:
                synchronized (LOCK) {
                    SQLiteDatabase db = dbhelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("user_id", userId);
                    values.put("name", userPlaylistType.toDatabaseName());
                    values.put("songs", songIds);
                    db.insertWithOnConflict("AUTO_PLAYLISTS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    db.close();
                    closeDatabase();
                }
                break;
        }
    }
    public List<Song> getUserAutoPlaylist(int userId, Playlist.UserPlaylistEnum userPlaylistType) {
        List<Song> result = new ArrayList<Song>();
        switch (userPlaylistType) {
            // USER_FAVORITES is built from liked songs, most-liked first; every other type reads a
            // stored id list from AUTO_PLAYLISTS.
            case USER_FAVORITES:
                synchronized (LOCK) {
                    String sql = constructSongsQuery(String.format(
                            "AND %s.%s = 1 order by %s.%s DESC LIMIT %d", "SONGS", "user_liked", "SONGS", "likes", Constants.PLAYLIST_AUTO_MAX_SONG_COUNT));
                    result = querySongs(sql);
                }
                break;
            default:
                synchronized (LOCK) {
                    String sql = String.format("SELECT * FROM %s WHERE %s = %d AND %s = '%s'",
                            "AUTO_PLAYLISTS", "user_id", userId, "name", userPlaylistType.toDatabaseName());
                    // Takes the songs column of the first matching row, or null when there is
                    // none, in which case the empty list stays the result.
                    String songIds = query(sql, new CursorHandler<String>() {
                        @Override
                        public String loadData(Cursor c) {
                            String result = null;
                            com.lanrodex.common.database.Cursor ssc = new com.lanrodex.common.database.Cursor(c);
                            if (c != null && c.moveToNext()) {
                                result = ssc.getString("songs");
                            }
                            return result;
                        }
                    });
                    if (songIds != null) {
                        // Ids go through toIdList, and the IN query does not keep the stored
                        // order, unlike getSongs(int[]).
                        sql = constructSongsQuery(String.format("AND %s.%s IN (%s)", "SONGS", "id", toIdList(songIds)));
                        result = querySongs(sql);
                    }
                }
                break;
        }
        return result;
    }
    public Map<Playlist.UserPlaylistEnum, List<Song>> getUserAutoPlaylists(int userId) {
        Map<Playlist.UserPlaylistEnum, List<Song>> result = new HashMap<Playlist.UserPlaylistEnum, List<Song>>();
        for (Playlist.UserPlaylistEnum up: Playlist.UserPlaylistEnum.values()) {
            // Every enum value gets an entry, an empty list when nothing is stored for it.
            result.put(up, getUserAutoPlaylist(userId, up));
        }
        return result;
    }
    public List<Song> getUserPlaylists(final int userId, String playlistName) {
        List<Song> songs = new ArrayList<Song>();
        synchronized (LOCK) {
            // The name must match the stored value exactly; insertOrUpdateUserPlaylist trims
            // names, so callers must pass the trimmed form.
            String sql = String.format("SELECT * FROM %s WHERE %s = %d AND %s = '%s'",
                    "USER_PLAYLISTS", "user_id", userId, "name", escapeQuotes(playlistName));
            String songIds = query(sql, new CursorHandler<String>() {
                @Override
                public String loadData(Cursor c) {
                    String songIds = null;
                    com.lanrodex.common.database.Cursor ssc = new com.lanrodex.common.database.Cursor(c);
                    if (c != null && c.moveToNext()) {
                        songIds = ssc.getString("songs");
                    }
                    return songIds;
                }
            });
            // No row for the name gives an empty list; found songs come in the order SQLite
            // returns them, not the stored order.
            if (songIds != null) {
                sql = constructSongsQuery(String.format("AND %s.%s IN (%s)", "SONGS", "id", toIdList(songIds)));
                songs = querySongs(sql);
            }
        }
        return songs;
    }

    public Map<String, List<Song>> getUserPlaylists(final int userId) {
        Map<String, List<Song>> playlists;
        synchronized (LOCK) {
            String sql = String.format("SELECT %s FROM %s WHERE %s = %d",
                    "name", "USER_PLAYLISTS", "user_id", userId);
            // Each name found triggers a nested getUserPlaylists query while this cursor is still
            // open.
            playlists = query(sql, new CursorHandler<Map<String, List<Song>>>() {
                @Override
                public Map<String, List<Song>> loadData(Cursor c) {
                    Map<String, List<Song>> lists = new HashMap<String, List<Song>>();
                    com.lanrodex.common.database.Cursor ssc = new com.lanrodex.common.database.Cursor(c);
                    while (c.moveToNext()) {
                        String listName = ssc.getString("name");
                        lists.put(listName, getUserPlaylists(userId, listName));
                    }
                    return lists;
                }
            });
        }
        return playlists;
    }
    public boolean deleteUserPlaylist(int userId, String playlistName) {
        synchronized (LOCK) {
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            String WHERE = String.format("%s = %d AND %s = '%s'",
                    "user_id", userId, "name", escapeQuotes(playlistName));
            // True only when exactly one row was deleted; none or several give false.
            int numRows = db.delete("USER_PLAYLISTS", WHERE, null);
            db.close();
            closeDatabase();
            return numRows == 1;
        }
    }
    public boolean insertOrUpdateUserPlaylist(int userId, String playlistName, String listSongsString) {
        synchronized (LOCK) {
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            // Name and song list are trimmed before storing; a null for either throws
            // NullPointerException before anything is written. The method always returns true.
            values.put("name", playlistName.trim());
            values.put("songs", listSongsString.trim());
            db.insertWithOnConflict("USER_PLAYLISTS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
            closeDatabase();
            return true;
        }
    }

    public void insertOrUpdateUserPlaylists(int userId, Map<String, String> playlists) {
        // Each entry is a separate write that takes LOCK and opens and closes the database on its
        // own.
        for (Map.Entry<String, String> list: playlists.entrySet()) {
            insertOrUpdateUserPlaylist(userId, list.getKey(), list.getValue());
        }
    }
    public void removeAllUserPlaylists(int userId) {
        synchronized (LOCK) {
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            // Deletes every playlist row of that user.
            db.delete("USER_PLAYLISTS", String.format(
                    "%s=%d", "user_id", userId), null);
            db.close();
            closeDatabase();
        }
    }

    public List<Album> getAlbumsForGenre(int category) {
        // Groups one category's songs by album name, ordered by artist name then album:
        // group_concat collects each album_id in the group, e.g. "4,4,7", COUNT gives the song
        // count, and each max() picks its own column's largest value, so artist id, artist name
        // and image source need not come from the same song.
        String sql = String.format("SELECT group_concat(%s.%s) AS %s, max(%s.%s) AS %s, max(%s.%s) AS %s, " +
                        "max(%s.%s) AS %s, COUNT(%s.%s) AS %s, max(%s.%s) AS %s " +
                        "FROM %s, %s " +
                        "WHERE %s.%s=%s.%s and %s.%s = %d " +
                        "GROUP BY %s.%s " +
                        "order by %s, %s",
                "SONGS", "album_id", "album_id",
                "SONGS", "album",    "album",
                "SONGS", "artist_id", "artist_id",
                "ARTISTS", "name", "artist_name",
                "SONGS", "id", "songs_count",
                "SONGS", "image_source", "image_source",
                "SONGS", "ARTISTS",
                "SONGS", "artist_id", "ARTISTS", "id",
                "SONGS", "category", category,
                "SONGS", "album",
                "artist_name", "album"
        );
        List<Album> result = query(sql, new CursorHandler<List<Album>>() {
            @Override
            public List<Album> loadData(Cursor c) {
                List<Album> albums = new ArrayList<Album>();
                Album ca = null;
                // The collection album ends up first, albums given an id set are pushed to the
                // front as they arrive, and the rest are appended. Example: rows X (one id), Y
                // (several), Z (several), collection give [collection, Z, Y, X].
                while (c != null) {
                    Album a = getAlbumForGenre(c);
                    if (a == null) break;
                    if (Constants.DEFAULT_COLLECTION_ALBUM_NAME.equals(a.getName()))
                        ca = a;
                    else {
                        if (a.getIds() != null)
                            albums.add(0, a);
                        else
                            albums.add(a);
                    }
                }
                if (ca != null) albums.add(0, ca);
                return albums;
            }
        });
        return result;
    }

    private Album getAlbumForGenre(Cursor c) {
        Album album = null;
        if (c != null && c.moveToNext()) {
            com.lanrodex.common.database.Cursor asc = new com.lanrodex.common.database.Cursor(c);
            Artist a = new Artist();
            int artistId = asc.getInt("artist_id");
            String albumName = asc.getString("album");
            // An empty album name marks songs without an album; they are shown under the
            // collection album and artist names.
            if ("".equals(albumName)) {
                a.setName(Constants.DEFAULT_COLLECTION_ALBUM_ARTIST_NAME);
                albumName = Constants.DEFAULT_COLLECTION_ALBUM_NAME;
            }
            album = new Album(a, albumName);
            String albumIdsStr = asc.getString("album_id");
            Set<Integer> idSet = new HashSet<Integer>();
            // album_id here is the group_concat text; duplicates collapse in the set, so "4,4,7"
            // gives {4, 7}.
            for (String aId: albumIdsStr.split(",")) {
                idSet.add(Integer.parseInt(aId));
            }
            a.setId(artistId);
            // With several ids the first one from the set's iterator is taken, and HashSet order
            // is not insertion order.
            int albumId = idSet.iterator().next();
            album.setId(albumId);
            // One id means one real album, which keeps the row's artist name unless it is the
            // collection; several ids mean different albums share the name, shown under the
            // collection artist.
            if (idSet.size() == 1) {
                // only 1 album id in label
                if (!Constants.DEFAULT_COLLECTION_ALBUM_NAME.equals(albumName)) {
                    a.setName(asc.getString("artist_name"));
                }
            } else {
                a.setName(Constants.DEFAULT_COLLECTION_ALBUM_ARTIST_NAME);
                // has multiple album ids for label
                if (albumId > 0) {
                    album.setIds(idSet);
                    album.setId(0);
                }
            }
            int imageSource = asc.getInt("image_source");
            // The icon URL is built through a throwaway Song that carries only album id, artist id
            // and image source.
            if (imageSource == Constants.IMAGE_SOURCE_ALBUM || imageSource == Constants.IMAGE_SOURCE_ARTIST) {
                Song s = new Song();
                s.setAlbumId(albumId);
                s.setArtistId(artistId);
                s.setImageSource(imageSource);
                album.setAlbumArt(s.getIconUrl());
            }
        }
        return album;
    }

    public User getUser(int userId) {
        User user;
        synchronized (LOCK) {
            String sql = String.format("SELECT * FROM %s WHERE %s=%d",
                    "USER_PROFILE", "user_id", userId);
            user = query(sql, new CursorHandler<User>() {
                @Override
                public User loadData(Cursor c) {
                    User user = null;
                    com.lanrodex.common.database.Cursor ssc = new com.lanrodex.common.database.Cursor(c);
                    if (c != null && c.moveToNext()) {
                        user = new User();
                        user.setId(ssc.getInt("user_id"));
                        // Both name and username come from the username column.
                        user.setName(ssc.getString("username"));
                        user.setUsername(ssc.getString("username"));
                        user.setAutoPlayOn(ssc.getBoolean("auto_play"));
                        user.setShuffleOn(ssc.getBoolean("shuffle"));
                        user.setRepeatMode(Player.RepeatModeEnum.fromInt(ssc.getInt("repeat")));

                        // The user's named playlists, the community auto playlists and the user's
                        // auto playlists are all loaded here by nested queries under the same
                        // reentrant LOCK, while this cursor is still open.
                        Map<String, List<Song>> userPlaylists = getUserPlaylists(userId);
                        user.setUserPlaylists(userPlaylists);

                        Map<Playlist.AutoPlaylistEnum, List<Song>> cap = getAllAutoPlaylists();
                        user.setCommunityAutoPlaylists(cap);

                        Map<Playlist.UserPlaylistEnum, List<Song>> uap = getUserAutoPlaylists(userId);
                        user.setUserAutoPlaylists(uap);
                    }
                    return user;
                }
            });
        }
        return user;
    }
    public void insertOrUpdateUser(User user) {}
    public void insertOrUpdateUser(int userId, String username, String encryptedPwd) {
        synchronized (LOCK) {
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // REPLACE rewrites the whole row, so auto_play, shuffle and repeat, which are not put
            // here, go back to their column defaults.
            values.put("user_id", userId);
            values.put("username", username);
            values.put("password", encryptedPwd);
            db.insertWithOnConflict("USER_PROFILE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
            closeDatabase();
        }
    }
    public int getLastActiveUserId() {
        synchronized (LOCK) {
            String sql = String.format("SELECT %s FROM %s LIMIT 1",
                    "active_user_id", "USER_DEFAULT");
            Integer userId = query(sql, new CursorHandler<Integer>() {
                @Override
                public Integer loadData(Cursor c) {
                    com.lanrodex.common.database.Cursor ssc = new com.lanrodex.common.database.Cursor(c);
                    // No row in USER_DEFAULT gives DEFAULT_USER_ID.
                    return (c!=null && c.moveToNext()) ? ssc.getInt("active_user_id") : Constants.DEFAULT_USER_ID;
                }
            });
            // query returns null when it fails; 0 then too.
            return userId != null ? userId : Constants.DEFAULT_USER_ID;
        }
    }

    public void updateActiveUserId(int userId) {
        synchronized (LOCK) {
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("active_user_id", userId);
            // Updates every row of USER_DEFAULT, as there is no where clause; with an empty table
            // nothing is stored, since update never inserts.
            db.update("USER_DEFAULT", values, null, null);
            db.close();
            closeDatabase();
        }
    }
    public String getLastSyncedDatetime() {
        synchronized (LOCK) {
            String sql = String.format("SELECT %s FROM %s LIMIT 1",
                    "last_synced", "USER_DEFAULT");
            String result = query(sql, new CursorHandler<String>() {
                @Override
                public String loadData(Cursor c) {
                    com.lanrodex.common.database.Cursor ssc = new com.lanrodex.common.database.Cursor(c);
                    // Null when USER_DEFAULT has no row or the query fails.
                    return (c!=null &&c.moveToNext()) ? ssc.getString("last_synced") : null;
                }
            });
            return result;
        }
    }
    public void updateLastSynchedDatetime() {
        // Formats the current time in the device's default time zone and locale.
        String doneAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        updateLastSynchedDatetime(doneAt);
    }
    public void updateLastSynchedDatetime(String datetime) {
        synchronized (LOCK) {
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("last_synced", datetime);
            // Like updateActiveUserId, this rewrites every USER_DEFAULT row and never inserts one.
            db.update("USER_DEFAULT", values, null, null);
            db.close();
            closeDatabase();
        }
    }

    public List<Song> getRandomSongs(int limit) {
        List<Song> songs;
        synchronized (LOCK) {
            // RANDOM() gives a fresh order of category 0 songs on each call, and limit caps how
            // many come back.
            String sql = constructSongsQuery(String.format("AND CATEGORY = 0 ORDER BY RANDOM() LIMIT %d", limit));
            songs = querySongs(sql);
        }
        return songs;
    }
}
