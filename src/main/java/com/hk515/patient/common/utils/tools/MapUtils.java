/*
 * Holds three private static double constants and MapPoint, a mutable latitude and longitude pair
 * with a comma-joined text form.
 */
package com.hk515.patient.common.utils.tools;

public class MapUtils {

    private static double PI = 3.1415926535897932384626;
    private static double EARTH_RADIUS = 6378245.0;
    private static double ECCENTRICITY_SQ = 0.00669342162296594323;

    /**
     * Plain value holder with no range checks; the constructor sets both fields through the public
     * setters.
     */
    public static class MapPoint {
        private double latitude;
        private double longitude;

        public MapPoint(double latitude, double longitude) {
            setLatitude(latitude);
            setLongitude(longitude);
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            // Latitude comes first, e.g. new MapPoint(22.5, 114.0) prints as 22.5,114.0.
            return latitude + "," + longitude;
        }
    }

}
