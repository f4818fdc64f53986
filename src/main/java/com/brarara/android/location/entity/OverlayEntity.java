package com.brarara.android.location.entity;

import com.google.gson.JsonObject;

/**
 * One marker for a map view: where it goes, the title and snippet of its info window, and the
 * JSON item (task, store, location) it stands for, handed back when the marker is tapped.
 */
public class OverlayEntity {

    private double latitude;

    private double longitude;

    private String title;

    private String snippet;

    /**
     * Whether the marker opens its info window as soon as it is placed.
     */
    private boolean showInfoWindow;

    private JsonObject extraData;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean showInfoWindow() {
        return showInfoWindow;
    }

    public void setShowInfoWindow(boolean showInfoWindow) {
        this.showInfoWindow = showInfoWindow;
    }

    public JsonObject getExtraData() {
        return extraData;
    }

    public void setExtraData(JsonObject extraData) {
        this.extraData = extraData;
    }
}
