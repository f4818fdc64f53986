/*
 * Shows one project's tasks eight per page, with filter tabs for category, location and sorting,
 * an optional detail web page above the list, and a map of task locations fetched twenty per page.
 * Intent extras set the starting filters. executeGetTabAndTasks sends them with the page counter
 * curPage, and its success handler passes the response to readJsonToTasks, which refills or
 * extends taskList, and builds the filter tabs on the first response only. Tab clicks, pull
 * gestures and EventBus events change the filter fields, reset or trim curPage and fetch again,
 * usually reloading the map through initMapData as well. The options menu toggles favorite state
 * and switches between the list and the map.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.handmark.pulltorefresh.library.StickyScrollView;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.ProjectService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.ScanOverListener;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.receiver.eventbus.AbortAssignmentEvent;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.FavoriteEvent;
import com.brarara.wcs.receiver.eventbus.PagePositionEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.receiver.eventbus.TaskListApplyTaskEvent;
import com.brarara.wcs.taskinterface.RefreshTaskListInterface;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.brarara.wcs.ui.widget.MapPopWindow;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.ui.widget.WcsMapView;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * 显示用户指定项目信息
 */

@WcsActivityAnnotation(needDetectedNetwork = false)
public class ProjectActivity extends BaseFilterActivity implements RefreshTaskListInterface, SetScanOverListener {

    /**
     * Menu items are kept after onCreateOptionsMenu so response handlers can update them; they
     * stay null until the menu is inflated, which is why readJsonToTasks checks favItem and wraps
     * the mapItem call.
     */
    private MenuItem favItem;
    private MenuItem shareItem;
    private MenuItem mapItem;

    /**
     * Set by setScanOverListener and called from onActivityResult when a scan result reports
     * itself correct.
     */
    private ScanOverListener scanOverListener;
    /**
     * For tagId, sortType, projectCategoryId and projectLocId, -1 means no filter, and the request
     * builder then leaves that parameter out.
     */
    private int tagId = -1;
    private int sortType = -1;
    private long projectId;
    private boolean isProjectCollected = false;
    private String projectName;
    private boolean locationFlag = false;

    private int projectCategoryId = -1;
    private long projectLocId = -1;
    /**
     * Page size is fixed at 8 throughout, so curPage * 8 is the number of tasks the loaded pages
     * can hold.
     */
    private int curPage;
    private EasyAdapter<JsonObject> taskAdapter;
    /**
     * Total task count from the last response; pull-up loading stops once the loaded pages cover
     * it.
     */
    private int taskTotalNum;
    /**
     * Backing list for taskAdapter; page 1 responses clear it and later pages append, so it holds
     * every loaded page in order.
     */
    private ArrayList<JsonObject> taskList;
    private JsonObject proJsonObj;
    private JsonObject projectEnvVar;
    private String returnMsg;
    private SparseArray<StatusDesc> sprArr;
    private String clickUrl;
    /**
     * URL of the detail page already loaded; while it is empty, the first non-empty projectDetail
     * in a page-1 response adds the web view, and after that no other is added.
     */
    private String projectDetailUrl = "";
    private int parentCategoryId = -1;
    private int parentLocationId = -1;
    private String strCategoryId = "";

    @BindView(R.id.gV_topCategory)
    NonScrollableListView nonScrollableLsv;
    @BindView(R.id.stickyLsv)
    PullToRefreshStickyScrollView stickyScrollView;
    @BindView(R.id.layout_data)
    FrameLayout layoutData;
    @BindView(R.id.layout_webview)
    FrameLayout layoutWebview;
    @BindView(R.id.layout_badge_top)
    RelativeLayout layoutBadgeTop;
    @BindString(R.string.no_more_data)
    String strNoMoreData;

    private ArrayList<ExpandTabItem> tabs;

    @BindView(R.id.expandTabView)
    ExpandTabView expandTabView;

    @BindView(R.id.layout_switch_wrapper)
    RelativeLayout layoutSwitchWrapper;

    @BindView(R.id.search_icon_imageview)
    ImageView searchIconImageview;

    @BindView(R.id.arrow_pick_up)
    ImageView arrowPickup;


    /**
     * Set after the first successful response builds the tabs; later responses skip tab building,
     * so the user's tab selections and labels stay as they are.
     */
    private boolean isHasAddTab = false;
    /**
     * Sent as changeType on every project search: 3 at start, 1 after a location group without
     * children is picked, 2 after a location child or a category group without children is picked.
     * The category tab is built only when it is not 2.
     */
    private int changeType = 3;
    private String strKeyWord = "";
    /**
     * Position and page last reported by a PagePositionEvent; clickPage also decides how
     * SubmitBackRefresh trims the list, and it defaults to page 1.
     */
    private int position = 0;
    private int clickPage = 1;
    @BindView(R.id.wcs_baidumap_view)
    WcsMapView wcsBaiduMapView;
    @BindView(R.id.layout_search)
    RelativeLayout layoutIconMap;
    BaseMapView mapView;
    @BindView(R.id.layout_map)
    LinearLayout mapLayout;
    /**
     * Map markers accumulated across map pages. mapPage is the next map page to request,
     * mapCurrentPage the page whose markers are on screen, mapCount the map page size, and
     * mapTotalPage the page total from the last response.
     */
    private ArrayList<JsonObject> mapData;
    private int mapTotalPage;
    private int mapCurrentPage = 1;
    private int mapPage = 1;
    private int mapCount = 20;
    /**
     * Root view of the inflated layout, kept as the anchor for the marker popup window.
     */
    private View parentView;


    @Override
    protected void onCreateHandledException(Bundle saveInstanceState) {
        // The root is inflated by hand so it can be stored in parentView before ButterKnife binds
        // the annotated fields.
        parentView = getLayoutInflater().inflate(R.layout.activity_projects, null);
        setContentView(parentView);
        ButterKnife.bind(this);

        // Registration is needed for the onEventMainThread handlers below and is undone in
        // onDestroy.
        EventBus.getDefault().register(this);


        tabs = new ArrayList<>();

        // The guide overlay is shown only when the app is not the China edition.
        if (!SystemService.getInstance().isChinaEdition()) {
            GuidePageManager.showGuideView(this, null, null, 10, GuidePageTipsView.GUIDE_TYPE_PROJECT_MS);
        }

        // When a category extra is present and its string form has five characters, the first two
        // digits become the parent category. For example, "10203" gives parentCategoryId 10, which
        // getCategoryTabItem uses to preselect the group.
        projectCategoryId = getIntegerExtra("categoryId", -1);
        if ((projectCategoryId != -1)) {
            strCategoryId = getStringExtra("categoryId", "");
            if (strCategoryId.length() == 5) {
                parentCategoryId = Integer.parseInt(strCategoryId.substring(0, 2));
            }
        }
        sortType = getIntegerExtra("sorting", -1);
        projectId = getLongExtra("id", 0L);
        tagId = getIntegerExtra("tagId", -1);
        projectName = getStringExtra("name");
        clickUrl = getStringExtra("clickUrl");
        layoutBadgeTop.setVisibility(View.GONE);

        // Without a name extra, the title comes from getProjectDetail, which fetches it by
        // projectId.
        if (StringUtils.isNotEmpty(projectName)) {
            setTitle(projectName);
        } else {
            getProjectDetail();
        }

        sprArr = SystemService.getInstance().getStatusDesc();
        taskList = new ArrayList<>();
        // The adapter renders each JsonObject in taskList with TaskListViewHolder, so every change
        // to taskList must be followed by notifying the adapter.
        taskAdapter = new EasyAdapter<>(this, TaskListViewHolder.class, taskList);
        nonScrollableLsv.setAdapter(taskAdapter);
        setListener();

        // Tasks are requested before initMap runs; the map itself gets data only when it is shown
        // or a filter changes.
        executeGetTabAndTasks();
        initMap();

        // A clickUrl switches the screen to the recruitment task source, whose request carries
        // only city, location and page, so the switch wrapper is hidden.
        if (StringUtils.isNotEmpty(clickUrl)) {
            layoutSwitchWrapper.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * super.initWebView is called instead from readJsonToTasks, once a page-1 response supplies a
     * detail URL.
     */
    @Override
    protected void initWebView() {
        // ignore the webview init action here because webview is required to init with data
    }

    /**
     * Adds the project JSON, which is the page-1 response with the project id added, as the
     * "project" variable before the base variables; projectEnvVar is null until readJsonToTasks
     * sets it.
     */
    @Override
    protected void initEnvVar() {
        addEnvVar("project", projectEnvVar);
        super.initEnvVar();
    }

    /**
     * The map item starts hidden, together with the map view, until readJsonToTasks finds a task
     * with locationFlag 1; tapping it calls showMap, and the favorite item calls executeFavorite.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_taskdetail, menu);
        menu.findItem(R.id.action_msg).setOnMenuItemClickListener((item) -> {
            return true;
        });

        favItem = menu.findItem(R.id.menu_item_fav);
        favItem.setOnMenuItemClickListener((item) -> {
            executeFavorite();
            return true;
        });

        shareItem = menu.findItem(R.id.menu_item_share);
        shareItem.setOnMenuItemClickListener((item) -> {
            return true;
        });

        mapItem = menu.findItem(R.id.menu_map);

        wcsBaiduMapView.setVisibility(View.INVISIBLE);
        mapItem.setVisible(false);
        mapItem.setOnMenuItemClickListener((item) -> {
            this.showMap();
            return true;
        });


        // Share is hidden outside the China edition.
        if (!SystemService.getInstance().isChinaEdition()) {
            shareItem.setVisible(false);
        }
        return true;
    }

    /**
     * Toggles the project's favorite state on the server and mirrors the returned favoriteFlag,
     * with 1 meaning collected, into isProjectCollected, the menu icon and check state, and a
     * toast.
     */
    private void executeFavorite() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", projectId);
        params.put("favoriteType", 2);
        // Work is subscribed on the IO scheduler and observed on the main thread, so the success
        // handler may touch views; the other requests in this class use the same arrangement.
        UserService.getInstance().toggleFavoriteV2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError((Throwable error) -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {
                        int favoriteFlag = JsonUtil.jsonElementToInteger(data.get("favoriteFlag"));
                        isProjectCollected = (favoriteFlag == 1);

                        if (isProjectCollected) {
                            favItem.setIcon(R.drawable.iv_favorite_focus);
                            favItem.setChecked(true);
                            Toast.makeText(ProjectActivity.this, getResources().getString(R.string.task_detail_collectTask_ok), Toast.LENGTH_SHORT).show();
                        } else {
                            favItem.setIcon(R.drawable.iv_favorite_normal);
                            favItem.setChecked(false);
                            Toast.makeText(ProjectActivity.this, getResources().getString(R.string.task_detail_collectTask_cancle), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * EventBus calls this on the main thread. The position and page are always stored, and when
     * the event only sets values, no reload follows.
     */
    public void onEventMainThread(PagePositionEvent event) {
        position = event.getPosition();
        clickPage = event.getClickPage();
        if (event.isJustSetValue()) {
            return;
        }
        showProgressView(layoutData);
        int clickPage = event.getClickPage();

        // Page 1 restarts the list. For other pages the cached tail from clickPage on is trimmed and
        // curPage set to the whole pages kept, so the fetch (which increments it) asks for clickPage.
        if (clickPage == 1) {
            curPage = 0;
        } else {
            // Example: with 20 cached tasks and clickPage 3, indices 19 down to 16 are removed,
            // leaving 16, so curPage becomes (16 + 7) / 8 = 2 and the next request asks for page
            // 3.
            for (int i = taskList.size() - 1; i >= (clickPage - 1) * 8; i--) {
                taskList.remove(i);
            }
            curPage = (taskList.size() + 8 - 1) / 8;
        }
        executeGetTabAndTasks();
    }

    /**
     * Reloads after returning from a submission, using the clickPage stored by the last
     * PagePositionEvent and the same trimming as above, and it also reloads the map markers.
     */
    public void onEventMainThread(SubmitBackRefresh event) {
        showProgressView(layoutData);
        if (clickPage == 1) {
            curPage = 0;
        } else {
            for (int i = taskList.size() - 1; i >= (clickPage - 1) * 8; i--) {
                taskList.remove(i);
            }
            curPage = (taskList.size() + 8 - 1) / 8;
        }

        executeGetTabAndTasks();
        initMapData();
    }

    /**
     * Wires row clicks, pull gestures and the two tappable views; it must run after taskList
     * exists because the row listener reads the list by position.
     */
    private void setListener() {
        // Row positions index taskList directly, matching the adapter's order.
        nonScrollableLsv.setOnItemClickListener((parent, view, pos, rowid) -> {
            JsonObject item = taskList.get(pos);
            CommonSwitch.switchToTaskDetail(this, item);
        });

        stickyScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
                // Pull-down restarts at page 1, which makes readJsonToTasks clear the list and
                // scroll to the top.
                curPage = 0;
                executeGetTabAndTasks();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(ProjectActivity.this, R.string.pull_to_refresh_pullup_label));
                // More pages remain while the loaded pages cover fewer than taskTotalNum tasks.
                // With curPage 2 and 20 tasks, 16 < 20 loads page 3; with 16 tasks the toast shows
                // and the indicator is closed by hand, because no request will complete it.
                if ((curPage * 8) < taskTotalNum) {
                    executeGetTabAndTasks();
                } else {
                    Toast.makeText(ProjectActivity.this, strNoMoreData, Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                }
            }
        });
        // Opens SearchActivity scoped to this project with the current tag and sort; the map
        // search layout opens the same search.
        searchIconImageview.setOnClickListener(v -> {
            Params params = new Params();
            params.put("tagId", tagId);
            params.put("sorting", sortType);
            params.put("projectId", projectId);
            params.put("globalSearch","project");
            ActivityUtility.switchTo(ProjectActivity.this, SearchActivity.class,params);
        });

        arrowPickup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Expands the detail web view from its initial 100-pixel height to its content
                // height and hides the arrow, so the expansion can happen only once.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutWebview.updateViewLayout(webView, params);
                arrowPickup.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the project by id only to set the title and projectName when no name came with the
     * intent.
     */
    private void getProjectDetail() {
        ProjectService.getInstance();
        Map<String, Object> params = new HashMap<>();
        params.put("id", projectId);
        ProjectService.getInstance().getProjectDetailV2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError((Throwable error) -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {
                        String projectName = JsonUtil.jsonElementToString(data.get("name"));
                        JsonUtil.jsonElementToString(data.get("detailURL"));
                        setTitle(projectName);
                        ProjectActivity.this.projectName = projectName;
                    }
                });
    }

    /**
     * Builds the task request from the current filters and page and sends it. On failure, curPage
     * is stepped back so that a retry asks for the same page.
     */
    private void executeGetTabAndTasks() {
        showProgressView();
        // The location may be null, in which case the longitude and latitude parameters are
        // omitted.
        double[] location = LocationService.getInstance().getLocation();
        Observable<com.brarara.service.http.Response> observable;
        if (StringUtils.isNotEmpty(clickUrl)) {
            Map<String, Object> params = new HashMap<>();
            params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
            if (location != null) {
                params.put("longitude", location[0]);
                params.put("latitude", location[1]);
            }
            // Pre-increment: curPage holds the page just requested, and a failed request steps it
            // back. Callers set it to 0 to restart at page 1, and readJsonToTasks treats page 1 as
            // a fresh list.
            params.put("page", ++curPage);
            observable = TaskService.getInstance().getRecruitmentTasks(clickUrl, params);
        } else {
            // The project search sends count 8, the current changeType and the project id both as
            // projectId and as id; the optional filters follow the -1 rule of their fields, and
            // the keyword is sent only when non-empty.
            Map<String, Object> params = new HashMap<>();
            params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
            if (location != null) {
                params.put("longitude", location[0]);
                params.put("latitude", location[1]);
            }
            params.put("projectId", projectId);
            params.put("count", 8);
            params.put("page", ++curPage);
            params.put("changeType", changeType);
            if (strKeyWord.length() > 0) {
                params.put("keyword", strKeyWord);
            }
            if (-1 != projectLocId) {
                params.put("projectLocId", projectLocId);
            }
            if (projectCategoryId != -1) {
                params.put("projectCategoryId", projectCategoryId);
            }
            if (sortType != -1) {
                params.put("sorting", sortType);
            }
            if (tagId != -1) {
                params.put("tagId", tagId);
            }
            if (-1 != projectCategoryId) {
                params.put("projectCategoryId", projectCategoryId);
            }
            params.put("id", projectId);
            observable = TaskService.getInstance().searchTasksForProjectV2_1(params);
        }
        observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError((Throwable error) -> curPage--)
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {
                        // tabs is cleared on every success but refilled only on the first one,
                        // because isHasAddTab is checked after the task data is applied.
                        tabs.clear();
                        hideProgressView();
                        JsonArray categories = JsonUtil.jsonElementToArray(data.get("categories"));
                        JsonArray locations = JsonUtil.jsonElementToArray(data.get("locations"));
                        JsonArray sortings;
                        sortings = JsonUtil.jsonElementToArray(data.get("sortings"));


                        // readJsonToTasks reads favoriteFlag again and also updates the menu item
                        // from it.
                        int favoriteFlag = JsonUtil.jsonElementToInteger(data.get("favoriteFlag"));
                        isProjectCollected = (favoriteFlag == 1);
                        readJsonToTasks(data);
                        // The parent category is recomputed before the tabs are built so that
                        // getCategoryTabItem can preselect the group holding the current
                        // projectCategoryId.
                        parentCategoryId = getParentCategoryId(categories, projectCategoryId);
                        if (isHasAddTab) {
                            return;
                        }

                        // Tabs get consecutive indexes in the order category, location, sort, so a
                        // missing or skipped tab shifts the later ones down; the index is also the
                        // key into the selection arrays.
                        int index = 0;

                        if ((categories.size() > 0)) {
                            ExpandTabItem item = getCategoryTabItem(categories, index);
                            if (item != null && changeType != 2) {
                                tabs.add(item);
                                index++;
                            }
                        }

                        if (locations.size() > 0) {
                            ExpandTabItem locationItem = getLocationTabItem(locations, index);
                            if (locationItem != null) {
                                tabs.add(locationItem);
                                index++;
                            }
                        }

                        if (sortings.size() > 0) {
                            ExpandTabItem sortItem = getSortTabItem(sortings, index);
                            if (sortItem != null) {
                                tabs.add(sortItem);
                            }
                        }

                        // The view receives the tabs once, and the badge layout that holds them is
                        // shown only if at least one tab exists.
                        expandTabView.addTabs(tabs);
                        expandTabView.commit();
                        if (tabs.size() > 0) {
                            layoutBadgeTop.setVisibility(View.VISIBLE);
                        } else {
                            layoutBadgeTop.setVisibility(View.GONE);
                        }
                        isHasAddTab = true;
                    }

                    // Builds the two-level location menu. Each top-level location is a group, its
                    // subLocations become that group's children keyed by group position, and a
                    // group without subLocations gets an empty child list.
                    private ExpandTabItem getLocationTabItem(final JsonArray array, int index) {
                        final ExpandTabItem item = new ExpandTabItem(ProjectActivity.this);
                        item.setTabIndex(index);
                        final QuickAction action = new QuickAction(ProjectActivity.this, expandTabView);
                        action.setSecondaryMenu(true);
                        int parentCount = array.size();

                        final SparseArray<ArrayList<JsonObject>> sprArr = new SparseArray<>();

                        JsonArray subList;
                        final ArrayList<JsonObject> mparentList = new ArrayList<>();
                        ArrayList<JsonObject> tempChildList;
                        for (int i = 0; i < parentCount; i++) {
                            JsonObject parentCategory;
                            // The tab is first labeled with the first location's name.
                            if (i == 0) {
                                item.setTabName(array.get(i).getAsJsonObject().get("name").getAsString());
                            }
                            parentCategory = array.get(i).getAsJsonObject();
                            JsonUtil.jsonElementToInteger(parentCategory.get("id"));

                            mparentList.add(parentCategory);

                            if (parentCategory.get("subLocations") != null) {
                                tempChildList = new ArrayList<>();
                                subList = JsonUtil.jsonElementToArray(parentCategory.get("subLocations"));
                                sprArr.put(i, tempChildList);

                                int subCategoryCount = subList.size();
                                JsonObject subCategory;
                                for (int j = 0; j < subCategoryCount; j++) {
                                    subCategory = subList.get(j).getAsJsonObject();

                                    int subLocationId2 = JsonUtil.jsonElementToInteger(subCategory.get("id"));
                                    // When parentLocationId is set, the sub-location with that id
                                    // is marked as the selected child under the group already
                                    // recorded for this tab, and its name becomes the label.
                                    if ((parentLocationId != -1)) {
                                        if (subLocationId2 == parentLocationId) {
                                            int parentIndex = getGroupSelectedArray().get(item.getTabIndex());
                                            getCurGroupIndexArray().put(item.getTabIndex(), parentIndex);

                                            getChildSelectedArray().put(item.getTabIndex(), j);
                                            item.setTabName(JsonUtil.jsonElementToString(subCategory.get("name")));
                                        }
                                    }

                                    tempChildList.add(subCategory);
                                }
                            } else {
                                sprArr.put(i, new ArrayList<>());
                            }
                        }
                        action.addGroups(mparentList);

                        action.setChildrenSparseArr(sprArr);
                        // A group with children only shows them. A group without children is a
                        // final choice: it filters by that location, clears child selections, sets
                        // changeType 1, and refetches page 1 and the map.
                        action.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                getGroupSelectedArray().put(item.getTabIndex(), position);
                                // notify the right menu to refresh data
                                action.addChildern(sprArr.get(position));
                                if (sprArr.get(position).size() == 0) {
                                    expandTabView.setTabName(index, JsonUtil.jsonElementToString(array.get(position).getAsJsonObject().get("name")));
                                    action.dismiss();
                                    curPage = 0;
                                    getChildSelectedArray().clear();
                                    showProgressView(layoutData);
                                    projectLocId = JsonUtil.jsonElementToInteger(array.get(position).getAsJsonObject().get("id"));
                                    changeType = 1;
                                    executeGetTabAndTasks();
                                    initMapData();
                                }
                                action.notifyDataSetChanged();
                            }
                        });
                        // A child click filters by that sub-location under the group recorded on
                        // the last group click; child 0 labels the tab with the group's name, and
                        // other children label it with their own names.
                        action.setOnChildItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                int groupIndex;

                                groupIndex = getGroupSelectedArray().get(item.getTabIndex());

                                getCurGroupIndexArray().put(item.getTabIndex(), groupIndex);
                                getChildSelectedArray().put(item.getTabIndex(), position);
                                if (array.get(groupIndex) != null) {
                                    changeType = 2;

                                    JsonArray tempArray = JsonUtil.jsonElementToArray(array.get(groupIndex).getAsJsonObject().get("subLocations"));
                                    if (tempArray.size() > 0) {
                                        projectLocId = JsonUtil.jsonElementToLong(tempArray.get(position).getAsJsonObject().get("id"));

                                        if (position == 0) {
                                            expandTabView.setTabName(index, JsonUtil.jsonElementToString(array.get(groupIndex).getAsJsonObject().get("name")));
                                        } else {
                                            expandTabView.setTabName(index, JsonUtil.jsonElementToString(tempArray.get(position).getAsJsonObject().get("name")));
                                        }
                                    }
                                }
                                action.childNotifyDataSetChanged();
                                action.dismiss();
                                curPage = 0;
                                showProgressView(layoutData);
                                executeGetTabAndTasks();
                                initMapData();
                            }
                        });
                        item.setQuickAction(action);
                        return item;
                    }
                });
    }


    /**
     * Applies a task response. It stores the totals, message and favorite state; on page 1 it
     * clears the list and sets up the detail web view; then it appends this page's tasks, updates
     * the map item and empty view, and refreshes the adapter.
     */
    private void readJsonToTasks(JsonObject data) {
        proJsonObj = data;
        taskTotalNum = JsonUtil.jsonElementToInteger(proJsonObj.get("totalNum"));
        returnMsg = JsonUtil.jsonElementToString(data.get("returnMsg"));
        isProjectCollected = (JsonUtil.jsonElementToInteger(proJsonObj.get("favoriteFlag")) == 1);
        // favItem is null if the response arrives before the options menu has been created.
        if (favItem != null) {
            if (isProjectCollected) {
                favItem.setChecked(true);
                favItem.setIcon(R.drawable.iv_favorite_focus);
            } else {
                favItem.setIcon(R.drawable.iv_favorite_normal);
                favItem.setChecked(false);
            }
        }
        if (curPage == 1) {
            stickyScrollView.getRefreshableView().scrollTo(0, 0);
            this.taskList.clear();
            String projectDetail = JsonUtil.jsonElementToString(data.get("projectDetail"));
            // Only the first non-empty detail URL creates the web view, because projectDetailUrl
            // is set afterwards; an empty detail hides the web view container.
            if (StringUtils.isNotEmpty(projectDetail) && !projectDetail.equals(projectDetailUrl) && StringUtils.isEmpty(projectDetailUrl)) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        100);
                // The project id is added to the response object, which becomes projectEnvVar; it
                // must be set before super.initWebView so that initEnvVar can pass it on as
                // "project".
                proJsonObj.addProperty("id", projectId);

                this.projectEnvVar = proJsonObj;
                super.initWebView();
                layoutWebview.addView(webView, params);
                // The arrow lets the user expand the 100-pixel preview.
                arrowPickup.setVisibility(View.VISIBLE);
                webView.loadUrl(projectDetail);
                projectDetailUrl = projectDetail;
            } else if (StringUtils.isEmpty(projectDetail)) {
                layoutWebview.setVisibility(View.GONE);
            }
        }


        if ((proJsonObj.get("tasks") != null)) {
            JsonArray taskArray = JsonUtil.jsonElementToArray(proJsonObj.get("tasks"));
            int count = taskArray.size();
            JsonObject tempJson;
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    tempJson = taskArray.get(i).getAsJsonObject();
                    // The field is raised here but not lowered, so once any loaded task has a
                    // location, the map item stays visible.
                    int locationFlag = JsonUtil.jsonElementToInteger(tempJson.get("locationFlag"));

                    if (locationFlag == 1) {
                        this.locationFlag = true;
                    }
                    taskList.add(tempJson);
                }
            }
        }

        // The catch absorbs the failure when mapItem is still null because the menu has not been
        // inflated yet.
        try {
            if (this.locationFlag) {
                mapItem.setVisible(true);
            } else {
                mapItem.setVisible(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        hideProgressView(layoutWebview);
        hideProgressView(layoutData);
        stickyScrollView.onRefreshComplete();

        // The empty view and its message are chosen from the full list, not only from the new
        // page.
        setEmptyViewVisible(layoutData, taskList, returnMsg);

        taskAdapter.notifyDataSetChanged();

    }


    /**
     * Builds the single-level sort menu. Each entry's "type" is copied into an "id" property of
     * the same JSON object, so the click handler can read the sort value from "id".
     */
    private ExpandTabItem getSortTabItem(JsonArray array, int index) {
        final ExpandTabItem item = new ExpandTabItem(this);
        item.setTabIndex(index);
        item.setTabName(getResources().getString(R.string.recommend_sort));
        final QuickAction action = new QuickAction(this, expandTabView);
        action.setSecondaryMenu(false);
        final ArrayList<JsonObject> sortList = new ArrayList<>();
        int parentCount = array.size();
        int id;
        for (int i = 0; i < parentCount; i++) {
            JsonObject object1;
            // The default label from resources is replaced by the first sort's name, and the
            // caller builds this tab only when at least one sort exists.
            if (i == 0) {
                item.setTabName(array.get(i).getAsJsonObject().get("name").getAsString());
            }

            object1 = array.get(i).getAsJsonObject();
            id = JsonUtil.jsonElementToInteger(object1.get("type"));
            array.get(i).getAsJsonObject().addProperty("id", id);

            sortList.add(object1);
        }
        action.addGroups(sortList);
        action.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                expandTabView.setTabName(index, JsonUtil.jsonElementToString(sortList.get(position).get("name")));
                getGroupSelectedArray().put(item.getTabIndex(), position);
                action.groupNotifyDataSetChanged();
                action.dismiss();
                // The chosen sort becomes sortType, and the list and the map reload from page 1.
                sortType = sortList.get(position).get("id").getAsInt();
                curPage = 0;
                showProgressView(layoutData);
                executeGetTabAndTasks();
                initMapData();
            }
        });
        // Restores the selection stored for this tab index when the menu is built.
        action.setSelection(getGroupSelectedArray().get(index));
        item.setQuickAction(action);
        return item;
    }

    /**
     * When the project ends up not collected, a FavoriteEvent carrying projectId and false is
     * posted before this activity unregisters from EventBus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isProjectCollected) {
            EventBus.getDefault().post(new FavoriteEvent(1, projectId, false));
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the index of the open filter tab, or -1 when none is current.
     */
    @Override
    public int getCurrentTab() {
        if (expandTabView.getCurrentTab() != null)
            return expandTabView.getCurrentTab().getTabIndex();
        else return -1;
    }

    @Override
    public void refreshTaskList(long taskId, int assignmentStatus, long assignmentId) {
        // ignore the refresh list interface here because this function is implemented by onEventMainThread
    }

    /**
     * Apply, list-apply and abort events patch the matching task in taskList through Common, which
     * also receives the adapter; a list-apply event without obj is ignored.
     */
    public void onEventMainThread(ApplyTaskEvent event) {
        Common.refreshTaskList(taskList, taskAdapter, event.taskId, event.assignmentStatus, event.assignmentId);
    }

    public void onEventMainThread(TaskListApplyTaskEvent event) {
        if (event.obj != null) {
            Common.refreshStatusForApply(taskList, taskAdapter, event.taskId, event.obj);
        }
    }

    public void onEventMainThread(AbortAssignmentEvent event) {
        Common.refreshStatusForAbort(taskList, taskAdapter, event.getTaskId());
    }

    /**
     * 加载分类条数据
     *
     * @param array Get the Tab menu data object
     * @param index Display the data position
     * @return the category tab item
     */
    private ExpandTabItem getCategoryTabItem(final JsonArray array, int index) {
        // Builds the two-level category menu in the same way as the location tab, with
        // subCategories as children. The group whose id equals parentCategoryId is selected and
        // labels the tab, and within it the child whose id equals projectCategoryId becomes the
        // selected child and the label.
        final ExpandTabItem item = new ExpandTabItem(ProjectActivity.this);
        item.setTabIndex(index);
        final QuickAction action = new QuickAction(ProjectActivity.this, expandTabView);
        action.setSecondaryMenu(true);
        int parentCount = array.size();

        final SparseArray<ArrayList<JsonObject>> categoryArry = new SparseArray<>();


        JsonObject obj;
        JsonArray subList;
        final ArrayList<JsonObject> mparentList = new ArrayList<>();
        ArrayList<JsonObject> tempChildList;
        for (int i = 0; i < parentCount; i++) {
            JsonObject parentCategory;
            obj = array.get(i).getAsJsonObject();
            if (i == 0) {
                item.setTabName(array.get(i).getAsJsonObject().get("name").getAsString());
            }
            int parentCategoryId = JsonUtil.jsonElementToInteger(obj.get("id"));
            parentCategory = array.get(i).getAsJsonObject();
            boolean isParent = false;
            mparentList.add(parentCategory);
            isParent = (ProjectActivity.this.parentCategoryId == parentCategoryId);
            if (isParent) {
                item.setTabName(JsonUtil.jsonElementToString(parentCategory.get("name")));
                getGroupSelectedArray().put(item.getTabIndex(), i);
            }
            if (parentCategory.get("subCategories") != null) {
                tempChildList = new ArrayList<>();
                subList = JsonUtil.jsonElementToArray(parentCategory.get("subCategories"));
                categoryArry.put(i, tempChildList);

                int subCategoryCount = subList.size();
                JsonObject subCategory;
                for (int j = 0; j < subCategoryCount; j++) {
                    subCategory = subList.get(j).getAsJsonObject();

                    int subCategoryId = JsonUtil.jsonElementToInteger(subCategory.get("id"));
                    if (ProjectActivity.this.parentCategoryId != -1) {
                        if (subCategoryId == ProjectActivity.this.projectCategoryId) {
                            int parentIndex = getGroupSelectedArray().get(item.getTabIndex());

                            getCurGroupIndexArray().put(item.getTabIndex(), parentIndex);
                            getChildSelectedArray().put(item.getTabIndex(), j);

                            item.setTabName(JsonUtil.jsonElementToString(subCategory.get("name")));

                        }
                    }

                    tempChildList.add(subCategory);

                }
            } else {
                categoryArry.put(i, new ArrayList<>());
            }

            // For the preselected group, the menu's selection and visible children are set up
            // front so the menu opens on the current category.
            if (isParent) {

                action.setSelection(getGroupSelectedArray().get(item.getTabIndex()), getChildSelectedArray().get(item.getTabIndex()));
                action.addChildern(categoryArry.get(i));
                action.notifyDataSetChanged();
            }
        }


        action.addGroups(mparentList);
        action.setChildrenSparseArr(categoryArry);

        // A group with children only shows them. A group without children filters by its own id,
        // sets changeType 2, and refetches page 1 and the map.
        action.setOnGroupItemClickListener((parent, view, position, id) -> {
            getGroupSelectedArray().put(item.getTabIndex(), position);
            // notify the right menu to refresh data
            action.addChildern(categoryArry.get(position));
            if (categoryArry.get(position).size() == 0) {
                expandTabView.setTabName(index, JsonUtil.jsonElementToString(array.get(position).getAsJsonObject().get("name")));
                action.dismiss();
                curPage = 0;
                getChildSelectedArray().clear();
                showProgressView(layoutData);

                projectCategoryId = JsonUtil.jsonElementToInteger(array.get(position).getAsJsonObject().get("id"));

                changeType = 2;
                executeGetTabAndTasks();
                initMapData();
            }
            action.notifyDataSetChanged();
        });
        // A child click filters by the child's id within the group recorded on the last group
        // click; child 0 labels the tab with the group name.
        action.setOnChildItemClickListener((parent, view, position, id) -> {
            int groupIndex;
            groupIndex = getGroupSelectedArray().get(item.getTabIndex());
            getCurGroupIndexArray().put(item.getTabIndex(), groupIndex);
            getChildSelectedArray().put(item.getTabIndex(), position);
            if (array.get(groupIndex) != null) {
                JsonArray tempArray = JsonUtil.jsonElementToArray(array.get(groupIndex).getAsJsonObject().get("subCategories"));
                if (tempArray.size() > 0) {
                    projectCategoryId = JsonUtil.jsonElementToInteger(tempArray.get(position).getAsJsonObject().get("id"));

                    if (position == 0) {
                        expandTabView.setTabName(index, JsonUtil.jsonElementToString(array.get(groupIndex).getAsJsonObject().get("name")));
                    } else {
                        expandTabView.setTabName(index, JsonUtil.jsonElementToString(tempArray.get(position).getAsJsonObject().get("name")));
                    }

                }
            }
            action.childNotifyDataSetChanged();
            action.dismiss();
            curPage = 0;
            showProgressView(layoutData);
            executeGetTabAndTasks();
            initMapData();
        });
        item.setQuickAction(action);
        return item;
    }

    /**
     * Finds the top-level category that contains curCategoryId as a subcategory. Example: with
     * [{id 10, subCategories [{id 1001}]}], 1001 gives 10, while 10 itself or an id found nowhere
     * gives -1.
     */
    private int getParentCategoryId(JsonArray allCategoriesArray, int curCategoryId) {
        int parentCount = allCategoriesArray.size();
        JsonObject obj;
        for (int i = 0; i < parentCount; i++) {
            obj = allCategoriesArray.get(i).getAsJsonObject();
            int parentCategoryId = JsonUtil.jsonElementToInteger(obj.get("id"));
            if (curCategoryId == parentCategoryId) {

                return -1;
            }
            JsonArray subList;
            if (obj.get("subCategories") != null) {
                ArrayList<JsonObject> tempChildList = new ArrayList<>();
                subList = JsonUtil.jsonElementToArray(obj.get("subCategories"));
                int subCategoryCount = subList.size();
                JsonObject subCategory;
                for (int j = 0; j < subCategoryCount; j++) {
                    subCategory = subList.get(j).getAsJsonObject();

                    int subCategoryId = JsonUtil.jsonElementToInteger(subCategory.get("id"));
                    if (subCategoryId == curCategoryId) {
                        return parentCategoryId;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * For request code 7 with RESULT_OK, a scan marked correct notifies the registered listener;
     * otherwise a dialog shows the scanned text between two message strings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String scanResult;
        switch (requestCode) {
            case 7:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    scanResult = bundle.getString("scanQrCodeResult");
                    boolean isCorrect = data.getBooleanExtra("isCorrect", false);
                    if (isCorrect) {
                        if (scanOverListener != null) {
                            scanOverListener.scanOver();
                        }
                    } else {
                        ButtonDialog buttonDialog = new ButtonDialog(getResources().getString(R.string.msg_qr) + scanResult + getResources().getString(R.string.msg_qr1));
                        CommonDialog qrCodeDialog = new CommonDialog(this, buttonDialog, 1);
                        qrCodeDialog.show();
                    }
                }
                break;
        }
    }

    @Override
    public void setScanOverListener(ScanOverListener listener) {
        scanOverListener = listener;
    }

    /**
     * Binds the map view, shows the user's location and wires the paging buttons and the search
     * layout; no map data is fetched here.
     */
    private void initMap() {
        mapView = wcsBaiduMapView.getMapView();

        mapView.init();
        mapView.showMyLocationOnMap();
        mapView.setZoomPadding(0, 0, 0, 0);
        wcsBaiduMapView.hideNextPage();

        mapData = new ArrayList<>();
        wcsBaiduMapView.setRefreshButtonClickListener((View v) -> refreshMapData());
        wcsBaiduMapView.setPreButtonClickListener((View v) -> {
            // Previous is ignored on the first page. Example with mapCount 20: from page 3 it
            // renders markers 20 to 40 and becomes page 2, with the end clamped to the data size.
            if (mapCurrentPage == 1) {
                return;
            }

            int dataLength = mapData.size();
            int startPoi = (mapCurrentPage - 2) * mapCount;
            int endPoi = (mapCurrentPage - 1) * mapCount;

            if (endPoi > dataLength) {
                endPoi = dataLength;
            }

            mapCurrentPage--;

            renderBaiduMap(startPoi, endPoi);
        });
        wcsBaiduMapView.setNextButtonClickListener((View v) -> {
            // mapPage is one past the last fetched page, so Next requests a new page when the one
            // after the current page has not been fetched. Otherwise it renders the cached slice;
            // for example, from page 1 with three pages cached, it shows markers 20 to 40.
            if (mapCurrentPage + 1 >= mapPage) {
                //load more data
                loadMoreMapData();
            } else {
                int dataLength = mapData.size();
                int startPoi = mapCurrentPage * mapCount;
                int endPoi = (mapCurrentPage + 1) * mapCount;

                if (endPoi > dataLength) {
                    endPoi = dataLength;
                }

                mapCurrentPage++;

                renderBaiduMap(startPoi, endPoi);
            }
        });
        wcsBaiduMapView.setRefreshButtonClickListener((View v) -> refreshMapData());
        layoutIconMap.setOnClickListener((View v) -> {
            Params params = new Params();
            params.put("tagId", tagId);
            params.put("sorting", sortType);
            params.put("projectId", projectId);
            params.put("globalSearch","project");
            ActivityUtility.switchTo(ProjectActivity.this, SearchActivity.class,params);
        });

    }

    /**
     * Restarts map paging at page 1 without the progress view; refreshMapData does the same with
     * the progress view, and loadMoreMapData fetches the next page without clearing.
     */
    private void initMapData() {
        mapData.clear();
        mapPage = 1;
        getMapViewData(true);
    }

    private void refreshMapData() {
        mapData.clear();
        mapPage = 1;
        getMapViewData(false);
    }

    private void loadMoreMapData() {
        getMapViewData(false);
    }

    /**
     * Fetches one page of task locations for the current project, city, keyword and category;
     * silence suppresses the progress view.
     */
    private void getMapViewData(final boolean silence) {
        if (!silence)
            showProgressView();

        Map<String, Object> params = new HashMap<>();

        if (-1 != projectId) {
            params.put("projectId", projectId);
        }

        params.put("page", mapPage);
        params.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        params.put("keyword", strKeyWord);

        if (projectCategoryId != -1) {
            params.put("projectCategoryId", projectCategoryId);
        }

        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }

        TaskService.getInstance().searchTasksForProjectMap(params).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError((Throwable error) -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {
                        if (!silence) {
                            hideProgressView();
                        }

                        JsonArray locations = JsonUtil.jsonElementToArray(data.get("taskLocations"));
                        int totalNum = JsonUtil.jsonElementToInteger(data.get("totalNum"));

                        mapTotalPage = getPageCount(totalNum, mapCount);

                        // A page beyond the reported total is dropped and mapPage is left
                        // unchanged, so Next past the end adds nothing. Example: 45 locations give
                        // (45 + 19) / 20 = 3 pages.
                        if (mapPage > mapTotalPage) {
                            return;
                        }

                        for (JsonElement locationJson : locations) {
                            JsonObject joLoc = JsonUtils.jsonElementToJsonObject(locationJson);
                            mapData.add(joLoc);
                        }

                        int dataLength = mapData.size();

                        // After a fetch, every accumulated marker is rendered, not just the new
                        // page, and mapPage advances to the next page to request.
                        mapCurrentPage = mapPage;

                        renderBaiduMap(0, dataLength);

                        mapPage++;
                    }
                })

        ;
    }

    /**
     * Replaces the map overlays with markers for the mapData entries from start inclusive to end
     * exclusive; each marker carries its JSON, whose "tasks" array fills the popup when the marker
     * is tapped.
     */
    private void renderBaiduMap(int start, int end) {
        List<OverlayEntity> overlayEntityList = new ArrayList<>();


        List<JsonObject> sub = mapData.subList(start, end);

        double lat;
        double lng;
        for (JsonObject item : sub) {
            lat = JsonUtil.jsonElementToDouble(item.get("lat"));
            lng = JsonUtil.jsonElementToDouble(item.get("lng"));

            OverlayEntity overlayEntity = new OverlayEntity();
            overlayEntity.setLatitude(lat);
            overlayEntity.setLongitude(lng);
            overlayEntity.setExtraData(item);
            overlayEntityList.add(overlayEntity);
        }

        mapView.cleanOverlay();
        mapView.addOverlay(overlayEntityList);
        mapView.render();
        // The marker listener is set again on every render; a marker without extra data opens
        // nothing.
        mapView.setGoogleMarkerClickListener(new BaseMapView.GoogleMarkerClickListener() {
            @Override
            public void onGoogleMarkerClick(JsonObject extraData) {
                if (extraData == null) {
                    return;
                }
                MapPopWindow popWindow = new MapPopWindow(ProjectActivity.this, JsonUtil.jsonElementToArray(extraData.get("tasks")));
                popWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * @see ProjectActivity#onCreateOptionsMenu(Menu)
     */
    public void showMap() {
        // Toggles between list and map. Showing the map hides the list, swaps the menu icon and
        // reloads the map data from page 1 without the progress view.
        if (wcsBaiduMapView.isShown()) {
            stickyScrollView.setVisibility(View.VISIBLE);
            mapLayout.setVisibility(View.GONE);
            wcsBaiduMapView.setVisibility(View.GONE);
            mapItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_map));
        } else {
            stickyScrollView.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);
            wcsBaiduMapView.setVisibility(View.VISIBLE);
            mapItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_list));
            initMapData();
        }
    }

    /**
     * Restores the map icon and hides the map view while showing the data layout; the scroll view
     * and the map layout are left as they are.
     */
    public void hideMap() {
        mapItem.setIcon(ResourceReader.readDrawable(this, R.drawable.ic_menu_map));
        layoutData.setVisibility(View.VISIBLE);
        wcsBaiduMapView.setVisibility(View.GONE);
    }

    /**
     * Ceiling division: 45 items at 20 per page give 3 pages, a total of 0 gives 0 pages, and
     * pageSize must be positive.
     */
    private int getPageCount(int total, int pageSize) {
        return (total + pageSize - 1) / pageSize;
    }
}
