/*
 * A small stand-in written for this project. It replaces MapMarker of the HERE Android SDK 3.x
 * (com.here.android.mpa), a licensed map engine that no package registry serves. Only the members
 * the app calls are here.
 */
package com.here.android.mpa.mapping;

import android.graphics.Bitmap;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

/**
 * An icon pinned to a coordinate: the bitmap's bottom centre sits on the coordinate. The bitmap is
 * taken from the Image when the marker is made, so one Image can be refilled for the next marker.
 */
public class MapMarker extends MapObject {

    final GeoCoordinate coordinate;
    final Bitmap icon;
    private String description;
    private boolean draggable;

    public MapMarker(GeoCoordinate coordinate, Image icon) {
        this.coordinate = coordinate;
        this.icon = icon.getBitmap();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
