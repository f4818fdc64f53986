/*
 * Binds FootprintsActivity's list view by id and clears it again on unbind. The one-argument
 * constructor uses the window's decor view as the root to search.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class FootprintsActivity_ViewBinding implements Unbinder {
  private FootprintsActivity target;

  public FootprintsActivity_ViewBinding(FootprintsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FootprintsActivity_ViewBinding(FootprintsActivity target, View source) {
    this.target = target;

    // Fails with an exception naming the field if R.id.lsv_footmark is missing or is not a
    // PullToRefreshListView.
    target.lsvFootMark = Utils.findRequiredViewAsType(source, R.id.lsv_footmark, "field 'lsvFootMark'", PullToRefreshListView.class);
  }

  @Override
  public void unbind() {
    FootprintsActivity target = this.target;
    // A second unbind throws, because the target reference is dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lsvFootMark = null;
  }
}
