package com.lanrodex.arifads;

import android.app.Activity;

/** Stand-in for the ad library (not served by any registry): shows no ads. */
public class AZInterstitialManager {
	public static void Initialize(Activity activity) {
	}
}
