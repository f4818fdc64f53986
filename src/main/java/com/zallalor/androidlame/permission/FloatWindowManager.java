package com.zallalor.androidlame.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Checks and requests the permission to draw the floating recorder window over other apps.
 */
public class FloatWindowManager {

    /**
     * Request code of the overlay settings screen; the recorder screen handles its result under
     * the same code (OVERLAY_PERMISSION_REQ_CODE).
     */
    private static final int OVERLAY_PERMISSION_REQ_CODE = 1;

    private static volatile FloatWindowManager instance;

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Before Android 6.0 the permission is granted at install time, so it is always held there.
     */
    public boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * Returns true when the window can be shown now. Otherwise it opens the system screen that
     * grants the permission for this app and returns false; the activity learns the outcome in
     * onActivityResult.
     */
    public boolean applyOrShowFloatWindow(Activity activity) {
        if (checkPermission(activity)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
        return false;
    }
}
