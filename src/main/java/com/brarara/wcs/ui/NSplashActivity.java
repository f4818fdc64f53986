/*
 * Splash screen that, once the base class decides to move on, sends the user either to the
 * first-run guide or to the main screen based on a stored flag.
 */
package com.brarara.wcs.ui;

import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.util.system.ActivityUtility;

@WcsActivityAnnotation(needDetectedNetwork=false)
public class NSplashActivity extends BaseSplashActivity {
    
    @Override
    public void goToNextPage() {
        // The default of true makes a missing preference, as on a fresh install, count as a first
        // launch.
        boolean isFirstIn = SharedPrefsUtils.getBooleanPreference(this, "isFirstIn",true);
        if (isFirstIn) {
            ActivityUtility.switchTo(this,WelcomeGuideFristActivity.class);//第一次启动
        } else {
            ActivityUtility.switchTo(this,MainActivity.class);//跳转到主页面
        }
        finish();
        overridePendingTransition(R.anim.anim_show_right_to_left, R.anim.anim_hide_right_to_left);
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_ms;
    }
}
