/*
 * Drives the JS bridge of a WebActivity page from JUnit under Robolectric. openPage opens the
 * page, finds the first WebView in its view tree and takes the object registered there as
 * _mundoNative. Each test then calls exec and either checks the string exec returns or waits for
 * one from retrieveJsMessages. Replies carry the callback id they answer, so the exec helper
 * passes the action as that id and assertions can look for the action name. Screens opened for a
 * result are found through the activity's shadow, and their results are fed back the same way.
 */
package com.brarara.mundo;

import static com.brarara.wcs.TestSupport.app;
import static com.brarara.wcs.TestSupport.grantStartPermissions;
import static com.brarara.wcs.TestSupport.standin;
import static com.brarara.wcs.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brarara.core.common.Params;
import com.brarara.mundo.controller.DeviceController;
import com.brarara.mundo.core.ExposedJsApi;
import com.brarara.mundo.service.MundoService;
import com.brarara.service.service.MediaService;
import com.brarara.wcs.WcsTestRunner;
import com.brarara.wcs.scanv2.CaptureActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The JS bridge: a web page opened in the app calls _mundoNative.exec(service, action, callbackId, args) as the
 * page's engine would (the test plays the page), and reads what comes back: at once from exec, or later from
 * retrieveJsMessages. One call per service, and a page kept as an offline package (MundoService).
 */
@RunWith(BridgeTest.Sandboxed.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeTest {

    /**
     * WcsTestRunner as meant: a sandbox per test. (Its doNotInstrumentClass key is left out of the sandbox cache key,
     * so all tests of a class share one; a class not to acquire is part of it.) To drop once WcsTestRunner does this.
     */
    public static class Sandboxed extends WcsTestRunner {
        public Sandboxed(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Each test method adds its own name here, e.g.
            // process.com.brarara.mundo.BridgeTest.deviceInfo, so no two methods build the same
            // configuration.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName()).build();
        }
    }

    private WebActivity screen;
    private ExposedJsApi page;

    @Before
    public void openPage() {
        // openPage runs before every test, so each test starts with the start permissions granted,
        // a fresh WebActivity and a bridge object bound to that page.
        grantStartPermissions();
        screen = open("https://127.0.0.1:8443/static/pages/task-1001.html");
        // getJavascriptInterface returns what the activity registered under that name on the
        // WebView; the cast holds only while that object is an ExposedJsApi.
        page = (ExposedJsApi) shadowOf(web(screen)).getJavascriptInterface("_mundoNative");
    }

    /** A web page opened as the app opens one (WebActivity with its url). */
    private static WebActivity open(String url) {
        Params params = new Params();
        params.put("url", url);
        // switchTo only asks the system to start the screen, and under Robolectric nothing is
        // created. The started intent is therefore taken back from the application shadow and the
        // activity is built from it. setup runs it through create, start and resume.
        ActivityUtility.switchTo(app(), WebActivity.class, params);
        return Robolectric.buildActivity(WebActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
    }

    private static WebView web(Activity screen) {
        // The search starts at the window's decor view, so a WebView anywhere in the layout is
        // found.
        return web(screen.getWindow().getDecorView());
    }

    private static WebView web(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // The search is depth-first, with children in index order, and returns the first WebView
        // met. A view that is neither a WebView nor a ViewGroup skips the loop and yields null, as
        // does a group with no WebView below it.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = web(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    private String exec(String service, String action, String args) throws Exception {
        // The action doubles as the callback id, so a reply to getDeviceInfo reads " S01
        // getDeviceInfo ..." and the assertions below can match on the action name.
        return page.exec(service, action, action, args);
    }

    /** What waits for the page (it polls after the call returned), or null. */
    private String poll() {
        try {
            // Returns null while nothing waits. The checked IllegalAccessException is rethrown as
            // an AssertionError so poll can be called inside the lambdas given to waitUntil.
            return page.retrieveJsMessages();
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private String later(String what) {
        String[] out = new String[1];
        // The one-element array carries the polled value out of the lambda, whose captured locals
        // must stay effectively final. The first non-null poll ends the wait and is returned.
        waitUntil(what, () -> (out[0] = poll()) != null);
        return out[0];
    }

    @Test
    public void unknownServiceOrActionFails() throws Exception {
        // An unknown service gives no reply at once; its error comes later through
        // retrieveJsMessages. An unknown action on a known service is answered by exec itself.
        // Each expected text holds the callback id passed, nope or nope2.
        assertNull(page.exec("nope", "x", "nope", "[{}]"));
        assertEquals("10 F02 nope N", later("the error"));
        assertEquals("11 F07 nope2 N", page.exec("device", "nope", "nope2", "[{}]"));
    }

    @Test
    public void deviceInfo() throws Exception {
        String r = exec("device", "getDeviceInfo", "[{}]");
        assertTrue(r, r.contains(" S01 getDeviceInfo {") && r.contains("\"platform\":\"Android\""));
        // without the phone-state permission the hashed id still tells two devices apart
        shadowOf(app().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "1a2b3c");
        // The id is read right after each setting, so each call sees only the value just stored.
        String one = DeviceController.getAndriodDeviceId(app());
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "4d5e6f");
        assertNotEquals(one, DeviceController.getAndriodDeviceId(app()));
    }

    @Test
    public void networkWifiState() throws Exception {
        // The whole tail of the reply is compared, so the JSON must match exactly, keys and
        // spacing included.
        assertTrue(exec("network", "isWifiEnabled", "[{}]").endsWith(" S01 isWifiEnabled {\"isWifiEnabled\":true}"));
    }

    @Test
    public void dialogsAlert() throws Exception {
        // alert answers nothing at once; the reply comes only after a button is pressed.
        assertNull(exec("dialogs", "alert", "[{\"message\":\"Saved\",\"title\":\"Note\",\"buttonName\":\"OK\"}]"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the positive button is expected to report buttonIndex 1.
        assertTrue(later("the button").endsWith(" S01 alert {\"buttonIndex\":1}"));
    }

    @Test
    public void codeScan() throws Exception {
        exec("code", "scanCode", "[{\"continues\":true,\"codes\":[\"6901234567892\"]}]");
        // scanCode starts the scanner for a result from the page's activity; its return value is
        // not checked.
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's result is handed back by hand, with RESULT_OK and the codes as a JSON
        // string in the jsonStr extra; the page's reply then carries that array.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("jsonStr", "[\"6901234567892\"]"));
        assertTrue(later("the codes").endsWith(" S01 scanCode [\"6901234567892\"]"));
    }

    @Test
    public void cameraTakePicture() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1 << 20 = 1048576 blocks total, free and available, so the storage check before the
        // camera starts passes. Without it the call fails at once, as CaptureTest shows.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        exec("camera", "takePicture", "[{\"sourceType\":0,\"mediaType\":0,\"savePath\":\"50001\"}]");
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("net.sourceforge.ralsario.MainActivity", camera.getComponent().getClassName());
        // A cancelled result with no data is what gives the page the failure reply checked below.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(later("the cancel").endsWith(" F09 takePicture sCamera cancelled."));
    }

    @Test
    public void locationPosition() throws Exception {
        // The position comes later, so exec returns null.
        assertNull(exec("location", "getCurrentPosition", "[{\"type\":1,\"timeout\":5000}]"));
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(3.15);
        fix.setLongitude(101.7);
        String[] r = new String[1];
        waitUntil("the position", () -> {
            // The fix is sent again on each round with the current time. It therefore also reaches
            // a listener that registered after an earlier round, and it is never older than the
            // round that sends it.
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
            return (r[0] = poll()) != null;
        });
        assertTrue(r[0], r[0].contains(" S01 getCurrentPosition {") && r[0].contains("\"latitude\":3.15"));
    }

    @Test
    public void mediaCreate() throws Exception {
        String r = exec("media", "create", "[{\"id\":\"a1\",\"file\":\"note\",\"mode\":1,\"savePath\":\"50001\"}]");
        // The expected path is the audio folder of savePath 50001 plus wcs-, the file option and
        // .mp3, so file note gives wcs-note.mp3.
        String file = new File(MediaService.getInstance().getAudioFilesDir("50001"), "wcs-note.mp3").getPath();
        assertTrue(r, r.endsWith(" S01 create {\"file\":\"" + file + "\"}"));
    }

    @Test
    public void socialShare() throws Exception {
        // Only the immediate null is checked; what the share screen does is not.
        assertNull(exec("social", "shareContent", "[{\"type\":1,\"content\":{\"text\":\"Try this task\"}}]"));
    }

    @Test
    public void webPEncode() throws Exception {
        File jpg = new File(MediaService.getInstance().getImageFilesDir("50001"), "shelf.jpg");
        // A 40 x 30 JPEG written into the image folder of savePath 50001 is the input the encoder
        // gets by full path.
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        exec("webP", "encodeImage", "[{\"inputFile\":\"" + jpg + "\",\"quality\":75}]");
        File webp = new File(jpg.getParent(), "shelf.webp");
        // The encoding finishes after exec returns, so the test waits until shelf.webp has bytes
        // and the JPEG is deleted.
        waitUntil("the webp", () -> webp.length() > 0 && !jpg.exists());
    }

    @Test
    public void apiGet() throws Exception {
        exec("API", "get", "[{\"url\":\"2/admin/getCountries\",\"data\":{},\"headers\":{}}]");
        // The answer to the API call arrives later and is read through poll.
        String r = later("the answer");
        assertTrue(r, r.contains(" S01 get {\"countries\":["));
    }

    @Test
    public void appBack() throws Exception {
        exec("app", "back", "[{}]");
        // back is expected to finish the page's activity before exec returns.
        assertTrue(screen.isFinishing());
    }

    /** A page kept as an offline package (its offline.json): the bundled one is replaced by a newer version. */
    @Test
    public void offlinePackagePageIsUpdatedThenOpenedLocally() throws Exception {
        // The bundled packages are unpacked first, so a local copy exists before the page is
        // opened.
        MundoService.getInstance().uncompress();
        // standin is called with version 5, the version the offline.json check below expects; the
        // matching reset call comes after the checks.
        standin("kayleVersion?name=kayle&version=5");
        WebView web = web(open(MundoService.getInstance().getSysConfig().kayleUrl));
        waitUntil("the local page", () -> shadowOf(web).getLastLoadedUrl().startsWith("file://"));
        File index = new File(Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath());
        assertTrue(FileUtils.readFileToString(index, "UTF-8").contains("The task's questions are shown here."));
        assertTrue(FileUtils.readFileToString(new File(index.getParent(), "offline.json"), "UTF-8").contains("\"version\":5"));
        standin("reset");
    }
}
