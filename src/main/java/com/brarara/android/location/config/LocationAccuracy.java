/*
 * Four accuracy levels for LocationParams, ordered from LOWEST to HIGH.
 */
package com.brarara.android.location.config;

/**
 * 位置精度参数
 */
public enum LocationAccuracy {
    LOWEST,
    LOW,
    MEDIUM,
    HIGH;

}
