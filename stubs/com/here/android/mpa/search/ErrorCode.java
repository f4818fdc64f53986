/*
 * A small stand-in written for this project. It replaces ErrorCode of the HERE Android SDK 3.x
 * (com.here.android.mpa), a licensed map engine and search service that no package registry
 * serves. Only the members the app calls are here.
 */
package com.here.android.mpa.search;

/**
 * Outcome of a search request: NONE for success (also for no results), NETWORK_COMMUNICATION when
 * the platform geocoder could not be reached.
 */
public enum ErrorCode {
    NONE,
    NETWORK_COMMUNICATION
}
