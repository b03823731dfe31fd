/*
 * Stores a device location as latitude, longitude and accuracy strings in the AZGlobals key-value
 * store, rebuilds an android Location from them, and sorts a location into a Region by testing it
 * against a fixed list of latitude/longitude boxes. saveLocationAndRegion writes the coordinates
 * first and then the region. saveRegion also puts the region's number into the shared
 * Constants.LOCATION_REGION, which RPCCommonParam sends with every request.
 */
package com.lanrodex.arifzefen.location;

import android.location.Location;

import com.lanrodex.arifzefen.Constants;
import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper {

    static final String TAG                     = "com.lanrodex.zikister.LOCATION_HELPER";

    /**
     * Static blocks fill this list in the order they appear, and getRegionForLocation returns the
     * first box that matches, so order decides overlaps: the point (10.0, 32.7) lies in both the
     * first East Africa box and the first Rest of Africa box, and it resolves to EAST_AFRICA.
     */
    private static final List<Subregion> subregions             = new ArrayList<Subregion>();
    // North America mainland
    static {
        // Each box is given as two opposite corners (lat1, lon1, lat2, lon2). Here the north-west
        // corner comes first, but Subregion takes min and max, so corner order does not matter.
        subregions.add(new Subregion(Region.NORTH_AMERICA, 68.528235, -160.488281, 58.995311, -95.097656));
        subregions.add(new Subregion(Region.NORTH_AMERICA, 58.263287, -136.933594, 44.590467, -56.074219));
        subregions.add(new Subregion(Region.NORTH_AMERICA, 45.583290, -128.847656, 27.371767, -70.136719));
    }
    // Europe mainland
    static {
        subregions.add(new Subregion(Region.EUROPE, 70.959697, -10.107422, 35.603719, 26.806641));
    }
    // Israel
    static {
        subregions.add(new Subregion(Region.ISRAEL, 33.174342, 34.024658, 29.496988, 35.980225));
    }
    // East Africa
    static {
        subregions.add(new Subregion(Region.EAST_AFRICA, 17.727759, 32.651367, -4.477856, 42.319336));
        subregions.add(new Subregion(Region.EAST_AFRICA, 13.923404, 42.319336, -1.933227, 51.635742));
    }
    //Rest of africa
    static {
        subregions.add(new Subregion(Region.REST_OF_AFRICA, 35.317366, -18.017578, 3.864255, 32.783203));
        subregions.add(new Subregion(Region.REST_OF_AFRICA, 4.390229, 7.998047, -34.452218, 29.970703));
        subregions.add(new Subregion(Region.REST_OF_AFRICA, 2.811371, 29.443359, -34.452218, 48.251953));
    }

    /**
     * getValue is the number stored under "region" and in Constants.LOCATION_REGION. UNKNOWN is
     * used only for a null location, and REST_OF_THE_WORLD only when no box matches.
     */
    public enum Region {
        UNKNOWN                 (0),
        NORTH_AMERICA           (1),
        EUROPE                  (2),
        ISRAEL                  (3),
        EAST_AFRICA             (4),
        REST_OF_AFRICA          (5),
        REST_OF_THE_WORLD       (6);

        private final int value;

        Region(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    };

    /**
     * Returns null when either coordinate was never saved (the empty-string default) or when
     * parsing fails. Any Throwable is logged and swallowed, so callers only ever see a Location or
     * null.
     */
    public static Location getLocation() {

        try {
            String latitude = AZGlobals.sharedInstance().getValue("latitude", "");
            String longitude = AZGlobals.sharedInstance().getValue("longitude", "");
            if (latitude.equals("") || longitude.equals("") ) {
                return null;
            } else {
                Location location = new Location("");
                location.setLatitude(Double.parseDouble(latitude));
                location.setLongitude(Double.parseDouble(longitude));
                // Accuracy falls back to "0" when it was never saved. A saved value such as "12.5"
                // comes from the double overload of saveLocation and parses back as a float.
                location.setAccuracy(Float.parseFloat(AZGlobals.sharedInstance().getValue("loc_accuracy", "0")));
                return location;
            }
        } catch (Throwable t) {
            Logger.e(TAG, "failed to get location ", t);
        }
        return null;
    }

    public static void saveLocation(Location location) {
        if (location != null) {
            saveLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
        }
    }

    /**
     * Values are stored as plain concatenated strings, for example 9.03 becomes "9.03", which
     * getLocation parses back. The float accuracy from a Location is widened to double before it
     * is stored.
     */
    public static void saveLocation(double latitude, double longitude, double accuracy) {
        AZGlobals.sharedInstance().setValue("latitude", "" + latitude);
        AZGlobals.sharedInstance().setValue("longitude", "" + longitude);
        AZGlobals.sharedInstance().setValue("loc_accuracy", "" + accuracy);
    }

    /**
     * A null location leaves both the stored "region" and Constants.LOCATION_REGION unchanged.
     */
    public static void saveRegion(Location location) {
        if (location != null) {
            Region region = getRegionForLocation(location);
            Constants.LOCATION_REGION = region.getValue();
            AZGlobals.sharedInstance().setValue("region", "" + region.getValue());
        }
    }

    public static void saveLocationAndRegion(Location location) {
        if (location != null) {
            saveLocation(location);
            saveRegion(location);
        }
    }

    /**
     * A non-null point that falls in no box gives REST_OF_THE_WORLD. So does any point with
     * latitude or longitude exactly 0, because containsLocation rejects those.
     */
    public static Region getRegionForLocation(Location location) {
        if (location != null) {
            for (Subregion region : subregions) {
                if (region.containsLocation(location.getLatitude(), location.getLongitude())) {
                    return region.getRegion();
                }
            }
            return Region.REST_OF_THE_WORLD;
        } else {
            return Region.UNKNOWN;
        }
    }
}
