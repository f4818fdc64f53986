/*
 * A small stand-in written for this project. It replaces GeoCoordinate of the HERE Android SDK 3.x
 * (com.here.android.mpa), a licensed map engine that no package registry serves. Only the members
 * the app calls are here.
 */
package com.here.android.mpa.common;

/**
 * A point in WGS84 degrees, with an optional altitude in metres.
 */
public class GeoCoordinate {

    private final double latitude;
    private final double longitude;
    private final double altitude;

    public GeoCoordinate(double latitude, double longitude) {
        this(latitude, longitude, 0);
    }

    public GeoCoordinate(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
