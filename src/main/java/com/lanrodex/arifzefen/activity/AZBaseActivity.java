/*
 * Base activity that ties Flurry analytics to the activity lifecycle. A session runs from onStart
 * to onStop, and a timed view_presented event, tagged with the subclass's simple name, runs from
 * onResume to onPause. Once per process it also logs the A/B group and store events.
 */
package com.lanrodex.arifzefen.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanrodex.arifzefen.abtesting.ABBitRate;
import com.lanrodex.common.util.AZUtility;
import com.flurry.android.FlurryAgent;

import java.util.Map;

public class AZBaseActivity extends FragmentActivity {
	
	/**
	 * Static, so it is shared by every subclass instance and starts false again only in a new
	 * process.
	 */
	static boolean SINGLE_EVENTS_SENT = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected String getSimpleName() {
		String name = this.getClass().getSimpleName();
		// Anonymous classes have an empty simple name, so the fixed fallback keeps the view_type
		// parameter non-empty.
		if (name.trim().length() == 0) {
			name = "AZBaseActivity";
		}
		
		return name;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// Events that are logged only once per process
		if (!SINGLE_EVENTS_SENT) {
			SINGLE_EVENTS_SENT = true;
			
		    Map<String, String> params = AZUtility.getMap("type", "bit_rate");
		    params.put("in_test", ABBitRate.inTestGroup() + "");
			FlurryAgent.logEvent("ab_testing", params);
			FlurryAgent.logEvent("store", AZUtility.getMap("store", "google_play"));
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		FlurryAgent.logEvent("view_presented", AZUtility.getMap("view_type", getSimpleName()), true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		FlurryAgent.endTimedEvent("view_presented", AZUtility.getMap("view_type", getSimpleName()));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
