/*
 * Decides where the app goes when the splash screen ends. A first launch goes to the welcome
 * guide. Otherwise the main screen opens if a location has been chosen, and a city picker opens if
 * not. It then requests the screen ad data, plays a slide transition and finishes.
 */
package com.brarara.wcs.ui;

import com.brarara.service.service.AdService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.ui.city.CityActivity;
import com.brarara.wcs.ui.city.NationalCityActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.pixplicity.easyprefs.library.Prefs;

@WcsActivityAnnotation(needDetectedNetwork = false)
public class SplashActivity extends BaseSplashActivity {

    @Override
    public void goToNextPage() {
        // A missing isFirstIn preference counts as a first launch because the default is true.
        if(Prefs.getBoolean("isFirstIn", true)) {
            //若是第一次进入，则进入欢迎页
            ActivityUtility.switchTo(this, WelcomeGuideFristActivity.class);
        } else {
            if(LocationService.getInstance().isSelect()) {
                ActivityUtility.switchTo(this, MainActivity.class);
            } else {
                // The China edition and other editions use different city pickers.
                if(SystemService.getInstance().isChinaEdition()) {
                    ActivityUtility.switchTo(this, CityActivity.class);
                } else {
                    ActivityUtility.switchTo(this, NationalCityActivity.class);
                }
            }
        }
        //请求广告/启动画面数据
        AdService.getInstance().getScreenAd2_2();
        overridePendingTransition(R.anim.anim_show_right_to_left, R.anim.anim_hide_right_to_left);

        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }
}
