/*
 * Handles the result of the assignment recovery request started from a restart-task row. It writes
 * the returned assignmentStatus into the shared taskObj and acts only when the status is 4.
 * Without changed answers it opens the answer screen at once. With changed answers it shows a
 * progress dialog and fetches the assignment response, which RestartAnswerSubscriber turns into a
 * local answer. That later chain reads this object's fields.
 */
package com.brarara.wcs.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.controller.ApplyTaskControl;
import com.brarara.wcs.http.WcsSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

class RestartTaskSubscriber extends WcsSubscriber {

    final ReStartTaskListViewHolder holder;
    /**
     * The same object is passed on by RestartAnswerConsumer to the answer screen, so changes made
     * here reach that screen.
     */
    final JsonObject taskObj;
    final boolean changeFlag;
    final long assignmentId;

    RestartTaskSubscriber(ReStartTaskListViewHolder holder, Context context, JsonObject taskObj, boolean changeFlag, long assignmentId) {
        super(context);
        this.holder = holder;
        this.taskObj = taskObj;
        this.changeFlag = changeFlag;
        this.assignmentId = assignmentId;
    }

    @Override
    public void success(JsonObject assignmentDetailJsonObj1) {
        Log.wtf("assignmentDetailJsonObj 1", assignmentDetailJsonObj1.toString());
        // toString of a JsonObject is at least "{}", so this check passes for any non-null
        // response.
        if (StringUtils.isNotEmpty(assignmentDetailJsonObj1.toString())) {
            int status = JsonUtil.jsonElementToInteger(assignmentDetailJsonObj1.get("assignmentStatus"));
            // The status is written before the branch, so the object given to the answer screen
            // carries the server's latest value; a response with assignmentStatus 4 sets taskObj's
            // to 4.
            taskObj.addProperty("assignmentStatus", status);//为了更新下taskObj中assignmentStatus的值
            Log.wtf("assignmentDetailJsonObj status", status + "");

            // Any status other than 4 ends here with no screen change.
            if(status == 4){
                if (changeFlag) {
                    // The dialog opens before the fetch. The fetch's doOnError and each handler of
                    // the follow-up answer chain dismiss it.
                    ApplyTaskControl.showPDialog(holder.getContext());
                    TaskService.getInstance().getAssignmentResponseV2(assignmentId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .doOnError(throwable -> ApplyTaskControl.dismissPDialog())
                            .subscribe(new RestartAnswerSubscriber(this,holder.getContext()));
                } else {
                    // Without changed answers no fetch is needed. The host screen is finished only
                    // when the holder's context is an Activity.
                    CommonSwitch.switchToAQActivity(holder.getContext(), taskObj);
                    if(holder.getContext() instanceof Activity){
                        ((Activity)holder.getContext()).finish();
                    }
                }
            }
        }
    }
}
