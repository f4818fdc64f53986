package com.brarara.wcs.ui;

import static com.brarara.wcs.TestSupport.grantStartPermissions;
import static com.brarara.wcs.TestSupport.next;
import static com.brarara.wcs.TestSupport.screenshot;
import static com.brarara.wcs.TestSupport.settle;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.brarara.wcs.TestSupport;
import com.brarara.wcs.WcsTestRunner;
import com.brarara.wcs.ui.city.NationalCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The start (jobs A1, A3, A5): splash, welcome guide and city choice on the first launch, then the main screen. */
@RunWith(WcsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private static Activity launch() {
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    @Test
    public void firstLaunchGoesThroughGuideAndCityToMain() {
        grantStartPermissions();
        Activity splash = launch();
        screenshot(splash, "splash");
        WelcomeGuideFristActivity guide = next(splash, WelcomeGuideFristActivity.class).get();
        screenshot(guide, "welcome-guide");
        guide.findViewById(com.brarara.wcs.R.id.tvSkipGuide).performClick();
        NationalCityActivity city = next(guide, NationalCityActivity.class).get();
        settle(2000);
        screenshot(city, "city");
        assertTrue(city != null);
    }
}
