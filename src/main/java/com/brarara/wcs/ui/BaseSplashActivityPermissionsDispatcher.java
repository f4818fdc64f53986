/*
 * Decides how BaseSplashActivity's startup gate proceeds for six permissions. When all are held it
 * calls init; when the system suggests a rationale it hands the activity a PermissionRequest;
 * otherwise it asks directly with REQUEST_INIT. Answers carrying that code end in init when the
 * grants succeed, or in permissionDenied, which restarts the check.
 */
package com.brarara.wcs.ui;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BaseSplashActivityPermissionsDispatcher {
    private static final String[] PERMISSION_INIT = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    private static final int REQUEST_INIT = 0;

    private BaseSplashActivityPermissionsDispatcher() {
    }

    static void initWithCheck(BaseSplashActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INIT)) {
            target.init();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INIT)) {
            target.showRationale(new BaseSplashActivityPermissionsDispatcher.InitPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_INIT, REQUEST_INIT);
        }
    }

    static void onRequestPermissionsResult(BaseSplashActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INIT:
                // Apps targeting below API 23 get install-time permissions, so the grant array
                // isn't relied on and the current permission state decides.
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_INIT)) {
                    target.permissionDenied();
                    return;
                }

                // Requires every entry of grantResults to be PERMISSION_GRANTED.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.init();
                } else {
                    target.permissionDenied();
                }
            default:
        }
    }

    private static final class InitPermissionRequest implements PermissionRequest {
        /**
         * The activity is held weakly so a pending rationale doesn't keep it reachable; proceed
         * and cancel do nothing once it has been collected.
         */
        private final WeakReference<BaseSplashActivity> weakTarget;

        private InitPermissionRequest(BaseSplashActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            BaseSplashActivity target = (BaseSplashActivity) this.weakTarget.get();
            if (target == null) {
                return;
            }

            // Repeats the same request as initWithCheck, so the answer returns through
            // onRequestPermissionsResult with REQUEST_INIT.
            ActivityCompat.requestPermissions(target, BaseSplashActivityPermissionsDispatcher.PERMISSION_INIT, BaseSplashActivityPermissionsDispatcher.REQUEST_INIT);
        }

        @Override
        public void cancel() {
            BaseSplashActivity target = (BaseSplashActivity) this.weakTarget.get();
            if (target == null) {
                return;
            }

            target.permissionDenied();
        }
    }
}
