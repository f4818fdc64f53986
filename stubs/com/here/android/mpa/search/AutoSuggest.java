/*
 * A small stand-in written for this project. It replaces AutoSuggest of the HERE Android SDK 3.x
 * (com.here.android.mpa), a licensed map engine and search service that no package registry
 * serves. Only the members the app calls are here.
 */
package com.here.android.mpa.search;

/**
 * One suggestion of a TextAutoSuggestionRequest; getType() tells which subclass it is.
 */
public abstract class AutoSuggest {

    public enum Type {
        PLACE,
        QUERY,
        SEARCH
    }

    private final Type type;
    private final String title;

    AutoSuggest(Type type, String title) {
        this.type = type;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }
}
