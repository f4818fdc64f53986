/*
 * A small stand-in written for this project. It replaces OnEngineInitListener of the HERE Android
 * SDK 3.x (com.here.android.mpa), a licensed map engine that no package registry serves. Only the
 * members the app calls are here.
 */
package com.here.android.mpa.common;

/**
 * Told when AndroidXMapFragment.init has finished. The stand-in engine always succeeds.
 */
public interface OnEngineInitListener {

    enum Error {
        NONE
    }

    void onEngineInitializationCompleted(Error error);
}
