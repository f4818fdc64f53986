/*
 * Has no fields; posting this type is the whole message.
 */
package com.brarara.wcs.receiver.eventbus;

/**
 * 提交成功返回,refresh页面
 */

public class SubmitBackRefresh {

    public SubmitBackRefresh() {

    }

}
