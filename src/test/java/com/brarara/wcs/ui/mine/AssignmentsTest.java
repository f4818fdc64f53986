/*
 * Drives the "Me" and "More" screens of the main app under Robolectric and checks each outcome
 * against the server's copy of the assignments, read back through standin. Every test begins with
 * start, or with downloadPackage, which calls start; applied and delay then create the state the
 * screen under test should show. Screens are reached by tapping entries of MainActivity's tabs and
 * following next, while rows, rowView, tap and dialogButton read and press lists and dialogs as a
 * user would. Services answer on other threads, so checks poll through waitUntil. The tests share
 * one process, so singletons and files left by an earlier test are cleared where a test depends on
 * their absence.
 */
package com.brarara.wcs.ui.mine;

import static com.brarara.wcs.TestSupport.app;
import static com.brarara.wcs.TestSupport.applied;
import static com.brarara.wcs.TestSupport.find;
import static com.brarara.wcs.TestSupport.grantStartPermissions;
import static com.brarara.wcs.TestSupport.logIn;
import static com.brarara.wcs.TestSupport.next;
import static com.brarara.wcs.TestSupport.screenshot;
import static com.brarara.wcs.TestSupport.settle;
import static com.brarara.wcs.TestSupport.standin;
import static com.brarara.wcs.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.InetAddresses;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.service.entity.AnswerV2;
import com.brarara.service.entity.Image;
import com.brarara.service.http.Response;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.MediaService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.WcsTestRunner;
import com.brarara.wcs.ui.LocalChangeStoreActivity;
import com.brarara.wcs.ui.LocalWorkingActivity;
import com.brarara.wcs.ui.LocalWorkingSearchActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.SearchActivity;
import com.brarara.wcs.ui.UploadActivity;
import com.brarara.wcs.ui.qr.LocalTaskWorkingActivity;
import com.brarara.wcs.upgrade.UpdateOfflineData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListView;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * My assignments, offline work and re-upload: the lists by status and their batch
 * submit queue, the offline package and the offline screens, the upload of answers to OSS,
 * footprints, favourites and the cleaning of finished assignments' files.
 */
@RunWith(WcsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AssignmentsTest.NumericAddresses.class)
public class AssignmentsTest {

    /**
     * Robolectric's InetAddresses resolves host names, so with the OSS hosts mapped to this machine
     * the OSS client took its endpoint for an IP address and refused it; a device checks the literal.
     */
    @Implements(InetAddresses.class)
    public static class NumericAddresses {
        @Implementation
        protected static boolean isNumericAddress(String address) {
            return address.matches("[0-9.]+") || address.contains(":");
        }
    }

    /** Phnom Penh, the city of the seed's offline task 1007 and its stores. */
    private static final long PHNOM_PENH = 8512;

    /**
     * A fresh server, a phone with its shared storage mounted (where the app keeps the offline
     * package), the seed's customer logged in and the city chosen from the list the city screen loads.
     */
    private static void start(long cityId) {
        standin("reset");
        // Shared storage is marked mounted before the offline directory is looked up below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grantStartPermissions();
        logIn();
        // The cities are loaded before one is selected, since the selection is made from that
        // list.
        LocationService.getInstance().initCities();
        LocationService.getInstance().setSelectedCity(cityId);
        // Removes any offline package left by an earlier test in the same process; deleteQuietly
        // ignores a directory that is not there.
        FileUtils.deleteQuietly(FileService.getInstance().getOfflineFilesDir());
    }

    private static Response call(io.reactivex.Observable<Response> call) {
        // The response arrives on another thread, so it is held in an AtomicReference and polled
        // for until it is set.
        AtomicReference<Response> r = new AtomicReference<>();
        call.subscribe(r::set);
        waitUntil("the answer of the server", () -> r.get() != null);
        return r.get();
    }

    /** Keeps an answer to submit later (status 8), with a photo of that size if any, as the task screen does. */
    private static void delay(long assignmentId, int photo) throws Exception {
        // Builds the answer with question q1 valued "5"; with photo > 0 it writes a file of that
        // many zero bytes, e.g. delay(id, 4096) writes photo-4096.jpg of 4096 bytes, and puts its
        // path both in q1's imagePath and in the answer's image list.
        AnswerV2 answer = new AnswerV2();
        answer.setAssignmentId(assignmentId);
        JsonObject q1 = new JsonObject();
        q1.addProperty("value", "5");
        if (photo > 0) {
            File file = new File(MediaService.getInstance().getImageFilesDir(assignmentId), "photo-" + photo + ".jpg");
            // The image directory may not exist yet for a newly applied assignment, and
            // Files.write would fail without it.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[photo]);
            q1.addProperty("imagePath", file.getAbsolutePath());
            Image image = new Image();
            image.setName("q1");
            image.setPath(file.getAbsolutePath());
            answer.setImages(Collections.singletonList(image));
        }
        JsonObject data = new JsonObject();
        data.add("q1", q1);
        answer.setData(data);
        // call waits for the server's answer, so the answer is kept before the test opens its
        // list.
        call(TaskService.getInstance().delaySubmitAssignmentV2(answer));
    }

    /** The server's copy of one of the customer's assignments. */
    private static JsonObject assignment(long id) {
        // The list is fetched again on every call, so polls such as status(id) == 5 see the latest
        // server state; an id that is missing ends the test with an AssertionError.
        for (JsonElement a : JsonParser.parseString(standin("assignments?customerId=1001")).getAsJsonObject()
                .getAsJsonArray("assignments")) {
            if (a.getAsJsonObject().get("id").getAsLong() == id) {
                return a.getAsJsonObject();
            }
        }
        throw new AssertionError("no assignment " + id);
    }

    private static int status(long id) {
        return assignment(id).get("status").getAsInt();
    }

    /** The main screen on the tab given (R.id.mine, R.id.more). */
    private static MainActivity main(int tab) {
        // setup() takes MainActivity to resumed; the tab view is then clicked and settle(500) lets
        // the tab's content load.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        settle(500);
        return main;
    }

    /** Taps an entry of the "Me" tab and brings up the screen it opens. */
    private static <T extends Activity> T fromMine(int entry, Class<T> screen) {
        MainActivity main = main(R.id.mine);
        main.findViewById(entry).performClick();
        // next requires MainActivity to have started the given screen, and get() returns that
        // activity.
        return next(main, screen).get();
    }

    private static ListView listView(Activity a, int id) {
        View v = a.findViewById(id);
        // A pull-to-refresh wrapper keeps its rows in the inner ListView, while other lists are
        // used as they are; any other view type fails the cast.
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    /** The rows (not headers or footers) a list shows. */
    private static List<JsonObject> rows(Activity a, int id) {
        List<JsonObject> rows = new ArrayList<>();
        // Only JsonObject items are kept. A list with no adapter yet yields an empty result
        // instead of failing, so a waitUntil on it keeps polling.
        ListAdapter adapter = listView(a, id).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof JsonObject) {
                rows.add((JsonObject) adapter.getItem(i));
            }
        }
        return rows;
    }

    /** The view of a row, as the list draws it. */
    private static View rowView(Activity a, int id, int row) {
        ListView lv = listView(a, id);
        // The row index counts from the first data row: with one header, rowView(a, id, 0) asks
        // the adapter for position 1. Passing null makes the adapter build a fresh view, and
        // clicks on it reach the listeners the adapter sets.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + row, null, lv);
    }

    /** Taps an item of the action bar. */
    private static void menu(Activity a, int item) {
        // Action-bar items are views inside the decor view, so they are found by id there and
        // clicked.
        a.getWindow().getDecorView().findViewById(item).performClick();
        settle(200);
    }

    private static boolean dialogShowing() {
        // Only the latest alert dialog is looked at, and one already dismissed does not count
        // because isShowing is false.
        return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
    }

    private static void dialogButton(int which) {
        // The dialog may be shown by a callback some time after the tap, so the method waits for
        // it before pressing.
        waitUntil("a dialog", AssignmentsTest::dialogShowing);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        settle(200);
    }

    /** Clicks the clickable view holding the text, as a finger would. */
    private static boolean tap(View v, String text) {
        // A TextView matches only if its text equals the string exactly; the method then climbs to
        // the first ancestor with a click listener, since text often sits inside a clickable row.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            return v.performClick();
        }
        // The search is depth-first through the children, and the first match ends it.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tap(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String text(int id) {
        return app().getString(id);
    }

    private static void networkOff() {
        // With no active network info, the app's connectivity checks find no network.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void statusTabsListTheAssignmentsOfEachStatus() {
        start(6004);
        // applied returns the new assignment's id, and the pending tab must then show exactly that
        // one.
        long pending = applied(1008);
        AssignmentsActivity list = fromMine(R.id.layout_mytask, AssignmentsActivity.class);
        // Three in all: the pending one applied here plus the passed 50001 and the rejected 50002
        // checked below.
        waitUntil("all assignments", () -> list.getSize() == 3);
        screenshot(list, "assignments-all");
        list.findViewById(R.id.btn_tasks_check_pending).performClick();
        waitUntil("the pending ones", () -> rows(list, R.id.lstV_data).size() == 1);
        assertEquals(pending, rows(list, R.id.lstV_data).get(0).get("assignmentId").getAsLong());
        list.findViewById(R.id.btn_tasks_yitongguo).performClick();
        waitUntil("the passed ones", () -> rows(list, R.id.lstV_data).size() == 1
                && rows(list, R.id.lstV_data).get(0).get("assignmentId").getAsLong() == 50001);
        list.findViewById(R.id.btn_tasks_weitongguo).performClick();
        waitUntil("the rejected ones", () -> rows(list, R.id.lstV_data).size() == 1
                && rows(list, R.id.lstV_data).get(0).get("assignmentId").getAsLong() == 50002);
        // By the end of the tab switches, rejectQueryTime has been stored in the default shared
        // preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).contains("rejectQueryTime"));
    }

    @Test
    public void workingAssignmentsAreAbandonedInEditMode() {
        start(6004);
        long first = applied(1001);
        long second = applied(1004);
        AssignmentsActivity list = fromMine(R.id.layout_doing, AssignmentsActivity.class);
        waitUntil("the working ones", () -> rows(list, R.id.lstV_data).size() == 2);
        screenshot(list, "assignments-working");
        // The map item toggles: the first tap shows the map, and the second returns to the list
        // before edit mode is entered.
        menu(list, R.id.menu_map);
        assertEquals(View.VISIBLE, list.findViewById(R.id.wcs_baidumap_view).getVisibility());
        menu(list, R.id.menu_map);
        menu(list, R.id.menu_edit);
        // The list order is not fixed, so the row of the first assignment is found by its id.
        int row = rows(list, R.id.lstV_data).get(0).get("assignmentId").getAsLong() == first ? 0 : 1;
        // In edit mode each row has a checkbox, and ticking it selects that assignment for
        // menu_del.
        rowView(list, R.id.lstV_data, row).findViewById(R.id.cb_task).performClick();
        menu(list, R.id.menu_del);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The abandoned assignment reaches status 9 on the server, while the untouched one stays
        // at 4.
        waitUntil("the abandon", () -> status(first) == 9);
        waitUntil("the list without it", () -> rows(list, R.id.lstV_data).size() == 1);
        assertEquals(4, status(second));
        list.findViewById(R.id.imageView_search).performClick();
        // The search opened from the working list passes globalSearch "working".
        assertEquals("working", next(list, SearchActivity.class).get().getIntent().getStringExtra("globalSearch"));
    }

    @Test
    public void answersKeptForLaterAreSubmittedInABatch() throws Exception {
        start(6004);
        long withPhoto = applied(1001);
        long plain = applied(1004);
        // One answer is kept with a 4096-byte photo and one without a photo, so the batch covers
        // both kinds.
        delay(withPhoto, 4096);
        delay(plain, 0);
        AssignmentsActivity list = fromMine(R.id.layout_not_submit, AssignmentsActivity.class);
        waitUntil("the delayed ones", () -> rows(list, R.id.lstV_data).size() == 2);
        // a tap on the last row (the list's header comes first)
        ListView lv = listView(list, R.id.lstV_data);
        // The position is the header count plus 1: with one header, position 2 is the second data
        // row.
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_submit).getVisibility());
        screenshot(list, "assignments-delayed");
        list.findViewById(R.id.layout_submit).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Both assignments must reach status 5 on the server before the list is checked.
        waitUntil("the submits", () -> status(withPhoto) == 5 && status(plain) == 5);
        waitUntil("the emptied list", () -> rows(list, R.id.lstV_data).isEmpty());
        assertEquals(View.GONE, list.findViewById(R.id.layout_submit).getVisibility());
        String answer = assignment(withPhoto).get("response").getAsString();
        // The posted answer holds no local file name such as photo-4096.jpg, so the path written
        // in q1's imagePath was not sent as it was.
        assertFalse(answer, answer.contains("photo-"));
    }

    @Test
    public void aBatchSubmitWithoutNetworkKeepsTheAnswers() throws Exception {
        start(6004);
        long kept = applied(1001);
        delay(kept, 0);
        AssignmentsActivity list = fromMine(R.id.layout_not_submit, AssignmentsActivity.class);
        waitUntil("the delayed one", () -> rows(list, R.id.lstV_data).size() == 1);
        // The network is cut after the list has loaded, so only the submit finds no network.
        networkOff();
        list.findViewById(R.id.layout_submit).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // A row's submittingStatus field is removed when its submit ends, here by failure.
        waitUntil("the failed submit", () -> !rows(list, R.id.lstV_data).get(0).has("submittingStatus"));
        // A failed batch leaves everything as it was: the button reads all_submit again, the row
        // stays, the server status is still 8 and the answer remains on the device.
        assertEquals(text(R.string.all_submit), ((TextView) list.findViewById(R.id.btn_submit)).getText().toString());
        assertEquals(1, rows(list, R.id.lstV_data).size());
        assertEquals(8, status(kept));
        assertTrue(AnswerService.getInstance().existOfflineAnswer(kept));
    }

    @Test
    public void aSubmitIsCancelledFromItsRow() throws Exception {
        start(6004);
        long id = applied(1001);
        // 40 << 20 is 41,943,040 bytes (40 MiB), so the photo upload is still running when it is
        // cancelled.
        delay(id, 40 << 20);
        AssignmentsActivity list = fromMine(R.id.layout_not_submit, AssignmentsActivity.class);
        waitUntil("the delayed one", () -> rows(list, R.id.lstV_data).size() == 1);
        // The first tap on the row's button starts its submit, which turns the bottom button to
        // all_cancel; the second tap cancels it.
        rowView(list, R.id.lstV_data, 0).findViewById(R.id.btn_apply).performClick();
        assertEquals(text(R.string.all_cancel), ((TextView) list.findViewById(R.id.btn_submit)).getText().toString());
        rowView(list, R.id.lstV_data, 0).findViewById(R.id.btn_apply).performClick();
        assertFalse(rows(list, R.id.lstV_data).get(0).has("submittingStatus"));
        // uploaded whole, the photo would take several seconds and the answer would then be posted
        settle(8000);
        assertEquals(1, rows(list, R.id.lstV_data).size());
        assertEquals(text(R.string.all_submit), ((TextView) list.findViewById(R.id.btn_submit)).getText().toString());
        // The status is still 8 after the wait, because the cancelled submit never posted the
        // answer.
        assertEquals(8, status(id));
    }

    /** Downloads the offline package from the working list, as the user does before going offline. */
    private static long downloadPackage() {
        start(PHNOM_PENH);
        // The assignment id is kept so callers can match it against the package list.
        long id = applied(1007);
        AssignmentsActivity list = fromMine(R.id.layout_doing, AssignmentsActivity.class);
        waitUntil("the download bar", () -> list.findViewById(R.id.layout_download).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.layout_download).performClick();
        // on a device without the offline web package (Kayle V2) the user is asked to fetch it first
        waitUntil("the question or the package", () -> dialogShowing() || UpdateOfflineData.readJsonList().size() == 1);
        if (dialogShowing()) {
            dialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        File dataSource = new File(FileService.getInstance().getOfflineFilesFinalDataSourceDir("price-check-kh"),
                "price-check-kh.json");
        // The download is done only when all four parts exist: a non-empty data source JSON, one
        // entry in the package list, the store file for this city, e.g. "101_" + 8512 gives
        // 101_8512.json, and offline.json.
        waitUntil("the offline package", () -> dataSource.length() > 0
                && UpdateOfflineData.readJsonList().size() == 1
                && new File(FileService.getInstance().getOfflineStoreSourceDir(), "101_" + PHNOM_PENH + ".json").exists()
                && new File(FileService.getInstance().getOfflineFilesDir(), "offline.json").exists());
        return id;
    }

    @Test
    public void offlinePackageHoldsAssignmentsStoresAndDataSources() throws Exception {
        long id = downloadPackage();
        // The package list's only entry is the assignment downloadPackage applied for.
        assertEquals(id, UpdateOfflineData.readJsonList().get(0).getAsJsonObject().get("assignmentId").getAsLong());
        File dir = FileService.getInstance().getOfflineFilesFinalDataSourceDir("price-check-kh");
        String data = new String(Files.readAllBytes(new File(dir, "price-check-kh.json").toPath()));
        assertTrue(data, data.contains("file://" + new File(dir, "rice.jpg").getAbsolutePath()));
        assertTrue(new File(dir, "rice.jpg").length() > 0);
        String stores = new String(Files.readAllBytes(
                new File(FileService.getInstance().getOfflineStoreSourceDir(), "101_" + PHNOM_PENH + ".json").toPath()));
        // The store file for the city holds the stores by name.
        assertTrue(stores, stores.contains("Lucky Supermarket Sihanouk"));
    }

    @Test
    public void offlineTaskChangesItsStoreWithoutNetwork() {
        long id = downloadPackage();
        networkOff();
        // A plain Activity is built only to start LocalWorkingActivity by intent, so the offline
        // screen opens without MainActivity's start-up.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        main.startActivity(new Intent(main, LocalWorkingActivity.class));
        LocalWorkingActivity offline = next(main, LocalWorkingActivity.class).get();
        assertEquals(1, rows(offline, R.id.lstV_data).size());
        screenshot(offline, "offline-tasks");
        rowView(offline, R.id.lstV_data, 0).findViewById(R.id.btn_apply).performClick();
        // The row's button opens a dialog of choices, and tap finds the change_store entry in it
        // by its text.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(tap(sheet.getWindow().getDecorView(), text(R.string.change_store)));
        LocalChangeStoreActivity stores = next(offline, LocalChangeStoreActivity.class).get();
        assertEquals(2, rows(stores, R.id.lstV_data).size());
        ListView lv = listView(stores, R.id.lstV_data);
        // performItemClick passes position 1 and id 1 straight to the list's listener.
        lv.performItemClick(null, 1, 1);
        // Picking a store opens the task's working screen and records the choice in the package
        // list as offlineStoreChange 802.
        Intent work = shadowOf(stores).getNextStartedActivity();
        assertEquals(LocalTaskWorkingActivity.class.getName(), work.getComponent().getClassName());
        JsonObject kept = UpdateOfflineData.readJsonList().get(0).getAsJsonObject();
        assertEquals(id, kept.get("assignmentId").getAsLong());
        assertEquals(802, kept.get("offlineStoreChange").getAsLong());
    }

    @Test
    public void offlineTasksAreSearchedBySubject() {
        downloadPackage();
        networkOff();
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        main.startActivity(new Intent(main, LocalWorkingActivity.class));
        LocalWorkingActivity offline = next(main, LocalWorkingActivity.class).get();
        menu(offline, R.id.menu_item_search);
        LocalWorkingSearchActivity search = next(offline, LocalWorkingSearchActivity.class).get();
        EditText box = search.getWindow().getDecorView().findViewById(R.id.edtTxt_search);
        box.setText("nothing like it");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query that matches nothing leaves the result list empty.
        assertEquals(0, rows(search, R.id.lsv_tasks).size());
        // The first five characters of the task's subject, upper-cased, must still find the task,
        // so the search ignores case and matches on a part of the subject.
        box.setText(rows(offline, R.id.lstV_data).get(0).get("subject").getAsString().substring(0, 5).toUpperCase());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, rows(search, R.id.lsv_tasks).size());
    }

    @Test
    public void offlineTasksWithoutAPackageShowNoData() {
        // start deletes the offline directory, and nothing is downloaded here to replace it.
        start(PHNOM_PENH);
        networkOff();
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        main.startActivity(new Intent(main, LocalWorkingActivity.class));
        LocalWorkingActivity offline = next(main, LocalWorkingActivity.class).get();
        assertTrue(rows(offline, R.id.lstV_data).isEmpty());
        assertFalse(FileService.getInstance().isOfflineExist());
        screenshot(offline, "offline-no-package");
    }

    @Test
    public void answersTheServerAsksForAreUploadedToOss() {
        start(6004);
        UploadActivity upload = uploadScreen();
        // This answer with empty data is saved after uploadScreen has waited out the start's
        // housekeeping, so the housekeeping cannot delete it before the upload.
        AnswerV2 answer = new AnswerV2();
        answer.setAssignmentId(50001);
        answer.setData(new JsonArray());
        AnswerService.getInstance().saveAnswer(answer);
        rowView(upload, R.id.pullToRefreshListView_upload, 0).findViewById(R.id.btn_upload).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE); // on mobile data the user agrees first
        waitUntil("the upload", () -> text(R.string.task_upload_suc).equals(ShadowToast.getTextOfLatestToast()));
        // the toast comes as the upload starts; the object reaches the bucket in the background
        waitUntil("the answer in the bucket", () -> standin("oss").contains("android-answer-50001-"));
        // The standin's record of the upload names the answers bucket.
        assertTrue(standin("oss").contains("\"bucket\":\"sg-wcs-answers\""));
        // After a successful upload ossUpload is 0; the failing test below expects 1.
        assertEquals(0, assignment(50001).get("ossUpload").getAsInt());
    }

    @Test
    public void uploadWithoutTheAnswerOnTheDeviceFails() {
        start(6004);
        // none kept by a test before (the tests share one process)
        AnswerService.getInstance().deleteAnswer(50001);
        // Both the saved answer and the temporary one are removed, so the upload finds nothing on
        // the device to send.
        AnswerService.getInstance().deleteTempAnswer(50001);
        UploadActivity upload = uploadScreen();
        rowView(upload, R.id.pullToRefreshListView_upload, 0).findViewById(R.id.btn_upload).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the failure", () -> text(R.string.task_upload_fail).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed upload the server still has ossUpload at 1.
        assertEquals(1, assignment(50001).get("ossUpload").getAsInt());
    }

    /** The re-upload list, from the "More" tab. */
    private static UploadActivity uploadScreen() {
        // the start's housekeeping (3 s on) deletes answer zips and finished assignments' files and
        // answers, on a thread of its own: done first (a draft of finished 50001 kept now is gone then)
        AnswerV2 draft = new AnswerV2();
        draft.setAssignmentId(50001);
        // This draft of finished 50001 serves as a marker: the housekeeping deletes it, so its
        // disappearance shows the housekeeping has run.
        AnswerService.getInstance().saveTempAnswer(draft);
        MainActivity main = main(R.id.more);
        // lastUpdateTime must also be set, so both signs of the start's work are present before
        // the screen is opened.
        waitUntil("the start's housekeeping", () -> !Prefs.getString("lastUpdateTime", "").isEmpty()
                && !AnswerService.getInstance().existTempAnswer(50001));
        main.findViewById(R.id.txtV_upload_answer_data).performClick();
        UploadActivity upload = next(main, UploadActivity.class).get();
        waitUntil("the answers asked for", () -> rows(upload, R.id.pullToRefreshListView_upload).size() == 1);
        // 50001 is the only assignment the server asks to be uploaded again.
        assertEquals(50001, rows(upload, R.id.pullToRefreshListView_upload).get(0).get("assignmentId").getAsLong());
        return upload;
    }

    @Test
    public void allAssignmentsOfThisWeekOpenFromTheirGroup() {
        start(6004);
        // Four applications plus the finished 50001 and 50002 make the six assignments awaited
        // below.
        for (long task : new long[]{1001, 1003, 1004, 1009}) {
            applied(task);
        }
        AssignmentsActivity list = fromMine(R.id.layout_mytask, AssignmentsActivity.class);
        waitUntil("all assignments", () -> list.getSize() == 6);
        // The grouped list sits inside a sticky-header wrapper, and getWrappedList gives the plain
        // ListView beneath it.
        ListView sticky = ((PullToRefreshStickyListView) list.findViewById(R.id.listview_stickyHeaders_assign))
                .getRefreshableView().getWrappedList();
        // The adapter item at position 2 is expected to carry its group's load-more bar.
        View third = sticky.getAdapter().getView(2, null, sticky);
        assertEquals(View.VISIBLE, third.findViewById(R.id.layout_loadMore).getVisibility());
        third.findViewById(R.id.layout_loadMore).performClick();
        AllMyTasksActivity all = next(list, AllMyTasksActivity.class).get();
        // This week's group holds the four assignments applied at the start of this test.
        waitUntil("this week's assignments", () -> rows(all, R.id.lVi_tasklist).size() == 4);
    }

    @Test
    public void tasksAssignedToMeAreListed() {
        start(6004);
        AssignedActivity assigned = fromMine(R.id.layout_appoint, AssignedActivity.class);
        waitUntil("the assigned task", () -> rows(assigned, R.id.list_view).size() == 1);
        // Rows here carry an id field rather than assignmentId, and the only one is task 1003.
        assertEquals(1003, rows(assigned, R.id.list_view).get(0).get("id").getAsLong());
        // the row is on the screen: the filter bar above leaves the list its room
        waitUntil("the assigned task's row", () -> find(assigned.findViewById(R.id.list_view),
                v -> v.getId() == R.id.txt_name && v.getGlobalVisibleRect(new Rect())) != null);
        // a category without sub-categories (Photos, which the task is not in) filters the list
        ((ViewGroup) assigned.findViewById(R.id.expand_tab)).getChildAt(0).performClick();
        // The category tab opens a popup window, and the group list is in its content.
        View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((ListView) menu.findViewById(R.id.lvi_group)).performItemClick(null, 3, 3);
        waitUntil("the filtered list", () -> rows(assigned, R.id.list_view).isEmpty());
    }

    @Test
    public void footprintsListViewedTasksAndAreCleared() {
        start(6004);
        // Fetching the detail of task 1002 is the only step that can put it in the footprint list
        // checked below.
        call(TaskService.getInstance().getTaskDetailV2_6(1002));
        FootprintsActivity footprints = fromMine(R.id.layout_myfootmark, FootprintsActivity.class);
        waitUntil("the viewed task", () -> rows(footprints, R.id.lsv_footmark).size() == 1);
        menu(footprints, R.id.menuItem);
        // In this dialog the negative button is the one that clears, as the emptied list then
        // shows.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitUntil("the cleared list", () -> rows(footprints, R.id.lsv_footmark).isEmpty());
        // The server agrees that nothing is left: the history's totalNum is 0.
        assertEquals(0, call(TaskService.getInstance().getMyTaskHistoryV2(new HashMap<>())).getData()
                .get("totalNum").getAsInt());
    }

    @Test
    public void favouriteTaskIsDeleted() {
        start(6004);
        FavoritesActivity favorites = fromMine(R.id.layout_myfav, FavoritesActivity.class);
        waitUntil("the favourite project", () -> rows(favorites, R.id.lstV_fav_project).size() == 1);
        // The project tab shows first, and this button switches to the favourite tasks.
        favorites.findViewById(R.id.btn_task).performClick();
        waitUntil("the favourite task", () -> rows(favorites, R.id.lstV_fav_task).size() == 1);
        menu(favorites, R.id.menu_edit);
        rowView(favorites, R.id.lstV_fav_task, 0).findViewById(R.id.cb_task).performClick();
        menu(favorites, R.id.menu_del);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the emptied list", () -> rows(favorites, R.id.lstV_fav_task).isEmpty());
        // After the delete, the server's favourite tasks total 0.
        assertEquals(0, call(UserService.getInstance().getFavoriteTasksV2(new HashMap<>())).getData()
                .get("totalNum").getAsInt());
    }

    @Test
    public void filesOfFinishedAssignmentsAreCleanedAtStart() throws Exception {
        start(6004);
        long working = applied(1001);
        // One file goes into the image folder of finished 50001 and one into that of the working
        // assignment.
        File finished = new File(MediaService.getInstance().getImageFilesDir(50001), "a.jpg");
        File open = new File(MediaService.getInstance().getImageFilesDir(working), "a.jpg");
        for (File f : new File[]{finished, open}) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[16]);
        }
        // Only setup() of MainActivity is needed, because the cleaning runs from its start on a
        // thread of its own.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The finished assignment's whole image folder must disappear, while the working
        // assignment's file stays.
        waitUntil("the cleaning", () -> !finished.getParentFile().exists());
        assertTrue(open.exists());
        // lastUpdateTime is set by then as well, the same sign uploadScreen waits for.
        assertFalse(Prefs.getString("lastUpdateTime", "").isEmpty());
    }
}
