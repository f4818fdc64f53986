/*
 * Prints the stack trace of every reported error. Only when SystemService reports that this is not
 * the China edition does it also record the error in Firebase Crashlytics as a non-fatal and log
 * its text.
 */
package com.brarara.service.utils;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brarara.service.service.SystemService;

public class ReportErrorUtil {

    public static void reportError(Context context, Throwable e) {
        e.printStackTrace();
        if (!SystemService.getInstance().isChinaEdition()) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(e);
            crashlytics.log(e.toString());
        }
    }
}
