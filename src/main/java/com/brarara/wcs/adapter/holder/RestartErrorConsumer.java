/*
 * Error handler for local answer generation. It closes the progress dialog and does nothing else,
 * so no screen change follows a failure.
 */
package com.brarara.wcs.adapter.holder;

import com.brarara.wcs.controller.ApplyTaskControl;

import io.reactivex.functions.Consumer;

class RestartErrorConsumer implements Consumer<Throwable> {
    final RestartAnswerSubscriber subscriber;
    RestartErrorConsumer(RestartAnswerSubscriber o) {
        this.subscriber = o;
    }
    @Override
    public void accept(Throwable throwable) throws Exception {
        ApplyTaskControl.dismissPDialog();
    }
}
