/*
 * Holds one process-wide instance, created by setup or the constructor, that hands out the
 * Application context, a single AZBus, package and device details, the database handle and a
 * private SharedPreferences store. The constructor overwrites the static reference, so
 * sharedInstance returns null until setup has run and afterwards returns the most recently built
 * object. Package lookups are repeated on every call rather than cached, and getAppVersion,
 * getAppVersionCode and getPackageName give null or 0 when the lookup fails. Settings reads and
 * writes all use one preferences file, which getUUID also uses to keep a generated identifier
 * across launches.
 */
package com.lanrodex.arifzefen.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.lanrodex.arifzefen.R;
import com.lanrodex.common.event.AZBus;

import java.util.UUID;

/*
 * AZGlobals provides Application-wide values, the app bus and user settings
 */
public class AZGlobals {
    private static final String TAG = "com.lanrodex.zikister.AZ_GLOBALS";
    private static final String DEFAULT_USER_SETTINGS = "defaultUserSettings";

    // singleton functions
    private static AZGlobals	sharedInstance;
    private final Application application;
	private final AZBus appBus;

    /**
     * Called once at startup; the new object registers itself in the constructor, so the created
     * instance need not be kept.
     */
    public static void setup(Application application) {
        new AZGlobals(application);
    }

	/**
	 * Every construction replaces sharedInstance and creates a new bus, so callers that fetched
	 * getAppBus earlier keep the old bus.
	 */
	public AZGlobals(Application application) {
		this.application = application;
		this.appBus = new AZBus("Primary App Bus");

		// set the shared Instance
		sharedInstance = this;
	}

	public AZBus getAppBus() {
		return appBus;
	}
	
	public static AZGlobals sharedInstance() {
		return sharedInstance;
	}
	
	public Context getApplicationContext() {
		return application.getApplicationContext();
	}

	/**
	 * Static shortcut that throws NullPointerException if setup has not run, since
	 * sharedInstance() is then null.
	 */
	public static Resources getResources() {
		return sharedInstance().getApplicationContext().getResources();
	}
	
    /**
     * Looks up the fixed package name given below; NameNotFoundException is swallowed and null
     * returned, which the three getters below turn into null or 0.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pInfo = null;
        try {
			pInfo = application.getPackageManager().getPackageInfo("com.lanrodex.zikister", 0);
		} catch (PackageManager.NameNotFoundException e) {}
        
        return pInfo;
    }
    
    public String getAppVersion() {
    	PackageInfo pinfo = getPackageInfo();
        return pinfo != null ? pinfo.versionName : null;
    }

	public int getAppVersionCode() {
		PackageInfo pinfo = getPackageInfo();
		return pinfo != null ? pinfo.versionCode : 0;
	}

    public String getPackageName() {
    	PackageInfo pinfo = getPackageInfo();
    	return pinfo != null ? pinfo.packageName : null;
    }
    
    /**
     * Uses the running application's own package name; null is returned only when the
     * PackageManager throws NameNotFoundException.
     */
    public ApplicationInfo getApplicationInfo() {
		ApplicationInfo appinfo = null;
    	try {
			appinfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) { }
    	return appinfo;
    }
    
	public String getApplicationName() 
	{	final ApplicationInfo appinfo = getApplicationInfo();
		return appinfo == null ? null : application.getPackageManager().getApplicationLabel(appinfo).toString();
	}
	
    /**
     * SDK_INT as text, e.g. API level 19 gives "19"; getAndroidVersion gives the release string
     * instead.
     */
    public static String getAndroidVersionCode() {
    	return "" + android.os.Build.VERSION.SDK_INT;
    }
	public static String getAndroidVersion() {
    	return android.os.Build.VERSION.RELEASE;
    }
    public static String getDeviceModel() {
    	return Build.MODEL + "/" + Build.BRAND;
    }

	/**
	 * Resource lookup, so the value can differ per device configuration.
	 */
	public boolean isTablet()
	{	return application.getResources().getBoolean(R.bool.is_tablet);
	}
    
    public AZDatabase getDatabaseHandle() {
		return AZDatabase.instance(application);
    }

	/**
	 * All setValue and getValue helpers go through this one private file, so their keys share one
	 * namespace.
	 */
	public SharedPreferences getSharedPreferences() {
    	return application.getSharedPreferences(DEFAULT_USER_SETTINGS, Context.MODE_PRIVATE);
    }

	// simplified access to shared user preferences
	
	public void setValue(String key, String value) {
		SharedPreferences pref = getSharedPreferences();
		SharedPreferences.Editor editor = pref.edit();
		// A null value removes the key instead of storing it, so a later getValue(key, default)
		// sees the default.
		if (value == null) 
			editor.remove(key);
		else
			editor.putString(key, value);
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
	}

	public void setValue(String key, int value) {
		SharedPreferences pref = getSharedPreferences();
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * Reading a key that was stored as a String through this int getter throws ClassCastException
	 * in SharedPreferences.
	 */
	public int getValue(String key, int defaultValue) {
		SharedPreferences pref = getSharedPreferences();
		return pref.getInt(key, defaultValue);
	}
	public String getValue(String key, String defaultValue) {
		SharedPreferences pref = getSharedPreferences();
		return pref.getString(key, defaultValue);
	}

	/**
	 * Creates a random UUID on the first call and stores it under AZUDID, so later calls and
	 * launches return the same value until the preferences are cleared.
	 */
	public String getUUID() {
		String AZID = getValue("AZUDID", null);
		if (AZID == null) {
			AZID = UUID.randomUUID().toString();
			setValue("AZUDID", AZID);
		}
		return AZID;
	}

	/**
	 * Tests the FLAG_DEBUGGABLE bit of the manifest flags, e.g. flags containing 0x2 give 0x2 &
	 * 0x2 != 0, which is true.
	 */
	public boolean isDebuggable() {
		return (( 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) ));
	}
}
