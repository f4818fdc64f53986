/*
 * Drives the Lite edition's screens under Robolectric: the splash, a log-in by password or by SMS
 * code, the main task list with its filters, map and exit, the settings screen's engine download
 * and cache clearing, and the search screen. Each test builds its own first activity and follows
 * each tap with next(...) to reach the screen that tap should start. Background work answers
 * asynchronously, so waitUntil and settle stand between an action and its check. The @Before
 * method clears the user and the company held by the UserService and LiteService singletons, so
 * every test starts logged out.
 */
package com.brarara.wcs.ui.lite;

import static com.brarara.wcs.TestSupport.applied;
import static com.brarara.wcs.TestSupport.find;
import static com.brarara.wcs.TestSupport.grantStartPermissions;
import static com.brarara.wcs.TestSupport.logIn;
import static com.brarara.wcs.TestSupport.menu;
import static com.brarara.wcs.TestSupport.next;
import static com.brarara.wcs.TestSupport.settle;
import static com.brarara.wcs.TestSupport.standin;
import static com.brarara.wcs.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.service.service.LiteService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.WcsTestRunner;
import com.brarara.wcs.ui.SearchActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Lite edition: its start, both log-ins, the task list, its settings and search. */
@RunWith(WcsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiteTest {

    @Before
    public void start() {
        // The standin reset runs before the permissions are granted and before the user and
        // company are cleared.
        standin("reset");
        grantStartPermissions();
        // the tests of a class share one process: each starts logged out
        UserService.getInstance().removeUser();
        // Clearing the company means every log-in test must pick the enterprise again through
        // pickEnterprise, and it lets the exit test check that the company becomes null.
        LiteService.getInstance().removeCompany();
    }

    /**
     * The cast to EditText throws ClassCastException if the id names another kind of view.
     */
    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks the first enterprise of the list the log-in shows. */
    private static void pickEnterprise() {
        // Both conditions are needed: the latest alert may be null, or it may be an alert with no
        // list before the enterprises arrive.
        waitUntil("the enterprises", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Exactly one enterprise is expected, so a second one fails here instead of being passed
        // over silently.
        assertEquals(1, list.getCount());
        // Clicking item 0 through the shadow fires the list's item listener as a tap would, which
        // lets the log-in go on to the main screen.
        shadowOf(list).performItemClick(0);
    }

    /**
     * Setup shared by the main-screen tests: it logs in through TestSupport instead of the Lite
     * screens, builds LiteMainActivity up to resumed, and settles before returning it.
     */
    private static LiteMainActivity liteMain() {
        logIn();
        LiteMainActivity main = Robolectric.buildActivity(LiteMainActivity.class).setup().get();
        settle(1000);
        return main;
    }

    @Test
    public void splashLeadsToPasswordLogInWithTheEnterprise() {
        // setup() takes the splash through create, start and resume; next then requires the splash
        // to have started the log-in screen.
        LiteSplashActivity splash = Robolectric.buildActivity(LiteSplashActivity.class).setup().get();
        LiteLoginActivity login = next(splash, LiteLoginActivity.class).get();
        set(login, R.id.edit_text_user_name, "123456789");
        set(login, R.id.edit_text_password, "secret123");
        // Submitting the password log-in brings up the enterprise choice, which has to be answered
        // before the main screen opens.
        login.findViewById(R.id.button_submit).performClick();
        pickEnterprise();
        next(login, LiteMainActivity.class);
        // The picked enterprise is kept in LiteService, so its name is read back from the service
        // and not from a view.
        assertEquals("Acme Retail Audits", LiteService.getInstance().getCompany().getName());
    }

    /**
     * First half of the SMS log-in: it opens the code screen from the log-in, enters the phone
     * number and asks for a code.
     */
    private static LiteCellPhoneCodeActivity codeSent() {
        LiteLoginActivity login = Robolectric.buildActivity(LiteLoginActivity.class).setup().get();
        login.findViewById(R.id.button_code_submit).performClick();
        LiteCellPhoneCodeActivity page = next(login, LiteCellPhoneCodeActivity.class).get();
        set(page, R.id.et_mobile, "123456789");
        page.findViewById(R.id.btn_get_verify).performClick();
        // The send button is disabled once the code request has gone out, so its state marks the
        // end of that request.
        waitUntil("the code", () -> !page.findViewById(R.id.btn_get_verify).isEnabled());
        return page;
    }

    @Test
    public void smsCodeLogIn() {
        LiteCellPhoneCodeActivity page = codeSent();
        // The standin answers with a string; on the next line, replaceAll keeps only the digits of
        // its "code" field, and it would leave the whole string unchanged if no such field
        // matched.
        String sent = standin("lastCode?cellphone=123456789&channelId=5");
        set(page, R.id.et_verifycode, sent.replaceAll(".*\"code\":\"(\\d+)\".*", "$1"));
        // As with the password log-in, checking the code is followed by the enterprise choice.
        page.findViewById(R.id.btn_check).performClick();
        pickEnterprise();
        next(page, LiteMainActivity.class);
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        LiteCellPhoneCodeActivity page = codeSent();
        set(page, R.id.et_verifycode, "000000");
        page.findViewById(R.id.btn_check).performClick();
        // The enterprise list still comes first, even for a wrong code, and must be answered
        // before the refusal shows in the hint.
        pickEnterprise();
        TextView hint = page.findViewById(R.id.textView_hint);
        waitUntil("the refusal", () -> hint.getText().toString().contains("Wrong verification code"));
        // No activity was started, so the refused log-in stays on the code screen.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void tasksListMapAndLogOut() {
        LiteMainActivity main = liteMain();
        // The id names the pull-to-refresh wrapper; the rows live in the ListView it wraps.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lstV_data_lite)).getRefreshableView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutPublicHotNoticeView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.expandTabView).getVisibility());
        // The application for task 1001 is made after the main screen is up, and the tap on the
        // in-progress tab that follows loads the list again.
        applied(1001);
        main.findViewById(R.id.btn_tasks_doing).performClick();
        // under the filter bar the list keeps its room: the task in progress is on the screen
        waitUntil("the task in progress", () -> find(list, v -> v.getId() == R.id.txt_name
                && v.getGlobalVisibleRect(new Rect())) != null);
        // getCount counts every item of the ListView's adapter, headers and footers included, so 2
        // is not necessarily two tasks.
        main.findViewById(R.id.btn_tasks_yitongguo).performClick();
        waitUntil("the passed task", () -> list.getCount() == 2);
        // Menu items are fired by id through the activity's menu, not by tapping views.
        menu(main).performIdentifierAction(R.id.menu_item_map_lite, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.wcs_baidumap_view).getVisibility());
        // Exit asks for confirmation, and the positive button confirms it.
        menu(main).performIdentifierAction(R.id.menu_exit, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(main, LiteLoginActivity.class);
        // Logging out clears the company, the same state the @Before method clears.
        assertNull(LiteService.getInstance().getCompany());
    }

    @Test
    public void settingsDownloadTheEngine() {
        LiteMainActivity main = liteMain();
        menu(main).performIdentifierAction(R.id.menu_settings, 0);
        LiteSettingActivity settings = next(main, LiteSettingActivity.class).get();
        TextView newData = settings.findViewById(R.id.txtV_newData);
        // The new-data label becomes visible once the engine check has answered, and the tap below
        // depends on that result.
        waitUntil("the engine check", () -> newData.getVisibility() == View.VISIBLE);
        settings.findViewById(R.id.layout_setting_check_data).performClick();
        // A confirmation may come first: if the latest dialog is an AlertDialog, its negative
        // button is pressed and the test goes on to the dialog shown after it.
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        if (ask instanceof AlertDialog) {
            ((AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            settle(100);
        }
        // The redownload entry is found by its text among the latest dialog's views, and the text
        // is read from the string resource.
        String again = settings.getString(R.string.setting_redownload);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && again.equals(((TextView) v).getText().toString())).performClick();
        // The download is done when the new-data label is gone and the progress bar no longer
        // shows.
        waitUntil("the download", () -> newData.getVisibility() == View.GONE
                && settings.findViewById(R.id.pgsBar).getVisibility() != View.VISIBLE);
        // Cache clearing reports by toast, and the latest toast's text is compared with the finish
        // string.
        settings.findViewById(R.id.txtV_setting_clear_cache).performClick();
        waitUntil("the cleaning", () -> settings.getString(R.string.setting_clear_cache_finish)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchOpensFromTheList() {
        LiteMainActivity main = liteMain();
        main.findViewById(R.id.layout_search).performClick();
        SearchActivity search = next(main, SearchActivity.class).get();
        // The default of -1 is returned when the extra is absent, so a missing searchType fails
        // the check just as a wrong one does.
        assertEquals(0, search.getIntent().getIntExtra("searchType", -1));
    }
}
