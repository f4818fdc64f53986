/*
 * A small stand-in written for this project. It replaces ResultListener of the HERE Android SDK
 * 3.x (com.here.android.mpa), a licensed map engine and search service that no package registry
 * serves. Only the members the app calls are here.
 */
package com.here.android.mpa.search;

/**
 * Receives the result of a search request on the main thread.
 */
public interface ResultListener<T> {

    void onCompleted(T data, ErrorCode error);
}
