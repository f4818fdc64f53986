/*
 * Takes the assignment response fetched by RestartTaskSubscriber and turns it into a local restart
 * answer through AnswerService. The result goes to RestartAnswerConsumer, failures to
 * RestartErrorConsumer and completion to RestartCompleteAction. Each of the three closes the
 * progress dialog that RestartTaskSubscriber opened.
 */
package com.brarara.wcs.adapter.holder;

import android.content.Context;

import com.google.gson.JsonObject;
import com.brarara.service.service.AnswerService;
import com.brarara.wcs.controller.ApplyTaskControl;
import com.brarara.wcs.http.WcsSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

class RestartAnswerSubscriber extends WcsSubscriber {
    final RestartTaskSubscriber taskSubscriber;

    RestartAnswerSubscriber(RestartTaskSubscriber taskSubscriber, Context context) {
        super(context);
        this.taskSubscriber = taskSubscriber;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
    }

    @Override
    public void success(JsonObject assignmentResponseV2) {
        // The assignment id comes from the task subscriber rather than from the response, so the
        // answer is generated for the tapped row.
        AnswerService.getInstance().generationRestartLocalAnswer(taskSubscriber.assignmentId, assignmentResponseV2)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> ApplyTaskControl.dismissPDialog())
                .subscribe(new RestartAnswerConsumer(this),new RestartErrorConsumer(this),new RestartCompleteAction(this));
    }
}
