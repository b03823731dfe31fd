/*
 * Registers the device for push messages and keeps the resulting registration id. The constructor
 * reads any cached id from AZGlobals and treats it as absent if the app version code has changed
 * since the id was stored. registerDevice runs registration on an AsyncTask, sends the new id with
 * the last known location to the server, then caches the id together with the current version
 * code. Both the constructor and registerDevice do nothing further when the Play Services check
 * fails.
 */
package com.lanrodex.arifzefen.inbound;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.lanrodex.arifzefen.Constants;
import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.arifzefen.rpc.RPCRequest;
import com.lanrodex.arifzefen.rpc.RPCService;
import com.lanrodex.common.util.AZUtility;
import com.lanrodex.common.util.Logger;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Helper class for Push Registration
 */
public class GcmRegistrationHelper
{
	private static final String TAG = "com.lanrodex.zikister.GCM_REGISTRATION_HELPER";
	
	/**
	 * Cached id from the constructor, replaced by the background task after a successful
	 * registration; an empty string when no valid cached id exists.
	 */
	String				regid;
	Activity activity;
    /**
     * Null when Play Services was unavailable at construction; the task creates it on demand.
     */
    private GoogleCloudMessaging gcm;

	public GcmRegistrationHelper(Activity _activity)
	{
		this.activity = _activity;
		
		// Check device for Play Services APK.
		if (AZUtility.checkPlayServices(activity))
		{
			gcm = GoogleCloudMessaging.getInstance(activity);
			regid = getRegistrationId(activity);
		}
	}

	/**
	 * Public method to register device
	 */
	public void registerDevice()
	{
		// Check device for Play Services APK.
		if (AZUtility.checkPlayServices(activity))
		{
			// Registers again on every call; the cached regid is not consulted here.
			new GcmRegistrationThread().execute();
		}
	}

	/**
	 * private thread to call google reg api
	 */
	private class GcmRegistrationThread extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// Stays empty on success and holds the error text on failure; no onPostExecute reads
			// it.
			String msg = "";

			try
			{
				if (gcm == null)
				{
					gcm = GoogleCloudMessaging.getInstance(activity);
				}
				
				// Blocking network call, which is why it runs in doInBackground.
				regid = gcm.register("YOUR_GCM_SENDER_ID");

				// The server receives the new id first, and only then is it cached locally with
				// the current version.
				sendRegistrationIdToBackend();

				storeRegistrationId(activity, regid);
			}
			catch (IOException ex)
			{
				msg = "Error :" + ex.getMessage();
				// On failure nothing is sent or stored, and the earlier cached id stays as it was.
				Logger.e(TAG, "GcmRegistrationThread failed to register device", ex);
			}

			return msg;
		}

		/**
		 * Perform a synchDevice call
		 */
		private void sendRegistrationIdToBackend()
		{
			String[] keys = new String[] { Constants.PUSH_REG_ID_PARAM_NAME, "latitude", "longitude" };
			// Each location value falls back to "0" when none has been stored.
			String[] vals = new String[] { regid, AZGlobals.sharedInstance().getValue("latitude", "0"), AZGlobals.sharedInstance().getValue("longitude", "0") };
			RPCService.requestAsync(RPCRequest.SYNC_DEVICE, AZUtility.getMap(keys, vals));
		}

		/**
		 * Stash the registration ID.
		 */
		private void storeRegistrationId(Context context, String regId)
		{
			int appVersion = AZGlobals.sharedInstance().getAppVersionCode();
			Logger.i(TAG, "Saving regId on app version " + appVersion);

			AZGlobals.sharedInstance().setValue("registration_id", regId);
			// The version code stored with the id lets getRegistrationId discard the id after an
			// app update.
			AZGlobals.sharedInstance().setValue("appVersion", appVersion);
		}
	}

	/**
	 * Get the locally cached registration ID for this device.
	 */
	private String getRegistrationId(Context context)
	{
		String registrationId = AZGlobals.sharedInstance().getValue("registration_id", "");

		// A missing or empty cached value means the device has no usable registration.
		if (registrationId == null || "".equals(registrationId))
		{
			Logger.i(GcmRegistrationHelper.TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, the old registration ID is no longer valid.
		int savedAppVersionCode = AZGlobals.sharedInstance().getValue("appVersion", Integer.MIN_VALUE);
		int currentVersionCode = AZGlobals.sharedInstance().getAppVersionCode();
		// The Integer.MIN_VALUE default means an id stored without a version never matches.
		// Example: a saved code of 12 with a current code of 13 returns an empty string.
		if (savedAppVersionCode != currentVersionCode)
		{
			Logger.i(GcmRegistrationHelper.TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}
}
