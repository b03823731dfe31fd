package com.crashlytics.android;

import android.content.Context;

/** Stand-in for the Crashlytics crash-reporting service (not served by any registry): reports nothing. */
public class Crashlytics {
	/**
	 * Starts nothing in this stub, unlike Crashlytics, which sets up crash reporting here.
	 */
	public static void start(Context context) {
	}
}
