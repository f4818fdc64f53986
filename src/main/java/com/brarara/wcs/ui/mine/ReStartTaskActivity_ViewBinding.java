/*
 * Connects ReStartTaskActivity's list view and data layout to the views with matching ids, and
 * releases them later. The one-argument constructor searches under the activity window's decor
 * view; unbind nulls both fields and the stored target.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class ReStartTaskActivity_ViewBinding implements Unbinder {
  private ReStartTaskActivity target;

  public ReStartTaskActivity_ViewBinding(ReStartTaskActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReStartTaskActivity_ViewBinding(ReStartTaskActivity target, View source) {
    this.target = target;

    target.lsvTask = Utils.findRequiredViewAsType(source, R.id.lsv_tasks, "field 'lsvTask'", PullToRefreshListView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ReStartTaskActivity target = this.target;
    // Because target is set to null on the first unbind, a second call throws instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lsvTask = null;
    target.layoutData = null;
  }
}
