/*
 * Shows the user's assignments under six status tabs and lets the user abandon, submit or download
 * work for them. A tab click in onClick stores the tab number in type and calls loadData, which
 * picks getMyAllTasks for type 0 (grouped sticky list), getRejectedTasks for type 5 or getTaskList
 * for the rest; every fetch fills the shared taskList that both list adapters read. Checked rows
 * in edit mode feed the abandon path: the delete item posts a MenuCommandEvent, its handler builds
 * id lists and asks for confirmation, then abandonAssignment calls the server and
 * deleteOfflineAssignment prunes the local offline file. A map panel pages through task locations
 * that getMapViewData fetches and keeps in mapData. onCreateHandledException binds views and
 * starts the map load, while the first list load waits for onCreateOptionsMenu, which clicks the
 * starting tab once the handler exists.
 */
package com.brarara.wcs.ui.mine;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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

import butterknife.BindArray;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListView;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.common.JsonUtil;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.http.Response;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.AllTasksGroupAdapter;
import com.brarara.wcs.adapter.holder.StatusTaskListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.AssignmentComplainEvent;
import com.brarara.wcs.receiver.eventbus.AssignmentRefreshEvent;
import com.brarara.wcs.receiver.eventbus.MenuCommandEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.BaseAssignmentActivity;
import com.brarara.wcs.ui.SearchActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.widget.MapPopWindow;
import com.brarara.wcs.ui.widget.WcsMapView;
import com.brarara.wcs.upgrade.UpdateOfflineData;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.view.TabViewBoardUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * Implements both listener interfaces so one onClick serves the six tab buttons plus the submit
 * and download bars, and one onMenuItemClick serves the menu items.
 */
@WcsActivityAnnotation(needLogin = true)
public class AssignmentsActivity extends BaseAssignmentActivity implements View.OnClickListener,
        MenuItem.OnMenuItemClickListener{
    /**
     * Also decides which request loadData issues and which button btnPerformClick clicks; a value
     * outside 0 to 5 clicks no tab, so no list loads.
     */
    private int type;// 0代表全部 1代表进行中 2代表被延迟  3代表审核状态 4 代表通过 5代表未通过
    private View parentView;

    private boolean isDeleteWorkingNeedRefresh = false;// 是否删除进行中 item 后需要刷新
    /**
     * Read after an abandon on the delayed tab: only when true does abandonAssignment refetch with
     * loadData(true). getTaskList sets it true once totalNum reaches 8, one full page, and false
     * below that.
     */
    private boolean isDeleteDelayedNeedRefresh = false;// 是否删除被延迟的 item 后需要刷新

    /**
     * Sent to handler as the message code when a tab switch forces the screen out of edit mode.
     */
    public static final int HIDE_SUBMIT_BTN = 1;

    public static final int SUBMIT_STATUS_PAUSE = 1;
    public static final int SUBMIT_STATUS_SUBMITTING = 2;

    /**
     * Sort key sent with working-task, map and search requests; replaced by the type of the option
     * picked in the sort tab built by getSortTabItem.
     */
    private int sorting = 4;

    /**
     * Map paging: mapCurrentPage is the page now drawn, mapPage the next page to request (bumped
     * after each successful load), mapCount the page size. Example: after loading page 2,
     * mapCurrentPage is 2 and mapPage is 3.
     */
    private int mapCurrentPage = 1;             // 当前地图页
    private int mapPage = 1;                    // 加载地图页
    private int mapCount = 20;                  // 地图一次加载多少
    /**
     * Ceiling of totalNum over mapCount from the latest map response; getMapViewData stops
     * appending once mapPage passes it.
     */
    private int mapTotalPage;

    /**
     * Every location object fetched so far across map pages; cleared when page 1 is reloaded and
     * sliced by the previous and next buttons.
     */
    private ArrayList<JsonObject> mapData;

    /**
     * Drives the map menu item on the working tab; reset before each working fetch and set when
     * any returned task has locationFlag 1.
     */
    private boolean isHasLocationTask = false;// 是否含有定位任务
    /**
     * Set when a working-tab task has offlineFlag 1 or 2; makes getTaskList show the download bar
     * that triggers downloadOfflinePkg.
     */
    private boolean isHasOfflineTask = false;

    //--------------------------------------------- Butter knife  -----------------------------------------------------

    @BindView(R.id.btn_tasks_yitongguo)
    Button btnTasksYitongguo;
    @BindView(R.id.btn_tasks_weitongguo)
    Button btnTasksWeitongguo;
    @BindView(R.id.btn_tasks_check_pending)
    Button btnTasksCheckPending;
    @BindView(R.id.btn_tasks_doing)
    Button btnTasksDoing;
    @BindView(R.id.btn_tasks_not_submit)
    Button btnTasksNotSubmit;
    @BindView(R.id.btn_tasks_all)
    Button btnTasksAll;

    @BindView(R.id.lstV_data)
    PullToRefreshListView pullToRefreshlsV; // detail listview

    @BindView(R.id.listview_stickyHeaders_assign)
    PullToRefreshStickyListView pullToRefreshStickyLsv; // 全部
    @BindView(R.id.btn_submit)
    TextView txtVSubmit;
    @BindView(R.id.layout_extab)
    RelativeLayout layoutExTab;
    @BindView(R.id.layout_submit) // 提交
    LinearLayout layoutSubmit;
    @BindView(R.id.layout_download)
    LinearLayout layoutDownload;
    @BindView(R.id.layout_tab)     // 顶部布局
    LinearLayout layoutNavTab;
    @BindView(R.id.layout_data)
    FrameLayout layoutData;

    @BindView(R.id.expandTabView)
    ExpandTabView expandTabView;
    @BindView(R.id.wcs_baidumap_view)
    WcsMapView wcsBaiduMapView;
    /**
     * Taken from the bound map widget after ButterKnife.bind, since it is not bound itself;
     * markers are drawn on it whenever map data is rendered.
     */
    BaseMapView mapView;

    @BindView(R.id.imageView_search)
    ImageView imageViewSearch;

    @BindArray(R.array.task_status_by_type)
    String[] statusArr;

    /**
     * Group labels that filterData writes into each task's time property for the three sets
     * returned by getMyAllTasks.
     */
    @BindString(R.string.allmytasks_thisweek)
    String strThisWeek;
    @BindString(R.string.allmytasks_weekMonth)
    String strWeekMonth;
    @BindString(R.string.allmytasks_greaterMonth)
    String strGreaterMonth;

    //--------------------------------------------- Butter knife  -----------------------------------------------------

    private ProgressDialog loadingDlg;

    /**
     * Inner list of pullToRefreshStickyLsv, configured once in init and fed by groupAdapter for
     * the all-tasks tab.
     */
    private StickyListHeadersListView stickyLstV;
    /**
     * Reads the same taskList object as the plain adapter, so each fetch clears and refills that
     * one list; it also shares taskCountObj for the group counts.
     */
    private AllTasksGroupAdapter groupAdapter;
    private ArrayList<ExpandTabItem> tabs;
    /**
     * Filled in place by getMyAllTasks with weekNum, weekMonthNum and greaterMonthNum; the same
     * instance was handed to groupAdapter, so a notify is enough to show new counts.
     */
    private JsonObject taskCountObj;
    /**
     * Total reported by the last list response; pull-up compares it with curPage times 8 to decide
     * whether another page exists.
     */
    private int totalNum;
    /**
     * Last page requested: reset to 0, pre-incremented by each fetch so the first request asks for
     * page 1, and decremented again when a request fails so a retry asks for the same page.
     */
    private int curPage; // 所有任务标签不需要分页
    /**
     * Server message passed to setEmptyViewVisible along with the list, so an empty list can show
     * it.
     */
    private String returnMsg;

    /**
     * Setup order matters: the layout is inflated and bound before any view field is touched, the
     * map is initialised before its padding is set, and init creates taskList before setListener
     * and fillData hand it to adapters. The intent's searchType picks the starting tab, but a
     * recognised anchor string overrides it; an unknown or missing anchor keeps searchType.
     */
    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        parentView = getLayoutInflater().inflate(R.layout.activity_tasks_with_status, null);
        setContentView(parentView);
        ButterKnife.bind(this);
        setTitle(getResources().getString(R.string.my_task));
        // Registers the onEventMainThread handlers below; paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        mapView = wcsBaiduMapView.getMapView();
        mapView.init();
        mapView.setZoomPadding(0,0,0,0);
        wcsBaiduMapView.hideNextPage();
        mapData = new ArrayList<>();
        tabs = new ArrayList<>();
        // Defaults to 0, the all-tasks tab, when no extra is given.
        type = getIntegerExtra("searchType",0);
        String anchor = getStringExtra("anchor","");
        if ("all".equals(anchor)) {
            type = 0;
        } else if ("working".equals(anchor)) {
            type = 1;
            // Only the working anchor hides the sort bar here; getTaskList shows it again once
            // working tasks arrive.
            layoutExTab.setVisibility(View.GONE);
        } else if ("delayed".equals(anchor)) {
            type = 2;
        } else if ("approval".equals(anchor)) {
            type = 3;

        } else if ("passed".equals(anchor)) {
            type = 4;

        } else if ("rejected".equals(anchor)) {
            type = 5;
        }
        init();
        setListener();
        fillData();
        // Fetches map page 1 without a progress view, filling the mapData that showMapMenu checks.
        initMapData();
        // Only wires the search icon; no request is sent until it is tapped.
        search();
    }
    private void search(){
        // Opens SearchActivity with fixed tagId, projectId and globalSearch values plus the
        // current sorting, so a sort picked in the tab carries into the search.
        imageViewSearch.setOnClickListener(v->{
            Params params = new Params();
            params.put("tagId", -2);
            params.put("sorting",sorting);
            params.put("projectId", -2);
            params.put("globalSearch", "working");
            ActivityUtility.switchTo(this, SearchActivity.class, params);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Routes the five menu items to onMenuItemClick in this class.
        mapItem.setOnMenuItemClickListener(this);
        editItem.setOnMenuItemClickListener(this);
        delItem.setOnMenuItemClickListener(this);
        cancleItem.setOnMenuItemClickListener(this);
        submitItem.setOnMenuItemClickListener(this);

        // The handler and the first tab click happen here rather than in onCreateHandledException,
        // because onClick and its helpers touch the menu items and may post to handler.
        initHandler();
        btnPerformClick();
        return true;
    }
    /**
     * performClick runs onClick right away on this thread; since onClick ignores an already
     * selected tab, callers that need a reload clear the selected states first, as the
     * AssignmentRefreshEvent handler does.
     */
    private void btnPerformClick(){
        switch (type) {
            case 0:
                btnTasksAll.performClick();
                break;
            case 1:
                btnTasksDoing.performClick();
                break;
            case 2:
                btnTasksNotSubmit.performClick();
                break;
            case 3:
                btnTasksCheckPending.performClick();
                break;
            case 4:
                btnTasksYitongguo.performClick();
                break;
            case 5:
                btnTasksWeitongguo.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * menu_del does not abandon directly: it posts MenuCommandEvent 101, which this activity
     * receives on the main thread and turns into a confirmation dialog. Ids not listed fall
     * through and still return true.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_map:
                showMap();
                break;
            case R.id.menu_edit:
                // Toggling edit mode changes how rows are drawn, so the list is notified
                // afterward; on the delayed tab during a submission switchMenuItem refuses and
                // shows a toast instead.
                switchMenuItem();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The label uses the partial wording only on the delayed tab while in edit mode;
                // every other case shows the all-tasks wording.
                if (type == 2 && isEditMode()) {
                    txtVSubmit.setText(R.string.assignment_submit_part);
                } else {
                    txtVSubmit.setText(R.string.assignment_submit_all);
                }
                break;
            case R.id.menu_cancle:
                switchMenuItem();
                // Leaving edit mode through cancel also drops every checked position, so a later
                // delete cannot act on stale selections.
                clearCbCheckedArr();
                // Resets the map item from the flag set by the last working fetch.
                if(isHasLocationTask) {
                    mapItem.setVisible(true);
                }else{
                    mapItem.setVisible(false);
                }
                if (type == 2 && isEditMode()) {
                    txtVSubmit.setText(R.string.assignment_submit_part);
                } else {
                    txtVSubmit.setText(R.string.assignment_submit_all);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.menu_del:
                EventBus.getDefault().post(new MenuCommandEvent(101));
                break;
        }
        return true;
    }

    @Override
    protected void switchMenuItem() {
        // While a delayed-tab submission is running, edit mode cannot be toggled, which keeps the
        // delayed list and its checked rows unchanged.
        if (type == 2 && submitting) {
            Toast.makeText(this, getResources().getString(R.string.msg_toast2), Toast.LENGTH_SHORT)
                    .show();
        } else {
            super.switchMenuItem();
        }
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

    public MenuItem getEditMenuItem() {
        return editItem;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Submit bar: the dialog text is chosen from the label captured here. A label of
            // all_submit or all_submit_some asks to submit, all_cancel asks to cancel, and any
            // other label leaves the message empty. The captured value, not the live label, is
            // compared again when the user confirms.
            case R.id.layout_submit:
                mapItem.setVisible(false);
                final String submitLabel = txtVSubmit.getText().toString();
                String titles = "";
                if ((getResources().getString(R.string.all_submit)).equals(submitLabel)
                        || (getResources().getString(R.string.all_submit_some)).equals(submitLabel)) {
                    titles = getResources().getString(R.string.all_submit_msg);
                } else if ((getResources().getString(R.string.all_cancel)).equals(submitLabel)) {
                    titles = getResources().getString(R.string.all_submit_msg1);
                }
                // Buttons pair with listeners by index: the first label runs listener1 and the
                // second, cancel, only dismisses through listenerConfirm.
                String[] arrTitles = {
                        getResources().getString(R.string.ok),
                        getResources().getString(R.string.menu_cancle)
                };
                DialogInterface.OnClickListener listenerConfirm = (dialog, which) -> {
                    dialog.dismiss();
                };
                DialogInterface.OnClickListener listener1 = null;
                if (isEditMode()) { // 点击弹出对话框确认是否提交对应的工单
                    // cbCheckedArr is sparse: keyAt(i) gives a taskList position, and only
                    // positions mapped to true are read.
                    final int size = cbCheckedArr.size();
                    final long[] assignmentId = new long[size];
                    int index;
                    for (int i = 0; i < size; i++) {
                        index = cbCheckedArr.keyAt(i);
                        if (cbCheckedArr.get(index, false)) {
                            assignmentId[i] = JsonUtil.jsonElementToLong(taskList.get(index).get("assignmentId"));
                        }
                    }
                    listener1 = (dialog, which) -> {
                        dialog.dismiss();
                        // Confirming flips the bar: a submit label starts submitAll and turns the
                        // label into all_cancel; a cancel label stops the submission and restores
                        // the submit wording that matches the current mode.
                        if ((getResources().getString(R.string.all_submit))
                                .equals(submitLabel) || (getResources().getString(R.string.all_submit_some))
                                .equals(submitLabel)) {
                            // 提交按钮可点击
                            submitAll();
                            txtVSubmit.setText(getResources().getString(R.string.all_cancel));
                            // 提交按钮变成取消
                        } else if (getResources().getString(R.string.all_cancel)
                                .equals(submitLabel)) {
                            cancelAllSubmit();
                            txtVSubmit.setText(getResources().getString(R.string.all_submit));
                            // 提交按钮变成提交
                            if (isEditMode()) {
                                txtVSubmit.setText(getResources().getString(R.string.all_submit_some));
                            } else {
                                txtVSubmit.setText(getResources().getString(R.string.all_submit));
                            }
                        }
                    };
                } else {
                    listener1 = (dialog, which) -> {
                        if ((getResources().getString(R.string.all_submit))
                                .equals(submitLabel) || (getResources().getString(R.string.all_submit_some))
                                .equals(submitLabel)) {
                            // 提交按钮可点击
                            submitAll();
                            txtVSubmit.setText(getResources().getString(R.string.all_cancel));
                            // 提交按钮变成取消
                        } else if (getResources().getString(R.string.all_cancel)
                                .equals(submitLabel)) {
                            cancelAllSubmit();
                            if (isEditMode()) {
                                txtVSubmit.setText(getResources().getString(R.string.all_submit_some));
                            } else {
                                txtVSubmit.setText(getResources().getString(R.string.all_submit));
                            }
                        }
                    };

                }

                AppDialog.show(AssignmentsActivity.this,
                        getResources().getString(R.string.msg_apply_hint), titles, arrTitles,
                        new DialogInterface.OnClickListener[]{
                                listener1, listenerConfirm
                        });
                break;
            case R.id.layout_download:
                downloadOfflinePkg();
                break;

            case R.id.btn_tasks_doing:// 进行中
                // Each tab branch runs only when its button is not already selected, so tapping
                // the current tab does nothing. If edit mode is on it is left first and checked
                // positions are cleared, because those positions index the list that is about to
                // be replaced.
                if (!btnTasksDoing.isSelected()) {
                    TabViewBoardUtils.setTabSelected(AssignmentsActivity.this, btnTasksDoing,
                            layoutNavTab, 6);
                    type = 1;
                    hideEmptyView();
                    if (isEditMode()) {
                        switchMenuItem();
                        clearCbCheckedArr();
                        handler.sendEmptyMessage(HIDE_SUBMIT_BTN);
                    }
                    layoutSubmit.setVisibility(View.GONE);
                    // Only the working tab reconciles the local offline file with the server
                    // before loading.
                    checkOfflineAssignment();
                    setPullToRefreshLsVMargin();
                    // Working and delayed tabs keep the edit item, matching isCanCheck; the other
                    // tabs hide it.
                    editItem.setVisible(true);
                    submitItem.setVisible(false);
                    layoutExTab.setVisibility(View.GONE);
                    loadData(false);
                }
                break;

            case R.id.btn_tasks_not_submit:// 被延迟
                // The delayed branch leaves layoutSubmit alone; getTaskList shows the submit bar
                // once delayed tasks are present and hides it otherwise.
                mapItem.setVisible(false);
                if (!btnTasksNotSubmit.isSelected()) {
                    hideEmptyView();
                    if (isEditMode()) {
                        switchMenuItem();
                        clearCbCheckedArr();
                        handler.sendEmptyMessage(HIDE_SUBMIT_BTN);
                    }
                    layoutDownload.setVisibility(View.GONE);
                    TabViewBoardUtils.setTabSelected(this, btnTasksNotSubmit, layoutNavTab, 6);
                    editItem.setVisible(true);
                    submitItem.setVisible(false);
                    type = 2;
                    layoutExTab.setVisibility(View.GONE);
                    loadData(false);
                }
                break;
            // type 5 makes loadData call getRejectedTasks instead of getTaskList.
            case R.id.btn_tasks_weitongguo: // 被打回
                mapItem.setVisible(false);
                if (!btnTasksWeitongguo.isSelected()) {
                    hideEmptyView();
                    if (isEditMode()) {
                        switchMenuItem();
                        clearCbCheckedArr();
                        handler.sendEmptyMessage(HIDE_SUBMIT_BTN);
                    }
                    layoutSubmit.setVisibility(View.GONE);
                    layoutDownload.setVisibility(View.GONE);
                    setPullToRefreshLsVMargin();
                    TabViewBoardUtils.setTabSelected(this, btnTasksWeitongguo, layoutNavTab, 6);
                    editItem.setVisible(false);
                    submitItem.setVisible(false);
                    type = 5;
                    layoutExTab.setVisibility(View.GONE);
                    loadData(false);
                }
                break;

            case R.id.btn_tasks_check_pending: // 待审核
                mapItem.setVisible(false);
                if (!btnTasksCheckPending.isSelected()) {
                    hideEmptyView();
                    if (isEditMode()) {
                        switchMenuItem();
                        clearCbCheckedArr();
                        handler.sendEmptyMessage(HIDE_SUBMIT_BTN);
                    }
                    layoutSubmit.setVisibility(View.GONE);
                    layoutDownload.setVisibility(View.GONE);
                    setPullToRefreshLsVMargin();
                    TabViewBoardUtils.setTabSelected(this, btnTasksCheckPending, layoutNavTab, 6);
                    editItem.setVisible(false);
                    submitItem.setVisible(false);
                    type = 3;
                    layoutExTab.setVisibility(View.GONE);
                    loadData(false);
                }
                break;

            // type 0 makes loadData switch to the sticky grouped list and call getMyAllTasks.
            case R.id.btn_tasks_all:
                mapItem.setVisible(false);
                if (!btnTasksAll.isSelected()) {
                    hideEmptyView();
                    if (isEditMode()) {
                        switchMenuItem();
                        clearCbCheckedArr();
                        handler.sendEmptyMessage(HIDE_SUBMIT_BTN);
                    }
                    layoutSubmit.setVisibility(View.GONE);
                    layoutDownload.setVisibility(View.GONE);
                    setPullToRefreshLsVMargin();
                    TabViewBoardUtils.setTabSelected(this, btnTasksAll, layoutNavTab, 6);
                    editItem.setVisible(false);
                    submitItem.setVisible(false);
                    type = 0;
                    layoutExTab.setVisibility(View.GONE);
                    loadData(false);
                }
                break;
            case R.id.btn_tasks_yitongguo:// 已通过
                mapItem.setVisible(false);
                if (!btnTasksYitongguo.isSelected()) {
                    hideEmptyView();
                    if (isEditMode()) {
                        switchMenuItem();
                        clearCbCheckedArr();
                        handler.sendEmptyMessage(HIDE_SUBMIT_BTN);
                    }
                    layoutSubmit.setVisibility(View.GONE);
                    layoutDownload.setVisibility(View.GONE);
                    setPullToRefreshLsVMargin();
                    TabViewBoardUtils.setTabSelected(this, btnTasksYitongguo, layoutNavTab, 6);
                    editItem.setVisible(false);
                    submitItem.setVisible(false);
                    type = 4;
                    layoutExTab.setVisibility(View.GONE);
                    loadData(false);
                }
                break;
        }
        // Runs after every click, including submit and download: the map item is recomputed from
        // type and mapData, and the screen returns to the list, so a tab change never leaves the
        // map showing.
        showMapMenu();
        hideMap();

    }

    /**
     * Requests the offline package on an IO thread and handles the reply on the main thread. Only
     * a meta code of 200 passes the data to UpdateOfflineData.downloadAllOfflineData; other codes
     * are dropped without a message, while a thrown error shows its message in a toast.
     */
    private void downloadOfflinePkg() {
        TaskService.getInstance()
                .downloadOfflinePkg()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                })
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        int code = response.getMeta().getCode();
                        if (code == 200) {
                            JsonObject rawJson = response.getData();
                            System.out.println("hellohello  " + rawJson);
                            UpdateOfflineData.downloadAllOfflineData(AssignmentsActivity.this, rawJson);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        Toast.makeText(AssignmentsActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    /**
     * @param isCallback
     *            是否保留当前列表数据
     */
    private void loadData(boolean isCallback) {
        // The plain list serves types 1 to 5 and the sticky list type 0. curPage is reset so the
        // fetch's pre-increment asks for page 1. With isCallback true the current rows stay
        // visible until the reply; the fetch still clears them once page 1 succeeds. A new
        // EasyAdapter wraps the same taskList on each call.
        if (type > 0) {
            curPage = 0;
            pullToRefreshlsV.setVisibility(View.VISIBLE);
            pullToRefreshStickyLsv.setVisibility(View.GONE);
            showProgressView(layoutData);
            if (!isCallback) {
                taskList.clear();
            }
            adapter = new EasyAdapter<>(AssignmentsActivity.this,
                    StatusTaskListViewHolder.class, taskList);
            pullToRefreshlsV.setAdapter(adapter);
            if (type == 5) {// 被拒绝
                getRejectedTasks();
            } else {
                isHasLocationTask = false;
                getTaskList();
            }
        } else { // 全部 只有一页
            // The all-tasks request returns every group at once, so there is no paging here and
            // the sticky list's pull-up does nothing.
            curPage = 0;
            pullToRefreshlsV.setVisibility(View.GONE);
            pullToRefreshStickyLsv.setVisibility(View.VISIBLE);
            showProgressView(layoutData);
            getMyAllTasks();
        }
    }

    private void init() {
        // The lists must exist before groupAdapter below and fillData capture them; wifiList and
        // immediateList hold the delayed-tab split made in getTaskList.
        taskList = new ArrayList<>();
        wifiList = new ArrayList<>();
        immediateList = new ArrayList<>();
        // Not cancelable, so it stays up until the abandon reply or an error dismisses it.
        loadingDlg = new ProgressDialog(this);
        loadingDlg.setCancelable(false);

        taskCountObj = new JsonObject();
        stickyLstV = pullToRefreshStickyLsv.getRefreshableView();
        ColorDrawable colorDrawable = new ColorDrawable(
                ResourceReader.readColor(AssignmentsActivity.this, R.color.background_color));
        // Rows inside groups are separated by the wrapped list's colored divider, while the sticky
        // list's own divider height is set to 0.
        stickyLstV.getWrappedList().setDivider(colorDrawable);
        stickyLstV.getWrappedList().setDividerHeight(
                ResourceReader.readDimen(AssignmentsActivity.this, R.dimen.listview_divider_height));
        stickyLstV.setDividerHeight(0);
        stickyLstV.setFastScrollEnabled(false);
        groupAdapter = new AllTasksGroupAdapter(AssignmentsActivity.this, taskList, taskCountObj);
        stickyLstV.setAdapter(groupAdapter);

        wcsBaiduMapView.setRefreshButtonClickListener(v -> {
            // 刷新
            refreshMapData();
        });
        // Previous page: does nothing on page 1. Example with mapCount 20, mapCurrentPage 3 and 50
        // locations: start 20, end min(40, 50) = 40, the page becomes 2 and locations 20 to 39 are
        // drawn.
        wcsBaiduMapView.setPreButtonClickListener(v -> {
            // 上一步
            if (mapCurrentPage == 1) return;
            int size = mapData.size(),startIndex,endIndex;
            startIndex = (mapCurrentPage - 2) * mapCount;
            endIndex = (mapCurrentPage - 1) * mapCount <= size ? (mapCurrentPage - 1)*mapCount : size;
            mapCurrentPage -- ;
            renderBaiduMap(startIndex, endIndex);
        });
        // Next page: right after a load mapCurrentPage + 1 equals mapPage, so a fresh page is
        // requested; after stepping back it draws from mapData instead. Example: mapCurrentPage 2,
        // mapPage 4, 60 locations: 3 >= 4 fails, so locations 40 to 59 are drawn and
        // mapCurrentPage becomes 3; the next tap requests page 4.
        wcsBaiduMapView.setNextButtonClickListener(v -> {
            // 下一步
            if (mapCurrentPage+1 >= mapPage) {
                // 需要加载地图数据
                loadMoreMapData();
            } else {
                int size = mapData.size(),startIndex,endIndex;
                startIndex = mapCurrentPage * mapCount;
                endIndex = (mapCurrentPage + 1) * mapCount <= size ? (mapCurrentPage+1)*mapCount : size;
                renderBaiduMap(startIndex, endIndex);
                mapCurrentPage ++ ;
            }
        });
        wcsBaiduMapView.setRefreshButtonClickListener(v -> {
            // 刷新
            refreshMapData();
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus to match onCreateHandledException, and dismisses the loading
        // dialog so no window stays attached to the finished activity.
        super.onDestroy();
        clearCbCheckedArr();
        EventBus.getDefault().unregister(this);
        cbCheckedArr = null;
        if (loadingDlg != null && loadingDlg.isShowing()) {
            loadingDlg.dismiss();
            loadingDlg = null;
        }
    }

    public int getSize() {
        return taskList.size();
    }

    @Override
    public boolean isCanCheck() {
        // Only the working and delayed tabs let rows be checked; overrides the base class check.
        return type == 1 || type == 2;
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Built on the main thread in onCreateOptionsMenu, so messages run there. Message 101
        // toggles edit mode; message 100 builds the abandon request straight away, without the
        // confirmation shown by the MenuCommandEvent path.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 101:
                        switchMenuItem();
                        adapter.notifyDataSetChanged();
                        break;

                    case 100:
                        ArrayList<JsonObject> toDelList = new ArrayList<>();
                        ArrayList<Long> offlineAnswerAssignmentIds = new ArrayList<>();// 延迟的删除需要删除离线的答案
                        StringBuilder assignIdList = new StringBuilder();
                        StringBuilder tasksIdList = new StringBuilder();
                        JsonObject jo;
                        // Splits the checked rows: tasks whose multipleAssignmentAllow is 2 are
                        // listed by task id, all others by assignment id; on the delayed tab each
                        // checked row's assignment id is also kept so its offline answer can be
                        // removed.
                        final int size = cbCheckedArr.size();
                        int index;
                        for (int i = 0; i < size; i++) {
                            index = cbCheckedArr.keyAt(i);
                            if (cbCheckedArr.get(index, false)) {
                                jo = taskList.get(index);
                                toDelList.add(jo);
                                if (JsonUtil.jsonElementToInteger(taskList.get(index).get(
                                        "multipleAssignmentAllow")) == 2) {
                                    tasksIdList.append("[").append(
                                            JsonUtil.jsonElementToLong(taskList.get(index).get("id"))).append(",");
                                } else {
                                    assignIdList.append("[").append(
                                            JsonUtil.jsonElementToLong(taskList.get(index).get("assignmentId")))
                                            .append(",");
                                }
                                if (type == 2) {// 延迟
                                    offlineAnswerAssignmentIds.add(
                                            JsonUtil.jsonElementToLong(taskList.get(index).get("assignmentId")));
                                }
                            }
                        }
                        if (assignIdList.length() > 1) {
                            assignIdList.replace(assignIdList.length() - 1, assignIdList.length(), "]");
                        } else {
                            assignIdList.replace(0, tasksIdList.length(), "");
                        }

                        if (tasksIdList.length() > 1) {
                            tasksIdList.replace(tasksIdList.length() - 1, tasksIdList.length(), "]");
                        } else {
                            tasksIdList.replace(0, tasksIdList.length(), "");
                        }
                        // An empty selection only shows a toast; otherwise the loading dialog
                        // stays up until abandonAssignment finishes.
                        if (toDelList.size() > 0) {
                            if (!loadingDlg.isShowing()) {
                                loadingDlg.show();
                            }
                            abandonAssignment(tasksIdList.toString(), assignIdList.toString(), toDelList,
                                    offlineAnswerAssignmentIds);
                        } else {
                            Toast.makeText(AssignmentsActivity.this,
                                    getResources().getString(R.string.not_selected), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                }
            }
        };
    }

    /**
     * 设置点击事件
     */
    private void setListener() {
        // One onClick handles every tab button and both bottom bars.
        btnTasksAll.setOnClickListener(this);
        btnTasksDoing.setOnClickListener(this);
        btnTasksCheckPending.setOnClickListener(this);
        btnTasksNotSubmit.setOnClickListener(this);
        btnTasksWeitongguo.setOnClickListener(this);
        btnTasksYitongguo.setOnClickListener(this);
        layoutSubmit.setOnClickListener(this);
        layoutDownload.setOnClickListener(this);
        pullToRefreshlsV
                .setOnItemClickListener((parent, view, position, id) -> {
                    if (type == 2) {
                        JsonObject jo = taskList.get(position - pullToRefreshlsV.getRefreshableView().getHeaderViewsCount());
                    }
                });
        pullToRefreshlsV
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Pull-down reloads from page 1, and the fetch clears the list when page 1
                        // succeeds. It is refused on the delayed tab during a submission,
                        // completing the refresh at once. On the working tab the offline file is
                        // also reconciled with the server.
                        if (type == 2 && submitting) {
                            // 待提交试图变化不可刷新
                            pullToRefreshlsV.onRefreshComplete();
                        } else {
                            curPage = 0;
                            if (type == 5) {// 被拒绝
                                getRejectedTasks();
                            } else {// 待审核，进行中  被延迟
                                isHasLocationTask = false;
                                getTaskList();
                            }
                            if (type == 1) {
                                checkOfflineAssignment();
                            }
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
                                ResourceReader.readString(AssignmentsActivity.this,
                                        R.string.pull_to_refresh_pullup_label));
                        // Pages hold 8 tasks. Example: curPage 2, totalNum 20: 16 < 20, so page 3
                        // is requested; at curPage 3, 24 >= 20, so a no-more-data toast is shown
                        // and the refresh ends.
                        if (curPage * 8 < totalNum) {
                            if (type == 5) {// 被拒绝
                                getRejectedTasks();
                            } else {// 待审核，进行中
                                getTaskList();
                            }
                        } else {
                            Toast.makeText(AssignmentsActivity.this,
                                    getResources().getString(R.string.no_more_data),
                                    Toast.LENGTH_SHORT).show();
                            refreshView.onRefreshComplete();
                            if (curPage == 1) {
                                if (type == 1) {
                                    isDeleteWorkingNeedRefresh = false;
                                }
                            }
                        }
                    }
                });
        pullToRefreshStickyLsv
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<StickyListHeadersListView> refreshView) {
                        // The all-tasks list refreshes with one request; its pull-up handler is
                        // empty because that request has no pages.
                        if (type == 2 && submitting) {
                            // 待提交试图变化不可刷新
                            pullToRefreshStickyLsv.onRefreshComplete();
                        } else {
                            curPage = 0;
                            getMyAllTasks();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<StickyListHeadersListView> refreshView) {

                    }
                });
    }

    /**
     * Gives the plain list an adapter over taskList before any tab is clicked; loadData replaces
     * it on each tab load.
     */
    private void fillData() {
        adapter = new EasyAdapter<>(AssignmentsActivity.this,
                StatusTaskListViewHolder.class, taskList);
        pullToRefreshlsV.setAdapter(adapter);
    }

    // 放弃任务
    public void abandonAssignment(String taskIdList, String assignmentList,
                                  final ArrayList<JsonObject> toDelList, final ArrayList<Long> offlineAnswerAssignmentIds) {
        // Sends both id lists in the background and handles the reply on the main thread. On error
        // the loading dialog is dismissed and a toast shown. On a non-empty reply the chosen rows
        // are removed, selections cleared, delayed-tab offline answers deleted, the list reloaded
        // or redrawn, edit mode left, and the offline file pruned of the abandoned assignment ids.
        TaskService.getInstance()
                .abandonAssignmentV2(AssignmentsActivity.this,assignmentList, taskIdList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                    if (loadingDlg.isShowing()) {
                        loadingDlg.dismiss();
                    }
                    Toast.makeText(AssignmentsActivity.this,
                            getResources().getString(R.string.msg_toast_del), Toast.LENGTH_SHORT)
                            .show();
                }).subscribe(new WcsSubscriber(AssignmentsActivity.this) {
            @Override
            public void success(JsonObject jsonObject) {
                if (StringUtils.isNotEmpty(jsonObject.toString())) {
                    // removeAll matches by equals, and Gson's JsonObject compares content, so rows
                    // equal to the selected objects are removed even if list positions have
                    // changed.
                    taskList.removeAll(toDelList);
                    clearCbCheckedArr();
                    if (offlineAnswerAssignmentIds != null && offlineAnswerAssignmentIds.size() > 0) {
                        AnswerService.getInstance().deleteOfflineAnswer(offlineAnswerAssignmentIds);
                    }
                    // The working tab reloads while keeping the current rows; the delayed tab
                    // reloads only when it held a full page or more, otherwise the local removal
                    // is enough.
                    if (type == 1) { // 进行中
                        loadData(true);
                    } else if (type == 2) {// 被延迟
                        if (isDeleteDelayedNeedRefresh) {
                            loadData(true);
                        }
                    }
                    setEmptyViewVisible(layoutData, taskList);
                    adapter.notifyDataSetChanged();
                    // Edit mode is left through switchMenuItem only after the list has been
                    // redrawn.
                    switchMenuItem();
                    if (loadingDlg.isShowing()) {
                        loadingDlg.dismiss();
                    }
                    // Runs after the screen update; a list shorter than two characters, which is
                    // how an empty assignment list arrives from the delete paths, removes nothing.
                    deleteOfflineAssignment(assignmentList);
                }
            }
        });
    }

    /**
     * Expects the bracketed form built by the delete paths: "[12,15]" yields 12 and 15, and "[12]"
     * yields 12. Matching entries in the stored offline array are removed and the whole array is
     * written back over the file; an IOException is ignored.
     */
    private void deleteOfflineAssignment(String assignmentList){
        // 只放弃了多工单任务时没有工单 id
        if (assignmentList.length() < 2) {
            return;
        }
        String[] assignmentArray;
        if (assignmentList.contains(",")) {
            assignmentArray = assignmentList.substring(1, assignmentList.length() - 1).split(",");
        } else {
            assignmentArray = new String[1];
            assignmentArray[0] = assignmentList.substring(1, assignmentList.length() - 1);
        }
        try {
            File dir = FileService.getInstance().getOfflineFilesDir();
            String name = FileService.getInstance().offlineAssignmentName();
            File fOfflineData = new File(dir, name);
            if (fOfflineData.exists()) {
                JsonArray ja = UpdateOfflineData.readJsonList();
                JsonArray jas = AnswerUtils.cloneThroughJson(ja);
                int len = assignmentArray.length;
                long id;
                for (int i = 0; i < len; i++) {
                    id = Long.parseLong(assignmentArray[i]);
                    for (int j = 0; j < jas.size(); j++) {
                        if (id == JsonUtil.jsonElementToLong(JsonUtils.jsonElementToJsonObject(jas.get(j)).get("assignmentId"))) {
                            // 按内容删除，前面的删除会改变 ja 中的下标
                            ja.remove(jas.get(j));
                            // Stops at the first match, so each id in the list removes at most one
                            // stored entry even if the file holds duplicates.
                            break;
                        }
                    }
                }
                FileUtils.writeStringToFile(fOfflineData, ja.toString(), false);
            }
        } catch (IOException ignored) {

        }
    }
    /**
     * Only runs when the offline file exists. Every stored assignment id is sent as "[id1,id2]",
     * or "[]" for an empty array. Each assignment in the reply whose id matches a stored entry is
     * removed, and the file is rewritten right after that removal. The loading dialog is dismissed
     * on reply or error if it is showing.
     */
    public void checkOfflineAssignment() {
        File dir = FileService.getInstance().getOfflineFilesDir();
        String name = FileService.getInstance().offlineAssignmentName();
        File fOfflineData = new File(dir, name);
        if (fOfflineData.exists()) {
            final JsonArray ja = UpdateOfflineData.readJsonList();
            final JsonArray jas = AnswerUtils.cloneThroughJson(ja);
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (JsonElement je : ja) {
                sb.append(JsonUtil.jsonElementToLong(JsonUtils.jsonElementToJsonObject(je).get("assignmentId"))).append(",");
            }
            if (sb.length() > 1) {
                sb.replace(sb.length() - 1, sb.length(), "]");
            } else {
                // An empty array leaves just "[", so the closing bracket is appended instead of
                // replacing a trailing comma.
                sb.append("]");
            }
            TaskService.getInstance()
                    .checkWorkingTasks(sb.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnError(throwable -> {
                        if (loadingDlg.isShowing()) {
                            loadingDlg.dismiss();
                        }
                    })
                    .subscribe(new WcsSubscriber(AssignmentsActivity.this) {
                        @Override
                        public void success(JsonObject jsonObject) {
                            try {
                                if (StringUtils.isNotEmpty(jsonObject.toString())) {
                                    JsonArray assignments = JsonUtil.jsonElementToArray(jsonObject.get("assignments"));
                                    long id;
                                    for (JsonElement je : assignments) {
                                        id = JsonUtil.jsonElementToLong(JsonUtils.jsonElementToJsonObject(je).get("id"));
                                        // Iterates the copy while removing from ja, so the loop
                                        // over stored entries is not disturbed by the removal.
                                        for (JsonElement offline : jas) {
                                            JsonObject offlineObj = JsonUtils.jsonElementToJsonObject(offline);
                                            if (id == JsonUtil.jsonElementToLong(offlineObj.get("assignmentId"))) {
                                                ja.remove(offlineObj);
                                                FileUtils.writeStringToFile(fOfflineData, ja.toString(), false);
                                                break;
                                            }
                                        }
                                    }
                                    if (loadingDlg.isShowing()) {
                                        loadingDlg.dismiss();
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    // 待审核，进行中 被延迟
    private void getTaskList() {
        // Latitude and longitude stay -1 when no location is known. Only one branch of the
        // conditional below runs, so curPage rises by exactly one per request; the working tab
        // uses its own endpoint with the current sorting, while other types pass type and
        // position.
        double latitude = -1d;
        double longitude = -1d;
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            latitude = location[0];
            longitude = location[1];
        }
        // 进行中用单独的接口，其余按类型查询
        (type == 1 ? TaskService.getInstance().getMyWorkingTasksV2_2(1, ++curPage, sorting, "")
                : TaskService.getInstance().getMyTasksByType(type, ++curPage, latitude, longitude))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                    Toast.makeText(AssignmentsActivity.this,throwable.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                })
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response jsonObjectResponse) throws Exception {
                        int code = jsonObjectResponse.getMeta().getCode();
                        if (code == 200) {
                            // Page 1 replaces everything, including the delayed-tab split lists;
                            // later pages append.
                            if (curPage == 1) {
                                isHasOfflineTask = false;
                                isHasLocationTask = false;
                                taskList.clear();
                                wifiList.clear();
                                immediateList.clear();
                            }
                            JsonObject obj = jsonObjectResponse.getData();
                            totalNum = JsonUtil.jsonElementToInteger(obj.get("totalNum"));
                            returnMsg = JsonUtil.jsonElementToString(obj.get("returnMsg"));
                            JsonArray ja = obj.getAsJsonArray("tasks");

                            // The sort tab is built from the first response carrying a usable
                            // sortings array; until then this block runs on each response.
                            if (tabs.size() == 0) {
                                JsonArray conditionList = obj.getAsJsonArray("sortings");
                                if (conditionList!=null) {
                                    ExpandTabItem conditionTabItem = getSortTabItem(conditionList, 0);
                                    if (conditionTabItem!=null)
                                        tabs.add(conditionTabItem);
                                }
                                expandTabView.addTabs(tabs);
                                expandTabView.commit();
                            }

                            if (ja != null) {
                                int len = ja.size();
                                JsonObject jo;
                                long id;
                                for (int i = 0; i < len; i++) {
                                    jo = ja.get(i).getAsJsonObject();
                                    id = JsonUtil.jsonElementToLong(jo.get("assignmentId"));
                                    // On the working tab, offlineFlag 1 or 2 marks an offline task
                                    // and locationFlag 1 a task with a location; these flags drive
                                    // the download bar and map item below.
                                    if ((JsonUtil.jsonElementToInteger(jo.get("offlineFlag")) == 1 || JsonUtil.jsonElementToInteger(jo.get("offlineFlag")) == 2) && type == 1) {
                                        isHasOfflineTask = true;
                                    }
                                    if (JsonUtil.jsonElementToInteger(jo.get("locationFlag")) == 1 && type == 1) {
                                        isHasLocationTask = true;
                                    } else if (type == 2) {
                                        if (AnswerService.getInstance().getOfflineAnswer(id) != null) {
                                            if (AnswerService.getInstance().getOfflineAnswer(id).isImmediately()) {
                                                jo.addProperty("isImmediatelySubmit", true);
                                                immediateList.add(jo);
                                            } else {
                                                jo.addProperty("isImmediatelySubmit", false);
                                                wifiList.add(jo);
                                            }
                                        } else {
                                            jo.addProperty("isImmediatelySubmit", false);
                                            wifiList.add(jo);
                                        }
                                    }
                                    taskList.add(jo);
                                }
                            }
                            if (taskList.size() < 1) {
                                isHasLocationTask = false;
                            }
                            if (type == 1) {
                                if (taskList.size() != 0) {
                                    layoutExTab.setVisibility(View.VISIBLE);
                                } else {
                                    layoutExTab.setVisibility(View.GONE);
                                }
                                if(isHasLocationTask) {
                                    mapItem.setVisible(true);
                                }else{
                                    mapItem.setVisible(false);
                                }
                                if (isHasOfflineTask) {
                                    layoutDownload.setVisibility(View.VISIBLE);
                                    setPullToRefreshLsVMargin(DensityUtils.dipTopx(AssignmentsActivity.this, 55));
                                } else {
                                    layoutDownload.setVisibility(View.GONE);
                                    setPullToRefreshLsVMargin();
                                }
                            }
                            // The delayed list is rebuilt with immediate tasks first. Example:
                            // page 1 returns A (no stored answer) and B (immediate), so taskList
                            // becomes B, A. Later pages add to both split lists, so the rebuild
                            // reorders all loaded pages together.
                            if (type == 2) {
                                taskList.clear();
                                taskList.addAll(immediateList);
                                taskList.addAll(wifiList);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Runs even when the code is not 200, so the submit bar follows whatever
                        // the list holds; the 55 dp margin makes room for the bar.
                        if (type == 2) {// 被延迟
                            if (taskList.size() > 0) {
                                layoutSubmit.setVisibility(View.VISIBLE);
                                setPullToRefreshLsVMargin(DensityUtils.dipTopx(AssignmentsActivity.this, 55));
                            } else {
                                layoutSubmit.setVisibility(View.GONE);
                                setPullToRefreshLsVMargin();
                            }
                        }
                        // totalNum below 8 means everything fits on one page, so an abandon on
                        // that tab needs no refetch.
                        if (totalNum < 8) {
                            if (type == 1) { // 进行中
                                isDeleteWorkingNeedRefresh = false;
                            } else if (type == 2) { // 延迟
                                isDeleteDelayedNeedRefresh = false;
                            }
                        } else {
                            if (type == 1) { // 进行中
                                isDeleteWorkingNeedRefresh = true;
                            } else if (type == 2) { // 延迟
                                isDeleteDelayedNeedRefresh = true;
                            }
                        }
                        pullToRefreshlsV.onRefreshComplete();
                        hideProgressView(layoutData);
                        dismissDialog();
                        setEmptyViewVisible(layoutData, taskList, returnMsg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Rolls back the pre-increment so the next pull asks for the same page.
                        --curPage;
                        pullToRefreshlsV.onRefreshComplete();
                        hideProgressView(layoutData);
                    }
                });
    }

    /**
     * 获取被拒绝的列表
     */
    private void getRejectedTasks() {
        // Rejected tasks use a fixed sorting of 1 and 8 per page, the same page size the pull-up
        // check assumes.
        Map<String, Object> map = new HashMap<>();
        map.put("sorting", 1);
        map.put("page", ++curPage);
        map.put("count", 8);
        TaskService.getInstance()
                .getRejectedTasksv2_2(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                    // Rolls back the pre-increment so a retry asks for the same page.
                    --curPage;
                    pullToRefreshlsV.onRefreshComplete();
                    hideProgressView(layoutData);
                }).subscribe(new WcsSubscriber(AssignmentsActivity.this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        if (StringUtils.isNotEmpty(jsonObject.toString())) {
                            if (curPage == 1) {
                                taskList.clear();
                            }
                            totalNum = JsonUtil.jsonElementToInteger(jsonObject.get("totalNum"));
                            returnMsg = JsonUtil.jsonElementToString(jsonObject.get("returnMsg"));
                            // rejectQueryTime is stored only from page 1 and only when non-empty,
                            // so later pages and empty values keep the previous preference.
                            if (curPage == 1) {
                                // 保存查询时间
                                String time = JsonUtil.jsonElementToString(jsonObject.get("rejectQueryTime"));
                                if (time.length() > 0) {
                                    SharedPrefsUtils.setStringPreference(AssignmentsActivity.this,
                                            "rejectQueryTime", time);
                                }
                            }
                            JsonArray ja = jsonObject.getAsJsonArray("tasks");
                            if (ja != null) {
                                int len = ja.size();
                                JsonObject jo;
                                for (int i = 0; i < len; i++) {
                                    jo = ja.get(i).getAsJsonObject();
                                    taskList.add(jo);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        pullToRefreshlsV.onRefreshComplete();
                        hideProgressView(layoutData);
                        setEmptyViewVisible(layoutData, taskList, returnMsg);
                    }
                });
    }

    /**
     * 获取全部任务
     */
    private void getMyAllTasks() {
        // One request for every group, with no scheduler set here. On success taskList is rebuilt
        // in a fixed order, this week, week to month, beyond a month, each row tagged with its
        // label, and the three counts are copied into taskCountObj before groupAdapter is
        // notified.
        TaskService.getInstance().getMyAllTasks().subscribe(new WcsSubscriber(AssignmentsActivity.this) {
            @Override
            public void success(JsonObject jsonObject) {
                taskList.clear();
                JsonArray ja = jsonObject.getAsJsonArray("weekTasks");
                JsonArray mo = jsonObject.getAsJsonArray("weekMonthTasks");
                JsonArray gm = jsonObject.getAsJsonArray("greaterMonthTasks");
                filterData(ja, strThisWeek);
                filterData(mo, strWeekMonth);
                filterData(gm, strGreaterMonth);

                taskCountObj.add("weekNum", jsonObject.get("weekNum"));
                taskCountObj.add("weekMonthNum", jsonObject.get("weekMonthNum"));
                taskCountObj.add("greaterMonthNum", jsonObject.get("greaterMonthNum"));
                groupAdapter.notifyDataSetChanged();

                pullToRefreshStickyLsv.onRefreshComplete();
                hideProgressView(layoutData);
                // Uses the one-argument form, with no server message.
                setEmptyViewVisible(taskList);
            }
        });
    }

    /**
     * 将这周的、这周到这个月和大于这个月的数据过滤并添加 time 属性 然后放入 taskList 进行缓存。
     */
    private void filterData(JsonArray ja, String time) {
        // A missing group array adds nothing. Rows are the server objects themselves, so the time
        // property is added to them in place.
        if (ja != null) {
            int len = ja.size();
            JsonObject jo;
            for (int i = 0; i < len; i++) {
                jo = ja.get(i).getAsJsonObject();
                jo.addProperty("time", time);
                taskList.add(jo);
            }
        }
    }

    /**
     * 放弃工单
     */
    public void onEventMainThread(MenuCommandEvent event) {
        // EventBus calls this on the main thread. Command 100 toggles edit mode; 101, posted by
        // the delete menu item, collects the checked rows and asks for confirmation before
        // abandonAssignment.
        switch (event.getCommand()) {
            case 100:
                switchMenuItem();
                adapter.notifyDataSetChanged();
                break;
            case 101:
                ArrayList<JsonObject> toDelList = new ArrayList<JsonObject>();
                ArrayList<Long> offlineAnswerAssignmentIds = new ArrayList<Long>();// 延迟的删除需要删除离线的答案
                StringBuilder assignIdList = new StringBuilder();
                StringBuilder tasksIdList = new StringBuilder();
                JsonObject jo;
                final int size = cbCheckedArr.size();
                int index;
                // Both lists start with "[". Example: checked assignment ids 7 and 9 give "[7,9,"
                // and then "[7,9]"; a list that got no ids stays "[" and becomes an empty string,
                // which deleteOfflineAssignment treats as nothing to remove.
                tasksIdList.append("[");
                assignIdList.append("[");
                for (int i = 0; i < size; i++) {
                    index = cbCheckedArr.keyAt(i);
                    if (cbCheckedArr.get(index, false)) {
                        jo = taskList.get(index);
                        toDelList.add(jo);
                        if (JsonUtil.jsonElementToInteger(taskList.get(index).get("multipleAssignmentAllow")) == 2) {
                            tasksIdList.append(JsonUtil.jsonElementToLong(taskList.get(index).get("id"))).append(",");
                        } else {
                            assignIdList.append(JsonUtil.jsonElementToLong(taskList.get(index).get("assignmentId")))
                                    .append(",");
                        }
                        if (type == 2) { // 被延迟
                            offlineAnswerAssignmentIds.add(JsonUtil.jsonElementToLong(taskList.get(index).get(
                                    "assignmentId")));
                        }
                    }
                }
                if (assignIdList.length() > 1) {
                    assignIdList.replace(assignIdList.length() - 1, assignIdList.length(), "]");
                } else {
                    assignIdList.replace(0, tasksIdList.length(), "");
                }

                if (tasksIdList.length() > 1) {
                    tasksIdList.replace(tasksIdList.length() - 1, tasksIdList.length(), "]");
                } else {
                    tasksIdList.replace(0, tasksIdList.length(), "");
                }
                // With no checked row only a toast appears; otherwise the confirm button shows the
                // loading dialog and calls abandonAssignment with the lists built above, while
                // cancel just dismisses.
                if (toDelList.size() == 0) {
                    Toast.makeText(AssignmentsActivity.this,
                            getResources().getString(R.string.not_selected),
                            Toast.LENGTH_SHORT).show();
                } else {
                    String[] arrTitles = {
                            getResources().getString(R.string.ok),
                            getResources().getString(R.string.menu_cancle)
                    };
                    DialogInterface.OnClickListener[] listenerList = new DialogInterface.OnClickListener[] {
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (!loadingDlg.isShowing()) {
                                        loadingDlg.show();
                                    }
                                    abandonAssignment(tasksIdList.toString(), assignIdList
                                            .toString(), toDelList, offlineAnswerAssignmentIds);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    };
                    AppDialog.show(AssignmentsActivity.this,
                            getResources().getString(R.string.msg_apply_hint),
                            getResources().getString(R.string.msg_apply_giveup), arrTitles, listenerList);
                }
                break;
        }
    }

    /**
     * 全部提交时刷新列表
     */
    @Override
    public void onEventMainThread(SubmitBackRefresh event) {
        // Reloads the current tab from page 1 after a submission: working goes through
        // loadData(true), rejected through getRejectedTasks, and every other type, including 0,
        // through getTaskList.
        curPage = 0;
        if (type == 5) {// 被拒绝
            getRejectedTasks();
        } else if (type == 1) { // 进行中
            loadData(true);
        } else {
            isHasLocationTask = false;
            getTaskList();
        }
    }

    /**
     * 重新选中当前标签并刷新列表
     */
    public void onEventMainThread(AssignmentRefreshEvent event) {
        // Clearing every tab's selected state lets the isSelected guard in onClick pass, so
        // btnPerformClick reloads the tab matching type.
        if (event.isNeedRefresh) {
            btnTasksAll.setSelected(false);
            btnTasksCheckPending.setSelected(false);
            btnTasksDoing.setSelected(false);
            btnTasksNotSubmit.setSelected(false);
            btnTasksWeitongguo.setSelected(false);
            btnTasksYitongguo.setSelected(false);
            btnPerformClick();
        }
    }



    /**
     * 显示申诉原因
     */
    public void onEventMainThread(AssignmentComplainEvent event) {
        Toast.makeText(this, "" + event.reason, Toast.LENGTH_LONG).show();
    }

    /**
     * 刷新对应任务的状态
     */
    public void onEventMainThread(ApplyTaskEvent event) {
        // Hands the task id, assignment id and new status to Common.refreshTaskList together with
        // the current list and adapter, then redraws.
        Common.refreshTaskList(taskList, adapter, event.taskId, event.assignmentStatus,
                event.assignmentId);
        adapter.notifyDataSetChanged();
    }

    /*
    地图相关操作
     */

    private void refreshMapData() {
        //强制刷新
        mapPage = 1;
        // Resetting mapPage to 1 makes the next success clear mapData and start again, with a
        // progress view.
        getMapViewData(false);
    }


    /**
     * Keeps mapPage, which already points one past the last loaded page.
     */
    private void loadMoreMapData() {
        // 加载更多
        getMapViewData(false);
    }

    /**
     * Silent first load, with no progress view.
     */
    private void initMapData() {
        // 加载任务定位
        getMapViewData(true);
    }


    /**
     * On success mapTotalPage is recomputed, page 1 clears mapData, and a page past the last
     * returns without drawing or advancing. Otherwise the new locations are appended, every
     * location loaded so far (0 to size) is drawn, mapCurrentPage takes the loaded page and
     * mapPage moves to the next.
     */
    private void getMapViewData(boolean isSilence) {
        if (!isSilence) {
            showProgressView();
        }
        TaskService.getInstance()
                .getMyWorkingTasksV2_2(2,mapPage, sorting, "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                    if (!isSilence) {
                        hideProgressView();
                    }
                })
                .subscribe(new WcsSubscriber(AssignmentsActivity.this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        if (!isSilence) {
                            hideProgressView();
                        }
                        JsonArray tasks = JsonUtil.jsonElementToArray(jsonObject.get("locations"));
                        int totalNum = JsonUtil.jsonElementToInteger(jsonObject.get("totalNum"));
                        mapTotalPage = getPageCount(totalNum, mapCount);
                        if (mapPage == 1) {
                            mapData.clear();
                        }
                        // Example: totalNum 45 gives 3 pages, so requesting page 4 returns here
                        // with mapData and both counters unchanged. With totalNum 0 on page 1,
                        // mapData is cleared first and then this returns, so nothing new is drawn.
                        if (mapPage > mapTotalPage) {
                            return;
                        }
                        for (JsonElement task : tasks) {
                            JsonObject obj = JsonUtils.jsonElementToJsonObject(task);
                            mapData.add(obj);
                        }
                        int size = mapData.size();
                        mapCurrentPage = mapPage;
                        renderBaiduMap(0, size);
                        mapPage++;
                    }
                });
    }

    private int getPageCount(int totalServer, int totalLocal) {
        // Ceiling division: 45 and 20 give 64 / 20 = 3, 40 and 20 give 59 / 20 = 2, and 0 gives 0.
        return (totalServer + totalLocal - 1) / totalLocal;
    }

    private void showMapMenu(){
        // The map item shows only on the working tab once at least one location is loaded.
        if(type == 1 && mapData.size() >0){
            mapItem.setVisible(true);
        }else{
            mapItem.setVisible(false);
        }
    }

    private void renderBaiduMap(int start, int end) {
        // 百度地图重新渲染,显示定位列表
        List<OverlayEntity> overlayEntities = new ArrayList<>();
        // subList is a view of mapData from start up to but not including end, so end must not
        // exceed the size; the paging code clamps it to the size.
        List<JsonObject> drawData = mapData.subList(start, end);
        for (JsonObject data : drawData) {
            double latitude = JsonUtil.jsonElementToDouble(data.get("lat"));
            double longitude = JsonUtil.jsonElementToDouble(data.get("lng"));
            OverlayEntity entity = new OverlayEntity();
            entity.setLatitude(latitude);
            entity.setLongitude(longitude);
            entity.setExtraData(data);
            overlayEntities.add(entity);
        }
        // Old markers are cleared before the new set is drawn, so only this range is shown.
        mapView.cleanOverlay();
        mapView.addOverlay(overlayEntities);
        mapView.render();
        // The listener is set again on each render. A tapped marker's object opens a MapPopWindow
        // of its tasks array at the bottom of the root view; a null object is ignored.
        mapView.setGoogleMarkerClickListener(new BaseMapView.GoogleMarkerClickListener() {
            @Override
            public void onGoogleMarkerClick(JsonObject obj) {
                if (obj == null) {
                    return;
                }
                MapPopWindow window = new MapPopWindow(AssignmentsActivity.this,JsonUtil.jsonElementToArray(obj.get("tasks")));
                window.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    public void showMap() {
        // Toggles between list and map: the icon shows the view the next tap leads to, and the
        // edit item is hidden while the map is up.
        if (wcsBaiduMapView.isShown()) {
            layoutExTab.setVisibility(View.VISIBLE);
            layoutData.setVisibility(View.VISIBLE);
            wcsBaiduMapView.setVisibility(View.GONE);
            editItem.setVisible(true);
            mapItem.setIcon(ResourceReader.readDrawable(AssignmentsActivity.this, R.drawable.ic_menu_map));
        } else {
            layoutExTab.setVisibility(View.GONE);
            editItem.setVisible(false);
            layoutData.setVisibility(View.GONE);
            wcsBaiduMapView.setVisibility(View.VISIBLE);
            mapItem.setIcon(ResourceReader.readDrawable(AssignmentsActivity.this, R.drawable.ic_menu_list));
        }
    }

    public void hideMap(){
        // Forces the list view without touching the sort bar or the edit item.
        mapItem.setIcon(ResourceReader.readDrawable(AssignmentsActivity.this, R.drawable.ic_menu_map));
        layoutData.setVisibility(View.VISIBLE);
        wcsBaiduMapView.setVisibility(View.GONE);
    }

    /**
     * These overrides hand the base class the list, the submit label and bar, and the current tab
     * type.
     */
    @Override
    public PullToRefreshListView getPullToRefresh() {
        return pullToRefreshlsV;
    }

    @Override
    public TextView getSubmitTextView() {
        return txtVSubmit;
    }

    @Override
    public View getSubmitLayout() {
        return layoutSubmit;
    }

    @Override
    public int getType() {
        return type;
    }


    /*
    筛选操作
     */

    private ExpandTabItem getSortTabItem(JsonArray arr,final int tabIndex){
        // Builds the sort tab from the server's sortings: the tab title comes from the first
        // option's name, and each option gets an id equal to its type before the list goes to
        // QuickAction.
        final ExpandTabItem sortItem = new ExpandTabItem(this);
        sortItem.setTabIndex(tabIndex);
        final QuickAction otherQuickAction = new QuickAction(this, expandTabView);
        otherQuickAction.setAnimStyle(R.style.PopupWindowAnimation);
        otherQuickAction.setSecondaryMenu(false);
        sortItem.setTabName(JsonUtil.jsonElementToString(arr.get(0).getAsJsonObject().get("name")));
        int sortType,len=arr.size();
        final ArrayList<JsonObject> sortList=new ArrayList<>();
        for(int i=0;i<len;i++) {
            sortType = JsonUtil.jsonElementToInteger(arr.get(i).getAsJsonObject().get("type"));
            arr.get(i).getAsJsonObject().addProperty("id",sortType);
            sortList.add(arr.get(i).getAsJsonObject());
        }
        otherQuickAction.addGroups(sortList);
        otherQuickAction
                .setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
                    // Picking an option renames the tab, records the chosen position under this
                    // tab's index, closes the popup, stores the option's type as sorting, and
                    // reloads from page 1 with a progress view, dropping the current rows.
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v,
                                            int position, long arg3) {
                        expandTabView.setTabName(tabIndex,
                                JsonUtil.jsonElementToString(sortList.get(position).get("name")));
                        // 记录状态
                        getGroupSelectedArray().put(sortItem.getTabIndex(), position);
                        otherQuickAction.groupNotifyDataSetChanged();
                        otherQuickAction.dismiss();
                        sorting = JsonUtil.jsonElementToInteger(sortList.get(position).get("type"));
                        curPage = 0;
                        showProgressView();
                        loadData(false);
                    }
                });
        sortItem.setQuickAction(otherQuickAction);
        return sortItem;
    }

}
