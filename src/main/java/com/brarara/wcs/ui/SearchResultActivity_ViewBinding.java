/*
 * Connects SearchResultActivity's four view fields by id and loads two drawables from resources.
 * The one-argument constructor passes the window's decor view to the two-argument one, which does
 * all the lookups; unbind then clears the view fields once.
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

public class SearchResultActivity_ViewBinding implements Unbinder {
  private SearchResultActivity target;

  public SearchResultActivity_ViewBinding(SearchResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SearchResultActivity_ViewBinding(SearchResultActivity target, View source) {
    this.target = target;

    target.stickyLsv = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'stickyLsv'", PullToRefreshStickyScrollView.class);
    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTabView'", ExpandTabView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.lsvTasks = Utils.findRequiredViewAsType(source, R.id.lsv_tasks, "field 'lsvTasks'", NonScrollableListView.class);
    // The drawables are loaded through the source view's context; unbind clears only the four view
    // fields and leaves these two as they are.
    Context context = source.getContext();
    target.drawableClear = ContextCompat.getDrawable(context, R.drawable.icon_clear);
    target.drawableLeft = ContextCompat.getDrawable(context, R.drawable.ic_search_normal);
  }

  @Override
  public void unbind() {
    SearchResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping target before nulling the fields makes any later unbind throw.
    this.target = null;

    target.stickyLsv = null;
    target.expandTabView = null;
    target.layoutData = null;
    target.lsvTasks = null;
  }
}
