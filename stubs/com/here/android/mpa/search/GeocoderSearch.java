/*
 * A small stand-in written for this project, part of the stand-in for the HERE Android SDK 3.x
 * search (com.here.android.mpa.search), which no package registry serves. It is the shared way
 * ReverseGeocodeRequest and TextAutoSuggestionRequest ask the platform geocoder instead of HERE.
 */
package com.here.android.mpa.search;

import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.brarara.service.utils.ApplicationContextManager;

import java.io.IOException;
import java.util.List;

/**
 * Asks android.location.Geocoder off the main thread and hands the answer to the callback on the
 * main thread. From Android 13 (API 33) the geocoder's listener methods are used, before that its
 * blocking methods on a new thread. A failing geocoder gives a null list with
 * ErrorCode.NETWORK_COMMUNICATION.
 */
final class GeocoderSearch {

    interface Callback {
        void onResult(List<android.location.Address> found, ErrorCode error);
    }

    private GeocoderSearch() {
    }

    static void fromLocation(final double latitude, final double longitude, final int maxResults,
                             final Callback callback) {
        final Geocoder geocoder = new Geocoder(ApplicationContextManager.getApplicationContextInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(latitude, longitude, maxResults, listener(callback));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(callback, geocoder.getFromLocation(latitude, longitude, maxResults), ErrorCode.NONE);
                } catch (IOException e) {
                    deliver(callback, null, ErrorCode.NETWORK_COMMUNICATION);
                }
            }
        }).start();
    }

    static void fromLocationName(final String name, final int maxResults, final Callback callback) {
        final Geocoder geocoder = new Geocoder(ApplicationContextManager.getApplicationContextInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(name, maxResults, listener(callback));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(callback, geocoder.getFromLocationName(name, maxResults), ErrorCode.NONE);
                } catch (IOException e) {
                    deliver(callback, null, ErrorCode.NETWORK_COMMUNICATION);
                }
            }
        }).start();
    }

    private static Geocoder.GeocodeListener listener(final Callback callback) {
        return new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<android.location.Address> addresses) {
                deliver(callback, addresses, ErrorCode.NONE);
            }

            @Override
            public void onError(String errorMessage) {
                deliver(callback, null, ErrorCode.NETWORK_COMMUNICATION);
            }
        };
    }

    private static void deliver(final Callback callback, final List<android.location.Address> found,
                                final ErrorCode error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(found, error);
            }
        });
    }
}
