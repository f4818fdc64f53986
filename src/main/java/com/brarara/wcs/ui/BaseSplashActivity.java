/*
 * Runs a full-screen splash screen that first gates startup on runtime permissions, then shows an
 * in-house ad, prepares a third-party splash ad, or moves straight on. onCreate hands control to
 * BaseSplashActivityPermissionsDispatcher. The dispatcher calls init() once every required
 * permission is held, and calls showRationale or permissionDenied while one is not. Subclasses
 * supply the layout and goToNextPage, where every path ends. The mPaused flag links onPause to
 * onResume so that returning to a paused splash advances to the next page.
 */
package com.brarara.wcs.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.brarara.core.LabaActivity;
import com.brarara.service.service.AdService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.fragment.AdFragment;
import com.brarara.wcs.util.system.AppManager;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.PermissionRequest;

public abstract class BaseSplashActivity extends LabaActivity {
    private static final String TAG = BaseSplashActivity.class.getSimpleName();

    /**
     * Request code for the ad permission request sent by checkAndRequestPermission. It differs
     * from the dispatcher's code 0, so the two permission flows can be told apart in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 0x400;
    private static final int SPLASH_LOAD_TIMEOUT = 5000;
    private AdFragment adFragment;
    private FrameLayout mContainer;

    private boolean mPaused;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayoutId());
        mContainer = this.findViewById(R.id.container);
        // init() runs from here only when every dispatcher permission is already granted;
        // otherwise the user is asked first and init() runs from the result callback.
        BaseSplashActivityPermissionsDispatcher.initWithCheck(BaseSplashActivity.this);
        AppManager.getAppManager().addActivity(this);
    }

    public abstract int getLayoutId();

    public abstract void goToNextPage();

    /**
     * Called by the dispatcher once permissions are granted. An ad reported by AdService comes
     * first and leaves navigation to AdFragment's completion listener. Otherwise, when
     * isNeedShow(1) holds on the China edition, the ad permissions are checked. Every other case
     * goes straight to the next page.
     */
    void init() {
        //if ad is exits , init adFragment
        if (AdService.getInstance().exitsAd()) {
            adFragment = new AdFragment();
            FragmentManager fm = getSupportFragmentManager();
            adFragment.setCompleteListener(new AdFragment.CompleteListener() {
                @Override
                public void call() {
                    goToNextPage();
                }
            });
            adFragment.show(fm);
        }
        //if ad is not exits check third party ad
        else if (AdService.getInstance().isNeedShow(1)) {
            if (SystemService.getInstance().isChinaEdition()) {
                // On API 28 and above the window may extend into the display cutout on the short
                // edges, and content is laid out behind the system bars, so the splash covers the
                // whole screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    getWindow().setAttributes(layoutParams);
                    View decorView = getWindow().getDecorView();
                    int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    decorView.setSystemUiVisibility(option);
                }

                // When a permission is missing, the request is sent and false comes back; the ad
                // is then loaded from onRequestPermissionsResult instead.
                if (checkAndRequestPermission()) {
                    loadSplashAd();
                }
            }
            else {
                goToNextPage();
            }
        } else {
            goToNextPage();
        }
    }

    /**
     * Called by the dispatcher when the system suggests explaining the request. The dialog can't
     * be cancelled, so the user must either exit the app or proceed, which asks for the
     * permissions again.
     */
    void showRationale(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirmation)
                .setMessage(R.string.msg_grant_permission)
                .setNegativeButton(R.string.userinfo_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        request.cancel();

                        ((BaseApplication) getApplication()).exitApp(true);
                    }
                }).setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                request.proceed();
            }
        }).setCancelable(false).show();
    }

    /**
     * Re-runs the whole check, so a denial leads back to the rationale or the system prompt.
     * Startup continues only when everything is granted or the user exits.
     */
    void permissionDenied() {
        BaseSplashActivityPermissionsDispatcher.initWithCheck(BaseSplashActivity.this);
    }

    @Override
    public void onBackPressed() {
        ((BaseApplication) getApplication()).exitApp(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission prompt paused the activity; without clearing the flag, the onResume that
        // follows would call goToNextPage before the ad could load.
        mPaused = false;
        BaseSplashActivityPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (AdService.getInstance().isNeedShow(1)) {
                if (SystemService.getInstance().isChinaEdition()) {
                    loadSplashAd();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first onResume after onCreate mPaused is still false, so nothing happens. Later,
        // any return after a pause, or a cancelled ad fragment, advances.
        if (adFragment != null && adFragment.isCancelled()) {
            goToNextPage();
        }
        else if (mPaused) {
            goToNextPage();
        }
        mPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
    }

    private void loadSplashAd() {

    }

    /**
     * check the phone state, location and storage permissions and request the missing ones.
     *
     * @return true if nothing had to be requested
     */
    private boolean checkAndRequestPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> lackedPermission = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (lackedPermission.isEmpty()) {
            return true;
        }

        // Only the missing permissions are requested: if just location is lacking, a one-element
        // array goes out with code 0x400, and false tells init to wait for the result.
        String[] requestPermissions = new String[lackedPermission.size()];
        lackedPermission.toArray(requestPermissions);
        requestPermissions(requestPermissions, PERMISSIONS_REQUEST_CODE);
        return false;
    }
}
