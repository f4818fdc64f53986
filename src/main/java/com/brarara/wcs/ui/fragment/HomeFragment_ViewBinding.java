/*
 * Finds HomeFragment's pull-to-refresh list by id in the inflated view, checks its type and
 * assigns it; unbind clears the field.
 */
package com.brarara.wcs.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.rfLvTask = Utils.findRequiredViewAsType(source, R.id.rfLv_task, "field 'rfLvTask'", PullToRefreshListView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // The target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rfLvTask = null;
  }
}
