/*
 * Static helpers for building request maps and URLs, formatting durations, hiding the keyboard,
 * checking Google Play services and turning null text into an empty string.
 */
package com.lanrodex.common.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanrodex.arifzefen.Constants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.Map;

public class AZUtility
{
	/**
	 * Key, value pairs: getMap("a", "1", "b", "2") gives {a=1, b=2}. The map can be added to.
	 */
	public static Map<String, String> getMap(String... keysAndValues)
	{
		Map<String, String> map = new HashMap<String, String>();
		// Reads pairs two at a time. An odd trailing key has no value and is dropped, so
		// getMap("a", "1", "b") gives {a=1}; a repeated key keeps its last value.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	public static Map<String, String> getMap(String[] keys, String[] values)
	{
		Map<String, String> map = new HashMap<String, String>();
		// Walks the keys only: a values array shorter than keys throws
		// ArrayIndexOutOfBoundsException, and extra values are ignored.
		for (int i = 0; i < keys.length; i++)
			map.put(keys[i], values[i]);
		return map;
	}

	/**
	 * The url with each param added as a query parameter; null params leave the url as it is.
	 */
	public static Uri getFullURL(String url, Map<String, String> params)
	{
		Uri.Builder builder = Uri.parse(url).buildUpon();
		if (params != null)
		{
			for (Map.Entry<String, String> p : params.entrySet())
				builder.appendQueryParameter(p.getKey(), p.getValue());
		}
		return builder.build();
	}

	/**
	 * 125.7 seconds gives "2:05".
	 */
	public static String secondsToString(double seconds)
	{
		// The cast drops the fraction, and minutes are never split into hours: 59.9 gives "0:59"
		// and 3600 gives "60:00".
		int total = (int) seconds;
		int sec = total % 60;
		return (total / 60) + ":" + (sec < 10 ? "0" : "") + sec;
	}

	public static void hideKeyboard(Context context, View view)
	{
		if (context != null && view != null)
		{
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Asks Google Play services whether they are available; where the user can fix it, their error
	 * dialog is shown.
	 */
	public static boolean checkPlayServices(Activity activity)
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, Constants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
			// Returns false for any failure, whether or not a dialog was shown.
			return false;
		}
		return true;
	}

	public static String nn(String value)
	{
		return value == null ? "" : value;
	}
}
