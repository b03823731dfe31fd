package com.google.android.gms.location;

import android.location.Location;

/** Stand-in for Google Play services (not served as a jar by any registry): a plain stand-in that lets the app run. */
public interface LocationListener {
	void onLocationChanged(Location location);
}
