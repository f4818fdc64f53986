/*
 * Contract for objects that accept a ScanOverListener registration.
 */
package com.brarara.wcs.listener;

/**
 *
 * 作用:提供注册扫描完成监听事件
 */
public interface SetScanOverListener {
    void setScanOverListener(ScanOverListener listener);
}
