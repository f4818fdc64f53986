package com.brarara.wcs.ui;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;
import com.brarara.wcs.common.dialog.StartWorkDialog;
import com.brarara.wcs.entity.TaskStatus;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.PagePositionEvent;

import de.greenrobot.event.EventBus;

/**
 * Handles the apply response by updating state on the TaskActivity that applied. It reads the
 * top-level assignmentStatus, assignmentId and assignmentUpdateTime of the response; the
 * handler in TaskActivity.applyForTask extends it and goes on with the "assignment" array.
 */
class ApplyTaskSubscriber extends WcsSubscriber {
    final TaskActivity activity;

    ApplyTaskSubscriber(final TaskActivity activity, final Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void success(final JsonObject jsonObject) {
        final int assignmentStatus = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus"));
        this.activity.assignmentId = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentId"));
        final String updateTime = JsonUtil.jsonElementToString(jsonObject.get("assignmentUpdateTime"));
        this.activity.isNeedRefresh = true;
        final JsonObject assignmentJsonObj = new JsonObject();
        assignmentJsonObj.addProperty("updateTime", updateTime);
        assignmentJsonObj.addProperty("id", (Number)this.activity.assignmentId);
        assignmentJsonObj.addProperty("status", (Number)assignmentStatus);
        // Replaces the "assignment" entry with the new id, status and update time.
        this.activity.taskStatusJsonObj.add("assignment", assignmentJsonObj);
        // Only statuses 2, 4 and 10 change the task status. Any other value only updates the JSON
        // and posts the events below.
        if (assignmentStatus == 2) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.msg_apply_hint1), 0).show();
            this.activity.setTaskStatus(2);
        }
        else if (assignmentStatus == 4) {
            final int detailStatus = JsonUtil.jsonElementToInteger(this.activity.detailJsonObj.get("assignmentStatus"));
            // If the detail status is also 4, the user goes straight to the AQ activity. For 0 or
            // 9, the start-work dialog opens instead.
            if (detailStatus == 4) {
                this.activity.go2AQActivity();
            }
            else if ((detailStatus == 0 || detailStatus == 9) && this.activity.detailJsonObj != null) {
                final int delayDuration = JsonUtil.jsonElementToInteger(this.activity.taskStatusJsonObj.get("delayDuration"));
                new StartWorkDialog(this.activity, this.activity.assignmentId, this.activity.taskId, this.activity.taskTitle, this.activity.detailJsonObj, delayDuration, assignmentStatus).show();
                // A multipleAssignmentAllow of 2 sets the task status back to 0. Any other value
                // sets it to 4.
                if (JsonUtil.jsonElementToInteger(this.activity.detailJsonObj.get("multipleAssignmentAllow")) == 2) {
                    this.activity.setTaskStatus(0);
                }
                else {
                    this.activity.setTaskStatus(4);
                }
            }
        }
        else if (assignmentStatus == 10) {
            this.activity.taskStatus = TaskStatus.TASK_STATUS_SELL_OUT.getIndex();
            this.activity.setTaskStatus(10);
        }
        // Both events are posted for every status, including the ones not handled above.
        EventBus.getDefault().post(new ApplyTaskEvent(this.activity.taskId, this.activity.assignmentId, assignmentStatus));
        EventBus.getDefault().post(new PagePositionEvent(this.activity.clickPage, this.activity.position, false));
    }
}
