/*
 * Robolectric tests that drive the Me tab and the screens it opens: level and balances, the lock
 * countdown, the wallet, withdrawal, history, ranking, points, referrals, coupons, badges and the
 * message centre. Each test logs in through TestSupport, builds MainActivity or the target
 * activity, clicks views by id, and follows launched screens with next(...). Loads are
 * asynchronous, so every assertion comes after a waitUntil or settle. The helpers main,
 * withdrawPage and messages chain the navigation steps. Expected figures come from the data
 * standin("reset") restores before each test, so a withdrawal or deletion in one test does not
 * reach the next.
 */
package com.brarara.wcs.ui.mine;

import static com.brarara.wcs.TestSupport.grantStartPermissions;
import static com.brarara.wcs.TestSupport.logIn;
import static com.brarara.wcs.TestSupport.menu;
import static com.brarara.wcs.TestSupport.next;
import static com.brarara.wcs.TestSupport.settle;
import static com.brarara.wcs.TestSupport.standin;
import static com.brarara.wcs.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brarara.wcs.R;
import com.brarara.wcs.TestSupport;
import com.brarara.wcs.WcsTestRunner;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.account.MessageActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Me tab, the wallet and its pages, and the message centre. */
@RunWith(WcsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest {

    @Before
    public void start() {
        // Resets standin state first, so each test starts from the same account data.
        standin("reset");
        grantStartPermissions();
    }

    /**
     * Builds MainActivity through setup(), so it is created, started and resumed, then taps the
     * tab with the given view id; settle(300) lets the tab switch finish before callers look up
     * views inside it.
     */
    private static MainActivity main(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        settle(300);
        return main;
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // screen lacks it.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for a pull-to-refresh list to hold that many rows (its own header row left out). */
    private static void rows(Activity a, int id, int count) {
        // getRefreshableView returns the inner ListView, whose count includes the header row: 3
        // data rows give getCount() == 4, and 4 - 1 == 3 ends the wait.
        ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
        waitUntil(count + " rows", () -> list.getCount() - 1 == count);
    }

    /**
     * Logs in through the real LoginActivity form with a fixed password; the activity finishing is
     * taken as a successful log-in. Used for an account other than the one logIn() uses.
     */
    private static void logInAs(String name) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_phone)).setText(name);
        ((EditText) login.findViewById(R.id.editText_phone_password)).setText("secret123");
        login.findViewById(R.id.loginBtn).performClick();
        waitUntil("the log-in", login::isFinishing);
    }

    @Test
    public void meShowsLevelBalancesAndCounts() {
        logIn();
        MainActivity main = main(R.id.mine);
        // The account loads asynchronously, so the test waits for the rank text before checking
        // any field.
        waitUntil("the account", () -> text(main, R.id.txt_rank).length() > 0);
        assertEquals("Explorer", text(main, R.id.txt_rank));
        assertEquals("aminah", text(main, R.id.txt_username));
        assertTrue(text(main, R.id.txt_money).contains("45.5"));
        assertEquals("120", text(main, R.id.txt_score));
        // The level bar's progress is checked as a plain number, separately from the text fields.
        assertEquals(5, ((android.widget.ProgressBar) main.findViewById(R.id.progressbar_level)).getProgress());
        assertEquals("1", text(main, R.id.txt_finished_thisweek));
        assertEquals("1", text(main, R.id.txt_not_approval));
    }

    @Test
    public void lockCountsDownOpensRulesAndEnds() {
        // Puts customer 1001 under a 4-second lock before the Me tab opens, so the countdown is
        // already running when the tab shows it.
        standin("confine?customerId=1001&seconds=4");
        logIn();
        MainActivity main = main(R.id.mine);
        // A 4-second lock counts down through "00:00:0x"; matching the prefix avoids racing a
        // single tick.
        waitUntil("the countdown", () -> text(main, R.id.countDownTimer).startsWith("00:00:0"));
        main.findViewById(R.id.imgV_warn).performClick();
        PunishmentRuleActivity rules = next(main, PunishmentRuleActivity.class).get();
        assertTrue(rules.getIntent().getStringExtra("rulesUrl").endsWith("/static/pages/rules.html"));
        // When the countdown reaches zero, the warning icon leaves VISIBLE and the timer becomes
        // INVISIBLE rather than GONE.
        waitUntil("the lock to end", () -> main.findViewById(R.id.imgV_warn).getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.countDownTimer).getVisibility());
    }

    @Test
    public void walletCountsUpAndListsChannels() {
        logIn();
        MainActivity main = main(R.id.mine);
        main.findViewById(R.id.layout_mymoney).performClick();
        RewardsActivity wallet = next(main, RewardsActivity.class).get();
        // The figures agree: 45.50 withdrawable plus 20.00 being drawn gives the 65.50 total.
        waitUntil("the balance", () -> text(wallet, R.id.txtV_wage_total_can_withdraw).equals("45.50"));
        assertEquals("65.50", text(wallet, R.id.txtV_money_total));
        assertEquals("20.00", text(wallet, R.id.txtV_money_drawing));
        waitUntil("the channel", () -> ((android.widget.GridView) wallet.findViewById(R.id.grdV_Channels)).getCount() == 1);
        // a reload that fails ends its pull
        TestSupport.offline();
        PullToRefreshScrollView pull = wallet.findViewById(R.id.scrollview1);
        // The PullToRefresh library's setRefreshing(false) starts a refresh without scrolling to
        // the header; going offline first makes that reload fail, and the wait proves a failure
        // still ends the refresh.
        pull.setRefreshing(false);
        waitUntil("the failed reload to end", () -> !pull.isRefreshing());
    }

    /**
     * Each call logs in again and builds a new MainActivity, so two calls give two independent
     * withdraw pages, each showing the balance as it was when that page loaded.
     */
    private static WithDrawActivity withdrawPage() {
        logIn();
        MainActivity main = main(R.id.mine);
        main.findViewById(R.id.layout_mymoney).performClick();
        RewardsActivity wallet = next(main, RewardsActivity.class).get();
        wallet.findViewById(R.id.layout_bank).performClick();
        WithDrawActivity page = next(wallet, WithDrawActivity.class).get();
        waitUntil("the limits", () -> text(page, R.id.textview_balance).length() > 0);
        return page;
    }

    private static void withdraw(WithDrawActivity page, String amount) {
        ((EditText) page.findViewById(R.id.edittext_money)).setText(amount);
        page.findViewById(R.id.withdrawBtn).performClick();
        // Assumes the button opens a confirmation dialog; without one, the latest dialog would be
        // missing or stale.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void withdrawMovesMoneyOutAndNoMore() {
        WithDrawActivity page = withdrawPage();
        // Opened before any money moves, so this page keeps showing 45.50 after the first
        // withdrawal.
        WithDrawActivity stale = withdrawPage();
        assertEquals("45.50", text(page, R.id.textview_balance));
        withdraw(page, "20");
        waitUntil("the withdrawal", page::isFinishing);
        assertEquals(1, shadowOf(page).getResultCode());
        // the other page still shows 45.50: the server refuses what the balance no longer holds
        withdraw(stale, "30");
        // The refusal is checked by the page not finishing, which no condition can wait for, so
        // the test gives the request a fixed 1500 to return.
        settle(1500);
        assertTrue(!stale.isFinishing());
        // A freshly opened page reads 45.50 - 20 = 25.50, so the refused 30 moved nothing.
        assertEquals("25.50", text(withdrawPage(), R.id.textview_balance));
    }

    @Test
    public void withdrawOverTheBalanceIsRefused() {
        WithDrawActivity page = withdrawPage();
        // whole amounts only outside Cambodia: the page reads the amount as an integer
        assertEquals(0, ((EditText) page.findViewById(R.id.edittext_money)).getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL);
        ((EditText) page.findViewById(R.id.edittext_money)).setText("50");
        page.findViewById(R.id.withdrawBtn).performClick();
        // 50 exceeds 45.50, so the page refuses before any dialog or request and shows this toast.
        assertEquals("The amount is more than your balance.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsIncomeAndExpense() {
        logIn();
        RewardsHistoryActivity history = Robolectric.buildActivity(RewardsHistoryActivity.class).setup().get();
        // Income and expense share one list view: three income rows first, then the expense button
        // reloads the same list with one row.
        rows(history, R.id.lstV_income, 3);
        history.findViewById(R.id.btn_expense).performClick();
        rows(history, R.id.lstV_income, 1);
    }

    @Test
    public void emptyHistorySaysSo() {
        // This account has no history entries, so the list should show its empty-state text.
        logInAs("sokha");
        RewardsHistoryActivity history = Robolectric.buildActivity(RewardsHistoryActivity.class).setup().get();
        // Searches the whole window, because the empty text is not a row of the list.
        waitUntil("the empty list's text", () -> find(history, TextView.class, "Nothing here yet.") != null);
    }

    @Test
    public void rankingListsTheTopEarners() {
        logIn();
        RewardRankingActivity ranking = Robolectric.buildActivity(RewardRankingActivity.class).setup().get();
        rows(ranking, R.id.lstV_income, 2);
        // a pull-down loads the first page again in place of the rows
        PullToRefreshListView list = ranking.findViewById(R.id.lstV_income);
        list.setRefreshing(false);
        waitUntil("the reload", () -> !list.isRefreshing());
        // Still 2 rows after the reload: the first page replaces the rows instead of being
        // appended to them, which would give 4.
        assertEquals(2, list.getRefreshableView().getCount() - 1);
    }

    @Test
    public void pointsShowTotalAndDetails() {
        logIn();
        MainActivity main = main(R.id.mine);
        main.findViewById(R.id.layout_myscore).performClick();
        PointsActivity points = next(main, PointsActivity.class).get();
        // Two detail rows; the total matches the 120 score shown on the Me tab.
        rows(points, R.id.lsv_point, 2);
        assertEquals("120", text(points, R.id.txtV_total));
    }

    @Test
    public void referralRewardsCountUp() {
        logIn();
        MainActivity main = main(R.id.mine);
        main.findViewById(R.id.layout_MyRecommend).performClick();
        RecommendedActivity refer = next(main, RecommendedActivity.class).get();
        rows(refer, R.id.lvMyRecommond, 1);
        // The reward amount loads separately from the list, so the test waits for its text as
        // well.
        waitUntil("the amount", () -> text(refer, R.id.tv_recommend_reward_money).equals("5.00"));
    }

    @Test
    public void couponsAndTheirHistory() {
        logIn();
        CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class).setup().get();
        rows(coupons, R.id.lv_couPons, 1);
        coupons.findViewById(R.id.btn_historyCoupons).performClick();
        // The history button opens a second CouponsActivity, and that instance hides its own
        // history button.
        CouponsActivity history = next(coupons, CouponsActivity.class).get();
        rows(history, R.id.lv_couPons, 1);
        assertEquals(View.GONE, history.findViewById(R.id.btn_historyCoupons).getVisibility());
    }

    @Test
    public void badgesEarnedAndToEarn() {
        logIn();
        BadgeActivity badges = Robolectric.buildActivity(BadgeActivity.class).setup().get();
        // These are plain ListViews, not pull-to-refresh, so their counts have no header row to
        // subtract.
        ListView others = badges.findViewById(R.id.badge_listview_no);
        waitUntil("the badges", () -> others.getCount() == 1);
        assertEquals(1, ((ListView) badges.findViewById(R.id.badge_listview_get)).getCount());
        // getChildAt(0) needs the list laid out, which the earlier wait on the count covers.
        others.performItemClick(others.getChildAt(0), 0, 0);
        WebActivity page = next(badges, WebActivity.class).get();
        assertTrue(page.getIntent().getStringExtra("url").endsWith("badge.html?id=902"));
    }

    private static MessageActivity messages() {
        logIn();
        // the home tab's menu holds the badge; the app asks for the count again when it comes back
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        waitUntil("the menu", () -> main.findViewById(R.id.txtV_msgCount) != null);
        app.pause().resume();
        TextView badge = main.findViewById(R.id.txtV_msgCount);
        waitUntil("the new-message badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("4", badge.getText().toString());
        ((View) badge.getParent()).performClick();
        return next(main, MessageActivity.class).get();
    }

    @Test
    public void messagesDeleteInEditMode() {
        MessageActivity page = messages();
        // the system messages' tab, where the newest unread one is: the list of the tab shown (the
        // pager keeps the others without their menu)
        waitUntil("the tab", () -> find(page, TextView.class, "Your bank account for withdrawals was saved.") != null);
        settle(500);
        // The pager keeps neighbouring tabs alive, so the shown list is picked as the one fragment
        // whose menu is visible.
        MsgFragment shown = (MsgFragment) page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.isMenuVisible()).findFirst().get();
        ListView list = ((PullToRefreshListView) shown.getView().findViewById(R.id.lVi_msg)).getRefreshableView();
        // One message plus the header row.
        assertEquals(1, list.getCount() - 1);
        Menu menu = menu(page);
        menu.performIdentifierAction(R.id.menu_edit, 0);
        settle(200);
        ((CheckBox) list.getChildAt(1).findViewById(R.id.cb_msg)).setChecked(true);
        menu.performIdentifierAction(R.id.menu_del, 0);
        settle(200);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A count of 1 is just the header, so the only message is gone.
        waitUntil("the deletion", () -> list.getCount() == 1);
    }

    @Test
    public void aLinkToTheSystemMessagesOpensTheirTabWhoseListStaysAfterARecreation() {
        logIn();
        Intent link = new Intent(TestSupport.app(), MessageActivity.class).putExtra("anchor", "system");
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class, link).setup();
        ViewPager pager = screen.get().findViewById(R.id.pager);
        assertEquals(screen.get().getString(R.string.message_type_system), pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        // after a re-creation (a rotation) the screen's menu acts on the lists the pager shows
        screen.recreate();
        // The fragment list is read by reflection from the re-created activity, not the first one.
        List<MsgFragment> lists = ReflectionHelpers.getField(screen.get(), "frgList");
        // Index 1 is the list of the tab the link opened; it must be attached again after
        // re-creation.
        waitUntil("the shown tab's list", () -> lists.get(1).isAdded());
    }

    @Test
    public void deleteWithNothingSelectedAsksToSelect() {
        MessageActivity page = messages();
        settle(1000);
        Menu menu = menu(page);
        menu.performIdentifierAction(R.id.menu_edit, 0);
        // Delete comes right after edit mode starts, with no box checked, so the screen should
        // only show the not-selected toast.
        menu.performIdentifierAction(R.id.menu_del, 0);
        settle(200);
        assertEquals(page.getString(R.string.not_selected), ShadowToast.getTextOfLatestToast());
    }

    /** A view of that type showing that text on the screen, or null. */
    private static <T> T find(Activity a, Class<T> type, String text) {
        // Each match is cast to TextView to read its text, so type must be TextView or a subclass;
        // returns null when no view in the tree matches.
        return type.cast(TestSupport.find(a.getWindow().getDecorView(),
                v -> type.isInstance(v) && text.equals(((TextView) v).getText().toString())));
    }
}
