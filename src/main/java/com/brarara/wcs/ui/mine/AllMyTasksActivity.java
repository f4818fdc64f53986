/*
 * Lists the user's tasks for one time range, with pull-down reload and pull-up paging in pages of
 * eight. The range is chosen by matching the "title" extra against three string resources. Each
 * load calls TaskService on an io thread and handles the reply on the main thread, appending the
 * array that matches the range to taskList, which backs the adapter. onResume resets paging and
 * reloads, so the list is rebuilt every time the screen comes back. The delete menu item removes
 * checked rows from the local list, and ApplyTaskEvent updates change rows in place.
 */
package com.brarara.wcs.ui.mine;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.SimpleTaskListViewHolder;
import com.brarara.wcs.adapter.holder.TabTaskListViewHolder;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.AssignmentRefreshEvent;
import com.brarara.wcs.ui.BaseEditActivity;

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

public class AllMyTasksActivity extends BaseEditActivity implements MenuItem.OnMenuItemClickListener {
    @BindView(R.id.lVi_tasklist) PullToRefreshListView lsV;
    private EasyAdapter<JsonObject> adapter;

    @BindString(R.string.allmytasks_thisweek) String strThisWeek;
    @BindString(R.string.allmytasks_weekMonth) String strWeekMonth;
    @BindString(R.string.allmytasks_greaterMonth) String strGreaterMonth;

    private ArrayList<JsonObject> taskList;

    /**
     * curPage counts the pages already requested: getTaskList raises it before each call, and the
     * error handler lowers it again.
     */
    private int curPage = 0, taskTimeStatus, totalNum; //taskTimeStatus: 1代表本周，2代表周月，3代表大于一月，4其他
    private boolean isDelSuc;//是否删除成功
    /**
     * Stays -1 when the extra is absent; only the range-4 request uses it.
     */
    private long taskId = -1;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tasklist_loadmore);
        ButterKnife.bind(this);

        // Needed for onEventMainThread to receive events; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        taskList = new ArrayList<>();

        String title = this.getStringExtra("title");
        taskId = this.getLongExtra("taskId", -1);

        this.setTitle(title);

        // Must follow ButterKnife.bind, which fills the strings compared here, and must precede
        // fillData, which picks the row holder from taskTimeStatus.
        getStatus(title);

        ColorDrawable dividerDrawable = new ColorDrawable(ResourceReader.readColor(this, R.color.background_color));
        lsV.getRefreshableView().setDivider(dividerDrawable);
        lsV.getRefreshableView().setDividerHeight(ResourceReader.readDimen(this, R.dimen.listview_divider_height));

        setListener();

        // The adapter is created here in onCreate, so onResume can notify it.
        fillData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        editItem.setOnMenuItemClickListener(this);
        delItem.setOnMenuItemClickListener(this);
        cancleItem.setOnMenuItemClickListener(this);
        submitItem.setOnMenuItemClickListener(this);

        editItem.setVisible(false);
        delItem.setVisible(false);
        cancleItem.setVisible(false);
        submitItem.setVisible(false);

        // The handler is created only once the menu exists, so delete messages depend on the
        // options menu having been built.
        initHandler();

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem i) {

        switch(i.getItemId()) {
            case R.id.menu_del: {
                // The deletion itself is done by the handler, as message 100.
                this.handler.sendEmptyMessage(100);
                break;
            }
            case R.id.menu_edit:
                switchMenuItem();
                adapter.notifyDataSetChanged();
                break;
            case R.id.menu_cancle:
                switchMenuItem();
                clearCbCheckedArr();
                adapter.notifyDataSetChanged();
                break;
        }

        // Returning false leaves the click unconsumed, so the normal menu handling still runs.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resetting curPage to 0 makes the next request ask for page 1, and success then treats
        // the reply as the first page.
        this.curPage = 0; this.totalNum = 0;
        this.taskList.clear();
        this.adapter.notifyDataSetChanged();
        this.showProgressView();
        getTaskList();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted before unregistering, so other subscribers are told to refresh once this screen
        // closes.
        EventBus.getDefault().post(new AssignmentRefreshEvent(true));
        EventBus.getDefault().unregister(this);
        clearCbCheckedArr();
        cbCheckedArr = null;
    }

    @Override public boolean isCanCheck() { return false; }

    private void setListener() {

        lsV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                curPage = 0; taskList.clear();
                adapter.notifyDataSetChanged();
                getTaskList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(AllMyTasksActivity.this, R.string.pull_to_refresh_pullup_label));
                // For example, with totalNum 20: after page 2, 2 * 8 = 16 < 20, so page 3 is
                // loaded; after page 3, 24 >= 20, so loading stops and a toast is shown.
                if (curPage * 8 < totalNum) getTaskList();
                else  {
                    refreshView.onRefreshComplete();
                    Toast.makeText(AllMyTasksActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void fillData() {
        if (taskTimeStatus == 4) {
            adapter = new EasyAdapter<>(this, TabTaskListViewHolder.class, taskList);
        } else {
            adapter = new EasyAdapter<>(this, SimpleTaskListViewHolder.class, taskList);
        }
        lsV.setAdapter(adapter);
    }

    /**
     * A null or unmatched title falls through to range 4, because equals on a null argument
     * returns false.
     */
    private void getStatus(String str) {
        if (strThisWeek.equals(str)) {
            taskTimeStatus = 1;
        } else if (strWeekMonth.equals(str)) {
            taskTimeStatus = 2;
        } else if (strGreaterMonth.equals(str)){
            taskTimeStatus = 3;
        } else {
            taskTimeStatus = 4;
        }
    }

    private void getTaskList() {

        Observable observable;
        if (taskTimeStatus == 4) {
            // The pre-increment makes the first request ask for page 1.
            observable = TaskService.getInstance().getMoreWorkingTasksV2_2(taskId, ++curPage);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("searchType", taskTimeStatus);
            map.put("page", ++curPage);
            map.put("count", 8);
            observable = TaskService.getInstance().getMyAllTasksV2(map);
        }

        // The request runs on an io thread and its result is delivered on the main thread, where
        // the list and views may be changed.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io() )
                .doOnError(throwable -> {
                    // The page was not loaded, so the next request asks for it again.
                    curPage--;
                }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject obj) {
                // A page-1 reply replaces the list, even if rows were added after the reset.
                if (curPage == 1) taskList.clear();
                if (StringUtils.isNotEmpty(obj.toString())) {
                    filterTask(obj);
                }
                hideProgressView();
                lsV.onRefreshComplete();
            }
        });

    }

    /**
     * The count field and array field are chosen by taskTimeStatus; if the reply lacks the array,
     * getAsJsonArray returns null and nothing is appended.
     */
    private void filterTask(JsonObject obj) {
        JsonArray tasks = null;
        switch (taskTimeStatus) {
            case 1:
                totalNum = JsonUtil.jsonElementToInteger(obj.get("weekNum"));
                tasks = obj.getAsJsonArray("weekTasks");
                break;
            case 2:
                totalNum = JsonUtil.jsonElementToInteger(obj.get("weekMonthNum"));
                tasks = obj.getAsJsonArray("weekMonthTasks");
                break;
            case 3:
                totalNum = JsonUtil.jsonElementToInteger(obj.get("greaterMonthNum"));
                tasks = obj.getAsJsonArray("greaterMonthTasks");
                break;
            case 4:
                totalNum = JsonUtil.jsonElementToInteger(obj.get("totalNum"));
                tasks = obj.getAsJsonArray("tasks");
                break;
        }

        if (tasks != null) {
            int size = tasks.size();
            for (int i = 0; i < size; i++) {
                taskList.add(tasks.get(i).getAsJsonObject());
            }
        }

        // Notifies even when nothing was added, so the cleared list from a page-1 reply is still
        // redrawn.
        adapter.notifyDataSetChanged();
    }

    private void initHandler() {

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what) {
                    case 100: {
                        List<JsonObject> delTaskList = new ArrayList<>();
                        // This first pass only collects the checked rows, while every position
                        // still matches taskList.
                        int lenght = cbCheckedArr.size();
                        for (int i = 0; i < lenght; i++) {
                            int key = cbCheckedArr.keyAt(i);
                            if (cbCheckedArr.get(key, false)) {
                                delTaskList.add(taskList.get(key));
                            }
                        }
                        if (delTaskList.size() > 0) {
                            // Removal happens in the local list only, by position from the highest
                            // down, so only checked rows are removed.
                            for (int i = lenght - 1; i >= 0; i--) {
                                int key = cbCheckedArr.keyAt(i);
                                if (cbCheckedArr.get(key, false)) {
                                    taskList.remove(key);
                                }
                            }
                            Toast.makeText(AllMyTasksActivity.this, getResources().getString(R.string.task_delete)+delTaskList.size()+getResources().getString(R.string.task_item), Toast.LENGTH_SHORT).show();
                            clearCbCheckedArr();
                            adapter.notifyDataSetChanged();
                            isDelSuc = true;
                        } else {
                            Toast.makeText(AllMyTasksActivity.this, getResources().getString(R.string.not_selected), Toast.LENGTH_SHORT).show();
                            isDelSuc = false;
                        }

                        // The flag is cleared again here, so each delete decides afresh.
                        if (isDelSuc) {
                            switchMenuItem();//当且仅当删除成功时，才会切换
                            isDelSuc = false;
                        }

                        break;
                    }
                    case 101: {
                        switchMenuItem();
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

        };

    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name.
     */
    public void onEventMainThread(ApplyTaskEvent event) {
        Common.refreshTaskList(taskList, adapter, event.taskId, event.assignmentStatus, event.assignmentId);
    }

}
