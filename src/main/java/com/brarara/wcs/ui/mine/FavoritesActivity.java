/*
 * Shows the user's favorited projects and favorited tasks in two tabbed pull-to-refresh lists.
 * Both lists share one backing list and load from UserService eight items per page. In edit mode
 * the user can delete checked items. A tab button click, which onResume also fires, resets paging,
 * clears the shared list and calls getFavProjects or getFavTasks. Each success handler drops its
 * result if the tab changed in the meantime, replaces the list on page 1 or appends to it, and
 * notifies the matching adapter. Deletion runs from the delete menu item through an EventBus
 * MenuCommandEvent 101 and a confirmation dialog to executeDelteFavoriteItems.
 */
package com.brarara.wcs.ui.mine;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.FavTaskListViewHolder;
import com.brarara.wcs.adapter.holder.ProjectListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.ScanOverListener;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.FavoriteEvent;
import com.brarara.wcs.receiver.eventbus.MenuCommandEvent;
import com.brarara.wcs.receiver.eventbus.TaskListApplyTaskEvent;
import com.brarara.wcs.taskinterface.RefreshTaskListInterface;
import com.brarara.wcs.ui.BaseEditActivity;
import com.brarara.wcs.util.view.TabViewBoardUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * The scan path in onActivityResult forwards to the single ScanOverListener stored by
 * setScanOverListener, so a later registration replaces an earlier one.
 */
@WcsActivityAnnotation(needLogin = true)
public class FavoritesActivity extends BaseEditActivity
        implements SetScanOverListener, View.OnClickListener, RefreshTaskListInterface, MenuItem.OnMenuItemClickListener {

    /**
     * These are values of currentType, which decides which success handler accepts data and which
     * adapter is notified; the delete request maps them to a different favoriteType code, project
     * to 2 and task to 1.
     */
    private static final int TYPE_PROJECT = 1;
    private static final int TYPE_TASKS = 2;

    @BindView(R.id.lstV_fav_project)
    PullToRefreshListView lstVFavProject;
    @BindView(R.id.lstV_fav_task)
    PullToRefreshListView lstVFavTask;
    @BindView(R.id.btn_pro)
    Button btnPro;
    @BindView(R.id.btn_task)
    Button btnTask;
    @BindView(R.id.viewStub)
    ViewStub viewStub;
    @BindView(R.id.layoutFrm)
    FrameLayout layoutFrm;
    @BindView(R.id.layout_tab)
    LinearLayout layout_tab;

    /**
     * Not bound by ButterKnife; it is assigned from viewStub.inflate() in onCreate, so it is null
     * before that.
     */
    TextView layoutEmpty;

    @BindDrawable(R.drawable.search_navtab_unselected)
    Drawable drawableUnSelected;
    @BindDrawable(R.drawable.search_navtab_selected)
    Drawable drawableSelected;

    /**
     * One list backs both adapters, so switchTab clears it before loading the other type and only
     * the visible tab's adapter is notified.
     */
    private ArrayList<JsonObject> datalist;
    private EasyAdapter<JsonObject> projectAdapter;
    private EasyAdapter<JsonObject> taskAdapter;

    /**
     * Each page counter holds the last page requested, because the fetch pre-increments it; 0
     * means nothing requested yet, so the next request asks for page 1. The totals come from the
     * server's totalNum and bound pull-up paging.
     */
    private int taskPageNum = 0, proPageNum = 0, proTotalNum = 0, taskTotalNum = 0;
    private boolean isGetMore = false;
    private int currentType = TYPE_PROJECT;
    private String returnMsg;
    private ProgressDialog loadingDlg;
    private ScanOverListener scanOverListener;
    /**
     * True when the last page received held a full 8 items; after a delete, a true flag makes the
     * list reload from page 1 to refill the gap.
     */
    private boolean isTaskNeedRfresh = false;
    private boolean isProjectNeedRfresh = false;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_task_favourite);
        ButterKnife.bind(this);

        // Registration lets the onEventMainThread methods receive posted events, including the
        // MenuCommandEvent this activity posts itself; onDestroy unregisters.
        EventBus.getDefault().register(this);
        loadingDlg = new ProgressDialog(this);
        btnPro.setOnClickListener(this);
        btnTask.setOnClickListener(this);
        datalist = new ArrayList<>();
        // A ViewStub can be inflated only once and is replaced by the returned view, so this must
        // run exactly once, here.
        layoutEmpty = (TextView) viewStub.inflate();
        layoutEmpty.setVisibility(View.GONE);
        projectAdapter = new EasyAdapter<>(this, ProjectListViewHolder.class, datalist);
        // Both adapters wrap the same datalist instance, so clearing or editing it affects
        // whichever list is visible.
        taskAdapter = new EasyAdapter<>(this, FavTaskListViewHolder.class, datalist);

        lstVFavProject.setAdapter(projectAdapter);
        lstVFavTask.setAdapter(taskAdapter);
        setListener();
        // The anchor extra defaults to "projects", so only a different value selects tasks; no
        // data is loaded here, onResume triggers the first fetch.
        if ("projects".equals(getStringExtra("anchor", "projects"))) {
            currentType = TYPE_PROJECT;
        } else {
            currentType = TYPE_TASKS;
        }
    }

    private void setListener() {
        lstVFavProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //position -1为因为有个头部
                JsonObject jo = datalist.get(position - 1);
                CommonSwitch.switchToProject(FavoritesActivity.this, jo);
            }
        });
        // Pull-down is a no-op; only pull-up loads the next page.
        lstVFavProject.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = ResourceReader.readString(FavoritesActivity.this, R.string.pull_to_refresh_pullup_label);
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(label);

                // More pages exist while pages requested times 8 is below the total, e.g.
                // proPageNum 2 and proTotalNum 20 gives 16 < 20, so page 3 is fetched; with a
                // total of 16 the toast shows instead.
                if (proPageNum * 8 < proTotalNum) {
                    isGetMore = true;
                    getFavProjects();

                } else {
                    Toast.makeText(FavoritesActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                    // With only one page loaded and nothing more to fetch, the flag is cleared so
                    // a later delete will not trigger a reload.
                    if (proPageNum==1){
                        isProjectNeedRfresh = false;
                    }
                }

            }
        });
        lstVFavTask.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = ResourceReader.readString(FavoritesActivity.this, R.string.pull_to_refresh_pullup_label);
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(label);

                // Same paging rule as projects: taskPageNum 1 and taskTotalNum 9 gives 8 < 9, so
                // page 2 is requested.
                if (taskPageNum * 8 < taskTotalNum) {
                    getFavTasks();

                } else {
                    Toast.makeText(FavoritesActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                    if (taskPageNum==1){
                        isTaskNeedRfresh = false;
                    }
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The target button is first set unselected so the not-selected check in onClick passes
        // and switchTab runs, which reloads the current tab from page 1 on every resume.
        if (currentType == TYPE_PROJECT) {
            btnPro.setSelected(false);
            btnTask.setSelected(true);

            btnPro.performClick();
        } else {
            btnPro.setSelected(true);
            btnTask.setSelected(false);

            btnTask.performClick();
        }

    }

    /**
     * button
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pro:
                // Edit mode is toggled off before any tab handling, even when the pressed tab is
                // already selected.
                if (isEditMode()) {
                    switchMenuItem();
                }
                // Pressing the already selected tab does nothing further, so no reload happens.
                if (!btnPro.isSelected()) {
                    currentType = TYPE_PROJECT;

                    TabViewBoardUtils.setTabSelected(this, btnPro, layout_tab, 2);
                    switchTab();
                }

                break;
            case R.id.btn_task:
                if (isEditMode()) {
                    switchMenuItem();
                }
                if (!btnTask.isSelected()) {
                    currentType = TYPE_TASKS;

                    TabViewBoardUtils.setTabSelected(this, btnTask, layout_tab, 2);

                    switchTab();
                }

                break;
            default:
                break;
        }

    }

    /**
     * Picks the branch from btnPro.isSelected(), not from currentType. Both page counters reset to
     * 0 so the fetch asks for page 1, and the adapter is notified right after the clear so stale
     * rows vanish while loading.
     */
    private void switchTab() {
        showProgressView(layoutFrm);
        datalist.clear();
        isGetMore = false;
        if (btnPro.isSelected()) {
            lstVFavTask.setVisibility(View.GONE);
            projectAdapter.notifyDataSetChanged();
            lstVFavProject.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
            viewStub.setVisibility(View.GONE);
            proPageNum = 0;
            taskPageNum = 0;
            getFavProjects();

        } else {
            lstVFavTask.setVisibility(View.VISIBLE);
            taskAdapter.notifyDataSetChanged();
            lstVFavProject.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.GONE);
            viewStub.setVisibility(View.GONE);
            proPageNum = 0;
            taskPageNum = 0;
            getFavTasks();
        }
    }

    /**
     * 我收藏的工程
     */
    private void getFavProjects() {

        Map<String, Object> map = new HashMap<>();
        // Pre-increment makes proPageNum equal the page just requested; the count of 8 matches the
        // 8 used in the paging and refresh checks.
        map.put("page", ++proPageNum);
        map.put("count", 8);


        UserService.getInstance().getFavoriteProjectsV2(map)
                .subscribe(new WcsSubscriber(FavoritesActivity.this) {
                    @Override
                    public void success(JsonObject data) {
                        JsonArray projects;
                        JsonObject jsonObject;
                        // A response that arrives after the user switched to the tasks tab is
                        // dropped, since it would otherwise land in the shared list.
                        if (currentType != TYPE_PROJECT) {
                            return;
                        }
                        // Page 1 replaces the contents; later pages append to them.
                        if (proPageNum == 1) {
                            datalist.clear();
                        }
                        projects = JsonUtil.jsonElementToArray(data.get("projects"));
                        proTotalNum = JsonUtil.jsonElementToInteger(data.get("totalNum"));
                        returnMsg = JsonUtil.jsonElementToString(data.get("returnMsg"));
                        int arraySize = projects.size();
                        for (int i = 0; i < arraySize; i++) {
                            jsonObject = (projects.get(i)).getAsJsonObject();
                            datalist.add(jsonObject);
                        }
                        // Fewer than 8 items means this was the last page, so a delete does not
                        // need a reload to refill.
                        if (arraySize < 8) {
                            isProjectNeedRfresh = false;
                        } else {
                            isProjectNeedRfresh = true;
                        }
                        projectAdapter.notifyDataSetChanged();

                        hideProgressView(layoutFrm);
                        setEmptyViewVisible(datalist, returnMsg);
                        lstVFavProject.setVisibility(View.VISIBLE);
                        // Ends the pull-up spinner started in onPullUpToRefresh.
                        lstVFavProject.onRefreshComplete();
                    }
                });
    }

    /**
     * 获取收藏的任务
     */
    private void getFavTasks() {


        Map<String, Object> map = new HashMap<>();
        map.put("page", ++taskPageNum);
        map.put("count", 8);

        UserService.getInstance().getFavoriteTasksV2(map)
                .subscribe(new WcsSubscriber(FavoritesActivity.this) {
                    @Override
                    public void success(JsonObject data) {
                        JsonArray tasks;
                        JsonObject jsonObject;
                        // Mirrors the project handler: results for a tab that is no longer current
                        // are discarded.
                        if (currentType != TYPE_TASKS) {
                            return;
                        }
                        // Page 1 replaces the list, so a reload after delete does not duplicate
                        // rows.
                        if (taskPageNum == 1) {
                            datalist.clear();
                        }
                        tasks = JsonUtil.jsonElementToArray(data.get("tasks"));
                        taskTotalNum = JsonUtil.jsonElementToInteger(data.get("totalNum"));
                        returnMsg = JsonUtil.jsonElementToString(data.get("returnMsg"));
                        int arraySize = tasks.size();
                        if (arraySize > 0) {
                            for (int i = 0; i < arraySize; i++) {
                                jsonObject = (tasks.get(i)).getAsJsonObject();
                                datalist.add(jsonObject);
                            }
                        }

                        if (arraySize < 8) {
                            isTaskNeedRfresh = false;
                        } else {
                            isTaskNeedRfresh = true;
                        }
                        taskAdapter.notifyDataSetChanged();

                        hideProgressView(layoutFrm);
                        setEmptyViewVisible(datalist, returnMsg);
                        lstVFavTask.setVisibility(View.VISIBLE);
                        lstVFavTask.onRefreshComplete();
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(FavoriteEvent event) {
    }


    //--------------EDIT MENU-----------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu item fields are read only after super.onCreateOptionsMenu, and all four item
        // clicks route to onMenuItemClick.
        super.onCreateOptionsMenu(menu);
        //edit menu click
        editItem.setOnMenuItemClickListener(this);
        //delete menu click
        delItem.setOnMenuItemClickListener(this);
        //cancel menu click
        cancleItem.setOnMenuItemClickListener(this);
        //sumbit menu click
        submitItem.setOnMenuItemClickListener(this);

        return true;
    }

    @Override
    public void refreshTaskList(long taskId, int swipePostion, long flowId) {

    }

    /**
     * 接单事件
     */
    public void onEventMainThread(TaskListApplyTaskEvent event) {
        // Updates the matching task's status in the shared list and refreshes taskAdapter, only
        // when the event carries an object.
        if (event.obj != null) {
            Common.refreshStatusForApply(datalist, taskAdapter, event.taskId, event.obj);
        }
    }

    public void onEventMainThread(ApplyTaskEvent event) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true marks every click on these items as consumed.
        switch (item.getItemId()) {
            case R.id.menu_edit://编辑按钮
                switchMenuItem();
                executeNotifyDataChanged();
                break;
            case R.id.menu_del://删除按钮
                // Delete does not act here; it posts command 101, which this registered activity
                // receives in onEventMainThread(MenuCommandEvent).
                EventBus.getDefault().post(new MenuCommandEvent(101));
                break;

            case R.id.menu_cancle://取消按钮
                switchMenuItem();
                clearCbCheckedArr();
                executeNotifyDataChanged();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Command 100 toggles edit mode; command 101 deletes the checked rows after confirmation.
     */
    public void onEventMainThread(MenuCommandEvent event) {
        switch (event.getCommand()) {
            case 100:
                switchMenuItem();
                executeNotifyDataChanged();
                break;
            case 101:
                // cbCheckedArr maps row indexes in datalist to checked flags; the loop collects
                // checked rows and builds a JSON-style id array, e.g. rows 0 and 2 with ids 11 and
                // 35 give "[11,35," before the final replacement.
                final ArrayList<JsonObject> delJsons = new ArrayList<>();
                final StringBuilder sb = new StringBuilder();
                sb.append("[");
                int size = cbCheckedArr.size();
                for (int i = 0; i < size; i++) {
                    int key = cbCheckedArr.keyAt(i);
                    boolean value = cbCheckedArr.get(key, false);
                    if (value) {
                        delJsons.add(datalist.get(key));
                        sb.append(JsonUtil.jsonElementToLong(datalist.get(key).get("id")));
                        sb.append(",");
                    }
                }
                // Replaces the trailing comma with "]", giving "[11,35]"; with nothing checked it
                // turns "[" into "]", but that string is never used because the empty check
                // returns first.
                sb.replace(sb.length() - 1, sb.length(), "]");
                if (delJsons.size() == 0) {
                    Toast.makeText(this, getResources().getString(R.string.my_collection_notselect), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    String[] titles = new String[]{getResources().getString(R.string.ok),
                            getResources().getString(R.string.menu_cancle)};

                    // The listener order matches titles: the first handles OK, the second handles
                    // cancel.
                    DialogInterface.OnClickListener[] listeners = {
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    di.dismiss();
                                    // The showing check keeps a second confirmation from starting
                                    // another delete while one is in flight.
                                    if (!loadingDlg.isShowing()) {
                                        loadingDlg.setMessage(getResources().getString(R.string.my_collection_delete));
                                        loadingDlg.show();
                                        // The id string and the row objects are both passed, one
                                        // for the request and one for local removal.
                                        executeDelteFavoriteItems(sb.toString(), delJsons);
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    di.dismiss();
                                }
                            }};
                    AppDialog.show(this, getResources().getString(R.string.msg_apply_hint),
                            getResources().getString(R.string.my_collection_delete_sure), titles, listeners);

                }
                break;
            default:
                break;
        }
    }

    private void executeDelteFavoriteItems(String sb, final ArrayList<JsonObject> delJsons) {
        Map<String, Object> map = new HashMap<>();
        map.put("ids", sb);
        // The server's favoriteType codes run opposite to the local type constants: projects send
        // 2, tasks send 1.
        if (currentType == TYPE_PROJECT)
            map.put("favoriteType", 2);
        else
            map.put("favoriteType", 1);
        // observeOn main thread lets the toast and dialog calls in both handlers touch the UI; the
        // doOnError step closes the loading dialog on failure before the subscriber sees the
        // error.
        UserService.getInstance().delFavoritesV2(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                    Toast.makeText(FavoritesActivity.this, getResources().getString(R.string.msg_toast_del), Toast.LENGTH_SHORT).show();
                    loadingDlg.dismiss();
                })
                .subscribe(new WcsSubscriber(FavoritesActivity.this) {
                    @Override
                    public void success(JsonObject data) {
                        Toast.makeText(FavoritesActivity.this, getResources().getString(R.string.del_suc), Toast.LENGTH_SHORT).show();
                        if (datalist != null) {
                            // removeAll relies on Gson JsonObject equality by content, so any
                            // entry equal to a deleted object is removed too.
                            datalist.removeAll(delJsons);
                        }
                        loadingDlg.dismiss();
                        // Checked flags are keyed by old row positions, so they are cleared once
                        // rows are removed.
                        cbCheckedArr.clear();
                        switchMenuItem();
                        // If the last page seen was full, more items may exist on the server, so
                        // the list reloads from page 1 to refill; otherwise the local removal
                        // stands.
                        if (currentType == TYPE_PROJECT&&isProjectNeedRfresh){
                            proPageNum = 0;
                            getFavProjects();
                        }else if (currentType == TYPE_TASKS&&isTaskNeedRfresh){
                            taskPageNum = 0;
                            getFavTasks();
                        }
                        // Notifies at once so removed rows disappear before any reload finishes;
                        // the reload's own success handler notifies again.
                        executeNotifyDataChanged();
                    }
                });
    }

    /**
     * Only the adapter of the visible tab is notified, since both share datalist.
     */
    private void executeNotifyDataChanged() {
        if (currentType == TYPE_PROJECT) {
            projectAdapter.notifyDataSetChanged();
        } else {
            taskAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setScanOverListener(ScanOverListener listener) {
        this.scanOverListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 7 carries a scan result; on RESULT_OK the extras bundle is read directly,
        // so it must be present.
        if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                String qrText = data.getExtras().getString("scanQrCodeResult");
                boolean isCorrect = data.getBooleanExtra("isCorrect", false);

                // A correct scan is handed to the registered listener; otherwise a dialog shows
                // the scanned text between two message strings.
                if (isCorrect) {
                    if (scanOverListener != null) {
                        scanOverListener.scanOver();
                    }
                } else {
                    ButtonDialog qrBtDialog = new ButtonDialog(getResources().getString(R.string.msg_qr) + qrText + getResources().getString(R.string.msg_qr1));
                    final CommonDialog dialog = new CommonDialog(this, qrBtDialog, 1);
                    dialog.show();
                }
            }
        }
    }
}
