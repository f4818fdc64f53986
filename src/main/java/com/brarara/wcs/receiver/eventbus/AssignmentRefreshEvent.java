/*
 * Event whose public flag tells subscribers whether assignments need refreshing.
 */
package com.brarara.wcs.receiver.eventbus;

public class AssignmentRefreshEvent {
    public boolean isNeedRefresh;

    public AssignmentRefreshEvent(boolean isNeedRefresh) {
        this.isNeedRefresh = isNeedRefresh;
    }
}
