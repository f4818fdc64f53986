/*
 * Mutable event holding one flag that says whether the expanded content needs refreshing; the
 * constructor always overwrites the false default.
 */
package com.brarara.wcs.receiver.eventbus;

/**
 * 刷新更多里面内容
 */

public class RefreshExpandEvent {

    private boolean isNeedRefreshExpand = false;

    public RefreshExpandEvent(boolean isNeedRefreshExpand) {
        this.isNeedRefreshExpand = isNeedRefreshExpand;
    }

    public boolean isNeedRefreshExpand() {
        return isNeedRefreshExpand;
    }

    public void setIsNeedRefreshExpand(boolean isNeedRefreshExpand) {
        this.isNeedRefreshExpand = isNeedRefreshExpand;
    }
}
