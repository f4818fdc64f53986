/*
 * Splash screen whose goToNextPage opens LiteMainActivity when UserService reports a login and
 * LiteLoginActivity otherwise. It then finishes itself, so Back does not return to the splash, and
 * plays a right-to-left slide.
 */
package com.brarara.wcs.ui.lite;

import android.content.Intent;

import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.BaseSplashActivity;

public class LiteSplashActivity extends BaseSplashActivity {

    @Override
    public void goToNextPage() {
        if (UserService.getInstance().isLogin()) {
            startActivity(new Intent(LiteSplashActivity.this, LiteMainActivity.class));
        } else {
            startActivity(new Intent(LiteSplashActivity.this, LiteLoginActivity.class));
        }
        finish();
        overridePendingTransition(R.anim.anim_show_right_to_left, R.anim.anim_hide_right_to_left);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_lite;
    }
}
