/*
 * Carries no data; subscribers act on the event type alone.
 */
package com.brarara.wcs.receiver.eventbus;

/**
 * 消除启动页面
 */

public class AdvertDismissEvent {

    public AdvertDismissEvent() {

    }

}
