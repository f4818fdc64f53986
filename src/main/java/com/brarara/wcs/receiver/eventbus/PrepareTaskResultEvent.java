/*
 * Has no fields; the event type alone signals the result.
 */
package com.brarara.wcs.receiver.eventbus;

/**
 * 预先取票结果
 */

public class PrepareTaskResultEvent {

    public PrepareTaskResultEvent() {

    }

}
