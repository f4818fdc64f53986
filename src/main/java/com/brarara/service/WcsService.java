package com.brarara.service;

import android.content.Context;

/**
 * Holds the application context for the service layer. The Application calls init once in
 * onCreate; the services, caches and HTTP helpers read it through getContext.
 */
public class WcsService {

    private static Context mContext;

    /**
     * Pass the Application itself, so no activity is held for the life of the process.
     */
    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Null until init has run.
     */
    public static Context getContext() {
        return mContext;
    }
}
