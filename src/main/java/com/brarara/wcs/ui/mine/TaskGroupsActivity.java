/*
 * Shows a paged list of task groups, fetched through TaskService, with optional category and sort
 * filters. On creation it binds views, registers with EventBus, then requests the filter tabs and
 * the first page. Tab choices, pull gestures and posted events all reset or adjust curPage and
 * then call executeGetTaskGroups, which appends each page to taskList, the list shared with the
 * adapter. Pages hold 8 items, and the same 8 is used in every paging calculation here. Back
 * navigation finishes the activity and opens MainActivity, and a scan result either notifies the
 * registered ScanOverListener or shows a dialog.
 */
package com.brarara.wcs.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.handmark.pulltorefresh.library.StickyScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.ScanOverListener;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.receiver.eventbus.GroupListApplyGroupEvent;
import com.brarara.wcs.receiver.eventbus.PagePositionEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.BaseFilterActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

public class TaskGroupsActivity extends BaseFilterActivity implements SetScanOverListener {
    /**
     * Both search types are sent as 1; the first goes with the tab request, the second with the
     * list request.
     */
    private static final int SEARCH_TYPE_CAT_ALLTASK = 1; // 全部任务
    private static final int SEARCH_TYPE_ALL = 1;

    @BindView(R.id.layout_data)
    FrameLayout layoutData;

    @BindView(R.id.gV_topCategory)
    NonScrollableListView nonScrollableLsv;

    @BindView(R.id.expandTabView)
    ExpandTabView expandTabView;
    @BindView(R.id.stickyLsv)
    PullToRefreshStickyScrollView stickyScrollView;
    @BindView(R.id.layout_webview)
    FrameLayout layoutWebview;

    @BindString(R.string.no_more_data)
    String strNoMoreData;
    @BindString(R.string.task_groups)
    String str_taskGroups;

    /**
     * Only one scan listener is held; setScanOverListener replaces it and onActivityResult calls
     * it when it is not null.
     */
    private ScanOverListener scanOverListener;
    private ArrayList<ExpandTabItem> tabs;
    /**
     * Backing list for taskAdapter; it is created once and afterwards only mutated in place, never
     * reassigned, so the adapter and the click handler always index the same list.
     */
    private ArrayList<JsonObject> taskList;

    private EasyAdapter<JsonObject> taskAdapter;

    /**
     * Number of the last page requested; because executeGetTaskGroups pre-increments it, resetting
     * it to 0 makes the next request fetch page 1.
     */
    private int curPage = 0;
    /**
     * -1 means no sort was chosen, and the sortType key is then left out of the request.
     */
    private int sortType = -1;

    /**
     * Total item count from the last successful response, compared with curPage * 8 on pull-up.
     */
    private int totalNum = 0;
    /**
     * -1 means no category was chosen, and groupCatId is then left out of the request.
     */
    private int groupCatId = -1;

    private int position = 0;
    /**
     * Page number last reported by a PagePositionEvent; SubmitBackRefresh uses it to decide how
     * much of the list to keep.
     */
    private int clickPage = 1;


    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, and initAllDatas must run after binding
        // because it uses the bound views; the progress view shown here is hidden in the list
        // request's success or error path.
        setContentView(R.layout.activity_projects);
        ButterKnife.bind(this);
        initAllDatas(); // 初始化所有变量
        setListener();

        executeGetTabs();
        showProgressView(layoutData);
        executeGetTaskGroups();
    }

    private void initAllDatas() {
        // Needed for the onEventMainThread handlers below; onDestroy unregisters.
        EventBus.getDefault().register(this);

        setTitle(str_taskGroups);
        // The tab bar stays hidden until executeGetTabs builds at least one tab.
        expandTabView.setVisibility(View.GONE);

        tabs = new ArrayList<>();
        taskList = new ArrayList<>();

        taskAdapter = new EasyAdapter<>(this, TaskListViewHolder.class, taskList);
        nonScrollableLsv.setAdapter(taskAdapter);
    }

    private void setListener() {
        /** 列表点击事件 */
        nonScrollableLsv.setOnItemClickListener((adapter, view1, position, id) -> {
                // Rows map one-to-one onto taskList, so the clicked position opens the matching
                // task group.
                CommonSwitch.switchToTaskDetail(TaskGroupsActivity.this, taskList.get(position));
        });


        stickyScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
                // Resetting to 0 makes the request fetch page 1, and success clears the old list
                // before appending.
                curPage = 0;
                executeGetTaskGroups();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {

                // 设置上拉加载Label
                ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(false, true);
                // The (false, true) proxy selects only the end, or pull-up, loading layout, so
                // only its pull label changes.
                startLabels.setPullLabel(ResourceReader.readString(TaskGroupsActivity.this, R.string.pull_to_refresh_pullup_label));// 刚上拉时显示的文本

                // Example: with curPage 3 and totalNum 30, 24 < 30 so page 4 is requested; with
                // curPage 4, 32 >= 30 so the toast shows instead.
                if (curPage * 8 < totalNum) { // 当前页码*每页显示条数，还小于总数量，就显示Loading
                    executeGetTaskGroups();
                } else {
                    Toast.makeText(TaskGroupsActivity.this, strNoMoreData, Toast.LENGTH_SHORT).show();
                    // No request runs on this branch, so the refresh indicator has to be stopped
                    // here.
                    refreshView.onRefreshComplete();
                }
            }

        });
    }

    private void executeGetTabs() {
        Map<String, Object> req = new HashMap<>();
        req.put("searchType", SEARCH_TYPE_CAT_ALLTASK);

        // Errors on this request are ignored, so the tab bar stays hidden if it fails.
        TaskService.getInstance().getGroupCatV2_2(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {

                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject result) {
                        // An empty result returns early and leaves tabs and the tab bar unchanged.
                        if (StringUtils.isEmpty(result.toString())) {
                            return;
                        }

                        tabs.clear();

                        ExpandTabItem categoryTab;
                        ExpandTabItem sortTab;

                        JsonArray categories = JsonUtil.jsonElementToArray(result.get("categories"));  // 构造分类tab
                        JsonArray sortings = JsonUtil.jsonElementToArray(result.get("sortings"));   // 构造排序tab

                        // The category tab takes index 0 and the sort tab the next index; index++
                        // only runs when categories is non-empty, so with no categories the sort
                        // tab gets index 0.
                        int index = 0;

                        if (categories.size() > 0 && (categoryTab = getCategoryTabItem(categories, index++)) != null) {
                            tabs.add(categoryTab);
                        }
                        if (sortings.size() > 0) {
                            sortTab = getSortTabItem(sortings, index);
                            if (sortTab != null) {
                                tabs.add(sortTab);
                            }
                        }

                        // Tabs are added and then committed as a batch; the bar is shown only when
                        // at least one tab was built.
                        expandTabView.addTabs(tabs);
                        expandTabView.commit();

                        if (tabs.size() > 0) {
                            expandTabView.setVisibility(View.VISIBLE);
                        } else {
                            expandTabView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void executeGetTaskGroups() {
        Map<String, Object> req = new HashMap<>();
        req.put("searchType", SEARCH_TYPE_ALL);
        if (sortType != -1) {
            req.put("sortType", sortType);
        }
        // deviceType 2 and count 8 are fixed on every request; the count must stay in step with
        // the 8 used by pull-up and SubmitBackRefresh.
        req.put("deviceType", 2);
        req.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        // Pre-increment: the first request after a reset asks for page 1. A failed request steps
        // it back.
        req.put("page", ++curPage);
        req.put("count", 8);
        if (groupCatId != -1) {
            req.put("groupCatId", groupCatId);
        }

        TaskService.getInstance().getTaskGroupsv2_2(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                    // Stepping curPage back means the next pull or retry asks for the same page
                    // again, and the progress and refresh indicators are cleared just as they are
                    // on success.
                    curPage--;
                    hideProgressView(layoutData);
                    stickyScrollView.onRefreshComplete();
                })
                .subscribe(new WcsSubscriber(this) {

                    @Override
                    public void success(JsonObject result) {
                        JsonArray taskgroups;
                        if (StringUtils.isNotEmpty(result.toString())) {
                            // totalNum is refreshed on every successful page, so pull-up always
                            // compares against the latest total.
                            totalNum = JsonUtil.jsonElementToInteger(result.get("totalNum"));
                            // Page 1 replaces the list, so it scrolls to the top, clears taskList
                            // and hides layoutWebview before new rows are appended.
                            if (curPage == 1) {
                                stickyScrollView.getRefreshableView().scrollTo(0, 0);
                                taskList.clear();
                                layoutWebview.setVisibility(View.GONE);
                            }
                            // A response without taskgroups adds nothing; on page 1 the list then
                            // stays empty.
                            if (result.get("taskgroups") != null) {
                                taskgroups = JsonUtil.jsonElementToArray(result.get("taskgroups"));
                                int count = taskgroups.size();
                                if (count > 0) {
                                    for (int i = 0; i < count; i++) {
                                        taskList.add(taskgroups.get(i).getAsJsonObject());
                                    }
                                }
                            }
                        }
                        hideProgressView(layoutData);

                        // These steps run after any successful response, even an empty one, so the
                        // indicators never stay visible.
                        stickyScrollView.onRefreshComplete();
                        setEmptyViewVisible(layoutData, taskList, 6);
                        taskAdapter.notifyDataSetChanged();

                    }

                });
    }

    /**
     * 构造排序TabItem
     */
    private ExpandTabItem getSortTabItem(JsonArray sortings, int tabIndex) {
        // Builds a single-level menu of the sortings. The tab label starts as recommend_sort and
        // is replaced by the first sorting's name when there is one.
        ExpandTabItem item = new ExpandTabItem(this);
        item.setTabIndex(tabIndex);
        item.setTabName(getResources().getString(R.string.recommend_sort));
        final QuickAction action = new QuickAction(this, expandTabView);
        action.setSecondaryMenu(false);

        final ArrayList<JsonObject> list = new ArrayList<>();
        int sortCount = sortings.size();
        for (int i = 0; i < sortCount; i++) {
            if (i == 0) {
                item.setTabName(sortings.get(i).getAsJsonObject().get("name").getAsString());
            }
            JsonObject sort = sortings.get(i).getAsJsonObject();
            JsonUtil.jsonElementToInteger(sort.get("type"));
            list.add(sort);
        }
        action.addGroups(list);

        // A choice relabels the tab, records the position under this tab's index so the menu can
        // restore it, takes sortType from the entry's id field and reloads from page 1.
        action.setOnGroupItemClickListener((adapterView, view, position, trueItemId) -> {
            expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(list.get(position).get("name")));
            getGroupSelectedArray().put(item.getTabIndex(), position);
            action.groupNotifyDataSetChanged();
            action.dismiss();

            JsonObject sort = list.get(position);
            JsonUtil.jsonElementToInteger(sort.get("id"));
            JsonUtil.jsonElementToString(sort.get("name"));
            sortType = JsonUtil.jsonElementToInteger(list.get(position).get("id"));
            curPage = 0;
            showProgressView(layoutData);
            executeGetTaskGroups();
        });
        // Restores the position stored for this tab index by an earlier choice.
        action.setSelection(getGroupSelectedArray().get(tabIndex));
        item.setQuickAction(action);
        return item;
    }

    /**
     * 构造分类TabItem
     */
    private ExpandTabItem getCategoryTabItem(JsonArray categories, int tabIndex) {
        // Builds a two-level menu: the categories are the first level, and subCategoryMap holds
        // each category's children keyed by its position.
        final ExpandTabItem tabItem = new ExpandTabItem(this);
        tabItem.setTabIndex(tabIndex);

        final QuickAction action = new QuickAction(this, expandTabView);
        action.setSecondaryMenu(true);
        final int groupCount = categories.size();
        final SparseArray<ArrayList<JsonObject>> subCategoryMap = new SparseArray<>();
        ArrayList<JsonObject> mainCategoryList = new ArrayList<>();

        for (int i = 0; i < groupCount; i++) {
            JsonObject category = categories.get(i).getAsJsonObject();
            if (i == 0) {
                // The tab label starts as the first category's name.
                tabItem.setTabName(categories.get(i).getAsJsonObject().get("name").getAsString());

            }
            JsonUtil.jsonElementToInteger(category.get("id"));
            mainCategoryList.add(category);

            // Every position gets a list, empty when there are no subCategories, so the click
            // handler's size check never meets a missing entry.
            if (category.get("subCategories") != null) {  // 有次一级的分类
                JsonArray subCategories = JsonUtil.jsonElementToArray(category.get("subCategories"));
                ArrayList<JsonObject> childList = new ArrayList<>();
                subCategoryMap.put(i, childList);
                int childCount = subCategories.size();
                for (int j = 0; j < childCount; j++) {
                    JsonObject category1 = subCategories.get(j).getAsJsonObject();
                    JsonUtil.jsonElementToInteger(category1.get("id"));
                    childList.add(category1);
                }
            } else {
                subCategoryMap.put(i, new ArrayList<JsonObject>());
            }
        }
        action.addGroups(mainCategoryList);
        action.setChildrenSparseArr(subCategoryMap);

        //设置一级分类点击事件
        action.setOnGroupItemClickListener((adapterView, view, position, trueItemId) -> {
            // A category without children applies at once, setting groupCatId from its id,
            // clearing child selections and reloading from page 1; a category with children only
            // shows them and waits for a child click.
            getGroupSelectedArray().put(tabItem.getTabIndex(), position);
            // 有二级分类，展示二级分类的列表 , 否者执行分类点击
            action.addChildern(subCategoryMap.get(position));
            if (subCategoryMap.get(position).size() == 0) {
                expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(categories.get(position).getAsJsonObject().get("name")));
                action.dismiss();
                curPage = 0;
                getChildSelectedArray().clear();
                showProgressView(layoutData);

                groupCatId = JsonUtil.jsonElementToInteger(categories.get(position).getAsJsonObject().get("id"));
                executeGetTaskGroups();
            }
            action.notifyDataSetChanged();
        });

        // 设置二级分类点击事件
        action.setOnChildItemClickListener((adapterView, view, position, trueItemId) -> {
            // The child belongs to the category last clicked for this tab, read from the group
            // selection stored by the first-level click.
            int groupIndex = getGroupSelectedArray().get(tabItem.getTabIndex());
            getCurGroupIndexArray().put(tabItem.getTabIndex(), groupIndex);
            getChildSelectedArray().put(tabItem.getTabIndex(), position);
            // item的文字

            if (categories.get(groupIndex) != null) {
                JsonArray subArray = JsonUtil.jsonElementToArray(categories.get(groupIndex).getAsJsonObject().get("subCategories"));
                if (subArray.size() > 0) {
                    // 获取name和id
                    groupCatId = JsonUtil.jsonElementToInteger(subArray.get(position).getAsJsonObject().get("id"));
                    // Position 0 labels the tab with the parent category's name, but groupCatId
                    // still comes from child 0's id; other positions use the child's own name.
                    if (position == 0) {
                        expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString((categories.
                                get(groupIndex).getAsJsonObject().get("name"))));
                    } else {
                        expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString((subArray.get(position).getAsJsonObject().get("name"))));
                    }
                }
            }

            action.childNotifyDataSetChanged();
            action.dismiss();
            // The reload from page 1 runs even when the sub-array turned out empty and groupCatId
            // kept its old value.
            curPage = 0;
            showProgressView(layoutData);
            executeGetTaskGroups();
        });

        tabItem.setQuickAction(action);
        return tabItem;
    }


    public void onEventMainThread(PagePositionEvent event) {
        // Position and page are stored first, so an event that only sets values still updates what
        // SubmitBackRefresh reads later.
        position = event.getPosition();
        clickPage = event.getClickPage();

        if (event.isJustSetValue()) {
            return;
        }
        showProgressView(layoutData);
        int page = event.getClickPage();
        if (page == 1) {
            curPage = 0;
        } else {
            // 得到最后一条的index，删除截止到PageCount * (page - 1)
            for (int i = taskList.size() - 1; i > (page - 1) * 8; i--) {
                taskList.remove(i);
            }
            curPage--;
        }
        curPage = 0;
        executeGetTaskGroups();
    }

    public void onEventMainThread(SubmitBackRefresh event) {
        // 清空list
        showProgressView(layoutData);
        // Page 1 reloads everything; a later page keeps the earlier pages and reloads from
        // clickPage onward.
        if (clickPage == 1) {
            curPage = 0;
        } else {
            // 得到最后一条的index，删除截止到PageCount * (clickpage - 1)
            for (int i = taskList.size() - 1; i >= (clickPage - 1) * 8; i--) {
                taskList.remove(i);
            }
            // With the list trimmed to whole pages, this is the page count rounded up, so the
            // pre-increment in executeGetTaskGroups asks for clickPage.
            curPage = (taskList.size() + 8 - 1) / 8;
        }
        executeGetTaskGroups();
    }

    public void onEventMainThread(GroupListApplyGroupEvent event) {
        // Events without obj are ignored; otherwise Common updates the matching row in taskList
        // through the adapter.
        if (event.obj != null) {
            Common.refreshStatusForApplyGroup(taskList, taskAdapter, event.groupId, event.obj);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initAllDatas.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取应该选中的编号
     */
    @Override
    public int getCurrentTab() {
        // Returns -1 when no tab is current.
        if (expandTabView.getCurrentTab() != null) {
            return expandTabView.getCurrentTab().getTabIndex();
        }
        return -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, like the back key, closes this screen and opens MainActivity with the
        // left-to-right animation; false is returned in every case.
        if (item.getItemId() == android.R.id.home) {

            finish();
            ActivityUtility.switchTo(this, MainActivity.class);
            overridePendingTransition(R.anim.anim_show_left_to_right, R.anim.anim_hide_left_to_right);
            return false;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {           //监听手机内置返回键
        // The back key is consumed with true, and any other key falls through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            ActivityUtility.switchTo(this, MainActivity.class);
            overridePendingTransition(R.anim.anim_show_left_to_right, R.anim.anim_hide_left_to_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 7 with RESULT_OK is handled. A correct scan notifies the listener; any
        // other result shows a dialog with the scanned text between the two message strings.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            String bundle = data.getExtras().getString("scanQrCodeResult");
            Log.i("xiaoming", "scan result is  " + bundle);
            if (data.getBooleanExtra("isCorrect", false)) {
                if (scanOverListener != null) {
                    scanOverListener.scanOver();
                }

            } else {
                ButtonDialog dialog = new ButtonDialog(getResources().getString(R.string.msg_qr) + bundle + getResources().getString(R.string.msg_qr1));
                CommonDialog commonDialog = new CommonDialog(this, dialog, 1);
                commonDialog.show();

            }
        }
    }

    @Override
    public void setScanOverListener(ScanOverListener scanOverListener) {
        this.scanOverListener = scanOverListener;
    }
}
