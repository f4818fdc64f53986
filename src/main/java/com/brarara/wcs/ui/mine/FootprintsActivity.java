/*
 * Shows the signed-in user's task history as a paged list and lets the user clear it. Each load
 * asks TaskService for 8 entries at a time and appends them to taskList, which is the list the
 * adapter draws from. curPage and totalNum decide whether a pull-up may fetch another page.
 * onResume and pull-down start again from page 1. A menu action asks for confirmation and then
 * empties the history on the server and in the list. EventBus apply events and QR-scan results
 * coming back through onActivityResult update rows or notify a registered listener.
 */
package com.brarara.wcs.ui.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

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
import com.brarara.wcs.adapter.holder.FavTaskListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.ScanOverListener;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.TaskListApplyTaskEvent;
import com.brarara.wcs.taskinterface.RefreshTaskListInterface;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * Marked as needing a logged-in user, since both the history and the clearing belong to that
 * user's account.
 */
@WcsActivityAnnotation(needLogin = true)
public class FootprintsActivity extends BaseWebViewActivity implements RefreshTaskListInterface, SetScanOverListener {


    /**
     * Last successful list response, kept after each load.
     */
    private JsonObject detailJsonObj;
    /**
     * Total number of history entries the server reports; it is compared with curPage * 8 to stop
     * paging.
     */
    private int totalNum;
    /**
     * Number of pages requested so far; 0 means nothing loaded yet, and getTaskList pre-increments
     * it before each request.
     */
    private int curPage;
    /**
     * Message from the latest list response, handed to setEmptyViewVisible when the list is shown
     * empty.
     */
    private String returnMsg;
    @BindView(R.id.lsv_footmark)
    PullToRefreshListView lsvFootMark;


    /**
     * Holds a reference to taskList, so rows change only after notifyDataSetChanged or setItems.
     */
    private EasyAdapter<JsonObject> taskAdapter;
    private ArrayList<JsonObject> taskList;
    /**
     * Set through setScanOverListener and called only when a scan result comes back correct.
     */
    private ScanOverListener scanOverListener;
    private long taskIds = -1;


    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_footmark);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so events reach onEventMainThread for the
        // whole life of the activity.
        EventBus.getDefault().register(this);
        // initialization
        taskList = new ArrayList<JsonObject>();
        taskAdapter = new EasyAdapter<JsonObject>(this, FavTaskListViewHolder.class, taskList);
        lsvFootMark.setAdapter(taskAdapter);
        setListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen discards the loaded pages and reloads from page 1, so the
        // history stays current after visiting other screens.
        curPage = 0;
        totalNum = 0;
        taskList.clear();
        taskAdapter.notifyDataSetChanged();
        showProgressView();
        getTaskList();
    }



    private void setListener() {
        lsvFootMark.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset to 0 so the pre-increment in getTaskList requests page 1, and its success
                // clears the old rows.
                curPage = 0;

                getTaskList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(FootprintsActivity.this, R.string.pull_to_refresh_pullup_label));
                // Stops when the loaded pages already cover the total; e.g. totalNum 20: after 2
                // pages 16 < 20 loads page 3, after 3 pages 24 >= 20 shows "no more data".
                if (curPage * 8 >= totalNum) {
                    refreshView.onRefreshComplete();
                    Toast.makeText(FootprintsActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    return;
                }
                getTaskList();
            }
        });
    }

    private void getTaskList() {
        Map<String, Object> params = new HashMap<>();
        // The page number is advanced before the call; a failure rolls it back in doOnError so a
        // retry asks for the same page.
        params.put("page", ++curPage);
        params.put("count", 8);
        // The request runs on the io scheduler and results arrive on the main thread, where the
        // list and views are touched.
        TaskService.getInstance().getMyTaskHistoryV2(params)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                    // Undoes the pre-increment and ends the spinner and the pull gesture, so the
                    // list is not left in a loading state.
                    curPage--;
                    hideProgressView();
                    lsvFootMark.onRefreshComplete();
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        detailJsonObj = jsonObject;
                        totalNum = JsonUtil.jsonElementToInteger(detailJsonObj.get("totalNum"));
                        returnMsg = JsonUtil.jsonElementToString(detailJsonObj.get("returnMsg"));
                        // the first page replaces whatever was loaded before
                        if (curPage == 1) {
                            taskList.clear();
                        }
                        // A missing or empty "tasks" array adds nothing, but the views below are
                        // still refreshed and the empty view updated.
                        JsonArray jsonArray = detailJsonObj.getAsJsonArray("tasks");
                        if (jsonArray != null) {
                            int size = jsonArray.size();
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    JsonObject json = jsonArray.get(i).getAsJsonObject();
                                    int assignmentStatus = JsonUtil.jsonElementToInteger(json.get("assignmentStatus"));
                                    taskList.add(json);
                                }
                            }
                        }
                        taskAdapter.notifyDataSetChanged();
                        lsvFootMark.onRefreshComplete();
                        hideProgressView();
                        // Decides from the now-current list whether to show the empty view, with
                        // the server message.
                        setEmptyViewVisible(taskList, returnMsg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.menu_common, menu);
        // The shared common menu item is retitled as "clear all" for this screen.
        final MenuItem item = menu.findItem(R.id.menuItem);
        item.setTitle(ResourceReader.readString(this, R.string.menu_clearall));
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                android.content.DialogInterface.OnClickListener cancelListener = new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                // With nothing loaded there is nothing to clear, so a toast is shown and no dialog
                // or request is made.
                if (taskList.size() < 1) {

                    Toast.makeText(FootprintsActivity.this, getResources().getString(R.string.userinfo_footer_nodata), Toast.LENGTH_SHORT).show();
                    return true;
                } else {

                    android.content.DialogInterface.OnClickListener confirmListener = new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearAllTask();
                        }
                    };
                    // The two buttons are ordered cancel then yes, matching cancelListener and
                    // confirmListener.
                    AppDialog.show(FootprintsActivity.this, getResources().getString(R.string.userinfo_footer_clearing),
                            getResources().getString(R.string.userinfo_isclear_footer),
                            new String[]{getResources().getString(R.string.menu_cancle),
                                    getResources().getString(R.string.yes)},
                            cancelListener,
                            confirmListener);
                }
                return false;
            }
        });
        return true;
    }


    private void clearAllTask() {
        // The clear request is sent with no parameters.
        Map<String, Object> params = new HashMap<>();
        TaskService.getInstance().clearMyTaskHistoryV2(params)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        // A fresh list is created and handed to the adapter with setItems, so the
                        // field and the adapter point at the same list again.
                        taskList = new ArrayList<JsonObject>();
                        taskAdapter.setItems(taskList);
                        taskAdapter.notifyDataSetChanged();
                        // returnMsg is still the one from the last list load.
                        setEmptyViewVisible(taskList, returnMsg);
                        Toast.makeText(FootprintsActivity.this, getResources().getString(R.string.userinfo_footer_clear), Toast.LENGTH_SHORT).show();

                    }
                });
    }


    public void onEventMainThread(ApplyTaskEvent event) {

    }

    @Override
    public void refreshTaskList(long taskId, int option, long mins) {

    }

    /**
     * Delivered on the main thread; an event without an obj payload is ignored.
     */
    public void onEventMainThread(TaskListApplyTaskEvent obj) {

        if (obj.obj != null) {
            // Finds the row matching obj.taskId in taskList and updates it through the adapter.
            Common.refreshStatusForApply(taskList, taskAdapter, obj.taskId, obj.obj);
        }
    }

    @Override
    public void setScanOverListener(ScanOverListener listener) {
        this.scanOverListener = listener;
    }
    /*
       结果回调
	   */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles results for request code 7 that came back with RESULT_OK; other results are
        // left to the superclass.
        if (requestCode == 7 && resultCode == RESULT_OK) {

            Bundle b = data.getExtras();
            String result = b.getString("scanQrCodeResult");

            Log.i("daoge", "scan result is  " + result);
            // Missing "isCorrect" counts as incorrect.
            boolean isCorrect = data.getBooleanExtra("isCorrect", false);
            if (isCorrect) {
                if (scanOverListener != null)
                    scanOverListener.scanOver();
            } else {
                // An incorrect scan shows a dialog whose text puts the scanned result between two
                // message strings.
                ButtonDialog buttonDialog = new ButtonDialog(getResources().getString(R.string.msg_qr) + result + getResources().getString(R.string.msg_qr1));
                new CommonDialog(this, buttonDialog, 1).show();
            }
        }
    }
}
