/*
 * Fills SearchWorkingActivity's four view fields and two drawables from a root view, and clears
 * the view fields when unbound. The one-argument constructor uses the activity window's decor view
 * as that root. unbind works once, because it nulls target and a second call throws
 * IllegalStateException.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.NonScrollableListView;

public class SearchWorkingActivity_ViewBinding implements Unbinder {
  private SearchWorkingActivity target;

  public SearchWorkingActivity_ViewBinding(SearchWorkingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SearchWorkingActivity_ViewBinding(SearchWorkingActivity target, View source) {
    this.target = target;

    // Each required lookup names its field so a missing or mistyped view fails with a readable
    // message.
    target.stickyLsv = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'stickyLsv'", PullToRefreshStickyScrollView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTabView'", ExpandTabView.class);
    target.lsvTasks = Utils.findRequiredViewAsType(source, R.id.lsv_tasks, "field 'lsvTasks'", NonScrollableListView.class);
    Context context = source.getContext();
    // Drawables are loaded through the view's context and are not reset by unbind.
    target.drawableClear = ContextCompat.getDrawable(context, R.drawable.icon_clear);
    target.drawableLeft = ContextCompat.getDrawable(context, R.drawable.ic_search_normal);
  }

  @Override
  public void unbind() {
    SearchWorkingActivity target = this.target;
    // The target is nulled before the views, so a repeated unbind fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stickyLsv = null;
    target.layoutData = null;
    target.expandTabView = null;
    target.lsvTasks = null;
  }
}
