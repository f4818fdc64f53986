/*
 * Tests the settings tab of MainActivity and the screens it opens: saved switches, app and
 * task-engine version checks, engine download and cancel, cache clearing, push and language
 * settings, the tool, invite and about pages. Each test opens a fresh MainActivity on the more tab
 * through moreScreen, clicks views by id and then asserts on shared preferences, toasts, dialogs
 * or the next started activity. start() runs before each test because the tests share one process.
 * Waits use settle for fixed times and waitUntil where work finishes in the background.
 */
package com.brarara.wcs.ui;

import static com.brarara.wcs.TestSupport.app;
import static com.brarara.wcs.TestSupport.find;
import static com.brarara.wcs.TestSupport.grantStartPermissions;
import static com.brarara.wcs.TestSupport.logIn;
import static com.brarara.wcs.TestSupport.menu;
import static com.brarara.wcs.TestSupport.next;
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.mundo.service.MundoService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.WcsTestRunner;
import com.brarara.wcs.ui.account.RegisterActivity;
import com.brarara.wcs.util.CheckKayleUtils;
import com.brarara.wcs.util.WcsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab and what it opens. */
@RunWith(WcsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Before
    public void start() {
        // Called first, before the permission grant and the user and language reset, so each test
        // begins from the same standin state.
        standin("reset");
        grantStartPermissions();
        // the tests of a class share one process: each starts logged out, in English
        com.brarara.service.service.UserService.getInstance().removeUser();
        SystemService.getInstance().setLanguage("en");
    }

    private static MainActivity more() {
        return moreScreen().get();
    }

    private static ActivityController<MainActivity> moreScreen() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and clickable.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.more).performClick();
        // Gives the more tab half a second to attach before callers look up its views.
        settle(500);
        return screen;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** The view of a screen or dialog showing that text. */
    private static View withText(View root, String text) {
        // The predicate compares the whole displayed text exactly, so a partial or differently
        // cased match is not found.
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Downloads the task engine again from the settings tab, as the user confirms on mobile data. */
    private static void downloadEngine(MainActivity main) {
        main.findViewById(R.id.layout_setting_check_data).performClick();
        // The latest dialog is read right after the click, so the click must open any question
        // synchronously.
        Dialog ask = ShadowDialog.getLatestDialog();
        // A question appears only in some states, so the negative button is pressed only when the
        // latest dialog is an AlertDialog, and the looper settles before the next dialog is read.
        if (ask instanceof AlertDialog) {
            ((AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            settle(100);
        }
        // The redownload entry is found by its text in the decor view of whichever dialog is now
        // latest, then clicked to start the download.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.setting_redownload))
                .performClick();
    }

    @Test
    public void switchesAreSaved() {
        MainActivity main = more();
        main.findViewById(R.id.togglebtn_wifi).performClick();
        // The default opposite to the expected value makes the assertion pass only if the key was
        // actually written: true here, so a missing key fails assertFalse.
        assertFalse(prefs().getBoolean("isAutoSubmit", true));
        main.findViewById(R.id.togglebtn_wifi).performClick();
        // The second click must store true; with false as the default, an unsaved key fails again.
        assertTrue(prefs().getBoolean("isAutoSubmit", false));
    }

    @Test
    public void newerAppVersionIsMarked() {
        MainActivity main = more();
        // Without a standin version this test expects the check to find a newer app and show the
        // marker, which happens asynchronously.
        waitUntil("the version check", () -> main.findViewById(R.id.txtV_newVersion).getVisibility() == View.VISIBLE);
    }

    @Test
    public void latestVersionSaysSo() {
        standin("appVersion?versionName=1.0.0");
        MainActivity main = more();
        // A non-null tag on the tip view marks that the version check has finished, so the click
        // below sees its result.
        waitUntil("the version check", () -> main.findViewById(R.id.txtV_tip_version).getTag() != null);
        main.findViewById(R.id.layout_setting_check_new_version).performClick();
        assertEquals(main.getString(R.string.setting_new_versin), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.txtV_newVersion).getVisibility());
    }

    @Test
    public void engineDownloadShowsProgressAndNewVersions() {
        MainActivity main = more();
        TextView newData = main.findViewById(R.id.txtV_newData);
        // The download entry is only meaningful once the engine check has shown that new data
        // exists.
        waitUntil("the engine check", () -> newData.getVisibility() == View.VISIBLE);
        TextView progress = main.findViewById(R.id.txtV_version_progress);
        List<String> shown = new ArrayList<>();
        // The watcher is attached before the download starts so every intermediate progress text
        // is recorded; polling the view alone could miss a text that was replaced quickly.
        progress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        downloadEngine(main);
        // Passes once any recorded text ends with "1/2", for example a label reading something
        // like "... 1/2" while the first of two parts downloads.
        waitUntil("the progress", () -> shown.stream().anyMatch(text -> text.endsWith("1/2")));
        waitUntil("the download", () -> progress.getVisibility() != View.VISIBLE);
        // After a complete download the new-data marker must be hidden.
        assertEquals(View.GONE, newData.getVisibility());
        // The kept engine is at least version 1 after the download, so olderThan(1) is false.
        assertFalse(olderThan(1, main));
        standin("kayleVersion?name=kayleV2");
        MainActivity again = more();
        // A new screen is needed to rerun the check after the standin change; its marker shows
        // again.
        waitUntil("the new version", () -> again.findViewById(R.id.txtV_newData).getVisibility() == View.VISIBLE);
        // left while it downloads: the progress no longer reaches the tab that is gone
        ActivityController<MainActivity> left = moreScreen();
        TextView leftProgress = left.get().findViewById(R.id.txtV_version_progress);
        downloadEngine(left.get());
        // Destroying the screen during the download checks that later progress updates aimed at
        // the gone tab cause no crash; the old progress view is still polled until it hides.
        left.pause().stop().destroy();
        waitUntil("the download", () -> leftProgress.getVisibility() != View.VISIBLE);
    }

    /** Whether the engine kept here is older than that version of it. */
    private static boolean olderThan(int version, Activity screen) {
        // Builds a minimal version object such as {"version":99,"files":[],"modules":[],"libs":[]}
        // and returns whatever checkKayleVersion answers for it against the engine URL.
        return MundoService.getInstance().checkKayleVersion(WcsUtil.getKayleV2Url(), com.google.gson.JsonParser.parseString(
                "{\"version\":" + version + ",\"files\":[],\"modules\":[],\"libs\":[]}").getAsJsonObject(), screen);
    }

    @Test
    public void engineDownloadCancelled() {
        standin("kayleVersion?name=kayleV2&version=99");
        MainActivity main = more();
        // A one-element array lets the anonymous callback set a flag the test method reads, since
        // captured locals must be effectively final.
        boolean[] failed = {false};
        // as the offline-data download asks (UpdateOfflineData), for the engine of offline tasks
        CheckKayleUtils.checkKayleIsNewVersionValid(WcsUtil.getKayleV2Url(), main, new CheckKayleUtils.DownLoadKayleCallBack() {
            public void onProgress(int progress, int total) {
            }

            public void onFailed() {
                failed[0] = true;
            }

            public void onSuccess() {
                // Throwing here makes the test fail if the cancelled download still completes.
                throw new AssertionError("downloaded");
            }
        });
        waitUntil("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Sent before confirming, so it is in place for the download the confirmation starts; the
        // progress dialog must still be showing when its button is pressed below.
        standin("stall?ms=2000");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the progress", () -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle(100);
        assertTrue(failed[0]);
        waitUntil("the download to stop", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.cancel_download), ShadowToast.getTextOfLatestToast());
        // After cancelling, the kept engine is still older than version 99, so nothing was
        // replaced.
        assertTrue(olderThan(99, main));
    }

    @Test
    public void clearCacheEmptiesIt() throws Exception {
        // Marks external storage as mounted so the external cache directory exists and can hold
        // the file.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File junk = new File(app().getExternalCacheDir(), "junk.bin");
        junk.getParentFile().mkdirs();
        assertTrue(junk.createNewFile());
        MainActivity main = more();
        main.findViewById(R.id.txtV_setting_clear_cache).performClick();
        // Waits for the finish toast rather than the file, since the toast is shown only when
        // cleaning ends.
        waitUntil("the cleaning", () -> main.getString(R.string.setting_clear_cache_finish).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(junk.exists());
        // left while it cleans: the tab that is gone shows nothing
        assertTrue(junk.createNewFile());
        ActivityController<MainActivity> left = moreScreen();
        left.get().findViewById(R.id.txtV_setting_clear_cache).performClick();
        left.pause().stop().destroy();
        // Cleaning must still complete after the tab is destroyed.
        waitUntil("the cleaning", () -> !junk.exists());
        // Lets any callback left behind run against the destroyed tab; the test passes if none
        // throws.
        settle(300);
    }

    @Test
    public void pushSwitchFollowsTheServer() {
        // Push settings are only reachable for a logged-in user.
        logIn();
        MainActivity main = more();
        main.findViewById(R.id.togglebtn_message).performClick();
        // waitUntil is used because the preference changes only after the server answers.
        waitUntil("push off", () -> !prefs().getBoolean("isPushOn", true));
        main.findViewById(R.id.togglebtn_message).performClick();
        waitUntil("push on", () -> prefs().getBoolean("isPushOn", false));
    }

    @Test
    public void languageChangeRestartsInItAndTheServerAnswersInIt() {
        logIn();
        MainActivity main = more();
        main.findViewById(R.id.txtV_setting_language).performClick();
        LanguageSettingActivity page = next(main, LanguageSettingActivity.class).get();
        ListView list = page.findViewById(R.id.listview);
        // The list is filled asynchronously and holds four languages.
        waitUntil("the languages", () -> list.getCount() == 4);
        // Position 1 is the second language; the assertions below expect it to be "ms".
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The menu action confirms the choice, which starts SplashActivity again.
        menu(page).performIdentifierAction(R.id.menuItem_clearAll, 0);
        Intent restart = shadowOf(page).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("ms", SystemService.getInstance().getLanguage());
        // A fresh RegisterActivity fetches its hint from the server, which must now answer in the
        // chosen language.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText invite = register.findViewById(R.id.et_invite_code);
        waitUntil("the server's hint", () -> "Kod jemputan (pilihan)".equals(String.valueOf(invite.getHint())));
    }

    @Test
    public void toolEncryptsAndDecrypts() {
        ToolActivity tool = Robolectric.buildActivity(ToolActivity.class).setup().get();
        EditText input = tool.findViewById(R.id.editText);
        input.setText("hello");
        // The same button encrypts plain text into editText1 and, given that result back, decrypts
        // it into textView; the round trip must return "hello".
        tool.findViewById(R.id.button).performClick();
        String secret = ((EditText) tool.findViewById(R.id.editText1)).getText().toString();
        input.setText(secret);
        tool.findViewById(R.id.button).performClick();
        assertEquals("hello", ((TextView) tool.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void inviteLinkSharesBySms() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wcs://invite"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        InviteActivity invite = next(main, InviteActivity.class).get();
        GridView platforms = invite.findViewById(R.id.grdV_platforms);
        // The grid item at position 7 is expected to share by SMS, sending share_msg as
        // EXTRA_TEXT.
        platforms.performItemClick(platforms.getChildAt(7), 7, 7);
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals(invite.getString(R.string.share_msg), sms.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutOpensItsPage() {
        MainActivity main = more();
        main.findViewById(R.id.txtV_setting_aboutus).performClick();
        WebActivity page = next(main, WebActivity.class).get();
        // The page ends in aboutus_en because start() set the language to English.
        assertTrue(page.getIntent().getStringExtra("url").endsWith("/aboutus_en/index.html"));
        assertEquals(main.getString(R.string.setting_about), page.getIntent().getStringExtra("title"));
    }
}
