/*
 * A small stand-in written for this project. It replaces AutoSuggestSearch of the HERE Android SDK
 * 3.x (com.here.android.mpa), a licensed map engine and search service that no package registry
 * serves. Only the members the app calls are here.
 */
package com.here.android.mpa.search;

/**
 * A suggested follow-up search. The stand-in search gives places only, so none are made.
 */
public class AutoSuggestSearch extends AutoSuggest {

    AutoSuggestSearch(String title) {
        super(Type.SEARCH, title);
    }
}
