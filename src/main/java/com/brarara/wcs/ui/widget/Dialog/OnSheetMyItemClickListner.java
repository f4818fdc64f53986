/*
 * Callback that receives the position of a tapped item.
 */
package com.brarara.wcs.ui.widget.Dialog;

public interface OnSheetMyItemClickListner {
    public void onClickItem(int position);
}
