/*
 * Last success step of the restart path used when answers changed. Once the local answer exists,
 * it closes the progress dialog and opens the answer screen with the task object held by
 * RestartTaskSubscriber. It also finishes the host screen when the holder's context is an
 * Activity.
 */
package com.brarara.wcs.adapter.holder;

import android.app.Activity;
import android.util.Log;

import com.brarara.service.entity.AnswerV2;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.controller.ApplyTaskControl;

import io.reactivex.functions.Consumer;

class RestartAnswerConsumer implements Consumer<AnswerV2> {
    final RestartAnswerSubscriber subscriber;

    RestartAnswerConsumer(RestartAnswerSubscriber o) {
        this.subscriber = o;
    }

    @Override
    public void accept(AnswerV2 answerV2) throws Exception {
        ApplyTaskControl.dismissPDialog();
        Log.wtf("assignmentDetailJsonObj taskObj", "" + subscriber.taskSubscriber.taskObj.toString());
        // The context and task object are both reached through subscriber.taskSubscriber, so they
        // belong to the row that was tapped.
        CommonSwitch.switchToAQActivity(subscriber.taskSubscriber.holder.getContext(), subscriber.taskSubscriber.taskObj);
        if(subscriber.taskSubscriber.holder.getContext() instanceof Activity){
            ((Activity)subscriber.taskSubscriber.holder.getContext()).finish();
        }
    }
}
