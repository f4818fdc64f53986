/*
 * Holds one process-wide Context. The first initializeInstance call stores it and later calls are
 * ignored; the getter throws IllegalStateException until it is set. Both methods synchronize on
 * the class.
 */
package com.brarara.service.utils;

import android.content.Context;

public class ApplicationContextManager {

    private static Context mContext;

    public static synchronized void initializeInstance(Context context) {

        if (mContext == null) {
            mContext = context;
        }
    }

    public static synchronized Context getApplicationContextInstance() {
        if (mContext == null) {
            throw new IllegalStateException(ApplicationContextManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return mContext;
    }
}
