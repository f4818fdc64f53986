/*
 * Robolectric tests that drive the app from outside: link and share intents resolved through the
 * manifest's filters, package broadcasts, a connectivity change, a new push token and a crash
 * report, plus the work MainActivity and SplashActivity start on their own. Most tests clear the
 * server with standin("reset"), grant the start permissions and log in before acting, because
 * later server calls read that state. answerKeptForLater and status pair up: the first creates an
 * assignment through TaskService, and the second polls the server's copy of it.
 * FacebookAnswer.link is static, so a test sets it before MainActivity starts.
 */
package com.brarara.wcs;

import static com.brarara.wcs.TestSupport.app;
import static com.brarara.wcs.TestSupport.grantStartPermissions;
import static com.brarara.wcs.TestSupport.logIn;
import static com.brarara.wcs.TestSupport.next;
import static com.brarara.wcs.TestSupport.settle;
import static com.brarara.wcs.TestSupport.standin;
import static com.brarara.wcs.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brarara.mundo.service.MundoService;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.service.config.SysConfig;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.http.Response;
import com.brarara.service.service.AdService;
import com.brarara.service.service.AvailableService;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.MediaService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.wcs.receiver.PushTokenService;
import com.brarara.wcs.ui.FreeActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.MessageSettingActivity;
import com.brarara.wcs.ui.ReceiveShareMessageActivity;
import com.brarara.wcs.ui.SplashActivity;
import com.brarara.wcs.ui.TaskSubmitsActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.util.system.DateUtil;
import com.facebook.applinks.AppLinkData;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonParser;
import com.pixplicity.easyprefs.library.Prefs;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's outside entry points and background work: links, shared text,
 * broadcasts, the Wi-Fi change, the push token, crash reports, and the jobs MainActivity and the splash start.
 */
@RunWith(WcsTestRunner.class)
@Config(shadows = EntryPointsTest.FacebookAnswer.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntryPointsTest {

    /** Facebook's server: answers the deferred app link request with the link set here. */
    @Implements(AppLinkData.class)
    public static class FacebookAnswer {
        /**
         * The link the shadow hands back. It is read only when the app asks for a deferred link,
         * so it must be set before the activity that asks is built.
         */
        static String link;

        /**
         * Replaces the SDK's network fetch. It wraps the link in a VIEW intent carrying an
         * al_applink_data bundle, the form createFromAlApplinkData reads, and calls the handler at
         * once on the caller's thread. That is why the deferred-link test can assert without
         * waiting.
         */
        @Implementation
        protected static void fetchDeferredAppLinkData(Context context, String appId, AppLinkData.CompletionHandler handler) {
            Intent opened = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtra("al_applink_data", new android.os.Bundle());
            handler.onDeferredAppLinkDataFetched(AppLinkData.createFromAlApplinkData(opened));
        }
    }

    /**
     * Permissions are granted first so the start doesn't stop at a permission request, and the
     * selected city is set before the activity is built. A null intent starts MainActivity as a
     * launcher would, and setup() runs it through to visible.
     */
    private static ActivityController<MainActivity> main(Intent intent) {
        grantStartPermissions();
        LocationService.getInstance().setSelectedCity(6004);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** How the system opens an outside intent: the app's activity whose filter matches it. */
    private static Intent resolved(Intent intent, Class<? extends Activity> expected) {
        // If no filter matches, target is null and the next line throws, which fails the test.
        // Making the intent explicit afterwards lets buildActivity construct exactly the class the
        // filter chose.
        ResolveInfo target = app().getPackageManager().resolveActivity(intent, 0);
        assertEquals(expected.getName(), target.activityInfo.name);
        return intent.setClassName(app(), target.activityInfo.name);
    }

    /**
     * The same connected Wi-Fi info is set both per type and as the active network, so code asking
     * either way sees Wi-Fi. No broadcast is sent here; the tests send CONNECTIVITY_ACTION
     * themselves when they need the receiver to react.
     */
    private static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** A task the customer did and chose to send later (SuperTaskWorkingActivity.delaySubmitAssignment's call). */
    private static long answerKeptForLater() {
        // This needs a logged-in user. It applies for task 1001, then sends a one-question answer
        // (q1=yes) through the delayed-submit call, and returns the assignment id for status to
        // poll.
        Map<String, Object> apply = new HashMap<>();
        apply.put("taskId", 1001L);
        long id = answer(TaskService.getInstance().applyForTaskV2(app(), apply)).get("assignmentId").getAsLong();
        AnswerV2 answer = new AnswerV2();
        answer.setAssignmentId(id);
        JsonObject data = new JsonObject();
        data.addProperty("q1", "yes");
        answer.setData(data);
        answer(TaskService.getInstance().delaySubmitAssignmentV2(answer));
        return id;
    }

    /** The server's answer to the app's call, which comes on the main thread. */
    private static JsonObject answer(Observable<Response> call) {
        // The one-element array lets the lambda store the result. If the response's data is null,
        // waitUntil never sees it set and fails at its timeout.
        JsonObject[] got = new JsonObject[1];
        call.subscribe(response -> got[0] = response.getData());
        waitUntil("the server's answer", () -> got[0] != null);
        return got[0];
    }

    /** The assignment's status as the server keeps it. */
    private static int status(long assignmentId) {
        // Each call fetches the assignment list again, so polling it inside waitUntil sees the
        // server change. -100 is returned when the id is absent, a value no assertion here
        // expects.
        for (com.google.gson.JsonElement a : JsonParser.parseString(standin("assignments")).getAsJsonObject()
                .getAsJsonArray("assignments")) {
            if (a.getAsJsonObject().get("id").getAsLong() == assignmentId) {
                return a.getAsJsonObject().get("status").getAsInt();
            }
        }
        return -100;
    }

    @Test
    public void wcsLinksOpenATabOrTheScreenTheyName() {
        Intent tab = resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("wcs://mine")).addCategory(Intent.CATEGORY_BROWSABLE),
                MainActivity.class);
        ActivityController<MainActivity> main = main(tab);
        assertTrue(main.get().findViewById(R.id.mine).isSelected());

        // The reset comes before the partner link so the log-in it causes starts from the seed
        // state. peek is used in the wait so the intent is still there for the assertion to take.
        standin("reset");
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wcs://taskSubmits?channel=ishanggang&uid=77&cellphone=60123")));
        waitUntil("the partner's account", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        assertEquals(TaskSubmitsActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserService.getInstance().isLogin());
    }

    @Test
    public void sharedTextOpensThePartnerPageThenMain() {
        // The text travels as ClipData. The expected page URL shows it percent-encoded, so "see
        // this shop" becomes see%20this%20shop.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        send.setClipData(ClipData.newPlainText(null, "see this shop"));
        ReceiveShareMessageActivity receive = Robolectric.buildActivity(ReceiveShareMessageActivity.class,
                resolved(send, ReceiveShareMessageActivity.class)).setup().get();
        Intent page = shadowOf(receive).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/thirdPartyShare/index.html?data=see%20this%20shop"));
        // Returning RESULT_OK from the web page is what makes the share screen go on to
        // MainActivity.
        shadowOf(receive).receiveResult(page, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(receive).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ctrBroadcastOpensItsUrlThroughMain() {
        MainActivity main = main(null).get();
        // The broadcast is limited to the app's own package; MainActivity's handling of it opens
        // WebActivity with the same url extra.
        app().sendBroadcast(new Intent("com.brarara.wcs.CTR").setPackage(app().getPackageName())
                .putExtra("url", "https://app.example/news.html"));
        WebActivity page = next(main, WebActivity.class).get();
        assertEquals("https://app.example/news.html", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void wifiSendsAnswersKeptForLaterWhenAutoSubmitIsOn() {
        standin("reset");
        grantStartPermissions();
        logIn();
        long id = answerKeptForLater();
        wifi();
        // With auto-submit off, the change to Wi-Fi must leave the answer kept; after two seconds
        // its status is still 8, the value it has after the delayed-submit call.
        SharedPrefsUtils.setBooleanPreference(app(), "isAutoSubmit", false);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(2000);
        assertEquals(8, status(id));
        // Turning auto-submit on and sending the same broadcast again must send the answer, which
        // the server then reports as status 5.
        SharedPrefsUtils.setBooleanPreference(app(), "isAutoSubmit", true);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the answer to be sent", () -> status(id) == 5);
    }

    @Test
    public void mainKeepsHouseAfterItsStart() throws Exception {
        standin("reset");
        grantStartPermissions();
        logIn();
        long id = answerKeptForLater();
        wifi();
        // Both files are created before MainActivity starts, so their removal shows its start-up
        // cleanup ran. The wait also requires the upload limit preference to be 2048 and the kept
        // answer to be sent.
        File done = new File(MediaService.getInstance().getImageFilesDir("50001"), "a.jpg");
        File zip = new File(FileService.getInstance().getExternalFilesPicturesDir(), "answer.zip");
        FileUtils.touch(done);
        FileUtils.touch(zip);
        main(null);
        waitUntil("the housekeeping", () -> !done.exists() && !zip.exists() && Prefs.getInt("uploadLimitSize", 0) == 2048
                && status(id) == 5);
    }

    @Test
    public void mainUnpacksTheBundledWebApps() {
        main(null);
        // A bundled descriptor of version 1. The wait ends once checkKayleVersion, given that
        // descriptor and the configured kayle URL, returns false.
        JsonObject bundled = JsonParser.parseString("{\"version\":1}").getAsJsonObject();
        String kayle = MundoService.getInstance().getSysConfig().kayleUrl;
        waitUntil("the task engine", () -> !MundoService.getInstance().checkKayleVersion(kayle, bundled, app()));
    }

    @Test
    public void splashKeepsTheScreenAdOnWifi() {
        grantStartPermissions();
        wifi();
        // Wi-Fi is set before the splash starts so it fetches its screen ad. The test then checks
        // that the ad info's filePath names a file on disk.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil("the ad", () -> AdService.getInstance().exitsAd());
        assertTrue(new File(AdService.getInstance().getAdInfo().get("filePath").getAsString()).exists());
    }

    @Test
    public void cambodiaDeferredAppLinkOpensItsScreen() {
        // edition lives on the shared SysConfig object, so it is saved and put back in finally;
        // without that, later tests would run as the "km" edition.
        SysConfig build = WcsNetworkService.getInstance().getSysConfig();
        String edition = build.edition;
        build.edition = "km";
        try {
            FacebookAnswer.link = "wcs://taskSubmits";
            MainActivity main = main(null).get();
            assertEquals(TaskSubmitsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            build.edition = edition;
        }
    }

    @Test
    public void newPushTokenRegistersTheDevice() {
        // The service is only created, not started, and onNewToken is called directly; the wait
        // ends when the server has given the user a device id.
        Robolectric.buildService(PushTokenService.class).create().get().onNewToken("token-1");
        waitUntil("the device", () -> UserService.getInstance().getJPushDeviceId() > 0);
    }

    @Test
    public void unreadableServerDateIsReportedToCrashlytics() {
        // "soon" is not a date the parser can read. The report shows up as a file whose name
        // starts with "event" under Firebase's files directory, found by scanning that directory
        // recursively.
        DateUtil.getLeftTime(app(), 0, "soon");
        File files = FirebaseApp.getInstance().getApplicationContext().getFilesDir();
        waitUntil("the crash report", () -> FileUtils.listFiles(files, null, true).stream()
                .anyMatch(f -> f.getName().startsWith("event") && text(f).contains("Unparseable date")));
    }

    /**
     * A file that can't be read gives "", so it doesn't match on this poll and the wait simply
     * tries again.
     */
    private static String text(File file) {
        try {
            return FileUtils.readFileToString(file, "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** A user's drag of a picker wheel up to its last row. */
    private static void dragUp(View wheel) {
        // The finger goes down at y=500 and ends at y=0, all at time 0, a drag upward far enough
        // to reach the wheel's last row.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 0, 0));
    }

    @Test
    public void availabilitySettingsAreSavedThenFreeMessagesShown() {
        standin("reset");
        grantStartPermissions();
        logIn();
        Intent open = new Intent(app(), MessageSettingActivity.class).putExtra("initialSetup", 0).putExtra("allowGpsTrack", 0);
        MessageSettingActivity settings = Robolectric.buildActivity(MessageSettingActivity.class, open).setup().get();
        CheckBox nearby = settings.findViewById(R.id.cb_msg1);
        // The nearby box starts checked once the saved settings load; unchecking it should drop
        // one task type from the saved list.
        waitUntil("the settings", nearby::isChecked);
        nearby.setChecked(false);
        settings.findViewById(R.id.imageView_time).performClick();
        View picker = shadowOf(app()).getLatestPopupWindow().getContentView();
        dragUp(picker.findViewById(R.id.picker_date));
        dragUp(picker.findViewById(R.id.picker_time));
        picker.findViewById(R.id.item_popupwindows_sure).performClick();
        // The back key is what saves the settings and opens FreeActivity.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        FreeActivity free = next(settings, FreeActivity.class).get();
        JsonObject[] saved = {null};
        // Each poll asks the server again and keeps the latest answer in saved, so the next line
        // checks that answer's availableTime.
        waitUntil("the saved types", () -> (saved[0] = answer(AvailableService.getInstance().getAvailableUserInfoV2_4()))
                .get("taskTypes").getAsString().equals("0,2,3"));
        // This compares the JSON text, so the field order (dayType, then timeType) has to match as
        // well as the values.
        assertEquals("[{\"dayType\":\"2\",\"timeType\":\"3\"}]", saved[0].getAsJsonObject("availableTime").get("availableTime").toString());
        ListView messages = ((PullToRefreshListView) free.findViewById(R.id.pullToRefreshListView_free)).getRefreshableView();
        waitUntil("the free messages", () -> messages.getAdapter() != null && messages.getAdapter().getCount() >= 2);
    }
}
