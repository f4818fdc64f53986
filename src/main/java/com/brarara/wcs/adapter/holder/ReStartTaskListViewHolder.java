/*
 * Binds one restart-task row from a JsonObject and starts the restart flow for that assignment
 * when the row is tapped. onSetValues fills in the update time, the summary, the create time after
 * a label, and a status label. The label's text and colour come from the StatusDesc looked up by
 * assignmentStatus. onSetListeners attaches a click handler that reads the current item and builds
 * a task object from its nested "taskObj" string. It passes that object, the assignment id and
 * answerChangeFlag to RestartTaskSubscriber, which handles the result of
 * ApplyTools.recoveryAssignment.
 */
package com.brarara.wcs.adapter.holder;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.common.ApplyTools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_restart_task_detail_list_item)
public class ReStartTaskListViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.layout_restart_task)
    LinearLayout layoutRestartTask;
    @ViewId(R.id.assignmentUpdateTime)
    TextView txtAssignmentUpdateTime;
    @ViewId(R.id.assignmentSummary)
    TextView txtAssignmentSummary;
    @ViewId(R.id.assignmentStatus)
    TextView txtAssignmentStatus;
    @ViewId(R.id.assignmentCreateTime)
    TextView txtAssignmentCreateTime;

    public ReStartTaskListViewHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(JsonObject taskObj, PositionInfo positionInfo) {
        String assignmentUpdateTime = JsonUtil.jsonElementToString(taskObj.get("assignmentUpdateTime"));
        String assignmentCreateTime = JsonUtil.jsonElementToString(taskObj.get("assignmentCreateTime"));//当前申请时间
        String assignmentSummary = JsonUtil.jsonElementToString(taskObj.get("summary"));//汇总
        int assignmentStatus = JsonUtil.jsonElementToInteger(taskObj.get("assignmentStatus"));//任务状态
        // Status descriptions are looked up by assignmentStatus. A status with no entry gives
        // null, and the status view is then hidden.
        StatusDesc statusDesc = SystemService.getInstance().getStatusDesc().get(assignmentStatus,null);
        txtAssignmentUpdateTime.setText(assignmentUpdateTime);
        txtAssignmentSummary.setText(assignmentSummary);
        // The create time follows a localized label with no separator added here, so a create time
        // of "T" appears as the label text followed directly by "T".
        txtAssignmentCreateTime.setText(getContext().getResources().getString(R.string.restart_task_list_apply)+assignmentCreateTime);
        // The status label is chosen in this order: non-empty status text first, then non-empty
        // button text, otherwise hidden. Hiding is set explicitly in both else branches, so a
        // recycled row never keeps a previous item's label.
        if (statusDesc != null){
            if(StringUtils.isNotEmpty(statusDesc.assignmentStatusText)){
                txtAssignmentStatus.setVisibility(View.VISIBLE);
                txtAssignmentStatus.setText(statusDesc.assignmentStatusText);
                if(StringUtils.isNotEmpty(statusDesc.assignmentStatusColor)){
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, such as one without the leading '#'. An empty colour falls back to
                    // opaque black 0xff000000.
                    txtAssignmentStatus.setTextColor(Color.parseColor(statusDesc.assignmentStatusColor));
                }else {
                    txtAssignmentStatus.setTextColor(0xff000000);
                }
            }else if (StringUtils.isNotEmpty(statusDesc.buttonText)){
                txtAssignmentStatus.setVisibility(View.VISIBLE);
                txtAssignmentStatus.setText(statusDesc.buttonText);
                // Button text always uses the fixed red #d34040 and ignores the StatusDesc colour
                // field.
                txtAssignmentStatus.setTextColor(Color.parseColor("#d34040"));
            }else {
                txtAssignmentStatus.setVisibility(View.GONE);
            }
        }else {
            txtAssignmentStatus.setVisibility(View.GONE);
        }
    }


    @Override
    public void onSetListeners() {
        super.onSetListeners();
        layoutRestartTask.setOnClickListener(v -> {
            // getItem() is read when the row is tapped, so the handler acts on the item bound to
            // the holder at that moment, not the one bound when the listener was set.
            JsonObject assignmentDetailJsonObj = getItem();
            long assignmentId = JsonUtil.jsonElementToLong(assignmentDetailJsonObj.get("assignmentId"));
            Log.wtf("assignmentDetailJsonObj", assignmentDetailJsonObj.toString());
            long taskId = JsonUtil.jsonElementToLong(assignmentDetailJsonObj.get("taskId"));
            String taskString = JsonUtils.jsonElementToString(assignmentDetailJsonObj.get("taskObj"));

            // taskObj is parsed from a string field, so the edits below go to a new object.
            // Copying assignmentId into it keeps it in step with the outer record before it is
            // handed on.
            JsonObject taskObj = JsonUtils.parseToJsonObject(taskString);
            taskObj.addProperty("assignmentId", assignmentId);//为了更新下taskObj中assignmentId的值
            // This writes the taskId into the outer record's "id", changing the adapter's item in
            // place.
            assignmentDetailJsonObj.addProperty("id",taskId);
            boolean answerChangeFlag = JsonUtil.jsonElementToBoolean(assignmentDetailJsonObj.get("answerChangeFlag"));
            // A zero assignmentId makes the tap do nothing beyond the parsing above; no request is
            // sent.
            if (assignmentId != 0) {
                // subscribeOn runs the request on the io scheduler and observeOn delivers results
                // on the main thread. RestartTaskSubscriber needs the main thread because it shows
                // dialogs and starts activities.
                ApplyTools.recoveryAssignment(assignmentId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doOnError(throwable -> {
                        })
                        .subscribe(new RestartTaskSubscriber(this,getContext(),taskObj,answerChangeFlag,assignmentId));
            }
        });
    }
}
