/*
 * Mutable holder that passes an ApplyTaskInfo to subscribers.
 */
package com.brarara.wcs.receiver.eventbus;

import com.brarara.wcs.entity.ApplyTaskInfo;

/**
 * 领取任务事件
 */

public class ApplyTaskV2Event {

    /**
     * Stays null until setApplyTaskInfo is called, as no constructor sets it.
     */
    private ApplyTaskInfo applyTaskInfo;

    public ApplyTaskInfo getApplyTaskInfo() {
        return applyTaskInfo;
    }

    public void setApplyTaskInfo(ApplyTaskInfo applyTaskInfo) {
        this.applyTaskInfo = applyTaskInfo;
    }

}
