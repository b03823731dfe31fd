/*
 * Groups static build settings that the rest of the app reads: package and log tag strings, ad
 * unit, analytics and push ids, host addresses, the database file name and debug switches. The
 * final String and boolean fields are compile-time constants, so Java copies their values into the
 * classes that use them; after changing one, rebuild those classes. SUPPORT_EMAIL and
 * APP_DISPLAY_NAME are not final and can be reassigned while the app runs.
 */
package com.lanrodex.arifzefen;

public class Build {
    // appliction specific
    public static final String PACKAGE_NAME             = "com.lanrodex.zikister";
    public static final String AD_UNIT_ID_BANNER_HOME   = "YOUR_AD_UNIT_ID_BANNER_HOME";
    public static final String AD_UNIT_ID_BANNER_PLAYER = "YOUR_AD_UNIT_ID_BANNER_PLAYER";
    public static final String AD_UNIT_ID_INTERSTITIAL  = "YOUR_AD_UNIT_ID_INTERSTITIAL";
    public static String SUPPORT_EMAIL                  = "support+android@app-host.example";
    /**
     * Constants.URI_SCHEME and URI_DEFAULT_LIST_TITLE read this value once, when Constants
     * initialises, so a later reassignment does not reach them.
     */
    public static String APP_DISPLAY_NAME               = "Zikister";
    public static final String STORE                    = "google_play";
    public static final String LANRODEX_APPLICATION_URL = "http://www.vendor.example/app";

    // development
    public static final String DEFAULT_SYNC_TIMESTAMP = "2015-06-01 12:00:00";
    /**
     * Both debug switches follow BuildConfig.DEBUG, which is false, so they are off.
     */
    public static final boolean ENABLE_DEBUG_LOGCAT   = BuildConfig.DEBUG;
    public static final boolean ENABLE_CRASHLYTICS    = true;
    public static final boolean ENABLE_DEBUG_IMAGES   = BuildConfig.DEBUG;

    // analytics [FLURRY, GA]
    public static final String FLURRY_ID              = "YOUR_FLURRY_API_KEY";

    // push & cm Google project id
    public static final String PUSH_SENDER_ID         = "YOUR_PUSH_SENDER_ID";
    public static final String TAG                    = "com.lanrodex.zikister";
    public static final String DATABASE_NAME          = "zikister_v3.0.db";
    public static final String HOST                   = "http://www.app-host.example";
    public static final String BUILD_NUMBER           = "3189d48";
}
