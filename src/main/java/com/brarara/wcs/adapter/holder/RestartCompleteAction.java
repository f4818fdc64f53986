/*
 * Runs when local answer generation completes and only closes the progress dialog opened before
 * the fetch.
 */
package com.brarara.wcs.adapter.holder;

import com.brarara.wcs.controller.ApplyTaskControl;

import io.reactivex.functions.Action;

class RestartCompleteAction implements Action {
    final RestartAnswerSubscriber subscriber;
    RestartCompleteAction(RestartAnswerSubscriber o) {
        this.subscriber = o;
    }
    @Override
    public void run() throws Exception {
        ApplyTaskControl.dismissPDialog();
    }
}
