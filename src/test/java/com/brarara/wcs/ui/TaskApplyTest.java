/*
 * Robolectric UI tests for the task screens: task detail, applying, packs, revoking and appealing
 * answers, submission lists and the finished page. setUp first calls standin("reset") so every
 * test starts from the same data, then grants start permissions and unpacks the task engine. Each
 * test then logs in or out and opens screens through the app's own routing (CommonSwitch, app
 * links, the "Me" tab). It waits with waitUntil for asynchronous results, then checks them on the
 * screen and in the assignment data it reads back through standin. The dialog helpers only accept
 * a dialog newer than the one captured before a tap, so an earlier dialog is never taken for the
 * next one.
 */
package com.brarara.wcs.ui;

import static com.brarara.wcs.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brarara.mundo.core.ExposedJsApi;
import com.brarara.mundo.service.MundoService;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.TestSupport;
import com.brarara.wcs.WcsTestRunner;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.fragment.MineFragment;
import com.brarara.wcs.ui.mine.AssignmentsActivity;
import com.brarara.wcs.ui.mine.MyTaskGroupsActivity;
import com.brarara.wcs.ui.mine.ReStartTaskActivity;
import com.brarara.wcs.ui.mine.TaskGroupsActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/** Task detail and applying on the seed's customer 1001 and tasks. */
@RunWith(WcsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TaskApplyTest.DeviceTabHost.class, TaskApplyTest.DeviceTabSpec.class})
public class TaskApplyTest {

    /**
     * TabHost as on a device: Robolectric's ShadowTabHost puts tab indicators into the TabHost, not its
     * TabWidget, and calls the change listener on every setCurrentTabByTag (TaskActivity's listener
     * calls it again: endless), so the platform's own TabHost and TabSpec code runs instead.
     */
    @Implements(TabHost.class)
    public static class DeviceTabHost extends ShadowViewGroup {
    }

    // Listed with DeviceTabHost in the class's @Config; being empty, it replaces no TabSpec
    // method.
    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }

    // Runs before each test, and the order matters: the data is reset before any screen loads,
    // permissions are granted before any activity is built, and the engine is unpacked before a
    // test builds TaskActivity or TaskWorkingActivity directly, without passing through
    // MainActivity.
    @Before
    public void setUp() {
        standin("reset");
        grantStartPermissions();
        MundoService.getInstance().uncompress(); // the task engine the app unpacks at its start (MainActivity)
    }

    /** No one logged in (a test before may have logged in: the sandbox and its services are shared). */
    private static void loggedOut() {
        // applyingNeedsLogin and soldOutTaskCannotBeApplied depend on this, because a session left
        // by an earlier logIn would otherwise change the button they check.
        UserService.getInstance().removeUser();
    }

    /** A task's detail opened as a task row opens it (CommonSwitch), once detail and status show. */
    private static TaskActivity open(long id) {
        // A bare Activity is the caller, so only CommonSwitch decides which screen starts; the row
        // carries just the task id.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        CommonSwitch.switchToTaskDetail(host, row);
        TaskActivity task = next(host, TaskActivity.class).get();
        // The status button's text stays empty until the detail and status have loaded, so a
        // caller can assert on btnStatus straight away.
        waitUntil("the task detail", () -> task.btnStatus.getText().length() > 0);
        return task;
    }

    /** The screen an app link opens (ActivityUtility's routing). */
    private static <T extends Activity> T link(String uri, Class<T> screen) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent carries only the URI, so ActivityUtility picks the screen from it; next fails
        // the test if a different screen starts.
        ActivityUtility.switchTo(host, new Intent().setData(Uri.parse(uri)));
        return next(host, screen).get();
    }

    private static Dialog dialog() {
        // This may be a dialog that is already dismissed, which is why nextDialog checks both
        // identity and isShowing.
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog newer than the one given, showing. */
    private static Dialog nextDialog(Dialog before) {
        // A null before lets any showing dialog match. A dismissed dialog never matches, so a
        // cancelled dialog left as the latest is passed over.
        waitUntil("a dialog", () -> dialog() != null && dialog() != before && dialog().isShowing());
        return dialog();
    }

    // Precondition: d must be an AlertDialog, otherwise the cast throws.
    private static void ok(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The first view under v showing the text, or of the class. */
    private static View find(View v, Object what) {
        // A Class matches by isInstance. Any other value matches only a TextView whose text equals
        // it exactly, so a partial string finds nothing.
        return TestSupport.find(v, x -> what instanceof Class ? ((Class<?>) what).isInstance(x)
                : x instanceof TextView && what.equals(((TextView) x).getText().toString()));
    }

    /** The customer's newest assignment on the task as the stand-in keeps it. */
    private static JsonObject assignment(long taskId) {
        // The loop keeps overwriting last, so the last entry for the task in standin's list wins.
        // It stays null when the customer has no assignment on the task.
        JsonObject last = null;
        for (JsonElement e : JsonParser.parseString(standin("assignments?customerId=1001")).getAsJsonObject()
                .getAsJsonArray("assignments")) {
            if (e.getAsJsonObject().get("taskId").getAsLong() == taskId) {
                last = e.getAsJsonObject();
            }
        }
        return last;
    }

    private static int status(long taskId) {
        JsonObject a = assignment(taskId);
        // 0 means no assignment, so a wait for a non-zero status keeps polling.
        return a == null ? 0 : a.get("status").getAsInt();
    }

    /** Applies for the task and submits an answer through the app's TaskService (setup). */
    private static long submitted(long taskId) {
        // The answer has an empty data array. Its assignment comes from applied(taskId), so the
        // apply and the submit happen in that order.
        AnswerV2 answer = new AnswerV2();
        answer.setData(new JsonArray());
        answer.setAssignmentId(applied(taskId));
        // No handlers are subscribed, so the outcome is seen only by polling the status until it
        // reaches 5.
        TaskService.getInstance().submitAssignmentV2(answer).subscribe();
        waitUntil("the answer", () -> status(taskId) == 5);
        return answer.getAssignmentId();
    }

    /** The screen a cell of the "Me" tab opens. */
    private static <T extends Activity> T fromMe(int cell, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mine).performClick();
        // The wait gives the tab switch time to add the fragment; findFragmentByTag would
        // otherwise return null and the next line would throw.
        settle(500);
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("MainActivityFragment_2");
        mine.getView().findViewById(cell).performClick();
        return next(main, screen).get();
    }

    /** An assignment list opened from the "Me" tab. */
    private static AssignmentsActivity myTasks(int cell) {
        AssignmentsActivity list = fromMe(cell, AssignmentsActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lstV_data)).getRefreshableView();
        // A rendered btn_appeal shows that the rows are bound. The revoke and appeal tests then
        // look their buttons up inside these rows.
        waitUntil("the assignment rows", () -> rows.findViewById(R.id.btn_appeal) != null);
        return list;
    }

    @Test
    public void detailShowsTaskWithMapPreviewAndTags() {
        logIn();
        TaskActivity task = open(1001);
        // The screenshot is taken before any click, so it shows the detail as loaded.
        screenshot(task, "task-detail");
        assertEquals("Photograph the price labels of 10 listed products.", task.txtVSubject.getText().toString());
        assertEquals("RM 8.00-12.00", task.txtVRewardValue.getText().toString());
        // the task's two icons, its places left and its two notes from the status
        assertEquals(5, task.layoutDetailInfo.getChildCount());
        assertEquals("Apply", task.btnStatus.getText().toString());
        // more of its project (a row per task) and its tags
        assertEquals(1, task.adapter.getCount());
        assertNotNull(find(task.layoutTag, "Supermarkets"));
        // The location opens MapPageActivity with the place name as the locationName extra.
        task.mLocation.performClick();
        Intent map = shadowOf(task).getNextStartedActivity();
        assertEquals(MapPageActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Mid Valley Megamall", map.getStringExtra("locationName"));
        task.txtVPreviewNew.performClick(); // a task with a data source checks its engine first
        Intent preview = next(task, TaskWorkingActivity.class).get().getIntent();
        // The intent carries the enum's ordinal as an int, so the test compares ordinals.
        assertEquals(SuperTaskWorkingActivity.AQType.PREVIEW.ordinal(), preview.getIntExtra("QAType", -1));
        // The tag found earlier by its text is also clickable and leads to ProjectsActivity.
        find(task.layoutTag, "Supermarkets").performClick();
        assertEquals(ProjectsActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouriteIsKept() {
        logIn();
        TaskActivity task = open(1003);
        assertFalse(task.textViewFav.isSelected());
        task.textViewFav.performClick();
        // The toast is checked only after the view turns selected, so the favourite request has
        // already been answered.
        waitUntil("the favourite", () -> task.textViewFav.isSelected());
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        // A fresh TaskActivity reloads the detail, so a selected icon here shows the favourite was
        // stored, not just that the view changed.
        assertTrue(open(1003).textViewFav.isSelected());
    }

    @Test
    public void directApplyOffersToStartWork() {
        logIn();
        TaskActivity task = open(1001);
        // Captured before the tap, so nextDialog ignores any earlier dialog.
        Dialog before = dialog();
        task.btnStatus.performClick();
        Dialog start = nextDialog(before);
        screenshot(task, "task-applied");
        assertNotNull(find(start.getWindow().getDecorView(), "Applied"));
        // the task's hours to submit (120), and OK opens the work on the task's data
        assertEquals("Task applied. Please finish and submit it within 120 hours.", shadowOf((AlertDialog) start).getMessage().toString());
        // The status is checked while the start dialog is still open: the application is recorded
        // before the user presses OK.
        assertEquals(4, status(1001));
        waitUntil("the working state", () -> "Continue".equals(task.btnStatus.getText().toString()));
        assertEquals(View.VISIBLE, task.txtVCountdown.getVisibility());
        assertEquals(View.VISIBLE, task.imgVCancle.getVisibility());
        // Pressing OK starts TaskWorkingActivity, and its taskDetail extra is the task's JSON
        // including dataSource.
        ok(start);
        assertEquals("price-check-my", JsonParser.parseString(next(task, TaskWorkingActivity.class).get().getIntent()
                .getStringExtra("taskDetail")).getAsJsonObject().get("dataSource").getAsString());
    }

    @Test
    public void questionIsAnsweredBeforeApplying() {
        logIn();
        TaskActivity task = open(1005);
        Dialog before = dialog();
        task.btnStatus.performClick();
        Dialog question = nextDialog(before);
        assertNotNull(find(question.getWindow().getDecorView(), "Which entrance of the mall is nearest to the booth?"));
        ((EditText) find(question.getWindow().getDecorView(), EditText.class)).setText("North gate");
        ok(question);
        // Each dialog is awaited as newer than the one before it: question, then confirmation,
        // then the start offer.
        Dialog confirm = nextDialog(question);
        ok(confirm);
        // the apply answer's handler (ApplyTaskSubscriber) offers to start work
        Dialog start = nextDialog(confirm);
        assertNotNull(find(start.getWindow().getDecorView(), "Applied"));
        assertEquals("North gate", assignment(1005).get("comments").getAsString());
        assertEquals("Continue", task.btnStatus.getText().toString());
    }

    @Test
    public void reviewedApplicationWaitsAndCannotBeRepeated() {
        logIn();
        TaskActivity task = open(1008);
        Dialog before = dialog();
        task.btnStatus.performClick();
        // Task 1008 shows a confirmation first; OK sends the application and the app reports it
        // with a toast.
        ok(nextDialog(before));
        waitUntil("the application", () -> "Applying for the task…".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, status(1008));
        // The button is disabled right after applying, and a reopened detail shows the same state,
        // loaded from the server.
        assertFalse(task.btnStatus.isEnabled());
        TaskActivity again = open(1008);
        assertEquals("Pending approval", again.btnStatus.getText().toString());
        assertFalse(again.btnStatus.isEnabled());
    }

    @Test
    public void packIsOfferedBeforeItsTask() {
        logIn();
        TaskActivity task = open(1003);
        // The initial button text for task 1003 comes from the reset data.
        assertEquals("Do again", task.btnStatus.getText().toString());
        Dialog before = dialog();
        task.btnStatus.performClick();
        Dialog confirm = nextDialog(before);
        ok(confirm);
        Dialog sheet = nextDialog(confirm);
        // The sheet is a dialog whose option is found by its text and clicked like a user would.
        find(sheet.getWindow().getDecorView(), "Take the pack and the task").performClick();
        Dialog start = nextDialog(sheet);
        assertNotNull(find(start.getWindow().getDecorView(), "Applied"));
        assertEquals("You took the pack and the task.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, status(1003));
    }

    @Test
    public void soldOutTaskCannotBeApplied() {
        loggedOut();
        TaskActivity task = open(1002);
        // Logged out and still sold out: the button is disabled whatever the session.
        assertEquals("Sold out", task.btnStatus.getText().toString());
        assertFalse(task.btnStatus.isEnabled());
    }

    @Test
    public void applyingNeedsLogin() {
        loggedOut();
        TaskActivity task = open(1001);
        task.btnStatus.performClick();
        // The test passes once next finds LoginActivity started from the detail screen.
        next(task, LoginActivity.class);
    }

    @Test
    public void abandonedAssignmentIsTakenUpAgain() {
        logIn();
        TaskActivity task = open(1001);
        Dialog before = dialog();
        task.btnStatus.performClick();
        // Cancelling the start offer keeps the detail screen in its applied state, which shows the
        // cancel icon.
        nextDialog(before).cancel();
        waitUntil("the cancel icon", () -> task.imgVCancle.getVisibility() == View.VISIBLE);
        task.imgVCancle.performClick();
        // The cancelled start dialog is no longer showing, so comparing against before still
        // yields only the new abandon confirmation.
        ok(nextDialog(before));
        waitUntil("the abandon", () -> status(1001) == 9);
        waitUntil("the open state", () -> "Apply again".equals(task.btnStatus.getText().toString()));
        assertEquals("Task given up", ShadowToast.getTextOfLatestToast());
        // ReStartTaskActivity as ApplyTools opens it for unfinished work (China edition)
        Intent intent = new Intent(task, ReStartTaskActivity.class).putExtra("taskId", 1001L)
                .putExtra("taskObj", task.detailJsonObj.toString());
        ReStartTaskActivity restart = Robolectric.buildActivity(ReStartTaskActivity.class, intent).setup().get();
        ListView rows = ((PullToRefreshListView) restart.findViewById(R.id.lsv_tasks)).getRefreshableView();
        // Rows load asynchronously; the wait ends once a layout_restart_task row exists.
        waitUntil("the recoverable assignment", () -> rows.findViewById(R.id.layout_restart_task) != null);
        screenshot(restart, "restart");
        rows.findViewById(R.id.layout_restart_task).performClick();
        waitUntil("the answer screen", () -> shadowOf(restart).peekNextStartedActivity() != null);
        assertEquals(TaskWorkingActivity.class.getName(), shadowOf(restart).getNextStartedActivity().getComponent().getClassName());
        // After the restart the status is back to 4, the value a direct apply gives in
        // directApplyOffersToStartWork.
        assertEquals(4, status(1001));
    }

    /** A crowd-sourced task (online, on every device): each answer is kept and the task taken again for the next. */
    @Test
    @Config(instrumentedPackages = "com.brarara.wcs.ui.qr.TaskWorkingActivity$AssignmentController")
    public void crowdTaskIsTakenAgainAfterEachAnswer() throws Exception {
        logIn();
        long first = applied(1004);
        // Started with the application as context, so the next started intent is read from the
        // application's shadow.
        CommonSwitch.switchToAQActivity(app(), first, 1004, "Survey", null, 4);
        TaskWorkingActivity working = Robolectric.buildActivity(TaskWorkingActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        // no answer on the device yet: the server's copy is taken
        waitUntil("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the task page", working::isInit);
        // The task page is the WebView at index 0 of containerFrameLayout; its "_mundoNative"
        // interface is called as the page's script would call it.
        WebView web = (WebView) ((ViewGroup) working.findViewById(R.id.containerFrameLayout)).getChildAt(0);
        ((ExposedJsApi) shadowOf(web).getJavascriptInterface("_mundoNative"))
                .exec("context", "submit", "submit", "[{\"answer\":{\"q1\":\"yes\"}}]");
        // The wait ends once the latest alert differs from the earlier question.
        waitUntil("the offer to go on", () -> ShadowAlertDialog.getLatestAlertDialog() != asked);
        // The negative button is the one that, in this flow, starts a new TaskWorkingActivity and
        // finishes the current one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TaskWorkingActivity again = next(working, TaskWorkingActivity.class).get();
        assertTrue(working.isFinishing());
        // The submitted answer is kept offline under the first assignment id.
        assertNotNull(AnswerService.getInstance().getOfflineAnswer(first));
        assertEquals(4, status(1004));
        // Defaulting to first makes a missing extra fail this check. The next line then requires
        // the new id to be the newest assignment on the task.
        assertNotEquals(first, again.getLongExtra("assignmentId", first));
        assertEquals(assignment(1004).get("id").getAsLong(), again.getLongExtra("assignmentId", 0));
    }

    @Test
    public void submittedAnswerIsRevoked() {
        logIn();
        submitted(1001);
        AssignmentsActivity list = myTasks(R.id.layout_not_checked);
        // btn_revoke_5 is looked up in the whole activity; myTasks has already waited for the rows
        // to render.
        View revoke = list.findViewById(R.id.btn_revoke_5);
        screenshot(list, "revoke");
        assertEquals(View.VISIBLE, revoke.getVisibility());
        Dialog before = dialog();
        revoke.performClick();
        ok(nextDialog(before));
        // The revoke confirmation is pressed first. The status then returns to 4, and only after
        // that is a further dialog, offering "Withdraw and edit", awaited.
        waitUntil("the revoke", () -> status(1001) == 4);
        Dialog done = nextDialog(before);
        find(done.getWindow().getDecorView(), "Withdraw and edit").performClick();
        assertEquals(TaskActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectionIsAppealed() {
        logIn();
        AssignmentsActivity list = myTasks(R.id.layout_not_approval_thisweek);
        View appeal = list.findViewById(R.id.btn_appeal);
        assertEquals(View.VISIBLE, appeal.getVisibility());
        appeal.performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The appeal page is a WebActivity whose url ends with the rejected assignment's id.
        assertTrue(page.getStringExtra("url").endsWith("complain/index.html?assignmentId=50002"));
    }

    @Test
    public void submissionsOfATaskAreListed() {
        logIn();
        long id = submitted(1001);
        TaskSubmitsActivity submits = link("wcs://taskSubmits?id=1001&taskTitle=Price&taskDataSource=price", TaskSubmitsActivity.class);
        ListView rows = ((PullToRefreshListView) submits.findViewById(R.id.submitListView)).getRefreshableView();
        // More than one entry is required so that position 1, clicked below, exists.
        waitUntil("the submissions", () -> rows.getAdapter().getCount() > 1);
        screenshot(submits, "submits");
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Intent look = shadowOf(submits).getNextStartedActivity();
        // The clicked row is the answer submitted above; it opens in LOOK_BACK mode with that
        // assignment id.
        assertEquals(id, look.getLongExtra("assignmentId", 0));
        assertEquals(SuperTaskWorkingActivity.AQType.LOOK_BACK.ordinal(), look.getIntExtra("QAType", -1));
    }

    @Test
    public void finishedPageRecommendsTasks() {
        logIn();
        // FinishedPageActivity is built directly with a task id; the recommended tasks then load
        // asynchronously.
        Intent intent = new Intent(app(), FinishedPageActivity.class).putExtra("taskId", 1002L);
        FinishedPageActivity page = Robolectric.buildActivity(FinishedPageActivity.class, intent).setup().get();
        ListView tasks = page.findViewById(R.id.tasks_lsv);
        waitUntil("the recommended tasks", () -> tasks.getAdapter().getCount() > 0);
        screenshot(page, "finished");
        assertNotNull(find(page.findViewById(R.id.layout_Tags), "Supermarkets"));
        page.findViewById(R.id.check_state_button).performClick();
        Intent mine = shadowOf(page).getNextStartedActivity();
        assertEquals(AssignmentsActivity.class.getName(), mine.getComponent().getClassName());
        // The state button opens AssignmentsActivity with searchType 2.
        assertEquals(2, mine.getIntExtra("searchType", 0));
    }

    @Test
    public void packIsTakenFromTheGroupList() {
        logIn();
        TaskGroupsActivity groups = link("wcs://taskGroups", TaskGroupsActivity.class);
        ListView rows = groups.findViewById(R.id.gV_topCategory);
        // The wait requires both rows and a rendered btn_apply, because the adapter can report
        // rows before its views are bound.
        waitUntil("the packs", () -> rows.getAdapter().getCount() > 0 && rows.findViewById(R.id.btn_apply) != null);
        screenshot(groups, "groups");
        View take = rows.findViewById(R.id.btn_apply);
        Dialog before = dialog();
        take.performClick();
        ok(nextDialog(before));
        waitUntil("the pack taken", () -> "You took the pack 'KL café week'.".equals(ShadowToast.getTextOfLatestToast()));
        // Once the pack is taken, its button stays disabled.
        assertFalse(rows.findViewById(R.id.btn_apply).isEnabled());
        // a reload that fails ends its pull, and the page it asked for is asked for again next time
        offline();
        PullToRefreshStickyScrollView pull = groups.findViewById(R.id.stickyLsv);
        // This starts a refresh while offline, so the request fails.
        pull.setRefreshing(false);
        waitUntil("the failed reload to end", () -> !pull.isRefreshing());
        // curPage is read by reflection; 0 shows the failed page was not counted as loaded.
        assertEquals(0, (int) ReflectionHelpers.getField(groups, "curPage"));
    }

    @Test
    public void packIsLeftFromMyPacks() {
        logIn();
        boolean[] taken = {false};
        // The pack is taken through TaskService before the screen opens. The array lets the lambda
        // set the flag the wait polls.
        TaskService.getInstance().applyGroupV2_2(app(), Collections.singletonMap("groupId", 701L)).subscribe(r -> taken[0] = true);
        waitUntil("the pack taken", () -> taken[0]);
        MyTaskGroupsActivity my = fromMe(R.id.layout_taskGroup, MyTaskGroupsActivity.class);
        ListView rows = my.findViewById(R.id.gV_topCategory);
        waitUntil("my packs", () -> find(rows, "KL café week") != null);
        // edit mode is offered on the working packs: the first filter's second state
        ((ViewGroup) my.findViewById(R.id.expandTabView)).getChildAt(0).performClick();
        // The filter's states appear in the application's latest popup window.
        ListView states = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lvi_group);
        states.performItemClick(states.getAdapter().getView(1, null, states), 1, 1);
        // The edit item becomes visible only for the working-packs state, and a cb_task checkbox
        // must already be rendered.
        waitUntil("the working packs", () -> menu(my).findItem(R.id.menu_edit).isVisible() && rows.findViewById(R.id.cb_task) != null);
        Menu menu = menu(my);
        menu.performIdentifierAction(R.id.menu_edit, 0);
        waitUntil("the edit mode", () -> rows.findViewById(R.id.cb_task).getVisibility() == View.VISIBLE);
        // The pack's checkbox is ticked while edit mode is on, and menu_del then asks for
        // confirmation.
        rows.findViewById(R.id.cb_task).performClick();
        Dialog before = dialog();
        menu.performIdentifierAction(R.id.menu_del, 0);
        ok(nextDialog(before));
        // The pack's row disappears from the list only after the deletion succeeds.
        waitUntil("the pack left", () -> find(rows, "KL café week") == null);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }
}
