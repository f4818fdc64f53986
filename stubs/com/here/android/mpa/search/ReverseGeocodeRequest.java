/*
 * A small stand-in written for this project. It replaces ReverseGeocodeRequest of the HERE Android
 * SDK 3.x (com.here.android.mpa), a licensed map engine and search service that no package
 * registry serves. Only the members the app calls are here.
 */
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.List;

/**
 * Finds the address at a coordinate. HERE's service cannot be reached, so the platform geocoder
 * is asked (see GeocoderSearch). The listener gets, on the main thread, the first address found
 * with ErrorCode.NONE, or null with ErrorCode.NONE when there is none, or null with
 * NETWORK_COMMUNICATION when the geocoder fails.
 */
public class ReverseGeocodeRequest {

    private final GeoCoordinate coordinate;

    public ReverseGeocodeRequest(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    public void execute(final ResultListener<Address> listener) {
        GeocoderSearch.fromLocation(coordinate.getLatitude(), coordinate.getLongitude(), 1,
                new GeocoderSearch.Callback() {
                    @Override
                    public void onResult(List<android.location.Address> found, ErrorCode error) {
                        Address address = null;
                        if (found != null && !found.isEmpty()) {
                            address = new Address(joinAddressLines(found.get(0), ", "));
                        }
                        listener.onCompleted(address, error);
                    }
                });
    }

    /**
     * The address lines of a platform address joined by separator.
     */
    static String joinAddressLines(android.location.Address address, String separator) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) {
                text.append(separator);
            }
            text.append(address.getAddressLine(i));
        }
        return text.toString();
    }
}
