package com.lanrodex.arifads;

import org.json.JSONArray;

/** Stand-in for the ad library (not served by any registry): shows no ads. */
public class AZInteractionManager {
	private static final AZInteractionManager sharedInstance = new AZInteractionManager();

	public static void Initialize() {
	}

	public static AZInteractionManager sharedMnaager() {
		return sharedInstance;
	}

	public void loadInteraction(JSONArray interactions) {
	}
}
