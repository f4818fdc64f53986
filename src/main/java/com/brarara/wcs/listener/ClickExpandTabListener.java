/*
 * Callback that reports the position of a clicked expand tab.
 */
package com.brarara.wcs.listener;

public interface ClickExpandTabListener {
    void onClickExpandTabListener(int position);
}
