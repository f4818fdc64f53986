/*
 * A small stand-in written for this project. It replaces GeoBoundingBox of the HERE Android SDK 3.x
 * (com.here.android.mpa), a licensed map engine that no package registry serves. Only the members
 * the app calls are here.
 */
package com.here.android.mpa.common;

import java.util.List;

/**
 * A latitude/longitude rectangle given by its top-left (north-west) and bottom-right (south-east)
 * corners.
 */
public class GeoBoundingBox {

    /**
     * Metres per degree of latitude (and of longitude at the equator) on a 6371 km sphere.
     */
    private static final double METRES_PER_DEGREE = 6371000.0 * Math.PI / 180.0;

    private final GeoCoordinate topLeft;
    private final GeoCoordinate bottomRight;

    private GeoBoundingBox(GeoCoordinate topLeft, GeoCoordinate bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }

    /**
     * A box centred on center, width metres east-west and height metres north-south.
     */
    public GeoBoundingBox(GeoCoordinate center, float width, float height) {
        double halfLat = height / 2.0 / METRES_PER_DEGREE;
        double halfLng = width / 2.0 / (METRES_PER_DEGREE * Math.cos(Math.toRadians(center.getLatitude())));
        this.topLeft = new GeoCoordinate(center.getLatitude() + halfLat, center.getLongitude() - halfLng);
        this.bottomRight = new GeoCoordinate(center.getLatitude() - halfLat, center.getLongitude() + halfLng);
    }

    /**
     * The smallest box holding every coordinate of the list, or null for an empty list.
     */
    public static GeoBoundingBox getBoundingBoxContainingGeoCoordinates(List<GeoCoordinate> coordinates) {
        if (coordinates.isEmpty()) {
            return null;
        }
        double north = -90;
        double south = 90;
        double west = 180;
        double east = -180;
        for (GeoCoordinate coordinate : coordinates) {
            north = Math.max(north, coordinate.getLatitude());
            south = Math.min(south, coordinate.getLatitude());
            west = Math.min(west, coordinate.getLongitude());
            east = Math.max(east, coordinate.getLongitude());
        }
        return new GeoBoundingBox(new GeoCoordinate(north, west), new GeoCoordinate(south, east));
    }

    public GeoCoordinate getTopLeft() {
        return topLeft;
    }

    public GeoCoordinate getBottomRight() {
        return bottomRight;
    }
}
