package com.flurry.android;

import android.content.Context;

import java.util.Map;

/** Stand-in for the Flurry analytics service (not served by any registry): records nothing. */
public class FlurryAgent {
	/**
	 * Every call in this stub does nothing, unlike Flurry, which records sessions and events.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String event, Map<String, String> parameters) {
	}

	public static void logEvent(String event, Map<String, String> parameters, boolean timed) {
	}

	public static void endTimedEvent(String event, Map<String, String> parameters) {
	}
}
