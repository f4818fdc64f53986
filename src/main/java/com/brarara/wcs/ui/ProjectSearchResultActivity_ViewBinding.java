/*
 * Binds the scroll view, tab menu, data frame, task list and map of a ProjectSearchResultActivity
 * to its fields. It also loads two drawables into the activity from the root view's context.
 * unbind nulls the five view fields but leaves both drawables assigned.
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
import com.brarara.wcs.ui.widget.WcsMapView;

public class ProjectSearchResultActivity_ViewBinding implements Unbinder {
  private ProjectSearchResultActivity target;

  public ProjectSearchResultActivity_ViewBinding(ProjectSearchResultActivity target) {
    // Uses the window decor view, so call this only after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public ProjectSearchResultActivity_ViewBinding(ProjectSearchResultActivity target, View source) {
    this.target = target;

    target.stickyScrollView = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'stickyScrollView'", PullToRefreshStickyScrollView.class);
    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTabView'", ExpandTabView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.lsvTasks = Utils.findRequiredViewAsType(source, R.id.lsv_tasks, "field 'lsvTasks'", NonScrollableListView.class);
    target.wcsBaiduMapView = Utils.findRequiredViewAsType(source, R.id.wcs_baidumap_view, "field 'wcsBaiduMapView'", WcsMapView.class);

    Context context = source.getContext();
    // ContextCompat.getDrawable works on every API level, while the Context method needs newer
    // platforms. The drawables are fetched only after every view lookup succeeds.
    target.drawableClear = ContextCompat.getDrawable(context, R.drawable.icon_clear);
    target.drawableLeft = ContextCompat.getDrawable(context, R.drawable.ic_search_normal);
  }

  @Override
  public void unbind() {
    ProjectSearchResultActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stickyScrollView = null;
    target.expandTabView = null;
    target.layoutData = null;
    target.lsvTasks = null;
    target.wcsBaiduMapView = null;
  }
}
