package com.google.android.gms.common;

import android.os.Bundle;

/** Stand-in for Google Play services (not served as a jar by any registry): a plain stand-in that lets the app run. */
public interface GooglePlayServicesClient {
	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	void connect();

	void disconnect();
}
