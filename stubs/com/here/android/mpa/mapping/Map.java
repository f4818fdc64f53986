/*
 * A small stand-in written for this project. It replaces Map of the HERE Android SDK 3.x
 * (com.here.android.mpa), a licensed map engine that no package registry serves. Only the members
 * the app calls are here.
 */
package com.here.android.mpa.mapping;

import android.graphics.PointF;
import android.view.View;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * The map state: centre, zoom level and the objects on it, drawn by the view of its
 * AndroidXMapFragment. Positions use the Web Mercator projection with 256-pixel tiles, so the
 * whole world is 256 * 2^zoom pixels wide. Changes take effect at once; the Animation argument
 * does not matter. The map has no rotation.
 */
public class Map {

    public enum Animation {
        NONE,
        LINEAR
    }

    private static final double MIN_ZOOM_LEVEL = 0;
    private static final double MAX_ZOOM_LEVEL = 20;
    private static final double MAX_LATITUDE = 85.05112878;
    /**
     * Size used while the view has not been laid out yet.
     */
    private static final int DEFAULT_VIEW_SIZE = 256;

    private final AndroidXMapFragment fragment;
    private GeoCoordinate center = new GeoCoordinate(0, 0);
    private double zoomLevel = MIN_ZOOM_LEVEL;
    final List<MapObject> objects = new ArrayList<MapObject>();

    Map(AndroidXMapFragment fragment) {
        this.fragment = fragment;
    }

    public GeoCoordinate getCenter() {
        return center;
    }

    public void setCenter(GeoCoordinate center, Animation animation) {
        this.center = center;
        redraw();
    }

    /**
     * Levels outside getMinZoomLevel()..getMaxZoomLevel() are clamped.
     */
    public void setZoomLevel(double level) {
        zoomLevel = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, level));
        redraw();
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public double getMaxZoomLevel() {
        return MAX_ZOOM_LEVEL;
    }

    public double getMinZoomLevel() {
        return MIN_ZOOM_LEVEL;
    }

    public void addMapObject(MapObject object) {
        objects.add(object);
        redraw();
    }

    public void addMapObjects(List<MapObject> objects) {
        this.objects.addAll(objects);
        redraw();
    }

    public void removeMapObjects(List<MapObject> objects) {
        this.objects.removeAll(objects);
        redraw();
    }

    /**
     * Centres the map on the box and picks the largest zoom level at which the whole box fits the
     * view. The orientation is not used (the map has no rotation).
     */
    public void zoomTo(GeoBoundingBox box, Animation animation, float orientation) {
        double left = worldX(box.getTopLeft().getLongitude(), 0);
        double right = worldX(box.getBottomRight().getLongitude(), 0);
        double top = worldY(box.getTopLeft().getLatitude(), 0);
        double bottom = worldY(box.getBottomRight().getLatitude(), 0);
        double scale = Math.min(viewWidth() / Math.abs(right - left), viewHeight() / Math.abs(bottom - top));
        center = new GeoCoordinate(latitudeAt((top + bottom) / 2, 0), longitudeAt((left + right) / 2, 0));
        setZoomLevel(Math.log(scale) / Math.log(2));
    }

    /**
     * Where the coordinate is on the view, in pixels.
     */
    PointF toScreen(GeoCoordinate coordinate) {
        return new PointF(
                (float) (worldX(coordinate.getLongitude(), zoomLevel) - worldX(center.getLongitude(), zoomLevel) + viewWidth() / 2.0),
                (float) (worldY(coordinate.getLatitude(), zoomLevel) - worldY(center.getLatitude(), zoomLevel) + viewHeight() / 2.0));
    }

    /**
     * Moves the centre as a drag of dx, dy pixels moves the map under the finger.
     */
    void pan(float dx, float dy) {
        double x = worldX(center.getLongitude(), zoomLevel) - dx;
        double y = worldY(center.getLatitude(), zoomLevel) - dy;
        double longitude = longitudeAt(x, zoomLevel);
        // Keep the longitude within -180..180 when the drag crosses the date line.
        longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
        center = new GeoCoordinate(latitudeAt(y, zoomLevel), longitude);
        redraw();
    }

    private void redraw() {
        View view = fragment.getView();
        if (view != null) {
            view.invalidate();
        }
    }

    private double viewWidth() {
        View view = fragment.getView();
        return view != null && view.getWidth() > 0 ? view.getWidth() : DEFAULT_VIEW_SIZE;
    }

    private double viewHeight() {
        View view = fragment.getView();
        return view != null && view.getHeight() > 0 ? view.getHeight() : DEFAULT_VIEW_SIZE;
    }

    private static double worldSize(double zoom) {
        return 256 * Math.pow(2, zoom);
    }

    private static double worldX(double longitude, double zoom) {
        return (longitude + 180) / 360 * worldSize(zoom);
    }

    private static double worldY(double latitude, double zoom) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    private static double longitudeAt(double x, double zoom) {
        return x / worldSize(zoom) * 360 - 180;
    }

    private static double latitudeAt(double y, double zoom) {
        double n = Math.PI * (1 - 2 * y / worldSize(zoom));
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
