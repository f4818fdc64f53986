/*
 * Drives the browse and search screens end to end under Robolectric, as a user reaches them. Each
 * test builds the main screen for a chosen city, or opens a screen with the intent its caller
 * builds, then taps views and waits for the lists the app fills. Small helpers find views by id or
 * text, pick entries from the filter bar's popup menus, tap action-bar items and drag tag cells
 * between grids. Static state outlives each test of the class, so chinaEdition saves the old
 * edition and the @After method puts it back, and a test that changes the user's tasks resets them
 * in a finally block.
 */
package com.brarara.wcs.ui;

import static com.brarara.wcs.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brarara.service.common.WcsConstants;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.wcs.R;
import com.brarara.wcs.WcsTestRunner;
import com.brarara.wcs.ui.ad.NewsPortalActivity;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Browse and search: the screens as the user reaches them. */
@RunWith(WcsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {

    /**
     * The edition the system config held before chinaEdition changed it; null until some test of
     * this class switches editions, and, being static, it keeps its value for the tests that
     * follow.
     */
    private static String edition;

    /** The main screen after a city is chosen (cities loaded and the city saved as NationalCityActivity does). */
    private static MainActivity main(long cityId) {
        grantStartPermissions();
        // The city list must be loaded before the choice is saved; blockingFirst waits for the
        // first emission so that order holds.
        SystemService.getInstance().initCities().blockingFirst();
        LocationService.getInstance().setSelectedCity(cityId);
        // setup() takes the activity through create, start and resume; the home then counts as
        // ready only once the category layout exists and the tag pager has its adapter, which the
        // tests tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the home", () -> main.findViewById(R.id.home_category_layout) != null
                && ((ViewPager) main.findViewById(R.id.vp_tag)).getAdapter() != null);
        return main;
    }

    /** A screen started from another with the intent (extras) its caller builds. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The screen is started from a plain host activity, as a caller would start it; setClass
        // keeps the caller's extras and only sets the target, and next(host, screen) yields the
        // started screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.startActivity(intent.setClass(host, screen));
        T t = next(host, screen).get();
        settle(2500);
        return t;
    }

    /** The zh edition; its screens run with the national location delegate, made first. */
    private static void chinaEdition() {
        // The location service is created before the edition changes, so it is set up under the
        // app's own edition; the old edition is then saved for ownEditionAgain.
        LocationService.getInstance();
        edition = WcsNetworkService.getInstance().getSysConfig().edition;
        WcsNetworkService.getInstance().getSysConfig().edition = "zh";
    }

    @After
    public void ownEditionAgain() {
        // Null means no test has switched the edition yet, so there is nothing to restore.
        if (edition != null) {
            WcsNetworkService.getInstance().getSysConfig().edition = edition;
        }
    }

    /** Opens tab of a filter bar and taps row group, then row child (-1: none), of its menu. */
    private static void pick(Activity a, int tab, int group, int child) {
        ((ViewGroup) a.findViewById(R.id.expandTabView)).getChildAt(tab * 2).performClick();
        // The tab tapped above (tabs sit at even child indexes, so tab 1 is child 2) opens its
        // menu as the latest popup window; the group and children lists are clicked by position,
        // with the id passed equal to it.
        View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((ListView) menu.findViewById(R.id.lvi_group)).performItemClick(null, group, group);
        // child -1 stops after the group; the wait for the visible bar then lets the menu close
        // before the caller reads the list.
        if (child >= 0) {
            ((ListView) menu.findViewById(R.id.lvi_children)).performItemClick(null, child, child);
        }
        waitUntil("the filter bar", () -> bar(a));
    }

    private static boolean bar(Activity a) {
        // The bar counts as ready once visible; the tests wait for it before the first pick and
        // after each one.
        return a.findViewById(R.id.expandTabView).getVisibility() == View.VISIBLE;
    }

    private static AdapterView<?> list(Activity a, int id) {
        return a.findViewById(id);
    }

    private static int count(Activity a, int id) {
        // -1 when the screen has no such list at the moment, so a wait for 0 rows passes only once
        // the list exists and is empty.
        return list(a, id) == null ? -1 : list(a, id).getCount();
    }

    /** Rows of a list without its header and footer views. */
    private static int items(View ptrList) {
        ListView list = ((PullToRefreshListView) ptrList).getRefreshableView();
        // Header and footer views count as items of the ListView; e.g. 5 items with one header and
        // one footer are 3 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String row(Activity a, int id, int pos) {
        JsonObject o = (JsonObject) list(a, id).getAdapter().getItem(pos);
        // Rows are JsonObject items, named by title when present, else by name.
        return o.get(o.has("title") ? "title" : "name").getAsString();
    }

    private static String tabName(Activity a, int tab) {
        // Same even-index rule as pick: tab 1 is the third child of the bar.
        return ((TextView) ((ViewGroup) a.findViewById(R.id.expandTabView)).getChildAt(tab * 2)).getText().toString();
    }

    private static String emptyText(Activity a) {
        TextView t = a.findViewById(R.id.txt_noResults_task);
        // Empty when the screen has no such view, so the equality waits below keep waiting until
        // it exists.
        return t == null ? "" : t.getText().toString();
    }

    private static void rows(Activity a, int id, int n) {
        waitUntil(n + " rows", () -> count(a, id) == n);
    }

    /** Waits for the first row of a list to be the one named. */
    private static void first(Activity a, int id, String name) {
        // The count is checked first so row 0 is never asked of an empty adapter.
        waitUntil(name, () -> count(a, id) > 0 && name.equals(row(a, id, 0)));
    }

    /** Types a keyword in the action bar search box and presses the keyboard's search key. */
    private static void search(Activity a, String keyword) {
        // The search box sits in the action bar, outside the content view, so it is found from the
        // decor view; the search key goes through onEditorAction as the keyboard would send it.
        EditText box = a.getWindow().getDecorView().findViewById(R.id.edtTxt_search);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static View text(View root, String text) {
        // contentEquals compares with the CharSequence getText returns, which may be styled text
        // rather than a String.
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Taps the clickable view that holds the text, as a finger would. */
    private static void tap(View root, String text) {
        View v = text(root, text);
        // The text view itself usually has no listener, so the walk climbs the parents to the
        // first one that does.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps an item of the screen's options menu in its action bar. */
    private static void menu(Activity a, int item) {
        Toolbar bar = (Toolbar) find(a.getWindow().getDecorView(), v -> v instanceof Toolbar);
        // performIdentifierAction returns true only when the menu holds the item and performed it,
        // so a missing or ignored item fails here.
        assertTrue(bar.getMenu().performIdentifierAction(item, 0));
    }

    /** Drags cell pos of a tag grid and lets it go over the other grid (down, move, up). */
    private static void drag(View from, int pos, View to) {
        View cell = ((ViewGroup) from).getChildAt(pos);
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationOnScreen(a);
        to.getLocationOnScreen(b);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // The down lands 5 px inside the cell, in screen coordinates; the move and the up, 100
            // ms apart, land 5 px inside the target grid.
            MotionEvent e = i == 0 ? MotionEvent.obtain(0, 0, actions[i], a[0] + cell.getLeft() + 5, a[1] + cell.getTop() + 5, 0)
                    : MotionEvent.obtain(0, i * 100, actions[i], b[0] + 5, b[1] + 5, 0);
            // Events go to from, which reads them relative to itself, so its own screen position
            // is taken off; e.g. a grid at (0, 300) with the cell at (120, 0) gets a down at (125,
            // 5).
            e.offsetLocation(-a[0], -a[1]);
            from.dispatchTouchEvent(e);
        }
        settle(300);
    }

    /** Saves the tag screen and hands its result to the screen that opened it. */
    private static void saveTags(TagsActivity tags, Activity opener) {
        menu(tags, R.id.menuItem);
        // The opener gets the result as if the tag screen had finished: its starting intent, the
        // result code set on save, and no data.
        shadowOf(opener).receiveResult(tags.getIntent(), shadowOf(tags).getResultCode(), null);
    }

    @Test
    public void homeShowsItsSectionsAndOpensAnActivityAndAProject() {
        logIn();
        MainActivity main = main(6004);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The guide overlay is added last to the decor view, over everything else; a tap on it
        // must remove it before the home can be used.
        waitUntil("the guide", () -> decor.getChildAt(decor.getChildCount() - 1) instanceof GuidePageTipsView);
        View guide = decor.getChildAt(decor.getChildCount() - 1);
        guide.performClick();
        settle(500);
        assertNull(guide.getParent());
        waitUntil("the activities", () -> main.findViewById(R.id.layoutPublicHotNoticeView).getVisibility() == View.VISIBLE);
        screenshot(main, "home");
        // The banner slider wraps its ViewPager as its first child.
        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.sld_banner)).getChildAt(0);
        // The home of city 6004 shows one banner, some blocks, five categories and two tag pages.
        assertEquals(1, banners.getAdapter().getCount());
        assertTrue(((ViewGroup) main.findViewById(R.id.ll_blocksWrapper)).getChildCount() > 0);
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.home_category_layout)).getChildCount());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_tag)).getAdapter().getCount());
        // A round trip through the projects tab back to the home tab comes before the badge and
        // project-row checks.
        main.findViewById(R.id.taskSearch).performClick();
        settle(500);
        main.findViewById(R.id.task).performClick();
        settle(1000);
        waitUntil("the new-message badge", () -> decor.findViewById(R.id.txtV_msgCount).getVisibility() == View.VISIBLE);
        waitUntil("the projects", () -> items(main.findViewById(R.id.rfLv_task)) == 3);
        ((PullToRefreshListView) main.findViewById(R.id.rfLv_task)).getRefreshableView().performItemClick(null, 1, 1);
        // The banner opens the activity page, titled by its name.
        banners.getChildAt(0).performClick();
        assertEquals("Double rewards this week", next(main, ActivityActivity.class).get().getTitle().toString());
        ((PullToRefreshListView) main.findViewById(R.id.rfLv_task)).getRefreshableView().performItemClick(null, 2, 2);
        // ListView positions include its header, so position 2 here is the project titled below.
        assertEquals("Supermarket Price Check", next(main, ProjectActivity.class).get().getTitle().toString());
    }

    @Test
    public void projectsTabFiltersAndSortsProjects() {
        MainActivity main = main(6004);
        main.findViewById(R.id.taskSearch).performClick();
        waitUntil("the projects", () -> count(main, R.id.lsv_project) == 3 && bar(main));
        // Tab 1, group 2 with no child is a sort, which the tab then names Highest reward and
        // which puts the café project first.
        pick(main, 1, 2, -1);
        assertEquals("Highest reward", tabName(main, 1));
        first(main, R.id.lsv_project, "Café Service Review");
        // Tab 0, group 1, child 0 narrows the list to the Cafés category: one row.
        pick(main, 0, 1, 0);
        assertEquals("Cafés", tabName(main, 0));
        rows(main, R.id.lsv_project, 1);
        // Each tap of the switch icon flips layout_task1: hidden after the first, shown again
        // after the second.
        for (int mode : new int[]{View.GONE, View.VISIBLE}) {
            main.findViewById(R.id.switch_icon_imageview).performClick();
            settle(300);
            assertEquals(mode, main.findViewById(R.id.layout_task1).getVisibility());
        }
    }

    @Test
    public void allTasksOfAProjectOpenInTheirSheet() {
        MainActivity main = main(6002);
        main.findViewById(R.id.taskSearch).performClick();
        // The project row is found by its title text, then climbed to the list's direct child so
        // that row's own button can be tapped.
        waitUntil("the projects", () -> text(main.findViewById(R.id.lsv_project), "Pharmacy Shelf Check") != null);
        View row = text(main.findViewById(R.id.lsv_project), "Pharmacy Shelf Check");
        while (row.getParent() != main.findViewById(R.id.lsv_project)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.layout_btn_task2).performClick();
        LoadMoreTasksActivity sheet = next(main, LoadMoreTasksActivity.class).get();
        waitUntil("the tasks", () -> items(sheet.findViewById(R.id.pullToRefreshLsv)) == 6);
        screenshot(sheet, "load-more");
        assertEquals("Pharmacy Shelf Check", ((TextView) sheet.findViewById(R.id.txtV_proName)).getText().toString());
        // a reload that fails ends its pull
        offline();
        PullToRefreshListView pull = sheet.findViewById(R.id.pullToRefreshLsv);
        // The argument false skips the scroll-to-header animation; the refresh still starts, and
        // offline it has to fail.
        pull.setRefreshing(false);
        waitUntil("the failed reload to end", () -> !pull.isRefreshing());
    }

    @Test
    public void categoryOpensItsProjectsAndAnEmptyTagSaysSo() {
        MainActivity main = main(6004);
        tap(main.findViewById(R.id.home_category_layout), "Shopping");
        ProjectsActivity projects = next(main, ProjectsActivity.class).get();
        waitUntil("the projects", () -> count(projects, R.id.lsv_project) == 1
                && projects.getTitle().toString().equals("Shopping") && bar(projects));
        // Tab 0, group 0, child 1 switches the category to Electronics, which has no projects: the
        // title follows the pick and the empty text shows.
        pick(projects, 0, 0, 1);
        assertEquals("Electronics", projects.getTitle().toString());
        waitUntil("the empty list", () -> emptyText(projects).equals("No projects here yet. Try another city or filter."));
        assertEquals(0, count(projects, R.id.lsv_project));
    }

    @Test
    public void projectPageFavouritesFiltersMapsAndSearches() {
        logIn();
        MainActivity main = main(6004);
        waitUntil("the projects", () -> items(main.findViewById(R.id.rfLv_task)) == 3);
        ((PullToRefreshListView) main.findViewById(R.id.rfLv_task)).getRefreshableView().performItemClick(null, 2, 2);
        ProjectActivity project = next(main, ProjectActivity.class).get();
        waitUntil("the tasks", () -> count(project, R.id.gV_topCategory) == 2
                && ((ViewGroup) project.findViewById(R.id.expandTabView)).getChildCount() > 0);
        screenshot(project, "project");
        assertEquals("Hypermarkets", tabName(project, 0));
        // The logged-in user already has this project as a favourite, so the first tap removes it
        // and the second adds it back.
        menu(project, R.id.menu_item_fav);
        waitUntil("the removal", () -> "Removed from favorites".equals(ShadowToast.getTextOfLatestToast()));
        menu(project, R.id.menu_item_fav);
        waitUntil("the favourite", () -> "Added to favorites".equals(ShadowToast.getTextOfLatestToast()));
        // Tab 0, group 1 keeps one of the two tasks.
        pick(project, 0, 1, -1);
        rows(project, R.id.gV_topCategory, 1);
        menu(project, R.id.menu_map);
        assertEquals(View.VISIBLE, project.findViewById(R.id.wcs_baidumap_view).getVisibility());
        // A search started from a project hides the hot keywords and sends its results to the
        // project's own result screen.
        project.findViewById(R.id.search_icon_imageview).performClick();
        SearchActivity search = next(project, SearchActivity.class).get();
        assertEquals(View.GONE, search.findViewById(R.id.frmlayout_hot_keywords).getVisibility());
        search(search, "hypermarket");
        ProjectSearchResultActivity result = next(search, ProjectSearchResultActivity.class).get();
        first(result, R.id.lsv_tasks, "Price check: Mid Valley hypermarket");
    }

    @Test
    public void recruitmentCategoryListsTheServersTasks() {
        MainActivity main = main(6004);
        // The Now hiring category opens a single project page rather than a project list, and that
        // page hides its layout switch.
        tap(main.findViewById(R.id.home_category_layout), "Now hiring");
        ProjectActivity page = next(main, ProjectActivity.class).get();
        rows(page, R.id.gV_topCategory, 3);
        assertEquals(View.GONE, page.findViewById(R.id.layout_switch_wrapper).getVisibility());
    }

    @Test
    public void searchShowsHotKeywordsAndHistoryAndFindsTasks() {
        MainActivity main = main(6004);
        main.findViewById(R.id.taskSearch).performClick();
        settle(1000);
        View box = main.getWindow().getDecorView().findViewById(R.id.edtTxt_search);
        // A touch up on the box, rather than a click, opens the search screen.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ActivityController<SearchActivity> ctl = next(main, SearchActivity.class);
        SearchActivity search = ctl.get();
        // Six hot keywords; tapping the third (position 2) runs its search.
        rows(search, R.id.grdv_keywords, 6);
        screenshot(search, "search");
        list(search, R.id.grdv_keywords).performItemClick(null, 2, 2);
        SearchResultActivity result = next(search, SearchResultActivity.class).get();
        first(result, R.id.lsv_tasks, "Café visit: KLCC coffee bar");
        // The keyword typed on the result screen joins the search history; pausing and resuming
        // the search screen, as returning to it does, shows the history with this keyword at the
        // top.
        search(result, "nothing-like-this");
        waitUntil("the empty list", () -> emptyText(result).equals("No tasks here yet. Try another city or filter."));
        ctl.pause().resume();
        assertEquals("nothing-like-this", list(search, R.id.lsv_search_data).getAdapter().getItem(0));
        // Clearing the history empties the list at once, with no wait.
        search.findViewById(R.id.btn_deleteHistory).performClick();
        assertEquals(0, count(search, R.id.lsv_search_data));
    }

    @Test
    public void searchOfMyAssignedTasks() {
        logIn();
        // The extras as the caller of the assigned-tasks search builds them; one of the user's
        // tasks matches coffee.
        SearchActivity search = open(SearchActivity.class, new Intent().putExtra("tagId", -2).putExtra("sorting", -1)
                .putExtra("projectId", -2).putExtra("globalSearch", "assigned"));
        search(search, "coffee");
        SearchResultActivity result = next(search, SearchResultActivity.class).get();
        rows(result, R.id.lsv_tasks, 1);
    }

    @Test
    public void searchOfMyWorkingTasks() {
        logIn();
        // applied(1001) changes the user's tasks, so the finally block calls standin("reset") and
        // logs in again whatever the outcome, and later tests of this class do not start from that
        // state.
        applied(1001);
        try {
            SearchActivity search = open(SearchActivity.class, new Intent().putExtra("tagId", -2).putExtra("sorting", -1)
                    .putExtra("projectId", -2).putExtra("globalSearch", "working"));
            search(search, "hypermarket");
            SearchWorkingActivity result = next(search, SearchWorkingActivity.class).get();
            rows(result, R.id.lsv_tasks, 1);
        } finally {
            standin("reset");
            logIn();
        }
    }

    /** The rows of the channel page of a tag (-1: all my tags). */
    private static int channelRows(AggregationActivity agg, long channelId) {
        // Pages not yet created have no view and are skipped; -1 comes back when no created page
        // has the channel, so a wait for a row count cannot pass early.
        for (Fragment f : agg.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments().getLong("channelId") == channelId) {
                return items(f.getView().findViewById(R.id.rfLv_moretask));
            }
        }
        return -1;
    }

    @Test
    public void aggregationShowsTheProjectsOfMyTagsAndKeepsTheTagsIChoose() {
        logIn();
        MainActivity main = main(6004);
        tap(main.findViewById(R.id.vp_tag), "Food & Drink");
        AggregationActivity agg = next(main, AggregationActivity.class).get();
        // Channel 2 is the tag tapped on the home, and the pager opens on its page.
        waitUntil("the channel", () -> channelRows(agg, 2) == 1);
        screenshot(agg, "aggregation");
        ViewPager pager = agg.findViewById(R.id.pager);
        assertEquals("Food & Drink", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        pager.setCurrentItem(0);
        // Page 0 is the all-my-tags channel, channelId -1.
        waitUntil("my tags' channel", () -> channelRows(agg, -1) == 3);
        // The sort menu opens as a popup window; its third entry sets sort type 2.
        menu(agg, R.id.menuItem_sort);
        ((ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lsv_sort))
                .performItemClick(null, 2, 2);
        settle(2000);
        assertEquals(2, agg.getSortType());
        // Eight pages before the tag change; dragging cell 3 of my tags onto the other grid drops
        // that tag, so seven pages remain after saving.
        assertEquals(8, pager.getAdapter().getCount());
        agg.findViewById(R.id.imgBtn_addLabel).performClick();
        TagsActivity tags = next(agg, TagsActivity.class).get();
        waitUntil("the tags", () -> list(tags, R.id.serverGridView).getChildCount() > 0
                && list(tags, R.id.userGridView).getChildCount() > 3);
        drag(tags.findViewById(R.id.userGridView), 3, tags.findViewById(R.id.serverGridView));
        saveTags(tags, agg);
        waitUntil("the tags kept", () -> pager.getAdapter().getCount() == 7);
    }

    @Test
    public void tagsScreenAddsAndRemovesMyTags() {
        logIn();
        MainActivity main = main(6004);
        tap(main.findViewById(R.id.vp_tag), "All");
        TagsActivity tags = next(main, TagsActivity.class).get();
        AdapterView<?> mine = list(tags, R.id.userGridView);
        AdapterView<?> others = list(tags, R.id.serverGridView);
        // Seven tags of mine; the other grid must have laid out its cells before they can be
        // clicked or dragged.
        waitUntil("the tags", () -> mine.getCount() == 7 && others.getChildCount() > 0);
        screenshot(tags, "tags");
        // Tapping another tag opens its projects rather than adding it.
        others.performItemClick(null, 0, 0);
        ProjectsActivity online = next(tags, ProjectsActivity.class).get();
        waitUntil("the projects", () -> count(online, R.id.lsv_project) == 1
                && online.getTitle().toString().equals("Online"));
        // One tag goes from mine to the others and the first of the others, Online, comes to mine,
        // so seven are kept.
        drag(mine, 3, others);
        drag(others, 0, mine);
        saveTags(tags, main);
        // The kept tag ids are stored in Prefs under the user id written as a string.
        assertEquals("[1,2,3,5,6,7,8]", Prefs.getString("" + UserService.getInstance().getUserId(), ""));
        waitUntil("the new tags", () -> text(main.findViewById(R.id.vp_tag), "Online") != null);
        // The tag dragged out of mine is gone from the home's tag pager.
        assertNull(text(main.findViewById(R.id.vp_tag), "Photos"));
    }

    @Test
    public void sharedTextOpensTheThirdPartyPageThenMain() {
        grantStartPermissions();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        send.setClipData(ClipData.newPlainText(null, "hello there"));
        ReceiveShareMessageActivity receive = Robolectric.buildActivity(ReceiveShareMessageActivity.class, send).setup().get();
        // The shared text becomes the data parameter of the third-party page's url, with the space
        // percent-encoded.
        Intent web = shadowOf(receive).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.app.example/activity/thirdPartyShare/index.html?data=hello%20there", web.getStringExtra("url"));
        // Cancelling that page hands on to the main screen.
        shadowOf(receive).receiveResult(web, Activity.RESULT_CANCELED, null);
        next(receive, MainActivity.class);
    }

    @Test
    public void searchByProjectLinkOpensItsScreen() {
        grantStartPermissions();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wcs://searchByProject"));
        // The link goes to MainActivity, which opens the search-by-project screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertNotNull(next(main, SearchByProjectActivity.class).get().findViewById(R.id.grdv_keywords));
    }

    @Test
    public void chinaTasksTabFiltersTasksByTagAndSorting() {
        chinaEdition();
        MainActivity main = main(6004);
        main.findViewById(R.id.taskSearch).performClick();
        // The zh edition's tab lists tasks, not projects: four before filtering.
        waitUntil("the tasks", () -> count(main, R.id.lsv_tasks) == 4 && bar(main));
        // Tab 0, group 1 is the Shopping tag with two tasks; tab 1, group 2 then puts the Mid
        // Valley task first.
        pick(main, 0, 1, -1);
        assertEquals("Shopping", tabName(main, 0));
        rows(main, R.id.lsv_tasks, 2);
        pick(main, 1, 2, -1);
        first(main, R.id.lsv_tasks, "Price check: Mid Valley hypermarket");
    }

    @Test
    public void sharedCodeThatCannotBeReadOpensNothing() {
        chinaEdition();
        ActivityController<ActivityActivity> ctl = Robolectric.buildActivity(ActivityActivity.class,
                new Intent(app(), ActivityActivity.class).putExtra("id", 301L)).setup();
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The shared code is a text with a link placed in the clipboard; the pause and resume make
        // the screen come to the front again with it there.
        clip.setPrimaryClip(ClipData.newPlainText(null, "【Price check】，https://m.app.example/task/?e=AbCd~"));
        ctl.pause().resume();
        settle(1000);
        // For a code that cannot be read, no dialog shows, nothing starts, and the clipboard text
        // is left as it was.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(ctl.get()).peekNextStartedActivity());
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("task/?e=AbCd~"));
    }

    @Test
    public void newsPortalOpensAfterASubmitWhenItsAdIsOn() {
        chinaEdition();
        // The ad settings FinishedPageActivity reads from Prefs under this key; with this entry
        // the news portal follows the finished page.
        Prefs.putString(WcsConstants.THIRD_PARD_AD_JSON, "{\"adConfig\":[{\"locationType\":3,\"enableFlag\":1}],\"displayStatus\":{\"3\":0}}");
        FinishedPageActivity done = open(FinishedPageActivity.class, new Intent().putExtra("taskId", 1001L));
        assertNotNull(next(done, NewsPortalActivity.class).get().findViewById(android.R.id.content));
    }

    @Test
    public void withoutNetworkTheHomeSaysSo() {
        MainActivity main = main(6004);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the app's connectivity check sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.taskSearch).performClick();
        settle(500);
        main.findViewById(R.id.task).performClick();
        // The home shows its network error view once reopened.
        assertTrue(text(main.getWindow().getDecorView(), "Network error").isShown());
        // A category tap while offline warns with a toast and still opens the list, which stays
        // empty.
        tap(main.findViewById(R.id.home_category_layout), "Surveys");
        assertEquals("Network error. Please check your connection.", ShadowToast.getTextOfLatestToast());
        ProjectsActivity projects = next(main, ProjectsActivity.class).get();
        settle(2000);
        assertEquals(0, count(projects, R.id.lsv_project));
    }
}
