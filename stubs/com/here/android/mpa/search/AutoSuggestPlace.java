/*
 * A small stand-in written for this project. It replaces AutoSuggestPlace of the HERE Android SDK
 * 3.x (com.here.android.mpa), a licensed map engine and search service that no package registry
 * serves. Only the members the app calls are here.
 */
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

/**
 * A suggested place with its position; the vicinity is its address, lines separated by "<br/>".
 */
public class AutoSuggestPlace extends AutoSuggest {

    private final GeoCoordinate position;
    private final String vicinity;

    AutoSuggestPlace(String title, String vicinity, GeoCoordinate position) {
        super(Type.PLACE, title);
        this.vicinity = vicinity;
        this.position = position;
    }

    public GeoCoordinate getPosition() {
        return position;
    }

    public String getVicinity() {
        return vicinity;
    }
}
