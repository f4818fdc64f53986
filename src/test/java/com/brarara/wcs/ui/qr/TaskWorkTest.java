/*
 * Robolectric tests of the task work screen and the page's "context" calls, run under
 * BridgeTest.Sandboxed. applyFor resets state, logs in and applies for a task, storing
 * assignmentId; startWork also fetches the task detail, and open() launches TaskWorkingActivity
 * through CommonSwitch, then captures its WebView and the _mundoNative bridge. call() and submit()
 * act as the page through that bridge, answering the screen's dialogs. Results are read back from
 * the server's assignment list via assignment() and from AnswerService on the device. The instance
 * fields are shared by these helpers, so applyFor must run before open, and open before any call.
 */
package com.brarara.wcs.ui.qr;

import static com.brarara.wcs.TestSupport.app;
import static com.brarara.wcs.TestSupport.applied;
import static com.brarara.wcs.TestSupport.grantStartPermissions;
import static com.brarara.wcs.TestSupport.logIn;
import static com.brarara.wcs.TestSupport.next;
import static com.brarara.wcs.TestSupport.standin;
import static com.brarara.wcs.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.brarara.mundo.BridgeTest;
import com.brarara.mundo.core.ExposedJsApi;
import com.brarara.service.http.Response;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.MediaService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.task.event.SubmitCompletedEvent;
import com.brarara.wcs.R;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.ui.FinishedPageActivity;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.upgrade.UpdateOfflineData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Doing a task: the work screen opened for a fresh assignment and the page's "context" calls (the
 * test plays the page: it calls _mundoNative as the engine would), submitting now or later, abandoning, refusing, the
 * offline screen. The "context" service is a private inner class: ART lets the bridge reach its public methods by
 * reflection, the JVM only once Robolectric instruments (opens) the class, hence the @Config.
 */
@RunWith(BridgeTest.Sandboxed.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.brarara.wcs.ui.qr.TaskWorkingActivity$AssignmentController",
        "com.brarara.wcs.ui.qr.LocalTaskWorkingActivity$AssignmentController"})
public class TaskWorkTest {

    private static final long TASK = 1001;

    // Set by applyFor; assignment(), photo() and the answer lookups all read it.
    private long assignmentId;
    private JsonObject detail;
    private ActivityController<TaskWorkingActivity> screen;
    private TaskWorkingActivity working;
    private WebView web;
    // The bridge object the page's engine would call; set by open(), or directly in the offline
    // test.
    private ExposedJsApi page;

    /** The data of an app-API answer (delivered on the main looper). */
    private static JsonObject data(Observable<Response> call) {
        AtomicReference<JsonObject> out = new AtomicReference<>();
        // The result is stored from the subscriber and the test waits on the main looper for it,
        // because it is not set synchronously.
        call.subscribe(r -> out.set(r.getData()));
        waitUntil("the answer", () -> out.get() != null);
        return out.get();
    }

    /** The assignment as the stand-in keeps it. */
    private JsonObject assignment() {
        // Parses the assignments the standin keeps for customer 1001 and returns the one with this
        // test's assignmentId.
        for (JsonElement a : JsonParser.parseString(standin("assignments?customerId=1001"))
                .getAsJsonObject().getAsJsonArray("assignments")) {
            if (a.getAsJsonObject().get("id").getAsLong() == assignmentId) {
                return a.getAsJsonObject();
            }
        }
        throw new AssertionError("no assignment " + assignmentId);
    }

    private static void network(int type) {
        // Marks a connected network of the given type as active; tests use Wi-Fi or mobile to
        // decide how a submit is sent.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void applyFor(long task) {
        standin("reset");
        grantStartPermissions();
        logIn();
        assignmentId = applied(task);
    }

    /** Logs in, applies for the task as its screen does (TaskService) and opens the work screen as CommonSwitch does. */
    private void startWork() {
        applyFor(TASK);
        // The detail is kept in a field so a second open() (as in the draft test) can pass the
        // same data to CommonSwitch.
        detail = data(TaskService.getInstance().getTaskDetailV2_6(TASK));
        open();
    }

    /** Opens the work screen; with no local answer yet it asks to take the server's copy (OK). */
    private void open() {
        CommonSwitch.switchToAQActivity(app(), assignmentId, TASK, "Price check", detail, 4);
        // Takes the intent CommonSwitch started and builds the activity from it, so the screen
        // gets the same extras the app would give it.
        screen = Robolectric.buildActivity(TaskWorkingActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        working = screen.get();
        okUntil("the task page", working::isInit);
        // The task's WebView is the first child of the container frame.
        web = (WebView) ((ViewGroup) working.findViewById(R.id.containerFrameLayout)).getChildAt(0);
        // the task's engine (an offline package) is fetched and its local page loaded
        waitUntil("the engine's page", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("file://"));
        // The bridge object is registered on the WebView under "_mundoNative"; the tests call it
        // directly.
        page = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_mundoNative");
    }

    /** Waits, tapping OK on what the app asks on the way. */
    private static void okUntil(String what, BooleanSupplier done) {
        // On each poll, taps OK on the latest dialog if it is still showing, then checks the
        // condition, so every question asked on the way is answered OK.
        waitUntil(what, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing()) {
                d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            return done.getAsBoolean();
        });
    }

    /** A page call; answers what the bridge hands back to the page for it. */
    private String call(String action, String args) throws Exception {
        // The action name is passed both second and third; answers then end with it and the
        // result, for example " S01 save N".
        return page.exec("context", action, action, args);
    }

    /** The page submits; the screen asks how (the test taps the button given). */
    private void submit(String answer, int button) throws Exception {
        // Wraps the answer as the page sends it: {"q1":"yes"} becomes [{"answer":{"q1":"yes"}}].
        // Tests tap NEGATIVE to submit now and NEUTRAL to keep the answer for later.
        call("submit", "[{\"answer\":" + answer + "}]");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(button).performClick();
    }

    private String photo(String name, int size) throws Exception {
        File f = new File(MediaService.getInstance().getImageFilesDir(assignmentId), name);
        byte[] bytes = new byte[size];
        // The random generator is seeded by size, so a given size always yields the same bytes;
        // size 0 writes an empty file.
        new Random(size).nextBytes(bytes);
        Files.write(f.toPath(), bytes);
        return f.getPath();
    }

    @Test
    public void draftIsSavedAndLoadedAgain() throws Exception {
        startWork();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The screen holds a wake lock while it is open; destroying the screen must release it.
        assertTrue(lock.isHeld());
        assertTrue(call("save", "[{\"answer\":{\"q1\":\"yes\",\"summary\":\"3 of 10 prices\"}}]").endsWith(" S01 save N"));
        assertEquals("3 of 10 prices", AnswerService.getInstance().getAssignmentSummary(assignmentId));
        screen.pause().stop().destroy();
        assertFalse(lock.isHeld());
        // Reopening the same assignment takes the local draft, which load must hand back
        // unchanged.
        open();
        assertTrue(call("load", "[{}]").endsWith(" S01 load {\"answer\":{\"q1\":\"yes\",\"summary\":\"3 of 10 prices\"}}"));
    }

    @Test
    public void submitNowUploadsThePhotosThenTheAnswer() throws Exception {
        startWork();
        network(ConnectivityManager.TYPE_WIFI);
        String small = photo("shelf.jpg", 3000);
        // One small and one 2,500,000-byte photo; the size check below proves the large file
        // reached the server whole.
        String big = photo("aisle.jpg", 2_500_000);
        submit("{\"shelf\":[{\"imagePath\":\"" + small + "\"},{\"imagePath\":\"" + big + "\"}]}", DialogInterface.BUTTON_NEGATIVE);
        next(working, FinishedPageActivity.class);
        waitUntil("the answer on the server", () -> assignment().get("status").getAsInt() == 5);
        String response = assignment().get("response").getAsString();
        // Every uploaded file's id must appear in the answer the server stored.
        for (JsonElement f : JsonParser.parseString(standin("files")).getAsJsonObject().getAsJsonArray("files")) {
            assertTrue(response.contains(f.getAsJsonObject().get("yiid").getAsString()));
        }
        assertTrue(standin("files").contains("\"size\":2500000"));
    }

    /** Kept for later: the server gives it time, the answer waits on the device (sent on Wi-Fi, see EntryPointsTest). */
    @Test
    public void submitLaterKeepsTheAnswer() throws Exception {
        startWork();
        // Mobile data with the neutral button keeps the answer on the device; the server records
        // status 8 for the assignment.
        network(ConnectivityManager.TYPE_MOBILE);
        submit("{\"q1\":\"yes\"}", DialogInterface.BUTTON_NEUTRAL);
        waitUntil("the screen to close", working::isFinishing);
        assertEquals(8, assignment().get("status").getAsInt());
        assertEquals("{\"q1\":\"yes\"}", AnswerService.getInstance().getOfflineAnswer(assignmentId).getData().toString());
    }

    @Test
    public void pageTakesVolumeKeysAndBlanksTheScreen() throws Exception {
        startWork();
        call("interceptEvent", "[{\"status\":true}]");
        // Once the page intercepts events, a volume-down press and release reaches the page as a
        // JavaScript event loaded into the WebView.
        working.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        working.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("fireDocumentEvent('audioarraystatus',JSON.parse('{\"arrayStatus\":3}'))"));
        call("hideModeEvent", "[{}]");
        // hideModeEvent shows the cover layout and hides the action bar.
        waitUntil("the cover", () -> working.findViewById(R.id.cover_layout).getVisibility() == View.VISIBLE);
        assertFalse(working.getSupportActionBar().isShowing());
    }

    @Test
    public void abandonFromTheTaskPage() throws Exception {
        startWork();
        call("abandon", "[{}]");
        waitUntil("the screen to close", working::isFinishing);
        assertEquals(9, assignment().get("status").getAsInt());
    }

    @Test
    public void refuseFromTheTaskPage() throws Exception {
        startWork();
        call("abort", "[{\"reason\":\"The shop is closed\"}]");
        // The refusal dialog and the server's status 6 are waited on together, because either may
        // come first.
        waitUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && assignment().get("status").getAsInt() == 6);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("the screen to close", working::isFinishing);
    }

    /** Collects the submit results the job posts. */
    public static class Results {
        final AtomicReference<SubmitCompletedEvent> last = new AtomicReference<>();

        public void onEvent(SubmitCompletedEvent e) {
            last.set(e);
        }
    }

    @Test
    public void anEmptyPhotoFailsTheSubmit() throws Exception {
        startWork();
        network(ConnectivityManager.TYPE_WIFI);
        Results results = new Results();
        EventBus.getDefault().register(results);
        String empty = photo("shelf.jpg", 0);
        submit("{\"shelf\":[{\"imagePath\":\"" + empty + "\"}]}", DialogInterface.BUTTON_NEGATIVE);
        waitUntil("the submit result", () -> results.last.get() != null);
        // A zero-byte photo fails the submit: the server keeps status 8 and the empty file is
        // deleted.
        assertEquals(SubmitCompletedEvent.Type.FAIL, results.last.get().getType());
        assertEquals(8, assignment().get("status").getAsInt());
        assertFalse(new File(empty).exists());
    }

    @Test
    public void anExpiredLoginSendsToLogIn() throws Exception {
        startWork();
        network(ConnectivityManager.TYPE_WIFI);
        // A token lifetime of 0 expires the login, so the submit sends the user to log in, logs
        // them out and leaves the server's status at 4.
        standin("config?tokenTtlSeconds=0");
        submit("{\"q1\":\"yes\"}", DialogInterface.BUTTON_NEGATIVE);
        next(working, LoginActivity.class);
        assertFalse(UserService.getInstance().isLogin());
        assertEquals(4, assignment().get("status").getAsInt());
        // Restores the server config changed above.
        standin("reset");
    }

    /** Offline: the work screen of a downloaded package keeps the submitted answer on the device. */
    @Test
    public void offlineTaskIsSubmittedOnTheDevice() throws Exception {
        applyFor(1007);
        LocationService.getInstance().initCities();
        // The offline package download depends on a selected city, so the city list is loaded and
        // one is chosen first.
        LocationService.getInstance().setSelectedCity(8512);
        // A bare Activity serves as the context the download needs.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateOfflineData.downloadAllOfflineData(list, data(TaskService.getInstance().downloadOfflinePkg()));
        File kept = new File(FileService.getInstance().getOfflineFilesFinalDataSourceDir("price-check-kh"), "price-check-kh.json");
        // OK is tapped on the download's questions until one package is listed and its data file
        // is non-empty.
        okUntil("the package and its data source", () -> UpdateOfflineData.readJsonList().size() == 1 && kept.length() > 0);
        // No active network from here on, so the screen must work from the package alone.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Intent open = new Intent(list, LocalTaskWorkingActivity.class);
        LocalTaskWorkingActivity local = Robolectric.buildActivity(LocalTaskWorkingActivity.class,
                open.putExtra("jsonObject", UpdateOfflineData.readJsonList().get(0).toString())).setup().get();
        WebView web = (WebView) ((ViewGroup) local.findViewById(R.id.containerFrameLayout)).getChildAt(0);
        page = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_mundoNative");
        // The engine's data comes from the package while offline (the web view asks its client for it).
        WebResourceResponse data = shadowOf(web).getWebViewClient().shouldInterceptRequest(web,
                "https://127.0.0.1:8443/kayleV2/data/price-check-kh.json");
        assertTrue(IOUtils.toString(data.getData(), "UTF-8").contains("Rice 5 kg"));
        submit("{\"q1\":\"yes\"}", DialogInterface.BUTTON_NEGATIVE);
        waitUntil("the screen to close", local::isFinishing);
        assertEquals("{\"q1\":\"yes\"}", AnswerService.getInstance().getOfflineAnswer(assignmentId).getData().toString());
        // After the submit, the package entry's offlineSubmitStatus reads 1.
        assertEquals(1, UpdateOfflineData.readJsonList().get(0).getAsJsonObject().get("offlineSubmitStatus").getAsInt());
    }

    /** Compression: when the server asks for WebP, the photos of tasks are turned into .webp in the background. */
    @Test
    public void photosBecomeWebpWhenTheServerAsks() throws Exception {
        applyFor(TASK);
        // Turns on the server setting, before the main screen starts, that asks for WebP photos.
        standin("config?jpgToWebp=1");
        File jpg = new File(MediaService.getInstance().getImageFilesDir(assignmentId), "shelf.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // Writes a real 40x30 JPEG, so there is an image to convert.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SystemService.getInstance().mainActivityInit();
        // Conversion is complete when a non-empty .webp exists beside the photo and the .jpg is
        // gone.
        waitUntil("the webp", () -> new File(jpg.getParent(), "shelf.webp").length() > 0 && !jpg.exists());
        standin("reset");
    }
}
