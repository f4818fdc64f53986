/*
 * Carries one public flag telling subscribers whether a refresh is needed.
 */
package com.brarara.wcs.receiver.eventbus;

/**
 * 刷新首页
 */

public class RefreshHomePageEvent {

    public boolean isNeedRefresh;

    public RefreshHomePageEvent(boolean isNeedRefresh) {
        this.isNeedRefresh = isNeedRefresh;
    }
}
