/*
 * A small stand-in written for this project. It replaces AutoSuggestQuery of the HERE Android SDK
 * 3.x (com.here.android.mpa), a licensed map engine and search service that no package registry
 * serves. Only the members the app calls are here.
 */
package com.here.android.mpa.search;

/**
 * A suggested completion of the query text. The stand-in search gives places only, so none are
 * made.
 */
public class AutoSuggestQuery extends AutoSuggest {

    private final String queryCompletion;

    AutoSuggestQuery(String title, String queryCompletion) {
        super(Type.QUERY, title);
        this.queryCompletion = queryCompletion;
    }

    public String getQueryCompletion() {
        return queryCompletion;
    }
}
