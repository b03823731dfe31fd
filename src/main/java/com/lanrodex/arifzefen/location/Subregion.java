/*
 * An axis-aligned latitude/longitude rectangle tagged with a Region, built from two opposite
 * corners given in either order, with an inclusive point-in-box test that LocationHelper uses to
 * classify locations.
 */
package com.lanrodex.arifzefen.location;

public class Subregion {

    private LocationHelper.Region region;
    private Point point1;
    private Point point2;

    public Subregion(LocationHelper.Region _region, double latitude1, double longitude1, double latitude2, double longitude2) {
        region  = _region;
        point1  = new Point(latitude1, longitude1);
        point2  = new Point(latitude2, longitude2);
    }

    public LocationHelper.Region getRegion() {
        return region;
    }

    private class Point {

        private double latitude;
        private double longitude;

        public Point(double _latitude, double _longitude) {
            latitude = _latitude;
            longitude = _longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

    }


    /**
     * All four bounds are inclusive. Take the Israel box, corners (33.17, 34.02) and (29.50,
     * 35.98): the point (31.0, 35.0) passes every check, and a point exactly on an edge also
     * counts as inside.
     */
    public boolean containsLocation(double latitude, double longitude) {
        // if either coordinate is zero, return false
        if (latitude == 0 || longitude == 0) {
            return false;
        }

        // Outside lat range?
        if ( latitude  < Math.min(point1.getLatitude(), point2.getLatitude()) ) {
            return false;
        }
        if ( latitude  >  Math.max(point1.getLatitude(), point2.getLatitude()) ) {
            return false;
        }

        // Outside long range?
        if ( longitude  < Math.min(point1.getLongitude(), point2.getLongitude()) ) {
            return false;
        }
        if ( longitude  > Math.max(point1.getLongitude(), point2.getLongitude()) ) {
            return false;
        }

        // All past, it appears to be inside!
        return true;
    }

}
