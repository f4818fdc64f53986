/*
 * Finds ChannelFragment's refresh list and frame layout in the inflated view by id, checks their
 * types, and assigns them to its fields; unbind clears them.
 */
package com.brarara.wcs.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class ChannelFragment_ViewBinding implements Unbinder {
  private ChannelFragment target;

  public ChannelFragment_ViewBinding(ChannelFragment target, View source) {
    this.target = target;

    target.rfLvMoretask = Utils.findRequiredViewAsType(source, R.id.rfLv_moretask, "field 'rfLvMoretask'", PullToRefreshListView.class);
    target.layoutFrm = Utils.findRequiredViewAsType(source, R.id.layoutFrm, "field 'layoutFrm'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ChannelFragment target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rfLvMoretask = null;
    target.layoutFrm = null;
  }
}
