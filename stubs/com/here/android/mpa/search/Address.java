/*
 * A small stand-in written for this project. It replaces Address of the HERE Android SDK 3.x
 * (com.here.android.mpa), a licensed map engine and search service that no package registry
 * serves. Only the members the app calls are here.
 */
package com.here.android.mpa.search;

/**
 * A postal address found for a coordinate; toString() gives it as one line of text.
 */
public class Address {

    private final String text;

    Address(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
