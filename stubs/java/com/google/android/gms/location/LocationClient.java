package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for Google Play services' location client (not served as a jar by any registry): it
 * hands on to Android's LocationManager and its network provider.
 */
public class LocationClient implements GooglePlayServicesClient {
	private final LocationManager locationManager;
	private final ConnectionCallbacks connectionCallbacks;
	private android.location.LocationListener updates;

	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.connectionCallbacks = connectionCallbacks;
	}

	@Override
	public void connect() {
		// This stub calls back at once on the caller's thread with a null hint and never reports a
		// failure, unlike Play services, which connects asynchronously.
		connectionCallbacks.onConnected(null);
	}

	@Override
	public void disconnect() {
		if (updates != null)
			locationManager.removeUpdates(updates);
		updates = null;
	}

	public Location getLastLocation() {
		return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		disconnect();
		updates = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		// Only the network provider is used, and the request's priority is ignored in this stub,
		// unlike Play services, which chooses its sources by priority.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(), 0, updates, Looper.getMainLooper());
	}
}
