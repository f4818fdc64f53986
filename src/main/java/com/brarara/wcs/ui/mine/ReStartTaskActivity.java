/*
 * Shows the recoverable assignments of one task, loaded once from TaskService when the screen is
 * created. onCreateHandledException reads the task id and task object from the intent extras and
 * binds the list view to an adapter over dataList. It then shows a progress view over layoutData
 * and starts the fetch. The success callback copies the task id and task object into each
 * assignment, appends it to dataList, refreshes the adapter and hides the progress view. A click
 * on the list closes the screen.
 */
package com.brarara.wcs.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.ReStartTaskListViewHolder;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import uk.co.bradedex.easyadapter.EasyAdapter;

public class ReStartTaskActivity extends BaseWebViewActivity {
    @BindView(R.id.lsv_tasks)
    PullToRefreshListView lsvTask;

    @BindView(R.id.layout_data)
    FrameLayout layoutData;

    private ArrayList<JsonObject> dataList;
    private EasyAdapter<JsonObject> dataAdapter;

    private long taskId;
    private String taskObj;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_restart_tasks);
        ButterKnife.bind(this);
        taskId = getLongExtra("taskId", 0L);
        taskObj = getStringExtra("taskObj");
        // The adapter wraps this same list instance, so rows added later appear after
        // notifyDataSetChanged without building a new adapter.
        dataList = new ArrayList<JsonObject>();
        dataAdapter = new EasyAdapter<JsonObject>(this, ReStartTaskListViewHolder.class, dataList);
        lsvTask.setAdapter(dataAdapter);
        // The progress view covers layoutData until the success callback hides it again.
        showProgressView(layoutData);
        getRecoverableAssignmentsList(this.taskId);

        lsvTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getRecoverableAssignmentsList(final long taskId) {
        // Emptying the list before the request means a repeated call shows only the latest
        // response rather than adding duplicates.
        dataList.clear();
        TaskService.getInstance().getRecoverableAssignments(taskId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnError(e -> {})
            .subscribe(new WcsSubscriber(this) {
                @Override
                public void success(JsonObject result) {
                    super.success(result);
                    // When jsonElementToArray yields null, no rows are added, but the adapter is
                    // still refreshed and the progress view hidden below.
                    JsonArray assignmentsArr = JsonUtil.jsonElementToArray(result.get("assignments"));
                    if (assignmentsArr != null) {
                        int num = assignmentsArr.size();
                        for (int i = 0; i < num; i++) {
                            JsonObject assignments = assignmentsArr.get(i).getAsJsonObject();
                            // Each row object carries the task id and task object, so whatever
                            // renders or handles a row can read them from the row alone.
                            assignments.addProperty("taskId", taskId);
                            assignments.addProperty("taskObj", taskObj);
                            dataList.add(assignments);
                        }
                    }
                   dataAdapter.notifyDataSetChanged();
                   hideProgressView(layoutData);
                   // This ends any pull-to-refresh indicator the list may be showing.
                   lsvTask.onRefreshComplete();
                }
            });
    }
}
