/*
 * Declares only a log tag constant; the class has no behavior.
 */
package com.brarara.wcs.util;

public class UILImageLoader {
    private static final String TAG = "UILImageLoader";
}
