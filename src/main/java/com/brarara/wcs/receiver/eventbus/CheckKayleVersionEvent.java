/*
 * Has no fields; receiving this type is itself the request.
 */
package com.brarara.wcs.receiver.eventbus;

/**
 * 检查Kayle版本消息
 */
public class CheckKayleVersionEvent {

    public CheckKayleVersionEvent() {

    }

}
