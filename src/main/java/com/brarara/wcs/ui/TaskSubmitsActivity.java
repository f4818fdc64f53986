/*
 * Shows a paged, pull-to-refresh list of the user's submissions for one task, and opens a chosen
 * submission for review. The task id, title, review duration, data source and detail JSON come
 * from the launching Intent. getData requests a page from TaskService using the page counter
 * startPos, appends the rows to dataList and refreshes the adapter that wraps that same list.
 * Pulling down resets the counter and reloads from page 0; pulling up loads the next page while
 * the total is not yet reached. Item clicks are allowed only while the server's taskReviewFlag is
 * 1, and then go to TaskWorkingActivity in look-back mode.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.SubmitHistoryViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class TaskSubmitsActivity extends BaseWebViewActivity {
    @BindView(R.id.submitListView) PullToRefreshListView pullToRefreshLsv;
    private EasyAdapter<JsonObject> historyAdapter;
    /**
     * The backing list shared with historyAdapter; rows are added or cleared here and shown after
     * notifyDataSetChanged.
     */
    private ArrayList<JsonObject> dataList;
    @BindString(R.string.no_more_data) String strNoMoreData;
    private long taskId;
    private String taskTitle;
    private int totalNum;
    private String detailJson;
    /**
     * Starts at 1, so clicks are allowed before the first response arrives; each successful
     * response then overwrites it.
     */
    private int taskReviewFlag = 1;
    /**
     * Counts the pages loaded so far and is sent as the page index, not as a row offset.
     */
    private int startPos = 0;
    private int taskReviewDuration;
    private String dataSource;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_submit_list);
        ButterKnife.bind(this);
        // A missing extra gives -1, which is sent to the server unchanged.
        taskId = getLongExtra("id", -1);
        taskTitle = getStringExtra("taskTitle");
        taskReviewDuration = getIntegerExtra("taskReviewDuration", -1);
        dataSource =  getStringExtra("taskDataSource");
        detailJson = getStringExtra("taskDetail");

        dataList = new ArrayList<>();
        historyAdapter = new EasyAdapter<>(this, SubmitHistoryViewHolder.class, dataList);
        this.setTitle(taskTitle);
        // The adapter and refresh listener are attached before the first request, so its result
        // has a list to show in.
        setListener();
        getData();
        pullToRefreshLsv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is position - 1, so the first data row is expected at list
                // position 1.
                JsonObject jsonObject = historyAdapter.getItem(position - 1);
                if (taskReviewFlag != 1) {
                    //如果reviewFlag = 1, 跳转到答案页面。
                    return;
                }
                long assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
                //进到回顾页面前，先判断一次status
                if (JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus")) == 8) {
                    // Status 8 stops here with a toast; any other status goes on to the
                    // data-source check.
                    Toast.makeText(TaskSubmitsActivity.this, getResources().getString(R.string.msg_toast_status), Toast.LENGTH_SHORT).show();
                } else {
                    //数据来源字段为空，提示用户
                    if (StringUtils.isEmpty(dataSource)) {
                        // isEmpty covers both a null and an empty data source, since either one
                        // blocks opening the review screen.
                        Toast.makeText(TaskSubmitsActivity.this, getResources().getString(R.string.msg_task_datasource_err), Toast.LENGTH_SHORT).show();
                    } else {
                        // The detail JSON from this activity's own Intent is passed through
                        // unchanged, together with the clicked row's assignmentId.
                        Intent intent = new Intent(TaskSubmitsActivity.this, TaskWorkingActivity.class);
                        intent.putExtra("assignmentId", assignmentId);
                        intent.putExtra("taskDetail", detailJson);
                        //回顾模式
                        intent.putExtra("QAType", SuperTaskWorkingActivity.AQType.LOOK_BACK.ordinal());
                        startActivity(intent);
                    }


                }
            }
        });
    }

    private void setListener() {
        pullToRefreshLsv.setAdapter(historyAdapter);
        pullToRefreshLsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 0 makes the next successful response clear dataList before adding
                // rows, so a pull-down replaces the list instead of appending to it.
                startPos = 0;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pages hold 8 items each
                if (startPos * 8 < totalNum)
                    getData();
                else {
                    Toast.makeText(TaskSubmitsActivity.this, strNoMoreData, Toast.LENGTH_SHORT).show();
                    // No request is made on this path, so the refresh indicator must be stopped
                    // here or it keeps spinning.
                    refreshView.onRefreshComplete();
                }
            }
        });
    }


    private void getData() {
        Map map = new HashMap<>();
        map.put("taskId", taskId);
        map.put("startPos", startPos);
        // The request runs on the io scheduler, and results are delivered on the main thread so
        // that success can touch the list views.
        TaskService.getInstance().getMyTaskSubmitsV2(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {
                    // Stops the refresh indicator when the request fails; the error still goes on
                    // to the WcsSubscriber.
                    pullToRefreshLsv.onRefreshComplete();

                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        if (StringUtils.isNotEmpty(jsonObject.toString())) {
                            if (startPos == 0) {
                                dataList.clear();
                            }
                            // The counter advances only after a successful response, so a failed
                            // pull-up retries the same page.
                            startPos++;
                            totalNum = JsonUtil.jsonElementToInteger(jsonObject.get("totalNum"));
                            taskReviewFlag = JsonUtil.jsonElementToInteger(jsonObject.get("taskReviewFlag"));
                            JsonArray enums = JsonUtil.jsonElementToArray(jsonObject.get("data"));
                            int len = enums.size();
                            // An empty data array still reaches notifyDataSetChanged and
                            // onRefreshComplete below.
                            if (len > 0) {
                                for (int i = 0; i < len; i++)
                                    dataList.add(enums.get(i).getAsJsonObject());
                            }
                            historyAdapter.notifyDataSetChanged();
                            pullToRefreshLsv.onRefreshComplete();
                        }
                    }
                });
    }


    /**
     * Returns the review duration from the launching Intent, or -1 when that extra was missing.
     */
    public int getReview() {
        return taskReviewDuration;
    }
}
