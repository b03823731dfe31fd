/*
 * Holds the app-wide keys and names: preference keys, sync and push JSON fields, URI parts, SQLite
 * table and column names, analytics event names, playlist names, sync modes and cache keys. It
 * also holds mutable static fields that any class can read or write as shared process state, such
 * as the sync flags, flash ad data, the root activity, the location attempt counter and the
 * network type. A few fields are computed when the class initialises rather than inlined:
 * URI_SCHEME, URI_DEFAULT_LIST_TITLE (both built from Build.APP_DISPLAY_NAME) and LOCATION_REGION.
 * These fields keep the values they had at that moment.
 */
package com.lanrodex.arifzefen;

import android.app.Activity;

import com.lanrodex.arifzefen.location.LocationHelper;

/**
 * Defines string constants for various data bundle keys, intent actions
 * and argument keys. Also defines some constants used to define service modes.
 */
// TODO : Split into domain object class specific constants
// TODO : Leverage Java enums
public class Constants {
    /**
     * Build.DEFAULT_SYNC_TIMESTAMP is a final literal, so this value is inlined at compile time.
     * Its text follows JSON_DATE_FORMAT.
     */
    public static final String DEFAULT_SYNC_TIMESTAMP     = Build.DEFAULT_SYNC_TIMESTAMP;
    public static final String TIMEOUT_WARNING_MESSAGE    = "Idle timeout. Touch anywhere to cancel.";
    public static final String STRING_NULL                = "";

    // intent name and extra keys
    public static final String INTENT_ACTIVITY_TITLE      = "intent_activity_title";
    /**
     * Intent extra keys. Senders and receivers must use the same constant for the lookup to match.
     */
    public static final String INTENT_MEDIA_ID_ARRAY      = "intent_media_id_array";

    // general constants
    public static final int DEFAULT_USER_ID               = 0;

    // [GLOBAL] preferences keys
    public static final String PROPERTY_REG_ID            = "registration_id";
    public static final String PROPERTY_APP_VERSION       = "appVersion";
    /**
     * Unlike the keys next to it, this field is not final and can be reassigned.
     */
    public static String FIRST_RUN_KEY                    = "firstRun";
    /**
     * Preference keys for the two separate sync timestamps: the full sync and the counts-only
     * sync.
     */
    public static final String LAST_SYNC_TIMESTAMP_KEY         = "lastSyncedTimestamp";
    public static final String LAST_COUNTS_SYNC_TIMESTAMP_KEY  = "lastCountsSyncedTimestamp";

    /**
     * Top-level keys of the sync JSON, one for each playlist group or list.
     */
    public static final String JSON_ARIFLIST_PLAYLISTS    = "ariflist";
    public static final String JSON_GENRE_PLAYLISTS       = "genrelist";
    public static final String JSON_LANGUAGE_PLAYLISTS    = "languagelist";
    public static final String JSON_PLAYLIST_MOSTPLAYED_SONGS  = "mostplayed";
    public static final String JSON_PLAYLIST_MOSTRECENT_SONGS  = "mostrecent";
    public static final String JSON_FEATURED_PLAYLISTS    = "featured";
    public static final String JSON_SUPERFEATURED_PLAYLISTS    = "superfeatured";
    public static final String JSON_PLAYLISTS_USER        = "playlists";
    public static final String JSON_SONGS                 = "songs";

    /**
     * Holds the same string as JSON_SONGS, so both constants select the same JSON key. The counts
     * payload is read with it together with the "ts" timestamp key on the next line.
     */
    public static final String JSON_COUNTS                = "songs";
    public static final String JSON_COUNTS_TIMESTAMP      = "ts";

    // push
    public static final String PUSH_TYPE_FIELD            = "type";
    public static final String PUSH_TYPE_PLAYLIST         = "pl";
    public static final String PUSH_TYPE_ARTIST           = "art";
    public static final String PUSH_TYPE_SYNC             = "sync";
    public static final String PUSH_TYPE_COUNTS           = "cnt";
    /**
     * The push fields eId, pId, title and message carry the entity id, push id, title text and
     * message text.
     */
    public static final String PUSH_ENTITY_ID_FIELD       = "eId";
    public static final String PUSH_PUSH_ID_FIELD         = "pId";
    public static final String PUSH_TITLE_FIELD           = "title";
    public static final String PUSH_MESSAGE_FIELD         = "message";
    /**
     * A key and value pair: the field "name" set to "PushIntent".
     */
    public static final String PUSH_INTENT_NAME_FIELD         = "name";
    public static final String PUSH_INTENT_NAME_VALUE        = "PushIntent";
    // URI
    public static final String URI_TITLE_PARAMETER        = "title";
    public static final String URI_SCHEME                 = Build.APP_DISPLAY_NAME + "://" + Build.APP_DISPLAY_NAME + ".com";

    public static final String URI_SONG_PATH              = "song";
    public static final String URI_ARTIST_PATH            = "artist";
    public static final String URI_PLAYLIST_PATH          = "list";

    /**
     * Evaluated when the class initialises, so it stays "Zikister" even if Build.APP_DISPLAY_NAME
     * changes later.
     */
    public static final String URI_DEFAULT_LIST_TITLE      = Build.APP_DISPLAY_NAME;

    // database name and version
    public static final String DATABASE_PATH              = "";
    /**
     * Schema version number. The database file name is in Build.DATABASE_NAME.
     */
    public static final int DATABASE_VERSION              = 3;

    // table and column names
    public static final String ARTIST_TABLE               = "ARTISTS";
    public static final String SONG_TABLE                 = "SONGS";
    public static final String AUTO_PLAYLIST_TABLE        = "AUTO_PLAYLISTS";
    public static final String USER_PLAYLIST_TABLE        = "USER_PLAYLISTS";
    public static final String GLOBAL_PLAYLISTS_TABLE        = "GLOBAL_PLAYLISTS";
    public static final String IMAGE_COVER_TABLE          = "COVER_IMAGES";
    public static final String IMAGE_ICON_TABLE           = "ICON_IMAGES";
    public static final String USERDEFAULT_TABLE          = "USER_DEFAULT";
    public static final String USER_PROFILE_TABLE         = "USER_PROFILE";


    // -- ARTISTS --------------------------------------------------------------
    public static final String ARTIST_TABLE_ID_FIELD         = "id";
    public static final String ARTIST_TABLE_NAME_FIELD       = "name";
    public static final String ARTIST_TABLE_SONGS_COUNT_FIELD  = "songs_count";
    public static final String ARTIST_TABLE_ACTIVE_FIELD     = "active";
    public static final String ARTIST_TABLE_URL_FIELD        = "url";
    public static final String ARTIST_TABLE_BIO_FIELD        = "bio";
    /**
     * The JSON field for this column is JSON_ARTIST_HAS_IMG ("hasImg").
     */
    public static final String ARTIST_TABLE_HAS_IMG_FIELD    = "has_img";
    public static final String ARTIST_TABLE_EVENT_URL_FIELD  = "event_url";
    public static final String ARTIST_TABLE_CREATED_DATE_FIELD = "created_at";
    public static final String ARTIST_TABLE_UPDATED_DATE_FIELD = "updated_at";
    public static final String ARTIST_TABLE_TOTAL_PLAYTIME_FIELD   = "total_playtime";

    // -- SONGS ----------------------------------------------------------------
    public static final String SONG_TABLE_ID_FIELD           = "id";
    public static final String SONG_TABLE_NAME_FIELD         = "name";
    public static final String SONG_TABLE_ALBUM_FIELD        = "album";
    public static final String SONG_TABLE_ALBUM_ID_FIELD     = "album_id";
    public static final String SONG_TABLE_ARTIST_ID_FIELD    = "artist_id";
    public static final String SONG_TABLE_ARTIST_NAME_FIELD  = "artist_name";
    public static final String SONG_TABLE_CATEGORY_FIELD     = "category";
    public static final String SONG_TABLE_PLAYTIME_FIELD     = "playtime";
    public static final String SONG_TABLE_VENDOR_FIELD       = "vendor";
    public static final String SONG_TABLE_ACTIVE_FIELD       = "active";
    public static final String SONG_TABLE_LIKES_COUNT_FIELD    = "likes";
    public static final String SONG_TABLE_ACCESS_COUNT_FIELD   = "access_cnt";
    /**
     * user_liked is a separate column from the likes count above it.
     */
    public static final String SONG_TABLE_USER_LIKED_FIELD   = "user_liked";
    public static final String SONG_TABLE_CREATED_DATE_FIELD = "created_at";
    public static final String SONG_TABLE_UPDATED_DATE_FIELD = "updated_at";
    /**
     * The IMAGE_SOURCE_* ints further down name the codes 0 (unavailable), 1 (album) and 2
     * (artist).
     */
    public static final String SONG_TABLE_IMAGE_SOURCE_FIELD = "image_source";

    // -- AUTO PLAYLISTS --------------------------------------------------------
    public static final String AUTO_PLAYLIST_TABLE_NAME_FIELD         = "name";
    public static final String AUTO_PLAYLIST_TABLE_SONGS_FIELD        = "songs";
    public static final String AUTO_PLAYLIST_TABLE_UPDATED_DATE_FIELD = "updated_at";
    public static final String AUTO_PLAYLIST_TABLE_USER_ID_FIELD      = "user_id";

    // -- USER PLAYLISTS --------------------------------------------------------
    public static final String USER_PLAYLIST_TABLE_ID_FIELD           = "id";
    public static final String USER_PLAYLIST_TABLE_NAME_FIELD         = "name";
    public static final String USER_PLAYLIST_TABLE_SONGS_FIELD        = "songs";
    public static final String USER_PLAYLIST_TABLE_UPDATED_DATE_FIELD = "updated_at";
    public static final String USER_PLAYLIST_TABLE_USER_ID_FIELD      = "user_id";

    // -- COVER IMAGES ---------------------------------------------------------
    public static final String IMAGE_COVER_TABLE_ID_FIELD             = "id";
    public static final String IMAGE_COVER_TABLE_UPDATED_DATE_FIELD   = "updated_at";
    public static final String IMAGE_COVER_TABLE_IMAGE_FIELD          = "image";

    // -- ICON IMAGES ----------------------------------------------------------
    public static final String IMAGE_ICON_TABLE_ID_FIELD              = "id";
    public static final String IMAGE_ICON_TABLE_UPDATED_DATE_FIELD    = "updated_at";
    public static final String IMAGE_ICON_TABLE_IMAGE_FIELD           = "image";

    // -- USERDEFAULT ----------------------------------------------------------
    public static final String USERDEFAULT_TABLE_LAST_SYNCED_FIELD    = "last_synced";
    public static final String USERDEFAULT_TABLE_FIRST_USE_FIELD      = "first_use";
    public static final String USERDEFAULT_TABLE_ACTIVE_USER_ID_FIELD = "active_user_id";

    // -- USERPROFILE ----------------------------------------------------------
    public static final String USER_PROFILE_TABLE_USER_ID_FIELD       = "user_id";
    /**
     * Username and password are stored as columns of USER_PROFILE alongside the player
     * preferences.
     */
    public static final String USER_PROFILE_TABLE_USERNAME_FIELD      = "username";
    public static final String USER_PROFILE_TABLE_PASSWORD_FIELD      = "password";
    public static final String USER_PROFILE_TABLE_AUTO_SAVE_FIELD     = "auto_save";
    public static final String USER_PROFILE_TABLE_AUTO_PLAY_FIELD     = "auto_play";
    public static final String USER_PROFILE_TABLE_AUTO_SHOW_FIELD     = "auto_show";
    public static final String USER_PROFILE_TABLE_SHAKE_TO_SKIP_FIELD = "shake_to_skip";
    public static final String USER_PROFILE_TABLE_SHAKE_TO_UPDATE_FIELD = "shake_to_update";
    public static final String USER_PROFILE_TABLE_REPLACE_QUEUE_FIELD = "replace_queue";
    public static final String USER_PROFILE_TABLE_UPDATED_DATE_FIELD  = "updated_at";
    public static final String USER_PROFILE_TABLE_SHUFFLE_FIELD       = "shuffle";
    public static final String USER_PROFILE_TABLE_REPEAT_FIELD        = "repeat";
    /**
     * These two keys are camelCase, unlike the snake_case profile columns above them, including
     * shuffle and repeat.
     */
    public static final String PLAYER_SHUFFLE_MODE_FIELD              = "shuffleMode";
    public static final String PLAYER_REPEAT_MODE_FIELD               = "repeatMode";

    // -- GLOBAL_PLAYLISTS (JSON SYNC)------------------------
    public static final String JSON_SYNC_PLAYLIST_SONGS               = "songs";
    public static final String JSON_SYNC_PLAYLIST_NAME                = "title";
    public static final String JSON_SYNC_TIMEOUT                      = "timeout";
    public static final String JSON_SYNC_PLAYLIST                     = "sync_playlist";
    public static final String JSON_SYNC_FLASHAD_CLICK_ULR            = "adclickurl";
    public static final String JSON_SYNC_FLASHAD_IMAGE_ULR            = "adimageurl";
    /**
     * Holds the same "message" string as JSON_SYNC_MESSAGE, EXTRA_MESSAGE and PUSH_MESSAGE_FIELD,
     * so all of them select the same key.
     */
    public static final String JSON_SYNC_FLASHAD_TEXT                 = "message";
    public static final String JSON_SYNC_ACCESS                       = "access";
    public static final String JSON_SYNC_FLASHAD_DURATION             = "duration";
    public static final String JSON_SYNC_MESSAGE                      = "message";

    // -- JSON KEYS
    public static final String JSON_DATE_FORMAT                  = "yyyy-MM-dd HH:mm:ss";
    public static final String JSON_USER_ID                      = "user_id";
    public static final String JSON_REASON                       = "reason";
    public static final String JSON_SUCCESS                      = "success";
    public static final String JSON_INTERACTIONS                 = "interactions";

    // -- ARTIST
    public static final String JSON_ARTISTS                      = "artists";

    // -- SONGS
    public static final String JSON_SONG_ID                      = "i";
    public static final String JSON_SONG_USER_LIKED              = "userLiked";
    public static final String JSON_SONG_IMAGE_SRC               = "imgSrc";
    public static final String JSON_SONG_ALBUM_ID                = "albumId";
    public static final String JSON_SONG_ARTIST_ID               = "a";
    public static final String JSON_SONG_ALBUM                   = "b";
    public static final String JSON_SONG_CREATED_AT              = "c";
    public static final String JSON_SONG_UPDATED_AT              = "d";
    public static final String JSON_SONG_ACCESS_COUNT            = "t";
    public static final String JSON_SONG_LIKES_COUNT             = "l";
    public static final String JSON_SONG_PLAYTIME                = "p";
    public static final String JSON_SONG_VENDOR                  = "v";
    public static final String JSON_SONG_CATEGORY                = "cat";
    public static final String JSON_SONG_ACTIVE                  = "act";
    public static final String JSON_SONG_NAME                    = "n";

    // -- ARTIST
    public static final String JSON_ARTIST_ID                    = "id";
    public static final String JSON_ARTIST_NAME                  = "name";
    public static final String JSON_ARTIST_URL                   = "url";
    public static final String JSON_ARTIST_BIO                   = "bio";
    public static final String JSON_ARTIST_HAS_IMG               = "hasImg";
    public static final String JSON_ARTIST_EVENT_URL             = "eventUrl";
    public static final String JSON_ARTIST_CREATED_AT            = "createdAt";
    public static final String JSON_ARTIST_UPDATED_AT            = "updatedAt";
    public static final String JSON_ARTIST_ACTIVE                = "active";

    public static final String EXTRA_MESSAGE                     = "message";

    // app_analytics
    public static final String EVENT_VIEW_PRESENTED              = "view_presented";
    public static final String EVENT_TRACK_STARTED               = "track_start";
    public static final String EVENT_TRACK_END                   = "track_end";
    public static final String EVENT_AB_TESTING                  = "ab_testing";
    public static final String EVENT_AD_INTERSTITIAL             = "ad_interstitial";
    public static final String EVENT_FLASH_AD                    = "flash_ad";
    public static final String EVENT_PLAYLIST                    = "playlist";
    public static final String EVENT_STORE                       = "store";
    public static final String EVENT_INTERACTION_LOG             = "interaction";
    public static final String EVENT_INTERACTION_ACTION_LOG      = "interaction_actions";
    public static final String EVENT_FEATURED                    = "featured";
    public static final String EVENT_ERROR_LOG                   = "error_log";
    public static final String EVENT_SOCIAL_SHARING              = "social_sharing";
    public static final String EVENT_USER_LOGIN                  = "user_login";
    public static final String EVENT_TRACK_BUY_CLICKED           = "track_buy";

    // -- PLAYLIST NAMES
    public static final String PLAYLIST_NAME_USER_ACTIVE_QUEUE     = "active_queue";
    public static final String PLAYLIST_NAME_USER_FAVORITES        = "user_favorites";
    public static final String PLAYLIST_NAME_USER_RECENTLY_PLAYED  = "recently_played";
    public static final String PLAYLIST_NAME_USER_SONGS            = "user_songs";
    /**
     * Holds the same "most_played" string as PLAYLIST_NAME_AUTO_MOST_PLAYED, so a lookup by name
     * alone matches both.
     */
    public static final String PLAYLIST_NAME_USER_MOST_PLAYED      = "most_played";
    public static final String PLAYLIST_NAME_AUTO_MOST_PLAYED      = "most_played";
    public static final String PLAYLIST_NAME_AUTO_HIGHEST_RATED    = "highest_rated";
    public static final String PLAYLIST_NAME_AUTO_MOST_RATED       = "most_rated";
    public static final String PLAYLIST_NAME_AUTO_MOST_RECENT      = "most_recent";

    // -- IMAGE
    public static final String IMAGE_ARTIST_ID_PREFIX            = "A";
    public static final String IMAGE_SONG_ID_PREFIX              = "S";

    // image cache keys
    public static final String IMAGE_CACHE_SONG_KEY              = "song";
    public static final String IMAGE_CACHE_ARTIST_KEY            = "artist";
    public static final String IMAGE_CACHE_COVER_KEY             = "cover";
    public static final String IMAGE_CACHE_ICON_KEY              = "icon";

    // server api
    public static final String SERVER_API_IMAGE_SONG             = "song";
    public static final String SERVER_API_IMAGE_ARTIST           = "artist";
    public static final String SERVER_API_IMAGE_COVER            = "cover";
    public static final String SERVER_API_IMAGE_ICON             = "icon";

    // sync
    public static final String SYNC_PLAYLIST_NAME                = "syncPlaylistName";
    public static final String SYNC_PLAYLIST_SONG_LIST           = "syncPlaylistSongList";

    // sync modes
    public static final int SYNC_FEATURED                        = 1;
    public static final int SYNC_PLAYLIST                        = 2;
    public static final int SYNC_ARTIST                          = 3;
    public static final int SYNC_SONG_LIST                       = 4;

    // global playlist types
    public enum GlobalPlaylistType {
        FEATURED,
        SUPERFEATURED,
        ARIFLIST,
        GENRE,
        LANGUAGE
    }

    /**
     * Each constant is spelled in lower case, so name() returns the column string directly; for
     * example, insertion_order.name() is "insertion_order".
     */
    public enum GLOBAL_PLAYLISTS_DB_FIELDS {
        id,
        title,
        subtitle,
        songs,
        cnt,
        type,
        album_art,
        inserted_at,
        insertion_order
    }

    /**
     * The JSON spelling is albumart, while the database column is album_art. type, inserted_at and
     * insertion_order appear only on the database side.
     */
    public enum GLOBAL_PLAYLISTS_JSON {
        id,
        title,
        subtitle,
        songs,
        cnt,
        albumart
    }

    public static final int PLAYLIST_ACTIVE_QUEUE_MAX_SONG_COUNT = 0;
    /**
     * The automatic playlists have a cap of 50 songs.
     */
    public static final int PLAYLIST_AUTO_MAX_SONG_COUNT         = 50;
    public static final int SYNC_TIMESTAMP                       = 0;
    /**
     * Codes for the image_source song column: 0 means unavailable, 1 album and 2 artist.
     */
    public static final int IMAGE_SOURCE_UNAVAILABLE             = 0;
    public static final int IMAGE_SOURCE_ALBUM                 = 1;
    public static final int IMAGE_SOURCE_ARTIST                  = 2;
    /**
     * User id 1, set apart from DEFAULT_USER_ID (0).
     */
    public static final int RECOMMEND_USER_ID                    = 1;
    /**
     * These are mutable process-wide flags that start as false. Nothing here synchronises access
     * to them.
     */
    public static boolean SYNC_WORKING                           = false;
    public static boolean FIRST_RUN                              = false;

    public static final int ICON_SIZE                            = 28;
    /**
     * Both request codes are 9000, so a result that carries 9000 matches either one.
     */
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST     = 9000;
    /**
     * The API version string is mutable and starts as "v3".
     */
    public static String API_LEVEL                               = "v3";

    /**
     * Starts as null and holds whichever Activity is assigned to it until it is overwritten.
     */
    public static Activity ROOT_ACTIVITY                         = null;

    // sync info
    public static long PLAYBACK_TIMEOUT_MS                       = 0;
    public static String FLASHAD_TEXT                            = null;
    public static String FLASHAD_IMAGE_URL                       = null;
    public static String FLASHAD_CLICK_URL                       = null;
    public static long FLASHAD_DURATION_MS                       = 0;

    // parameters - helpers
    public static String TRUE                                    = "true";
    public static String FALSE                                   = "false";

    /**
     * Starts as true.
     */
    public static boolean GRANT_ACCESS                           = true;

    /**
     * String.format puts url into the template's longUrl parameter exactly as given, with no
     * encoding. A null url becomes the text "null". The result asks for a JSON response.
     */
    public static String SHORT_URL(String url) {
        String template = "http://api.bit.ly/v3/shorten?login=YOUR_BITLY_LOGIN&apiKey=YOUR_BITLY_API_KEY&longUrl=%s&format=json";
        return String.format(template, url);
    }

    // network
    public static final String SERVER_REACHABILITY_HOST          = "http://www.app-host.example";
    /**
     * The network type codes are 1 for cell and 2 for wifi. NETWORK_TYPE, at the end of the class,
     * starts as cell.
     */
    public static final int NETWORK_TYPE_CELL                    = 1;
    public static final int NETWORK_TYPE_WIFI                    = 2;

    /**
     * Number of location update attempts made so far.
    */
    public static int LOCATION_UPDATE_ATTEMPT_COUNT   = 0;

    /**
     * Connecting/Re-connecting slow intervals (in milliseconds)
     * Size  : 1 hour
    */
    public static final int LOCATION_UPDATE_SLOW_INTERVALS              = 1000 * 60 * 60;

    /**
     * Connecting fast intervals (in milliseconds)
     * Size  : 20 seconds
    */
    public static final int LOCATION_UPDATE_FAST_INTERVALS              = 1000 * 20;

    /**
     * Maximum update attempt limit.
    */
    public static final int LOCATION_UPDATE_ATTEMPT_MAX_LIMIT           = 50;

    /**
     * Location field names.
     */
    public static final String LOCATION_LATITUDE_FIELD_NAME     = "latitude";
    /**
     * Keys for the location values. The accuracy key carries a "loc_" prefix, while latitude and
     * longitude do not.
     */
    public static final String LOCATION_LONGITUDE_FIELD_NAME    = "longitude";
    public static final String LOCATION_ACCURACY_FIELD_NAME     = "loc_accuracy";
    /**
     * The int LOCATION_REGION below is not a compile-time constant. It is set from
     * LocationHelper.Region.UNKNOWN.getValue() when this class initialises, which also initialises
     * that enum.
     */
    public static final String LOCATION_REGION_FIELD_NAME       = "region";

    // default region if unknown
    public static int LOCATION_REGION                           = LocationHelper.Region.UNKNOWN.getValue();

    /**
     * Name of the stored device identifier field.
     */
    public static final String UUID_FIELD                        = "AZUDID";

    // default names for local collections
    public static String DEFAULT_COLLECTION_ALBUM_NAME              = "Collection";
    public static String DEFAULT_COLLECTION_ALBUM_ARTIST_NAME       = "Various Artists";
    public static String DEFAULT_ARTIST_ALL_SONGS_FOLDER_NAME       = "All Songs";

    /**
     * Request parameter name for the push registration id.
     */
    public static String PUSH_REG_ID_PARAM_NAME                     = "tmid";
    /**
     * Starts as NETWORK_TYPE_CELL (1) until it is reassigned.
     */
    public static int NETWORK_TYPE                                  = NETWORK_TYPE_CELL;
}
