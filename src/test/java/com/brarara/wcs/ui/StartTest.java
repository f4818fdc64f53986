/*
 * Runs the app from its first launch: splash, welcome guide, city choice by GPS, list and search,
 * the main screen tabs, later launches with the screen ad, the clock check, refused permissions
 * and other edition splashes. Enclosed runs each nested class as its own test class, and each
 * extends Install so it runs under WcsTestRunner. Shared helpers chain the screens in order:
 * launch opens the splash, cityChoice goes through the guide to NationalCityActivity and feeds a
 * GPS fix, and firstLaunchToMain picks the GPS city to reach MainActivity. Waits rely on
 * waitUntil, and looper idling after dialog taps.
 */
package com.brarara.wcs.ui;

import static com.brarara.wcs.TestSupport.app;
import static com.brarara.wcs.TestSupport.grantStartPermissions;
import static com.brarara.wcs.TestSupport.next;
import static com.brarara.wcs.TestSupport.screenshot;
import static com.brarara.wcs.TestSupport.standin;
import static com.brarara.wcs.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.service.entity.City;
import com.brarara.service.service.AdService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.WcsTestRunner;
import com.brarara.wcs.ui.city.NationalCityActivity;
import com.brarara.wcs.ui.fragment.MineFragment;
import com.brarara.wcs.ui.fragment.MoreFragment;
import com.brarara.wcs.ui.fragment.TasksFragment;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The start: splash, ad, welcome guide and city choice, the main screen, the clock check. Each
 * class below is an install of its own (WcsTestRunner runs a class in a fresh process).
 */
@RunWith(Enclosed.class)
public class StartTest {

    /**
     * Abstract, so Enclosed does not run it itself; RunWith is an inherited annotation, so each
     * subclass below runs under WcsTestRunner.
     */
    @RunWith(WcsTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public abstract static class Install {
    }

    private static ActivityController<SplashActivity> launch() {
        // Using the package's launch intent gives SplashActivity the same intent a launcher tap
        // would.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup();
    }

    /** The first launch up to the city choice, where the GPS gets a fix. */
    private static NationalCityActivity cityChoice() {
        grantStartPermissions();
        WelcomeGuideFristActivity guide = next(launch().get(), WelcomeGuideFristActivity.class).get();
        screenshot(guide, "welcome-guide");
        guide.findViewById(R.id.tvSkipGuide).performClick();
        NationalCityActivity city = next(guide, NationalCityActivity.class).get();
        // The fix is sent after the city screen exists, because that screen registers the location
        // request it answers.
        fix();
        return city;
    }

    /** The list is filled once the server names the code of the country the geocoder (Google's) found. */
    private static StickyListHeadersListView cities(NationalCityActivity city) {
        StickyListHeadersListView list = city.findViewById(R.id.sticky_listview);
        // The adapter starts empty and is filled after the server replies.
        waitUntil("the city list", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work posted by the click, such as finishing the activity
        // or starting the next one, before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix in George Town, not the edition's default city (Kuala Lumpur): Google's geocoder names it. */
    private static void fix() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // A simulated location reaches only listeners already registered, so the test waits for
        // the request first.
        waitUntil("a location request", () -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(5.41);
        location.setLongitude(100.33);
        // A current time keeps the fix from looking stale.
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    /** The first launch up to the main screen, taking the GPS city. */
    private static MainActivity firstLaunchToMain() {
        NationalCityActivity city = cityChoice();
        TextView gps = city.findViewById(R.id.gps_city_textview);
        // The GPS city label is empty until the fix has been turned into a name.
        waitUntil("the GPS city", () -> gps.getText().length() > 0);
        gps.performClick();
        return next(city, MainActivity.class).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static class FirstLaunch extends Install {
        @Test
        public void goesThroughGuideAndCityToMain() {
            NationalCityActivity city = cityChoice();
            StickyListHeadersListView list = cities(city);
            // Eight entries are expected, the GPS city among them.
            assertEquals(8, list.getAdapter().getCount());
            assertEquals("George Town", text(city, R.id.gps_city_textview));
            screenshot(city, "city");
            list.getWrappedList().performItemClick(null, 2, 0); // below the GPS city: George Town, Ipoh, ...
            AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("You seem to be in George Town. Switch to Ipoh?", shadowOf(check).getMessage().toString());
            // Confirming the switch leaves the GPS city for Ipoh and opens MainActivity.
            tap(check, DialogInterface.BUTTON_POSITIVE);

            MainActivity main = next(city, MainActivity.class).get();
            assertEquals("Ipoh", text(main, R.id.city_button));
            screenshot(main, "main-home");
            int[] tabs = {R.id.taskSearch, R.id.mine, R.id.more};
            Class<?>[] fragments = {TasksFragment.class, MineFragment.class, MoreFragment.class};
            for (int i = 0; i < tabs.length; i++) {
                main.findViewById(tabs[i]).performClick();
                // Fragments are tagged by tab order from 1, for example i = 1 gives
                // "MainActivityFragment_2" for the mine tab.
                String tag = "MainActivityFragment_" + (i + 1);
                waitUntil(tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
                assertTrue(fragments[i].isInstance(main.getSupportFragmentManager().findFragmentByTag(tag)));
                screenshot(main, "main-" + fragments[i].getSimpleName());
            }
            // what the application start copied and fetched (SystemService.applicationInit)
            assertTrue(SystemService.getInstance().getRewardJsonArray().size() > 0);
            // Four files starting with assignment_status_desc are expected in the app's files
            // directory.
            assertEquals(4, SystemService.getInstance().getWcsFilesDir().list((d, n) -> n.startsWith("assignment_status_desc")).length);
        }
    }

    public static class LaterLaunch extends Install {
        @Test
        public void withChosenCityGoesStraightToMain() {
            firstLaunchToMain();
            // The second launch must skip the guide and city choice because a city was kept.
            next(launch().get(), MainActivity.class);
        }
    }

    public static class CityFromMain extends Install {
        @Test
        public void bySearchAndSideBar() {
            MainActivity main = firstLaunchToMain();
            main.findViewById(R.id.city_button).performClick();
            // The request intent is kept so the city screen's result can be delivered to main by
            // hand below.
            Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
            NationalCityActivity city = next(main, NationalCityActivity.class).get();
            fix();
            StickyListHeadersListView list = cities(city);
            // Touching a side-bar letter shows it in the overlay and should jump to the first city
            // with that letter.
            city.onTouchingLetterChanged("K");
            assertEquals("K", text(city, R.id.show_textview));
            assertEquals("Kota Kinabalu", ((City) list.getAdapter().getItem(city.alphaIndexer("K"))).getEname());
            // A letter with no city gives index 0.
            assertEquals(0, city.alphaIndexer("Z"));

            EditText search = city.findViewById(R.id.search_edittext);
            ListView results = city.findViewById(R.id.result_listview);
            search.requestFocus();
            search.setText("1");
            // A digit matches no city, so the empty text appears instead.
            assertEquals(0, results.getAdapter().getCount());
            assertEquals(city.getString(R.string.city_not_found), text(city, R.id.empty_textview));
            search.setText("吉");
            assertEquals("Kuala Lumpur", ((City) results.getAdapter().getItem(0)).getEname());
            // Two results for the mixed-case "kU" shows that matching ignores case; position 1 is
            // then expected to be Kuching.
            search.setText("kU");
            assertEquals(2, results.getAdapter().getCount());
            results.performItemClick(null, 1, 0);
            tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
            assertTrue(city.isFinishing());
            // The result is passed by hand because the city screen was built on its own and its
            // result does not reach main automatically.
            shadowOf(main).receiveResult(asked, shadowOf(city).getResultCode(), null);
            assertEquals("Kuching", text(main, R.id.city_button));
        }
    }

    public static class ClockCheck extends Install {
        @Test
        public void clockOffClosesTheApp() {
            // A negative tolerance is expected to make the clock check fail whatever the device
            // time is.
            standin("config?sysTimeToleranceSeconds=-1");
            try {
                MainActivity main = firstLaunchToMain();
                waitUntil("the clock check", () -> ShadowAlertDialog.getLatestAlertDialog() != null && main.getString(
                        R.string.confirm_sys_time).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
                tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
                assertTrue(main.isFinishing());
                assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            } finally {
                // Reset in finally so a failed assertion does not leave the tolerance set.
                standin("reset");
            }
        }
    }

    public static class ScreenAd extends Install {
        @Test
        public void shownOnLaterLaunchWhenCached() {
            // the splash fetches the ad off mobile data only
            shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED));
            firstLaunchToMain();
            // The ad must be stored before the second launch can show it.
            waitUntil("the ad to be kept", () -> AdService.getInstance().exitsAd());

            ActivityController<SplashActivity> later = launch();
            SplashActivity splash = later.get();
            WebView ad = splash.getWindow().getDecorView().findViewById(R.id.web_view);
            String page = shadowOf(ad).getLastLoadedUrl();
            assertTrue(page, page.endsWith("/ad/welcome-1/index.html") && new File(page.substring(7)).exists());
            // The WebView does not load pages here, so the finish callback is called by hand to
            // start the countdown.
            shadowOf(ad).getWebViewClient().onPageFinished(ad, page);
            waitUntil("the countdown", () -> text(splash, R.id.skip_button).equals("3 Skip"));
            screenshot(splash, "screen-ad");
            // A down and up pair at the same point counts as a tap on the ad.
            ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            // Pausing the splash stands for it going to the background while the ad page is open.
            later.pause();
            AdWebActivity adPage = next(splash, AdWebActivity.class).get();
            assertEquals("https://127.0.0.1:8443/static/pages/rules.html", adPage.getIntent().getStringExtra("url"));
            adPage.onBackPressed();
            // Resuming after the ad page returns lets the splash go on to MainActivity.
            later.resume();
            ActivityController<MainActivity> main = next(splash, MainActivity.class);
            // back after a stay in the background longer than the ad's interval (30 minutes)
            Prefs.putLong("enter_bg_time", System.currentTimeMillis() - 31 * 60 * 1000);
            main.pause().resume();
            // Pause and resume with that stored time must add the ad fragment again.
            assertNotNull(main.get().getSupportFragmentManager().findFragmentByTag("adFragment"));
        }
    }

    public static class Permissions extends Install {
        @Test
        public void refusedShowRationaleThenExit() {
            SplashActivity splash = launch().get();
            // The splash asks for permissions as it starts; the request code and list are reused
            // to answer it.
            ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
            for (String permission : asked.requestedPermissions) {
                // Rationale is set to true for every permission so the refusal leads to the
                // explanation dialog.
                shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
            int[] refused = new int[asked.requestedPermissions.length];
            Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
            AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(splash.getString(R.string.msg_grant_permission), shadowOf(rationale).getMessage().toString());
            // Declining the explanation must finish the splash and kill the process.
            tap(rationale, DialogInterface.BUTTON_NEGATIVE);
            assertTrue(splash.isFinishing());
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        }
    }

    public static class Editions extends Install {
        @Test
        public void splashesLeadToGuideThenMain() {
            grantStartPermissions();
            // NSplashActivity leads to the welcome guide, while CambodiaSplashActivity goes
            // straight to MainActivity.
            next(Robolectric.buildActivity(NSplashActivity.class).setup().get(), WelcomeGuideFristActivity.class);
            next(Robolectric.buildActivity(CambodiaSplashActivity.class).setup().get(), MainActivity.class);
        }
    }
}
