/*
 * Shows the signed-in user's task groups as a paged list that can be filtered by status and
 * sorted, and lets the user select groups in the working status and abandon them. onCreate binds
 * views and registers with EventBus, then sends two requests: one builds the two filter columns (a
 * fixed status list and server-supplied sort options), the other loads the first page of groups.
 * curPage, searchType, sortType and taskList are shared by the refresh listeners, the filter
 * callbacks and the request callback. Each reload path resets curPage to 0 first, so the response
 * replaces the list rather than appending. Delete requests go through EventBus to
 * onEventMainThread, which asks for confirmation and then calls abandonGroups.
 */
package com.brarara.wcs.ui.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.handmark.pulltorefresh.library.StickyScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.StatusTaskListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.MenuCommandEvent;
import com.brarara.wcs.ui.BaseFitlerEditActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.util.view.ExpandTabViewTools;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class MyTaskGroupsActivity extends BaseFitlerEditActivity implements MenuItem.OnMenuItemClickListener {
    @BindView(R.id.layout_data)
    FrameLayout layoutData;
    @BindView(R.id.gV_topCategory)
    NonScrollableListView nonScrollableLsv;
    @BindString(R.string.no_more_data)
    String strNoMoreData;
    @BindView(R.id.expandTabView)
    ExpandTabView expandTabView;
    @BindView(R.id.stickyLsv)
    PullToRefreshStickyScrollView stickyScrollView;
    @BindView(R.id.layout_webview)
    FrameLayout layoutWebview;
    private ArrayList<ExpandTabItem> tabs;
    /**
     * Backing list of the adapter, holding the raw group objects from the server; the inherited
     * cbCheckedArr records checked rows by their positions in this list.
     */
    private ArrayList<JsonObject> taskList;
    private EasyAdapter<JsonObject> taskAdapter;
    /**
     * Fixed first filter column; its ids are sent as searchType, where 2 equals SEARCH_TYPE_MY_ALL
     * and 3 equals SEARCH_TYPE_WORKING.
     */
    private final String strStatusSort = "{\"sortings\":[{\"name\":\"全部\",\"id\":2},{\"name\":\"工作中\",\"id\":3},{\"name\":\"待审核\",\"id\":4},{\"name\":\"已完成\",\"id\":5},{\"name\":\"已超时放弃\",\"id\":6}]}";
    /**
     * Last page requested. executeGetTaskGroups pre-increments it, so 0 means the next request
     * fetches page 1 and replaces the list.
     */
    private int curPage = 0;

    /**
     * -1 leaves groupCatId out of the request; sortType below follows the same rule.
     */
    private int groupCatId = -1;//分类信息
    private int sortType = -1;//排序信息

    /**
     * Total group count from the last response; pull-up compares it with curPage * 8 to decide
     * whether another page exists.
     */
    private int totalNum = 0;
    private int searchType = SEARCH_TYPE_MY_ALL;
    private static final int SEARCH_TYPE_MY_ALL = 2;
    private static final int SEARCH_TYPE_WORKING = 3;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_projects);
        ButterKnife.bind(this);
        initAllDatas();
        setListener();
        // The progress view stays until the group request's success callback hides it.
        showProgressView(layoutData);
        executeGetTabs();
        executeGetTaskGroups();
    }

    private void initAllDatas() {
        // Pairs with the unregister in onDestroy; without it MenuCommandEvent posts, including the
        // one from the delete menu item, would never reach onEventMainThread.
        EventBus.getDefault().register(this);
        tabs = new ArrayList<>();
        taskList = new ArrayList<>();
        taskAdapter = new EasyAdapter<JsonObject>(this, StatusTaskListViewHolder.class, taskList);
        nonScrollableLsv.setAdapter(taskAdapter);
    }

    private void setListener() {
        // The adapter and this lookup share taskList, so the clicked position maps directly to the
        // group object.
        nonScrollableLsv.setOnItemClickListener((parent, view, position, id) -> CommonSwitch.switchToTaskDetail(MyTaskGroupsActivity.this, taskList.get(position)));
        stickyScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
                // Resetting to 0 and dropping the selection makes the next response replace the
                // list from page 1.
                curPage = 0;
                clearCbCheckedArr();
                executeGetTaskGroups();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(MyTaskGroupsActivity.this, R.string.pull_to_refresh_pullup_label));
                // Pages hold 8 groups. With totalNum 20, a pull-up after page 2 (16 < 20) loads
                // page 3; after page 3 (24 >= 20) it only shows the no-more-data toast and ends
                // the refresh.
                if (curPage * 8 < totalNum) {
                    executeGetTaskGroups();
                } else {
                    Toast.makeText(MyTaskGroupsActivity.this, strNoMoreData, Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 获取各分类
     */
    private void executeGetTabs() {
        Map<String, Object> map = new HashMap<>();
        map.put("searchType", 1);//查询任务组分类
        TaskService.getInstance().getGroupCatV2_2(map).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> {
        }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject result) {
                // An empty response leaves the filter bar unbuilt.
                if (StringUtils.isEmpty(result.toString())) return;
                List<JsonArray> viewDataList = new ArrayList<>();
                JsonArray arrStatus = JsonUtil.jsonElementToArray(new JsonParser().parse(strStatusSort).getAsJsonObject().get("sortings"));
                JsonArray arrSort = JsonUtil.jsonElementToArray(result.get("sortings"));
                viewDataList.add(arrStatus);
                viewDataList.add(arrSort);
                // The first callback gets an index into arrStatus and the second an index into
                // arrSort. Both leave edit mode and drop the selection first, because checked
                // positions refer to rows that the reload will replace.
                ExpandTabViewTools.setExpandTabView(MyTaskGroupsActivity.this, expandTabView, viewDataList, (index) -> {
                    if (isEditMode()) {
                        switchMenuItem();
                        clearCbCheckedArr();
                    }
                    // The chosen status id becomes searchType; for example index 1 gives id 3, the
                    // working status, which makes the edit item visible in executeGetTaskGroups.
                    searchType = arrStatus.get(index).getAsJsonObject().get("id").getAsInt();
                    curPage = 0;
                    showProgressView(layoutData);
                    executeGetTaskGroups();
                }, (index) -> {
                    if (isEditMode()) {
                        switchMenuItem();
                        clearCbCheckedArr();
                    }
                    // The chosen sort id is sent as sortType on every later request.
                    sortType = arrSort.get(index).getAsJsonObject().get("id").getAsInt();
                    curPage = 0;
                    showProgressView(layoutData);
                    executeGetTaskGroups();

                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Clicks on each menu item from the base class go to onMenuItemClick. The edit item starts
        // hidden and is shown only while the working status is selected.
        mapItem.setOnMenuItemClickListener(this);
        editItem.setOnMenuItemClickListener(this);
        delItem.setOnMenuItemClickListener(this);
        cancleItem.setOnMenuItemClickListener(this);
        submitItem.setOnMenuItemClickListener(this);
        editItem.setVisible(false);
        return true;
    }

    /**
     * 获取任务组信息，内有分类信息
     */
    private void executeGetTaskGroups() {
        // The null checks cover calls made before the options menu holds an edit item, such as the
        // first load from onCreate.
        if (searchType == SEARCH_TYPE_WORKING) {//工作中状态
            if (editItem != null) {
                editItem.setVisible(true);
            }
        } else {
            if (editItem != null) {
                editItem.setVisible(false);
            }
        }
        Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("searchType", searchType);
        if (sortType != -1) {
            paraMap.put("sortType", sortType);
        }
        paraMap.put("deviceType", 2);
        paraMap.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        // Pre-increment: after a reset to 0 this sends page 1, and each pull-up sends the next
        // page number.
        paraMap.put("page", ++curPage);
        paraMap.put("count", 8);
        if (groupCatId != -1) {
            paraMap.put("groupCatId", groupCatId);
        }
        TaskService.getInstance().getTaskGroupsv2_2(paraMap).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> {
        }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject result) {
                if (StringUtils.isNotEmpty(result.toString())) {
                    totalNum = JsonUtil.jsonElementToInteger(result.get("totalNum"));
                    JsonArray sortArr = JsonUtil.jsonElementToArray(result.get("sortings"));//排序数据
                    // Page 1 is a fresh load, so it scrolls to the top and discards the old rows
                    // before appending; later pages only append.
                    if (curPage == 1) {
                        stickyScrollView.getRefreshableView().scrollTo(0, 0);
                        taskList.clear();
                        layoutWebview.setVisibility(View.GONE);
                    }
                    if (result.get("taskgroups") != null) {
                        JsonArray tasks = JsonUtil.jsonElementToArray(result.get("taskgroups"));
                        int np = tasks.size();
                        if (np > 0) {
                            for (int i = 0; i < np; i++) {
                                taskList.add(tasks.get(i).getAsJsonObject());
                            }
                        }
                    }
                }
                // These run even when the body is empty, so a successful call still ends the
                // progress view and the pull indicator.
                hideProgressView(layoutData);
                stickyScrollView.onRefreshComplete();
                setEmptyViewVisible(layoutData, taskList, 6);
                taskAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called by EventBus on the main thread. Command 100 toggles edit mode only while the working
     * status is shown. Command 101, posted by the delete menu item, asks for confirmation and
     * calls abandonGroups only from the OK button.
     */
    public void onEventMainThread(MenuCommandEvent event) {
        int command = event.getCommand();
        switch (command) {
            case 100:
                if (searchType == SEARCH_TYPE_WORKING) {//工作中状态
                    switchMenuItem();
                    taskAdapter.notifyDataSetChanged();
                }
                break;
            case 101:
                String[] btnTxt = {getResources().getString(R.string.ok), getResources().getString(R.string.menu_cancle)};
                DialogInterface.OnClickListener[] btnFunc = {(dialog, which) -> {
                    dialog.dismiss();
                    abandonGroups();
                }, (dialog, which) -> dialog.dismiss()};
                AppDialog.show(this, getResources().getString(R.string.msg_apply_hint), getResources().getString(R.string.msg_toast_giveup), btnTxt, btnFunc);
                break;
        }
    }

    /**
     * 放弃任务组任务
     */
    private void abandonGroups() {
        ArrayList<JsonObject> listJsonObj = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        StringBuilder strIds = new StringBuilder();
        strIds.append("[");
        // cbCheckedArr maps list positions to checked flags. Positions are resolved to group
        // objects here, before any row is removed, so later removals cannot shift them.
        int len = cbCheckedArr.size();
        for (int i = 0; i < len; i++) {
            int key = cbCheckedArr.keyAt(i);
            boolean value = cbCheckedArr.get(key, false);
            if (value) {
                listJsonObj.add(taskList.get(key));
            }
        }
        for (int i = 0; i < listJsonObj.size(); i++) {
            ids.add(i, JsonUtil.jsonElementToLong(listJsonObj.get(i).get("id")));
        }
        // Edit mode is left and the selection cleared once, before the requests start, and only
        // when something was checked.
        if (!listJsonObj.isEmpty()) {
            clearCbCheckedArr();
            switchMenuItem();
            taskAdapter.notifyDataSetChanged();
        }
        // Sends one abandon request per group. A success removes that group object from taskList
        // rather than a position, so the order in which responses arrive does not matter.
        // returnStatus 0 removes the row, 1 only shows a message, and other values change nothing.
        for (long groupId : ids) {
            JsonObject group = listJsonObj.get(ids.indexOf(groupId));
            Map<String, Object> map = new HashMap<>();
            map.put("groupId", groupId);
            TaskService.getInstance().abandonGroupV2_2(map).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> {
            }).subscribe(new WcsSubscriber(this) {
                @Override
                public void success(JsonObject result) {
                    if (StringUtils.isNotEmpty(result.toString())) {
                        int retSta = JsonUtil.jsonElementToInteger(result.get("returnStatus"));
                        if (retSta == 0) {
                            Toast.makeText(MyTaskGroupsActivity.this, getResources().getString(R.string.del_suc), Toast.LENGTH_SHORT).show();
                            taskList.remove(group);
                        } else if (1 == retSta) {
                            Toast.makeText(MyTaskGroupsActivity.this, getResources().getString(R.string.msg_toast_del), Toast.LENGTH_SHORT).show();
                        }
                    }
                    setEmptyViewVisible(layoutData, taskList, 6);
                    taskAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Delete is posted as command 101 instead of opening the dialog directly; it reaches
            // onEventMainThread because this activity is registered.
            case R.id.menu_del:
                EventBus.getDefault().post(new MenuCommandEvent(101));
                break;
            case R.id.menu_edit:
                switchMenuItem();
                taskAdapter.notifyDataSetChanged();
                break;
            // Cancel leaves edit mode and also drops the selection; edit only toggles the mode.
            case R.id.menu_cancle:
                switchMenuItem();
                clearCbCheckedArr();
                taskAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public int getCurrentTab() {
        // Returns -1 when no filter tab is open.
        return expandTabView.getCurrentTab() != null ? expandTabView.getCurrentTab().getTabIndex() : -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
