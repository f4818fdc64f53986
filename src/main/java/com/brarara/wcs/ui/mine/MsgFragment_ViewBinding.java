/*
 * Binds MsgFragment's pull-to-refresh list from the inflated view by its id and fails if that view
 * is missing or of the wrong type. unbind clears the field, and a second unbind throws
 * IllegalStateException.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class MsgFragment_ViewBinding implements Unbinder {
  private MsgFragment target;

  public MsgFragment_ViewBinding(MsgFragment target, View source) {
    this.target = target;

    target.pullToRefreshLsv = Utils.findRequiredViewAsType(source, R.id.lVi_msg, "field 'pullToRefreshLsv'", PullToRefreshListView.class);
  }

  @Override
  public void unbind() {
    MsgFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshLsv = null;
  }
}
