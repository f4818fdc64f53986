/*
 * Splash screen that uses layout activity_splash_km. On leaving, it opens the welcome guide while
 * the "isFirstIn" preference is true (its default), or MainActivity otherwise.
 */
package com.brarara.wcs.ui;

import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.util.system.ActivityUtility;

@WcsActivityAnnotation(needDetectedNetwork = false)
public class CambodiaSplashActivity extends BaseSplashActivity {

    @Override
    public void goToNextPage() {

        if (SharedPrefsUtils.getBooleanPreference(this, "isFirstIn", true)) {
            ActivityUtility.switchTo(this, WelcomeGuideFristActivity.class);
        } else {
            ActivityUtility.switchTo(this, MainActivity.class);
        }
        // Finishing removes the splash from the back stack before the slide transition is applied.
        finish();
        overridePendingTransition(
                R.anim.anim_show_right_to_left, R.anim.anim_hide_right_to_left);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_km;
    }
}
