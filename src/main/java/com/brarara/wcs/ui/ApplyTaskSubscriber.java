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
 * Handles the apply response by updating state on the outer TaskActivity.
 */
class ApplyTaskSubscriber extends WcsSubscriber {
    final TaskActivity this$0;
    
    ApplyTaskSubscriber(final TaskActivity this$0, final Context context) {
        super(context);
        this.this$0 = this$0;
    }
    
    @Override
    public void success(final JsonObject jsonObject) {
        final int assignmentStatus = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus"));
        this.this$0.assignmentId = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentId"));
        final String updateTime = JsonUtil.jsonElementToString(jsonObject.get("assignmentUpdateTime"));
        this.this$0.isNeedRefresh = true;
        final JsonObject assignmentJsonObj = new JsonObject();
        assignmentJsonObj.addProperty("updateTime", updateTime);
        assignmentJsonObj.addProperty("id", (Number)this.this$0.assignmentId);
        assignmentJsonObj.addProperty("status", (Number)assignmentStatus);
        // Replaces the "assignment" entry with the new id, status and update time.
        this.this$0.taskStatusJsonObj.add("assignment", assignmentJsonObj);
        // Only statuses 2, 4 and 10 change the task status. Any other value only updates the JSON
        // and posts the events below.
        if (assignmentStatus == 2) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.this$0, this.this$0.getResources().getString(R.string.msg_apply_hint1), 0).show();
            this.this$0.setTaskStatus(2);
        }
        else if (assignmentStatus == 4) {
            final int detailStatus = JsonUtil.jsonElementToInteger(this.this$0.detailJsonObj.get("assignmentStatus"));
            // If the detail status is also 4, the user goes straight to the AQ activity. For 0 or
            // 9, the start-work dialog opens instead.
            if (detailStatus == 4) {
                this.this$0.go2AQActivity();
            }
            else if ((detailStatus == 0 || detailStatus == 9) && this.this$0.detailJsonObj != null) {
                final int delayDuration = JsonUtil.jsonElementToInteger(this.this$0.taskStatusJsonObj.get("delayDuration"));
                new StartWorkDialog(this.this$0, this.this$0.assignmentId, this.this$0.taskId, this.this$0.taskTitle, this.this$0.detailJsonObj, delayDuration, assignmentStatus).show();
                // A multipleAssignmentAllow of 2 sets the task status back to 0. Any other value
                // sets it to 4.
                if (JsonUtil.jsonElementToInteger(this.this$0.detailJsonObj.get("multipleAssignmentAllow")) == 2) {
                    this.this$0.setTaskStatus(0);
                }
                else {
                    this.this$0.setTaskStatus(4);
                }
            }
        }
        else if (assignmentStatus == 10) {
            this.this$0.taskStatus = TaskStatus.TASK_STATUS_SELL_OUT.getIndex();
            this.this$0.setTaskStatus(10);
        }
        // Both events are posted for every status, including the ones not handled above.
        EventBus.getDefault().post(new ApplyTaskEvent(this.this$0.taskId, this.this$0.assignmentId, assignmentStatus));
        EventBus.getDefault().post(new PagePositionEvent(this.this$0.clickPage, this.this$0.position, false));
    }
}
