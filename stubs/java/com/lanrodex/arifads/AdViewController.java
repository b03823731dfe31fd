package com.lanrodex.arifads;

import android.app.Activity;
import android.widget.RelativeLayout;

/** Stand-in for the ad library (not served by any registry): shows no ads. */
public class AdViewController {
	public static void setup(Activity activity, RelativeLayout container, String adUnitId) {
	}
}
