/*
 * A small stand-in written for this project. It replaces TextAutoSuggestionRequest of the HERE
 * Android SDK 3.x (com.here.android.mpa), a licensed map engine and search service that no package
 * registry serves. Only the members the app calls are here.
 */
package com.here.android.mpa.search;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

/**
 * Suggests places for a piece of text. HERE's service cannot be reached, so the platform
 * geocoder's getFromLocationName is asked (see GeocoderSearch). Each address with a position
 * becomes an AutoSuggestPlace (title: its feature name, or its first address line; vicinity: its
 * address lines joined by "<br/>"), nearest to the search centre first when one is set. The list
 * goes to the listener on the main thread with ErrorCode.NONE, empty when nothing is found or when
 * the filters leave out PLACE; a geocoder failure gives an empty list with NETWORK_COMMUNICATION.
 */
public class TextAutoSuggestionRequest {

    public enum AutoSuggestFilterType {
        PLACE
    }

    private static final int MAX_RESULTS = 10;

    private final String text;
    private GeoCoordinate searchCenter;
    private EnumSet<AutoSuggestFilterType> filters;

    public TextAutoSuggestionRequest(String text) {
        this.text = text;
    }

    public void setSearchCenter(GeoCoordinate searchCenter) {
        this.searchCenter = searchCenter;
    }

    public void setFilters(EnumSet<AutoSuggestFilterType> filters) {
        this.filters = filters;
    }

    public void execute(final ResultListener<List<AutoSuggest>> listener) {
        if (filters != null && !filters.contains(AutoSuggestFilterType.PLACE)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(new ArrayList<AutoSuggest>(), ErrorCode.NONE);
                }
            });
            return;
        }
        GeocoderSearch.fromLocationName(text, MAX_RESULTS, new GeocoderSearch.Callback() {
            @Override
            public void onResult(List<android.location.Address> found, ErrorCode error) {
                List<AutoSuggest> suggestions = new ArrayList<AutoSuggest>();
                if (found != null) {
                    for (android.location.Address address : found) {
                        if (address.hasLatitude() && address.hasLongitude()) {
                            suggestions.add(toPlace(address));
                        }
                    }
                }
                if (searchCenter != null) {
                    Collections.sort(suggestions, new Comparator<AutoSuggest>() {
                        @Override
                        public int compare(AutoSuggest a, AutoSuggest b) {
                            return Float.compare(distanceToCenter((AutoSuggestPlace) a),
                                    distanceToCenter((AutoSuggestPlace) b));
                        }
                    });
                }
                listener.onCompleted(suggestions, error);
            }
        });
    }

    private static AutoSuggestPlace toPlace(android.location.Address address) {
        String title = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
        return new AutoSuggestPlace(title, ReverseGeocodeRequest.joinAddressLines(address, "<br/>"),
                new GeoCoordinate(address.getLatitude(), address.getLongitude()));
    }

    private float distanceToCenter(AutoSuggestPlace place) {
        float[] results = new float[1];
        Location.distanceBetween(searchCenter.getLatitude(), searchCenter.getLongitude(),
                place.getPosition().getLatitude(), place.getPosition().getLongitude(), results);
        return results[0];
    }
}
