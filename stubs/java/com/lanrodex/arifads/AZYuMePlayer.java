package com.lanrodex.arifads;

import android.app.Activity;

/** Stand-in for the ad library (not served by any registry): shows no ads. */
public class AZYuMePlayer {
	private static final AZYuMePlayer sharedInstance = new AZYuMePlayer();

	public static void Initialize(Activity activity) {
	}

	public static AZYuMePlayer getYuMeInterface() {
		return sharedInstance;
	}

	public void backKeyPressed() {
	}
}
