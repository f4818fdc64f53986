/*
 * Shows the logged-in user's tasks for the selected city, either as a paged pull-to-refresh list
 * or as map markers, and the action-bar map and list items switch between the two. Six tab buttons
 * set `type`, which becomes the searchType sent to LiteService.getTasksByType. The location,
 * distance and date filter tabs fill locName, distance and applyDay, and every later reload reads
 * those shared fields. onCreateHandledException binds the views, fetches company info, notices and
 * filter categories, and loads page one. List pages arrive through getTaskList and map pages
 * through getMapViewData; both write into shared lists that the adapter or renderBaiduMap then
 * draws, while EventBus events reload or patch the list.
 */
package com.brarara.wcs.ui.lite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.common.JsonUtil;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.mundo.service.MundoService;
import com.brarara.service.entity.City;
import com.brarara.service.entity.Company;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.LiteService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.LiteStatusTaskListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.JsonObjToEntityUtils;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.entity.HotNotice;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.AssignmentRefreshEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.BaseAssignmentActivity;
import com.brarara.wcs.ui.SearchActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.widget.MapPopWindow;
import com.brarara.wcs.ui.widget.PublicNoticeView;
import com.brarara.wcs.ui.widget.WcsMapView;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.view.TabViewBoardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.bradedex.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class LiteMainActivity extends BaseAssignmentActivity implements View.OnClickListener, MenuItem.OnMenuItemClickListener {

    public static final int HIDE_SUBMIT_BTN = 1;
    public static final int SUBMIT_STATUS_PAUSE = 1;
    public static final int SUBMIT_STATUS_SUBMITTING = 2;
    /**
     * Read by the pull-down handler: while this is true on the type 2 tab, a pull-down only ends
     * the refresh animation and does not reload. It is volatile so that a write from another
     * thread is seen by the UI thread.
     */
    protected volatile boolean submitting;

    @BindView(R.id.layout_data)
    FrameLayout layoutData;

    @BindView(R.id.layout_search)
    RelativeLayout layoutSearch;

    @BindView(R.id.layout_submit)
    LinearLayout layoutSubmit;

    @BindView(R.id.layout_notice)
    LinearLayout layoutNavNot;

    @BindView(R.id.layout_tab)
    LinearLayout layoutNavTab;

    @BindView(R.id.layout_extab)
    RelativeLayout layoutExTab;

    @BindView(R.id.expandTabView)
    ExpandTabView expandTab;

    @BindView(R.id.ivNoticeIcon)
    ImageView ivNoticeIcon;

    @BindView(R.id.publicNoticeView)
    PublicNoticeView publicNoticeView;

    @BindView(R.id.layoutPublicHotNoticeView)
    View layoutPublicHotNoticeView;

    @BindView(R.id.btn_tasks_not_submit)
    Button btnTasksNotSubmit;

    @BindView(R.id.btn_tasks_doing)
    Button btnTasksDoing;

    @BindView(R.id.btn_tasks_check_pending)
    Button btnTasksCheckPending;

    @BindView(R.id.btn_tasks_assign)
    Button btnTasksAssign;

    @BindView(R.id.btn_tasks_yitongguo)
    Button btnTasksYitongguo;

    @BindView(R.id.btn_tasks_yiguoqi)
    Button btnTasksYiguoqi;

    @BindView(R.id.lstV_data_lite)
    PullToRefreshListView pullToRefreshlsV;

    @BindView(R.id.btn_submit)
    TextView txtVSubmit;

    @BindView(R.id.wcs_baidumap_view)
    WcsMapView wcsBaiduMapView;

    @BindView(R.id.imageView_map_route)
    ImageView imageViewMapRoute;

    BaseMapView mapView;
    ImageView imageViewBackgroundIcon;
    ListView lv;
    /**
     * Set in getTaskList from the response's totalNum: true when totalNum is 8 or more on the type
     * 6 tab, false when it is below 8.
     */
    private boolean isDeleteWorkingNeedRefresh = false;
    /**
     * Same rule as the flag above, applied on the type 2 tab.
     */
    private boolean isDeleteDelayedNeedRefresh = false;

    private View parentView;
    /**
     * One-based page number of the list, with 20 rows per page. Pull-up increments it; every fresh
     * load resets it to 1.
     */
    private int curPage;
    /**
     * Index into the server's date list that picks the default applyDay. getCategoryAndSorting
     * sets it before getDateTabItem reads it.
     */
    private int dateIndex;
    /**
     * Server total for the current list query. Pull-up compares it with curPage * 20 to decide
     * whether another page exists.
     */
    private int totalNum;
    /**
     * Current tab, set only by the tab buttons: 0, 2, 3, 4, 6 or 7. It is sent as searchType and
     * decides which list post-processing runs.
     */
    private int type;
    /**
     * Filter tabs handed to expandTab. getCategoryAndSorting appends to it, so the tab handlers
     * clear it before calling that method again.
     */
    private ArrayList<ExpandTabItem> tabs;
    private ProgressDialog loadingDlg;
    private String applyDay = "";
    /**
     * Id of the chosen location or sub-location. -1 means nothing chosen by id, and
     * getLocationTabItem uses it to restore the previous selection.
     */
    private int tagId = -1;
    /**
     * Location filter sent as locName. An empty string is the starting value.
     */
    private String locName = "";
    /**
     * Distance filter from the distance tab's "value". 0 means no distance, and a nonzero value on
     * type 0 switches searchType to 5.
     */
    private int distance = 0;
    private MenuItem settingItem;
    private MenuItem listItem;
    private String returnMsg;
    private JsonObject taskCountObj;
    View listHeadView;
    // MapView的参数
    private ArrayList<JsonObject> mapData;
    /**
     * Entries of mapData with a nonzero displayOrder, sorted ascending. The route button needs at
     * least two of them.
     */
    private ArrayList<JsonObject> mapRouteData;
    /**
     * Sent as the keyword parameter on every list and map request.
     */
    private String keyword = "";
    /**
     * Map page number of the last page that was rendered.
     */
    private int mapCurrentPage = 1;
    /**
     * Next map page to request. getMapViewData increments it after each successful render.
     */
    private int mapPage = 1;
    /**
     * Ceiling of the server totalNum divided by mapCount. Computed on each map response.
     */
    private int mapTotalPage;
    ProgressDialog mpDialog;
    /**
     * Page size used to compute mapTotalPage and the render start offset, (mapPage - 1) * 20.
     */
    private int mapCount = 20;
    private boolean isHasLocationTask = false;
    /**
     * Toggle state of the route button. True while only the sorted route points are drawn.
     */
    private boolean isRoute = false;
    Drawable companyDrawable;
    private MenuItem exitItem;
    private Menu optionsMenu;
    private AlertDialog logoutAlertDialog;



    /**
     * Builds the screen. setContentView must run before ButterKnife.bind so that the bound fields
     * resolve, and the EventBus registration here is balanced by the unregister in onDestroy.
     */
    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {

        parentView = getLayoutInflater().inflate(R.layout.activity_main_lite, null);
        listHeadView = LayoutInflater.from(this).inflate(R.layout.company_list_head_view, pullToRefreshlsV, false);
        View.inflate(this, R.layout.company_list_head_view, null);
        setContentView(parentView);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        // The map is initialised once, here. Later map work only clears and redraws overlays on
        // it.
        mapView = wcsBaiduMapView.getMapView();
        mapView.init();
        mapView.showMyLocationOnMap();
        mapView.setZoomPadding(0, 0, 0, 0);
        mapView.setIsLite(false);
        wcsBaiduMapView.hideNextPage();

        // The map lists must exist before the menu handlers or the map callbacks touch them.
        mapData = new ArrayList<JsonObject>();
        mapRouteData = new ArrayList<JsonObject>();
        // Starts on type 0, which matches the btnTasksAssign tab that is selected below.
        tabs = new ArrayList<ExpandTabItem>();
        type = 0;
        imageViewBackgroundIcon = (ImageView) listHeadView.findViewById(R.id.company_background_icon);
        // The inner ListView takes the adapter that loadData builds.
        lv = pullToRefreshlsV.getRefreshableView();
        // The logout dialog is built before the menu exists, because the exit item only calls
        // show() on it.
        initLogoutDialog();
        // setActionBar sets the default logo first. initCompanyInfo's background download later
        // replaces it with the company icon.
        setActionBar();
        initCompanyInfo();
        getNotices();
        getCategoryAndSorting();
        // init must run before loadData, because it creates the taskList that loadData hands to
        // the new adapter.
        init(); // 初始化控件
        setListener();
        // The first list load uses the current field values: an empty locName, an empty applyDay
        // and distance 0.
        loadData(false, locName, applyDay, distance);

        TabViewBoardUtils.setTabSelected(this, btnTasksAssign, layoutNavTab,
                6);
        layoutSearch.setVisibility(View.VISIBLE);
        search();
        // Toggles the map between all located tasks and the ordered route points. The progress
        // dialog is dismissed on every exit path.
        imageViewMapRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPDialog();
                // With fewer than two route points nothing can be planned, so the map is left
                // unchanged and a toast explains why.
                if (mapRouteData.size() < 2) {
                    dismissPDialog();
                    Toast.makeText(LiteMainActivity.this, "路线太少，无法进行规划", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Second tap: restores the route icon, leaves route mode and redraws every entry
                // of mapData.
                if (isRoute) {
                    imageViewMapRoute.setImageResource(R.drawable.icon_map_route);
                    resetMapParam();
                    renderBaiduMap(0, mapData.size(), mapData);
                    dismissPDialog();
                    return;
                }
                mapView.setIsLite(true);
                isRoute = true;
                mapView.cleanOverlay();
                // At most the first 12 sorted route points are drawn. For example, 15 points draw
                // indices 0 to 11, and 5 points draw all five.
                int count = mapRouteData.size() < 12 ? mapRouteData.size() : 12;
                imageViewMapRoute.setImageResource(R.drawable.icon_map_back);
                renderBaiduMap(0, count, mapRouteData);
                dismissPDialog();
            }
        });

        MundoService.getInstance().init();
    }

    /**
     * Fetches the city's notices with locationId 0 and locationType 1. The notice bar appears only
     * when headLineActivities parses to a non-empty list.
     */
    private void getNotices() {
        City city = LocationService.getInstance().getSelectedCity();
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", city.getCityId());
        params.put("locationId", 0);
        params.put("locationType", 1);
        LiteService.getInstance().getNotices(params)
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject json) {
                        List<HotNotice> list = JsonObjToEntityUtils.getHotNoticesByJsonArray(JsonUtil.jsonElementToArray(json.get("headLineActivities")));
                        publicNoticeView.setNotices(list);
                        if (list != null && list.size() > 0) {
                            layoutNavNot.setVisibility(View.VISIBLE);
                            layoutPublicHotNoticeView.setVisibility(View.VISIBLE);
                            // Only the first notice's icon is shown in the bar's image view.
                            final String icon = list.get(0).getIcon();
                            ImageLoader.getInstance().displayImage(icon, ivNoticeIcon);
                        } else {
                            // A null or empty list hides both the notice row and the hot-notice
                            // view.
                            layoutNavNot.setVisibility(View.GONE);
                            layoutPublicHotNoticeView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Applies the stored company's name, background image and logo to the screen. When getCompany
     * returns null, the action bar keeps the defaults from setActionBar.
     */
    private void initCompanyInfo() {
        final ActionBar actionBar = getSupportActionBar();
        // 更改 background Icon
        Company company = LiteService.getInstance().getCompany();
        if (company != null) {
            final String name = company.getName();
            final String icon = company.getIcon();
            String backgroundIcon = company.getBackgroundIcon();
            Log.wtf("initCompanyInfo", name);
            if (actionBar != null) {
                actionBar.setTitle(name);
            }
            ImageLoader.getInstance().displayImage(backgroundIcon, imageViewBackgroundIcon);
            // loadImageFromNetwork blocks on network I/O, so it runs on a new thread. The result
            // is applied through runOnUiThread because views may only be changed on the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Drawable drawable = loadImageFromNetwork(icon);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            companyDrawable = drawable;
                            if (actionBar != null) {
                                actionBar.setLogo(companyDrawable);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Appends every entry of mapData whose displayOrder is nonzero to mapRouteData, then sorts by
     * displayOrder. It does not clear mapRouteData first; the resets before a fresh map load do
     * that.
     */
    private void filterMapData() {

        for (JsonElement e : mapData) {
            int displayOrder = JsonUtil.jsonElementToInteger(JsonUtil.jsonElementToJsonObject(e).get("displayOrder"));
            if (displayOrder != 0) {
                mapRouteData.add(JsonUtil.jsonElementToJsonObject(e));
            }
        }
        Collections.sort(mapRouteData, new SortByDisplayOrder());

    }

    /**
     * Orders JSON tasks by ascending integer displayOrder. For example, orders 3 and 1 compare as
     * 1, so the order-1 task sorts first.
     */
    class SortByDisplayOrder implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            JsonObject a = (JsonObject) o1;
            JsonObject b = (JsonObject) o2;
            int order1 = JsonUtil.jsonElementToInteger(a.get("displayOrder"));
            int order2 = JsonUtil.jsonElementToInteger(b.get("displayOrder"));
            if (order1 > order2) {
                return 1;
            }
            if (order1 == order2) {
                return 0;
            }
            return -1;
        }
    }

    /**
     * Downloads and decodes an image synchronously and returns null on an IOException or when
     * decoding yields nothing. try-with-resources closes the stream in both cases.
     */
    private Drawable loadImageFromNetwork(String company_icon) {
        URL url;
        Drawable drawable = null;
        try {
            // A malformed URL string raises MalformedURLException, an IOException, so the catch
            // below handles it too.
            url = new URL(company_icon);
            try (InputStream is = url.openStream()) {
                drawable = Drawable.createFromStream(is, "image.jpg");
            }
        } catch (IOException e) {
            Log.d("test", e.getMessage());
        }
        if (drawable == null) {
            Log.d("test", "null drawable");
        } else {
            Log.d("test", "not null drawable");
        }
        return drawable;
    }

    /**
     * Creates a new dialog on each call and overwrites mpDialog, so dismissPDialog only closes the
     * most recent one.
     */
    public void showPDialog() {
        mpDialog = new ProgressDialog(this);
        // 设置进度条风格，风格为圆形，旋转的
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 提示信息
        mpDialog.setMessage("路线规划中，请稍后...");
        // 设置ProgressDialog 的进度条是否不明确
        mpDialog.setIndeterminate(false);
        // 设置ProgressDialog 是否可以按退回按键取消
        mpDialog.setCancelable(true);
        mpDialog.setCanceledOnTouchOutside(false);
        // 让ProgressDialog显示
        mpDialog.show();
    }

    /**
     * The null check covers a dismiss that happens before any dialog was shown.
     */
    public void dismissPDialog() {
        if (mpDialog != null) {
            mpDialog.dismiss();
        }
    }



    /**
     * Sets the default home logo and title display. initCompanyInfo later swaps in the downloaded
     * company logo.
     */
    private void setActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setLogo(R.drawable.home_icon_lite);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    /**
     * Opens SearchActivity with searchType 0 when the search bar is tapped.
     */
    private void search() {
        layoutSearch.setOnClickListener((v) -> {
            Params params = new Params();
            params.put("searchType", 0);
            ActivityUtility.switchTo(LiteMainActivity.this, SearchActivity.class, params);
        });
    }

    /**
     * Stores the menu so that isMapViewMode can read it later. The map and list items act as a
     * pair, and which one is visible records the current mode.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_main_lite, menu);
        menu.findItem(R.id.menu_item_map_lite).setOnMenuItemClickListener((item) -> {
            return true;
        });
        menu.findItem(R.id.action_msg_lite).setOnMenuItemClickListener((item) -> {
            return true;
        });
        mapItem = menu.findItem(R.id.menu_item_map_lite);
        listItem = menu.findItem(R.id.menu_item_list_lite);
        // Switches to map mode by resetting both map lists and pages, then loading map page 1
        // without a progress view.
        mapItem.setOnMenuItemClickListener((item) -> {
            layoutData.setVisibility(View.GONE);
            wcsBaiduMapView.setVisibility(View.VISIBLE);
            imageViewMapRoute.setVisibility(View.VISIBLE);
            mapItem.setVisible(false);
            listItem.setVisible(true);
            mapRouteData.clear();
            mapData.clear();
            mapCurrentPage = 1;
            mapPage = 1;
            initMapData();
            return true;
        });
        // Back to list mode: leaves route mode, restores the route icon and refetches the list
        // with the stored filters and the current curPage.
        listItem.setOnMenuItemClickListener((item) -> {
            layoutData.setVisibility(View.VISIBLE);
            wcsBaiduMapView.setVisibility(View.GONE);
            imageViewMapRoute.setVisibility(View.GONE);
            imageViewMapRoute.setImageResource(R.drawable.icon_map_route);
            resetMapParam();
            mapItem.setVisible(true);
            listItem.setVisible(false);
            hideEmptyView();
            getTaskList(locName, applyDay, distance);
            return true;
        });

        exitItem = menu.findItem(R.id.menu_exit);
        // The dialog built in initLogoutDialog asks for confirmation before logout runs.
        exitItem.setOnMenuItemClickListener(item -> {
            logoutAlertDialog.show();
            return true;
        });

        settingItem = menu.findItem(R.id.menu_settings);
        settingItem.setOnMenuItemClickListener(item -> {
            Intent intent = new Intent(LiteMainActivity.this, LiteSettingActivity.class);
            startActivity(intent);
            return true;
        });
        return true;
    }

    /**
     * Consumes every click. The per-item handlers set in onCreateOptionsMenu do the real work.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int i = item.getItemId();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles the submit bar and the six tab buttons. Each tab case returns early when its button
     * is already selected, so re-tapping the active tab does not reload.
     */
    @Override
    public void onClick(View v) {

        String title = "";
        switch (v.getId()) {
            case R.id.layout_submit:
                final String text = txtVSubmit.getText().toString();
                String msg = "";
                // The submit bar's current label picks both the dialog message and the action.
                // "Submit all" and "submit some" lead to submitAll; "cancel" leads to
                // cancelAllSubmit.
                if (getResources().getString(R.string.all_submit).equals(text) || getResources().getString(R.string.all_submit_some).equals(text)) {
                    msg = getResources().getString(R.string.all_submit_msg);
                } else if (getResources().getString(R.string.all_cancel).equals(text)) {
                    msg = getResources().getString(R.string.all_submit_msg1);
                }
                // The button order, OK first and cancel second, matches the listener array passed
                // to AppDialog.show.
                String[] buttons = {getResources().getString(R.string.ok),
                        getResources().getString(R.string.menu_cancle)};
                DialogInterface.OnClickListener cancelListener = (dialg, which) -> dialg.dismiss();
                DialogInterface.OnClickListener okListener;
                if (isEditMode()) {
                    // Each slot of cbCheckedArr whose value is true maps its position to a
                    // taskList row. That row's assignmentId fills the same slot of assignIds, and
                    // unchecked slots stay 0.
                    int size = cbCheckedArr.size();
                    int keyi;
                    boolean valuei;
                    long[] assignIds = new long[size];
                    for (int i = 0; i < size; i++) {
                        keyi = cbCheckedArr.keyAt(i);
                        valuei = cbCheckedArr.get(keyi, false);
                        if (valuei) {
                            JsonObject holidaysListjson = taskList.get(keyi);
                            assignIds[i] = JsonUtil.jsonElementToLong(holidaysListjson.get("assignmentId"));
                        }
                    }

                    okListener = (dialg, which) -> {

                        dialg.dismiss();
                        // After submitting, the label flips to cancel. After cancelling, it
                        // returns to "submit some" in edit mode or to "submit all" otherwise.
                        if (getResources().getString(R.string.all_submit).equals(text) || getResources().getString(R.string.all_submit_some).equals(text)) {
                            submitAll();
                            // 更改title
                            txtVSubmit.setText(getResources().getString(R.string.all_cancel));
                        } else if (getResources().getString(R.string.all_cancel).equals(text)) {
                            cancelAllSubmit();
                            if (isEditMode()) {
                                txtVSubmit.setText(getResources().getString(R.string.all_submit_some));
                            } else {
                                txtVSubmit.setText(getResources().getString(R.string.all_submit));
                            }
                        }

                    };
                } else {
                    okListener = (dialg, which) -> {

                        if (getResources().getString(R.string.all_submit).equals(text) || getResources().getString(R.string.all_submit_some).equals(text)) {
                            submitAll();
                            // 更改title
                            txtVSubmit.setText(getResources().getString(R.string.all_cancel));
                        } else if (getResources().getString(R.string.all_cancel).equals(text)) {
                            cancelAllSubmit();
                            if (isEditMode()) {
                                txtVSubmit.setText(getResources().getString(R.string.all_submit_some));
                            } else {
                                txtVSubmit.setText(getResources().getString(R.string.all_submit));
                            }
                        }

                    };
                }
                AppDialog.show(LiteMainActivity.this, getResources()
                                .getString(R.string.msg_apply_hint), msg, buttons,
                        new DialogInterface.OnClickListener[] {okListener, cancelListener});
                break;
            // Type 2 loads with empty filters. The blank values apply only to this request;
            // locName, applyDay and distance keep their values for later pull-down refreshes.
            case R.id.btn_tasks_not_submit: // 待提交任务
                if (btnTasksNotSubmit.isSelected()) {
                    return;
                }
                hideEmptyView();
                TabViewBoardUtils.setTabSelected(LiteMainActivity.this,
                        btnTasksNotSubmit, layoutNavTab, 6);
                type = 2;
                layoutExTab.setVisibility(View.GONE);
                loadData(false,
                        "",
                        "",
                        0);
                break;
            case R.id.btn_tasks_check_pending: // 审核中的任务
                if (btnTasksCheckPending.isSelected()) {
                    return;
                }
                // The map entry is hidden on the type 3 tab, and the submit bar is hidden along
                // with the filter tabs.
                mapItem.setVisible(false);
                hideEmptyView();
                layoutSubmit.setVisibility(View.GONE);
                setPullToRefreshLsVMargin();
                TabViewBoardUtils.setTabSelected(LiteMainActivity.this,
                        btnTasksCheckPending, layoutNavTab, 6);
                type = 3;
                layoutExTab.setVisibility(View.GONE);
                loadData(false,
                        "",
                        "",
                        0);
                break;
            // Type 6 rebuilds the filter tabs from scratch. tabs and expandTab are emptied first
            // because getCategoryAndSorting appends the new tabs asynchronously.
            case R.id.btn_tasks_doing:
                if (btnTasksDoing.isSelected()) {
                    return;
                }
                TabViewBoardUtils.setTabSelected(LiteMainActivity.this,
                        btnTasksDoing, layoutNavTab, 6);
                type = 6;
                imageViewMapRoute.setImageResource(R.drawable.icon_map_route);
                resetMapParam();
                hideEmptyView();
                layoutSubmit.setVisibility(View.GONE);
                layoutSearch.setVisibility(View.GONE);
                layoutExTab.setVisibility(View.VISIBLE);
                setPullToRefreshLsVMargin();
                tabs.clear();
                expandTab.cleanAllTab();
                expandTab.commit();
                getCategoryAndSorting();
                // The reload follows the current mode: the map lists are reset in map mode, and
                // the list is reloaded otherwise.
                if (isMapViewMode()) {
                    mapRouteData.clear();
                    mapData.clear();
                    mapCurrentPage = 1;
                    mapPage = 1;
                    initMapData();
                } else {
                    loadData(false,
                            locName,
                            applyDay,
                            distance);
                }
                break;
            // Type 0 also shows the search bar, unlike type 6.
            case R.id.btn_tasks_assign: // 可选任务
                if (btnTasksAssign.isSelected()) {
                    return;
                }
                hideEmptyView();
                imageViewMapRoute.setImageResource(R.drawable.icon_map_route);
                resetMapParam();
                layoutSubmit.setVisibility(View.GONE);
                layoutExTab.setVisibility(View.VISIBLE);
                layoutSearch.setVisibility(View.VISIBLE);
                setPullToRefreshLsVMargin();
                TabViewBoardUtils.setTabSelected(LiteMainActivity.this,
                        btnTasksAssign, layoutNavTab, 6);
                type = 0;
                tabs.clear();
                expandTab.cleanAllTab();
                expandTab.commit();
                //初始化 ExpandTab
                getCategoryAndSorting();
                if (isMapViewMode()) {
                    mapRouteData.clear();
                    mapData.clear();
                    mapCurrentPage = 1;
                    mapPage = 1;
                    initMapData();
                } else {
                    loadData(false,
                            locName,
                            applyDay,
                            distance);
                }
                break;
            // Loads type 4 with empty filters and hides the filter tabs and the submit bar.
            case R.id.btn_tasks_yitongguo:
                if (btnTasksYitongguo.isSelected()) {
                    return;
                }
                hideEmptyView();
                layoutSubmit.setVisibility(View.GONE);
                setPullToRefreshLsVMargin();
                TabViewBoardUtils.setTabSelected(LiteMainActivity.this,
                        btnTasksYitongguo, layoutNavTab, 6);
                type = 4;
                layoutExTab.setVisibility(View.GONE);
                loadData(false,
                        "",
                        "",
                        0);
                break;
            // Loads type 7 the same way, with empty filters and hidden filter tabs.
            case R.id.btn_tasks_yiguoqi:
                if (btnTasksYiguoqi.isSelected()) {
                    return;
                }
                hideEmptyView();
                layoutSubmit.setVisibility(View.GONE);
                setPullToRefreshLsVMargin();
                TabViewBoardUtils.setTabSelected(LiteMainActivity.this,
                        btnTasksYiguoqi, layoutNavTab, 6);
                type = 7;
                layoutExTab.setVisibility(View.GONE);
                loadData(false,
                        "",
                        "",
                        0);
                break;
        }
    }

    /**
     * Leaves route mode only. Callers reset the route icon themselves.
     */
    private void resetMapParam() {
        isRoute = false;
        mapView.setIsLite(false);
    }

    /**
     * Refetches page 1 with the stored filters and keeps the current adapter. getTaskList clears
     * the lists when the page-1 response arrives.
     */
    private void refreshData() {
        showProgressView();
        curPage = 1;
        getTaskList(locName, applyDay, distance);
    }

    /**
     * Builds a new EasyAdapter over the same taskList on each call. Every call shown passes
     * clearList false, so old rows stay visible until the page-1 response clears them.
     */
    private void loadData(boolean clearList, String locName_f, String applyDay_f, int distance_f) {
        curPage = 1;
        pullToRefreshlsV.setVisibility(View.VISIBLE);
        showProgressView(layoutData);
        if (clearList) {
            taskList.clear();
        }
        adapter = new EasyAdapter<JsonObject>(this, LiteStatusTaskListViewHolder.class, taskList);
        lv.setAdapter(adapter);

        getTaskList(locName_f, applyDay_f, distance_f);
    }

    /**
     * 初始化界面
     */

    private void init() {
        // Creates the task lists that getTaskList fills. It must run before any load or adapter is
        // created.
        taskList = new ArrayList<JsonObject>();
        wifiList = new ArrayList<JsonObject>();
        immediateList = new ArrayList<JsonObject>();
        // The loading dialog is not cancelable by the user; onDestroy dismisses it if it is still
        // showing.
        loadingDlg = new ProgressDialog(this);
        loadingDlg.setCancelable(false);
        taskCountObj = new JsonObject();
        // The map's refresh button reloads map page 1 with a progress view.
        wcsBaiduMapView.setRefreshButtonClickListener(v -> refreshMapData());
        // Only when a push device id greater than 0 exists is it re-sent. The response's
        // devicePushFlag of 1 is stored as isPushOn in shared preferences.
        if (UserService.getInstance().getJPushDeviceId() > 0) {
            UserService.getInstance().updateDeviceIDV2()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnError(e -> {

                    })
                    .subscribe(new WcsSubscriber(this) {
                        @Override
                        public void success(JsonObject json) {
                            Log.wtf("updateDeviceIDV2", json.toString());
                            int devicePushFlag = JsonUtil.jsonElementToInteger(json.get("devicePushFlag"));
                            SharedPrefsUtils.setBooleanPreference(LiteMainActivity.this, "isPushOn", (devicePushFlag == 1));

                            Toast.makeText(LiteMainActivity.this, "" + json, Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Index of the filter tab that expandTab currently has selected.
     */
    @Override
    public int getCurrentTab() {
        return expandTab.getCurrentTab().getTabIndex();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances the register call in onCreate, so that events stop reaching a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        // The dialog is dismissed and cleared only while it is showing.
        if (loadingDlg != null) {
            if (loadingDlg.isShowing()) {
                loadingDlg.dismiss();
                loadingDlg = null;
            }
        }
    }

    public int getSize() {
        return taskList.size();
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        btnTasksAssign.setOnClickListener(this);
        btnTasksDoing.setOnClickListener(this);
        btnTasksCheckPending.setOnClickListener(this);
        btnTasksNotSubmit.setOnClickListener(this);
        btnTasksYitongguo.setOnClickListener(this);
        btnTasksYiguoqi.setOnClickListener(this);
        layoutSubmit.setOnClickListener(this);
        pullToRefreshlsV
                .setOnItemClickListener((parent, view, position, id) -> {
                    if (type == 2) {
                        JsonObject holidaysListjson = taskList.get(position);
                    }
                });

        pullToRefreshlsV
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // During a type 2 submission the list is left untouched, and only the
                        // refresh indicator is ended.
                        if (type == 2 && submitting) {
                            pullToRefreshlsV.onRefreshComplete();
                            return;
                        }
                        // Reloads page 1 with the stored filters. The indicator is ended
                        // immediately, and the success callback ends it again.
                        loadData(false, locName, applyDay, distance);
                        pullToRefreshlsV.onRefreshComplete();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        refreshView.getLoadingLayoutProxy(false, true)
                                .setPullLabel(
                                        ResourceReader
                                                .readString(
                                                        LiteMainActivity.this,
                                                        R.string.pull_to_refresh_pullup_label));
                        // With 20 rows per page, no further page exists once curPage * 20 reaches
                        // totalNum. For totalNum 45, page 2 gives 40, so page 3 loads; page 3
                        // gives 60, so loading stops.
                        if (curPage * 20 >= totalNum) {
                            Toast.makeText(LiteMainActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                            refreshView.onRefreshComplete();
                        } else {
                            curPage++;
                            getTaskList(locName, applyDay, distance);
                            refreshView.onRefreshComplete();
                        }
                    }

                });
    }

    /**
     * Fetches one page of tasks for the current tab and merges it into taskList. On page 1 the
     * earlier rows are replaced; later pages are appended.
     */
    private void getTaskList(String locName_f, String applyDay_f, int distance_f) {
        isHasLocationTask = false;
        // Latitude and longitude of -1 are sent when LocationService has no location.
        double longitude = -1, latitude = -1;
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            longitude = location[0];
            latitude = location[1];
        }

        Map<String, Object> params = new HashMap<>();
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        params.put("locName", locName_f);
        params.put("applyDay", applyDay_f);
        params.put("distance", distance_f);
        // searchType depends on distance. With distance 0 it is type; with a nonzero distance it
        // is 5 on type 0 and omitted on other types. For example, type 6 with distance 1000 sends
        // no searchType.
        if (distance_f != 0) {
            if (type == 0) {
                params.put("searchType", 5);
            }
        } else {
            params.put("searchType", type);
        }
        params.put("keyword", keyword);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("page", curPage);
        params.put("count", 20);
        Log.wtf("params", params.toString());
        LiteService.getInstance().getTasksByType(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(LiteMainActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void onError(final Throwable t) {
                        super.onError(t);
                    }

                    @Override
                    public void success(JsonObject jsObj) {
                        super.success(jsObj);
                        // Page 1 replaces previous results. Later pages keep accumulating in all
                        // three lists.
                        if (curPage == 1) {
                            taskList.clear();
                            wifiList.clear();
                            immediateList.clear();
                        }
                        // 只保留存在离线答案的任务
                        if (type == 2) {
                            // On type 2, the response's tasks array is replaced by only those
                            // tasks for which existOfflineAnswer returns true.
                            JsonArray tasks = JsonUtil.jsonElementToArray(jsObj.get("tasks"));
                            JsonArray tasks_new = new JsonArray();
                            for (JsonElement json_ele : tasks) {
                                JsonObject json_obj = JsonUtils.jsonElementToJsonObject(json_ele);
                                long assignmentId = JsonUtil.jsonElementToLong(json_obj.get("assignmentId"));
                                if (AnswerService.getInstance().existOfflineAnswer(assignmentId)) {
                                    tasks_new.add(json_obj);
                                }
                            }
                            jsObj.add("tasks", tasks_new);
                        }


                        // totalNum drives pull-up paging, and returnMsg feeds the empty view.
                        totalNum = JsonUtil.jsonElementToInteger(jsObj.get("totalNum"));
                        returnMsg = JsonUtil.jsonElementToString(jsObj.get("returnMsg"));
                        // A response without a tasks array adds nothing, but the views below are
                        // still updated.
                        JsonArray tasks = jsObj.getAsJsonArray("tasks");
                        if (tasks != null) {
                            int size = tasks.size();
                            for (int i = 0; i < size; i++) {
                                JsonObject json = tasks.get(i).getAsJsonObject();
                                long assignmentId = JsonUtil.jsonElementToLong(json.get("assignmentId"));
                                if (type == 2) {
                                    // Only tasks that passed existOfflineAnswer reach
                                    // getOfflineAnswer here. Each is tagged isImmediatelySubmit
                                    // and placed in the immediate or the wifi list.
                                    if (AnswerService.getInstance().getOfflineAnswer(assignmentId).isImmediately()) {
                                        json.addProperty("isImmediatelySubmit", true);
                                        immediateList.add(json);
                                    } else {
                                        json.addProperty("isImmediatelySubmit", false);
                                        wifiList.add(json);
                                    }
                                }
                                taskList.add(json);
                            }
                        }
                        // An empty type 6 result hides the map entry.
                        if (type == 6 && taskList.size() == 0) {
                            mapItem.setVisible(false);
                        }

                        // taskList is rebuilt as all immediate tasks followed by all wifi tasks.
                        // The two lists persist across pages, so earlier pages keep this order.
                        if (type == 2) {
                            taskList.clear();
                            taskList.addAll(immediateList);
                            taskList.addAll(wifiList);
                        }
                        adapter.notifyDataSetChanged();
                        // The submit bar shows only on type 2 with at least one row, and the
                        // list's margin grows by 55 dp to make room for it.
                        if (type == 2 && taskList.size() > 0) {
                            layoutSubmit.setVisibility(View.VISIBLE);
                            setPullToRefreshLsVMargin(DensityUtils.dipTopx(LiteMainActivity.this, 55));
                        } else {
                            layoutSubmit.setVisibility(View.GONE);
                            setPullToRefreshLsVMargin();
                        }
                        // Fewer than 8 results in total clears the flag for the current tab (6 or
                        // 2); 8 or more sets it.
                        if (totalNum < 8) {
                            if (type == 6) {
                                isDeleteWorkingNeedRefresh = false;
                            } else if (type == 2) {
                                isDeleteDelayedNeedRefresh = false;
                            }
                        } else {
                            if (type == 6) {
                                isDeleteWorkingNeedRefresh = true;
                            } else if (type == 2) {
                                isDeleteDelayedNeedRefresh = true;
                            }
                        }
                        pullToRefreshlsV.onRefreshComplete();
                        hideProgressView(layoutData);
                        // Shows the empty view with returnMsg when taskList ends up empty.
                        setEmptyViewVisible(layoutData, taskList, returnMsg);
                    }
                });
    }

    /**
     * EventBus回调
     *
     * @param event
     */
    @Override
    public void onEventMainThread(SubmitBackRefresh event) {
        // Reloads page 1 with the stored filters into the existing adapter.
        curPage = 1;
        getTaskList(locName, applyDay, distance);
    }

    /**
     * Deselecting all six tab buttons lets the next tap on any tab pass its isSelected guard and
     * reload.
     */
    public void onEventMainThread(AssignmentRefreshEvent event) {
        if (event.isNeedRefresh) {
            btnTasksAssign.setSelected(false);
            btnTasksCheckPending.setSelected(false);
            btnTasksDoing.setSelected(false);
            btnTasksNotSubmit.setSelected(false);
            btnTasksYitongguo.setSelected(false);
            btnTasksYiguoqi.setSelected(false);
        }
    }

    public void onEventMainThread(ApplyTaskEvent event) {
        // Passes the list, the adapter and the event's task id, status and assignment id to
        // Common.refreshTaskList, without a network request.
        Common.refreshTaskList(taskList, adapter, event.taskId, event.assignmentStatus, event.assignmentId);
    }

    /**
     * Restarts the map from page 1 with empty lists. Because silence is false, a progress view is
     * shown.
     */
    private void refreshMapData() {
        mapPage = 1;
        mapData.clear();
        mapRouteData.clear();
        getMapViewData(false);
    }

    /**
     * Loads the next map page silently. Callers reset mapPage and the lists before calling it.
     */
    private void initMapData() {
        getMapViewData(true);
    }

    /**
     * 加载map view任务数据
     *
     * @param silence 为true时不显示加载进度
     */
    private void getMapViewData(final boolean silence) {
        if (!silence) {
            showProgressView();
        }
        double longitude = -1, latitude = -1;
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            longitude = location[0];
            latitude = location[1];
        }
        Map<String, Object> params = new HashMap<>();
        if (type == 0) {
            if (distance != 0) {
                params.put("searchType", 5);
            } else {
                params.put("searchType", 0);
            }

        } else if (type == 6) {
            params.put("searchType", 6);
        } else {
            params.put("searchType", type);
        }
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        params.put("locName", locName);
        params.put("applyDay", applyDay);
        params.put("keyword", keyword);
        params.put("distance", distance);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("page", mapPage);
        params.put("count", 200);
        LiteService.getInstance().getTasksByType(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {

                })
                .subscribe(new WcsSubscriber(LiteMainActivity.this) {
                    @Override
                    public void success(JsonObject json) {
                        if (!silence) {
                            hideProgressView();
                        }
                        JsonArray array = JsonUtil.jsonElementToArray(json.get("tasks"));
                        int totalNum = JsonUtil.jsonElementToInteger(json.get("totalNum"));
                        // mapTotalPage uses mapCount (20), not the requested 200. For example,
                        // totalNum 45 gives 3 pages.
                        mapTotalPage = getPageCount(totalNum, mapCount);
                        // A page past the last one draws nothing new. Only on page 1 (for example
                        // totalNum 0, giving 0 pages) is the map cleared through an empty render.
                        if (mapPage > mapTotalPage) {
                            if (mapPage == 1) {
                                renderBaiduMap(0, 0, mapData);
                            }
                            return;
                        }
                        for (JsonElement e : array) {
                            // Tasks whose locationFlag is not 1 are left off the map.
                            int locationFlag = JsonUtil.jsonElementToInteger(JsonUtil.jsonElementToJsonObject(e).get("locationFlag"));
                            if (locationFlag == 1) {
                                mapData.add(JsonUtil.jsonElementToJsonObject(e));
                            }

                        }
                        filterMapData();
                        // With no route points the route button is hidden.
                        if (mapRouteData.size() < 1) {
                            imageViewMapRoute.setVisibility(View.GONE);
                        }
                        int size = mapData.size();
                        mapCurrentPage = mapPage;
                        // Draws from index (mapPage - 1) * 20 to the end of mapData. For page 1
                        // with 30 entries, that is indices 0 to 29.
                        renderBaiduMap((mapPage - 1) * mapCount, size, mapData);
                        // Incremented after rendering, so mapPage always names the next page to
                        // request.
                        mapPage++;
                    }
                });
    }

    /**
     * Ceiling division. (45, 20) gives 64 / 20 = 3, (40, 20) gives 59 / 20 = 2, and (0, 20) gives
     * 0.
     */
    private int getPageCount(int total, int pageSize) {
        return (total + pageSize - 1) / pageSize;
    }

    /**
     * Resets the map pages. The map entry is offered only on types 6 and 0, and the list entry
     * stays hidden.
     */
    private void showMapMenu() {
        mapPage = 1;
        mapCurrentPage = 1;
        if (type == 6 || type == 0) {
            mapItem.setVisible(true);
            listItem.setVisible(false);
        } else {
            mapItem.setVisible(false);
            listItem.setVisible(false);
        }
    }

    /**
     * Returns to list mode and restores the map icon on the map entry.
     */
    public void hideMap() {
        mapItem.setIcon(ResourceReader.readDrawable(this,
                R.drawable.ic_menu_map));
        layoutData.setVisibility(View.VISIBLE);
        wcsBaiduMapView.setVisibility(View.GONE);
        imageViewMapRoute.setVisibility(View.GONE);
    }


    /**
     * 渲染百度地图
     *
     * @param start index of mapData
     * @param end   index of mapData
     * @param datas
     */
    private void renderBaiduMap(int start, int end, ArrayList<JsonObject> datas) {
        List<OverlayEntity> entities = new ArrayList<OverlayEntity>();
        List<JsonObject> datas_tmp = datas.subList(start, end);

        for (int i = 0; i < datas_tmp.size(); i++) {
            JsonObject assignJson = datas_tmp.get(i);
            double latitude = JsonUtil.jsonElementToDouble(assignJson.get("latitude"));
            double longitude = JsonUtil.jsonElementToDouble(assignJson.get("longitude"));
            String title = JsonUtil.jsonElementToString(assignJson.get("title"));
            String tag = JsonUtil.jsonElementToString(assignJson.get("subject"));
            OverlayEntity entity = new OverlayEntity();
            entity.setLatitude(latitude);
            entity.setLongitude(longitude);
            entity.setTitle(title);
            entity.setSnippet(tag);
            entity.setExtraData(assignJson);
            entities.add(entity);
        }
        // Previous overlays are cleared first, so only this slice stays on the map.
        mapView.cleanOverlay();
        mapView.addOverlay(entities);
        mapView.render();
        // Re-registered on every render. A tapped marker with extra data opens a popup at the
        // bottom of the screen listing that entry's tasks.
        mapView.setGoogleMarkerClickListener(new BaseMapView.GoogleMarkerClickListener() {
            @Override
            public void onGoogleMarkerClick(JsonObject extra) {
                if (extra == null) return;
                MapPopWindow pop = new MapPopWindow(LiteMainActivity.this,
                        JsonUtil.jsonElementToArray(extra.get("tasks")));

                pop.showAtLocation(LiteMainActivity.this.parentView, Gravity.BOTTOM, 0, 0);
            }
        });


    }

    /**
     * Lets the base class reach the pull-to-refresh list.
     */
    @Override
    public PullToRefreshListView getPullToRefresh() {
        return pullToRefreshlsV;
    }

    /**
     * Exposes the current tab type to the base class.
     */
    @Override
    public int getType() {
        return type;
    }

    /**
     * 获取日期、地点和距离的扩展按钮
     */
    private void getCategoryAndSorting() {
        City city = LocationService.getInstance().getSelectedCity();
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", city.getCityId());
        params.put("searchType", type);
        LiteService.getInstance().getTaskCategories(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {

                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject json) {

                        expandTab.setVisibility(View.VISIBLE);
                        JsonArray dates = JsonUtil.jsonElementToArray(json.get("dates"));
                        JsonArray locations = JsonUtil.jsonElementToArray(json.get("locations"));
                        JsonArray distances = JsonUtil.jsonElementToArray(json.get("distances"));
                        // dateIndex must be stored before getDateTabItem runs, because that method
                        // reads it to pick the default date.
                        dateIndex = JsonUtil.jsonElementToInteger(json.get("dateIndex"));
                        // index counts only the tabs actually added, so indices stay contiguous.
                        // With no locations, distance becomes tab 0 and date tab 1.
                        int index = 0;
                        if (locations != null) {
                            ExpandTabItem locationItem = getLocationTabItem(locations, index);
                            if (locationItem != null) {
                                tabs.add(locationItem);
                                index++;
                            }
                        }

                        if (distances != null) {
                            ExpandTabItem distanceItem = getDistanceTabItem(distances, index);
                            if (distanceItem != null) {
                                tabs.add(distanceItem);
                                index++;
                            }
                        }

                        if (dates != null) {
                            ExpandTabItem dateItem = getDateTabItem(dates, index);
                            if (dateItem != null) {
                                tabs.add(dateItem);
                            }
                        }

                        // Appends to tabs rather than replacing them, which is why the tab
                        // handlers clear both tabs and expandTab first.
                        expandTab.addTabs(tabs);
                        expandTab.commit();
                    }
                });
    }

    /**
     * Builds the two-level location menu: groups are locations, and childrenSparseArr maps each
     * group index to its subLocations, or an empty list when there are none.
     */
    private ExpandTabItem getLocationTabItem(final JsonArray locationArr, int i) {
        final ExpandTabItem locationItem = new ExpandTabItem(this);
        locationItem.setTabIndex(i);
        final QuickAction quickActionList = new QuickAction(this, expandTab);
        quickActionList.setSecondaryMenu(true);

        ArrayList<JsonObject> groups = new ArrayList<JsonObject>();
        SparseArray<ArrayList<JsonObject>> childrenSparseArr = new SparseArray<ArrayList<JsonObject>>();
        ArrayList<JsonObject> firstChild = new ArrayList<JsonObject>();
        // The preset entry at 0 is overwritten when j is 0 in the loop.
        childrenSparseArr.put(0, firstChild);
        for (int j = 0, size = locationArr.size(); j < size; j++) {
            boolean isParentNodeSelect = false;
            JsonObject locationObj = locationArr.get(j).getAsJsonObject();
            groups.add(locationObj);
            if (j == 0) {
                // The tab name defaults to the first location's name unless a restored selection
                // below replaces it.
                locationItem.setTabName(JsonUtil.jsonElementToString(locationObj.get("name")));
            }
            long id = JsonUtil.jsonElementToLong(locationObj.get("id"));
            // Restores a group selection when both the id matches tagId and the name matches
            // locName.
            if (tagId == id && locName.equals(JsonUtil.jsonElementToString(locationObj.get("name")))) {
                locationItem.setTabName(JsonUtil.jsonElementToString(locationObj.get("name")));
                getGroupSelectedArray().put(locationItem.getTabIndex(), j);
                isParentNodeSelect = true;
            }
            if (locationObj.get("subLocations") != null) {
                ArrayList<JsonObject> children = new ArrayList<JsonObject>();
                JsonArray subLocations = JsonUtil.jsonElementToArray(locationObj.get("subLocations"));
                for (int k = 0, size1 = subLocations.size(); k < size1; k++) {
                    JsonObject objectTemp = subLocations.get(k).getAsJsonObject();
                    // Otherwise a sub-location whose id equals tagId restores both the group and
                    // the child selection, and only the first such match applies.
                    if (JsonUtil.jsonElementToLong(objectTemp.get("id")) == tagId && !isParentNodeSelect) {
                        locationItem.setTabName(JsonUtil.jsonElementToString(objectTemp.get("name")));
                        getGroupSelectedArray().put(locationItem.getTabIndex(), j);
                        getCurGroupIndexArray().put(locationItem.getTabIndex(), j);
                        getChildSelectedArray().put(locationItem.getTabIndex(), k);
                        quickActionList.setSelection(j, k);
                        isParentNodeSelect = true;
                    }
                    children.add(objectTemp);
                }
                childrenSparseArr.put(j, children);
            } else {
                ArrayList<JsonObject> childArrItem = new ArrayList<JsonObject>();
                childrenSparseArr.put(j, childArrItem);
            }
            // The selected group's children are loaded into the menu so that the restored child
            // list is visible.
            if (isParentNodeSelect) {
                quickActionList.addChildern(childrenSparseArr.get(j));
                quickActionList.notifyDataSetChanged();
            }

        }
        quickActionList.addGroups(groups);
        quickActionList.setChildrenSparseArr(childrenSparseArr);


        quickActionList.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A group tap shows that group's children. A group without children is a final
                // choice.
                getGroupSelectedArray().put(locationItem.getTabIndex(), position);
                quickActionList.addChildern(childrenSparseArr.get(position));
                String locValue = JsonUtil.jsonElementToString(locationArr.get(position).getAsJsonObject().get("name"));
                locationItem.setTabName(locValue);
                // 父数据源
                quickActionList.groupNotifyDataSetChanged();
                // 子数据源
                quickActionList.notifyDataSetChanged();
                // A final choice sets locName to the group name, clears tagId to -1, drops any
                // child selection and reloads in the current mode.
                if (childrenSparseArr.get(position).size() == 0) {
                    getChildSelectedArray().clear();
                    locName = JsonUtil.jsonElementToString(locationArr.get(position).getAsJsonObject().get("name"));
                    quickActionList.dismiss();
                    expandTab.setTabName(i, locName);
                    tagId = -1;
                    if (isMapViewMode()) {
                        refreshMapData();
                    } else {
                        refreshData();
                    }
                }

                quickActionList.notifyDataSetChanged();

            }
        });
        quickActionList.setOnChildItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The group comes from the last recorded group selection for this tab.
                int groupIndex = getGroupSelectedArray().get(locationItem.getTabIndex());
                getCurGroupIndexArray().put(locationItem.getTabIndex(), groupIndex);
                getChildSelectedArray().put(locationItem.getTabIndex(), position);
                JsonArray jsonArray = JsonUtil.jsonElementToArray(locationArr.get(groupIndex).getAsJsonObject().get("subLocations"));
                if (jsonArray.size() > 0) {
                    // tagId always takes the tapped child's id. The first child (position 0) sends
                    // the parent's name as locName, and other children send their own name.
                    tagId = JsonUtil.jsonElementToInteger(jsonArray.get(position).getAsJsonObject().get("id"));
                    if (position == 0) {
                        locName = JsonUtil.jsonElementToString(locationArr.get(groupIndex).getAsJsonObject().get("name"));
                    } else {
                        locName = JsonUtil.jsonElementToString(jsonArray.get(position).getAsJsonObject().get("name"));
                    }
                    expandTab.setTabName(i, locName);
                }

                quickActionList.groupNotifyDataSetChanged();
                quickActionList.dismiss();
                if (isMapViewMode()) {
                    refreshMapData();
                } else {
                    refreshData();
                }

            }
        });

        quickActionList.setAnimStyle(R.style.PopupWindowAnimation);
        quickActionList.notifyDataSetChanged();
        locationItem.setQuickAction(quickActionList);
        return locationItem;
    }

    /**
     * Builds the single-level distance menu. The tab starts with the first entry's name, so the
     * response must hold at least one distance.
     */
    private ExpandTabItem getDistanceTabItem(final JsonArray distanceArr, int i) {

        final ExpandTabItem distanceItem = new ExpandTabItem(this);
        distanceItem.setTabIndex(i);
        final QuickAction quickActionList = new QuickAction(this, expandTab);
        quickActionList.setSecondaryMenu(false);
        final ArrayList<JsonObject> groups = new ArrayList<JsonObject>();
        distanceItem.setTabName(distanceArr.get(0).getAsJsonObject().get("name").getAsString());
        for (int j = 0, size = distanceArr.size(); j < size; j++) {
            JsonObject distanceObj = distanceArr.get(j).getAsJsonObject();
            groups.add(distanceObj);
        }

        quickActionList.addGroups(groups);
        quickActionList.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                getGroupSelectedArray().put(i, position);
                // The chosen entry's "value" becomes distance, which changes the searchType sent
                // on the next request.
                distance = JsonUtil.jsonElementToInteger(groups.get(position).get("value"));
                String distValue = JsonUtil.jsonElementToString(distanceArr.get(position).getAsJsonObject().get("name"));
                expandTab.setTabName(i, distValue);
                quickActionList.groupNotifyDataSetChanged();
                quickActionList.dismiss();
                curPage = 1;
                showProgressView();
                if (isMapViewMode()) {
                    refreshMapData();
                } else {
                    refreshData();
                }

            }
        });

        // Re-applies the earlier selection stored for this tab index.
        quickActionList.setSelection(getGroupSelectedArray().get(i));
        distanceItem.setQuickAction(quickActionList);
        return distanceItem;
    }

    /**
     * Builds the single-level date menu and sets applyDay to the entry at dateIndex. A new
     * category response therefore resets the date filter to the server's default.
     */
    private ExpandTabItem getDateTabItem(final JsonArray dateArr, int i) {

        final ExpandTabItem dateItem = new ExpandTabItem(this);
        dateItem.setTabIndex(i);
        final QuickAction quickActionList = new QuickAction(this, expandTab);
        quickActionList.setSecondaryMenu(false);
        final ArrayList<JsonObject> groups = new ArrayList<JsonObject>();

        for (int j = 0, size = dateArr.size(); j < size; j++) {
            String dateValue = dateArr.get(j).getAsJsonObject().get("applyDay").getAsString();
            // When dateIndex is outside the array, applyDay keeps its value and the tab gets no
            // name here.
            if (j == dateIndex) {
                applyDay = JsonUtil.jsonElementToString(dateArr.get(dateIndex).getAsJsonObject().get("applyDay"));
                dateItem.setTabName(applyDay);
            }
            // Gives each date entry a name property equal to its applyDay, the same key the
            // location and distance entries carry. This changes the response JSON in place.
            dateArr.get(j).getAsJsonObject().addProperty("name", dateValue);
            groups.add(dateArr.get(j).getAsJsonObject());
        }
        quickActionList.addGroups(groups);
        quickActionList.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                getGroupSelectedArray().put(i, position);
                // The chosen applyDay is sent on the page-1 reload that follows.
                applyDay = JsonUtil.jsonElementToString(groups.get(position).get("applyDay"));
                String applyValue = JsonUtil.jsonElementToString(dateArr.get(position).getAsJsonObject().get("name"));
                expandTab.setTabName(i, applyValue);
                quickActionList.groupNotifyDataSetChanged();
                quickActionList.dismiss();
                curPage = 1;
                showProgressView();
                if (isMapViewMode()) {
                    refreshMapData();
                } else {
                    refreshData();
                }

            }
        });

        quickActionList.setSelection(getGroupSelectedArray().get(i));
        dateItem.setQuickAction(quickActionList);
        return dateItem;
    }

    /**
     * Built once and reused by the exit menu item. It cannot be dismissed by the back key, only by
     * its buttons.
     */
    private void initLogoutDialog() {
        String message = getResources().getString(R.string.exit_hint);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.msg_apply_hint));

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        logout();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // 创建alter dialog
        logoutAlertDialog = builder.create();
    }

    /**
     * Local user and company data are removed, and the login screen opened, only after the server
     * logout succeeds. This activity then finishes.
     */
    private void logout() {
        HashMap map = new HashMap();
        UserService.getInstance().logoutV2(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {

                })
                .subscribe(new WcsSubscriber(LiteMainActivity.this) {
                    @Override
                    public void success(JsonObject json) {
                        UserService.getInstance().removeUser();
                        LiteService.getInstance().removeCompany();
                        startActivity(new Intent(LiteMainActivity.this, LiteLoginActivity.class));
                        finish();
                    }
                });
    }

    /**
     * Map mode is recorded by the list item's visibility. This requires onCreateOptionsMenu to
     * have stored optionsMenu.
     */
    private boolean isMapViewMode() {
        return optionsMenu.findItem(R.id.menu_item_list_lite).isVisible();
    }

    /**
     * Both submit getters return null, so the base class receives no submit view from this screen.
     */
    @Override
    public View getSubmitLayout() {
        return null;
    }

    @Override
    public TextView getSubmitTextView() {
        return null;
    }
}
