package com.brarara.wcs.scanv2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan activity after five minutes without a scan, so the camera isn't left running. onActivity (each
 * decode) starts the count again; it is held while the activity is paused.
 */
final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;

    InactivityTimer(final Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    synchronized void onActivity() {
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    synchronized void onPause() {
        handler.removeCallbacks(finishTask);
    }

    synchronized void onResume() {
        onActivity();
    }

    void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
