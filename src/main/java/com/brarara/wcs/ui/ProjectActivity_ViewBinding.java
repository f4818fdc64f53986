/*
 * Fills the view fields of a ProjectActivity from a root view and also copies one string resource
 * into it; unbind later nulls the view fields. Each view is found by a layout id, and a missing id
 * or a wrong view class stops construction with an exception. The string is read from the root
 * view's context resources after all the views are found, so it is set only if every lookup
 * succeeded.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.ui.widget.WcsMapView;

public class ProjectActivity_ViewBinding implements Unbinder {
  private ProjectActivity target;

  public ProjectActivity_ViewBinding(ProjectActivity target) {
    // A decor view root requires setContentView to have run already.
    this(target, target.getWindow().getDecorView());
  }

  public ProjectActivity_ViewBinding(ProjectActivity target, View source) {
    this.target = target;

    target.stickyScrollView = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'stickyScrollView'", PullToRefreshStickyScrollView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.layoutWebview = Utils.findRequiredViewAsType(source, R.id.layout_webview, "field 'layoutWebview'", FrameLayout.class);
    target.arrowPickup = Utils.findRequiredViewAsType(source, R.id.arrow_pick_up, "field 'arrowPickup'", ImageView.class);
    // The id gV_topCategory is checked as a NonScrollableListView, so whatever the layout places
    // under that id must be that class.
    target.nonScrollableLsv = Utils.findRequiredViewAsType(source, R.id.gV_topCategory, "field 'nonScrollableLsv'", NonScrollableListView.class);
    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTabView'", ExpandTabView.class);
    target.searchIconImageview = Utils.findRequiredViewAsType(source, R.id.search_icon_imageview, "field 'searchIconImageview'", ImageView.class);
    target.layoutBadgeTop = Utils.findRequiredViewAsType(source, R.id.layout_badge_top, "field 'layoutBadgeTop'", RelativeLayout.class);
    target.layoutSwitchWrapper = Utils.findRequiredViewAsType(source, R.id.layout_switch_wrapper, "field 'layoutSwitchWrapper'", RelativeLayout.class);
    target.wcsBaiduMapView = Utils.findRequiredViewAsType(source, R.id.wcs_baidumap_view, "field 'wcsBaiduMapView'", WcsMapView.class);
    target.mapLayout = Utils.findRequiredViewAsType(source, R.id.layout_map, "field 'mapLayout'", LinearLayout.class);
    // The field name and the id differ here (layoutIconMap versus layout_search), so trace this
    // view in the layout by its id.
    target.layoutIconMap = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layoutIconMap'", RelativeLayout.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // strNoMoreData holds a plain string, not a view, so unbind leaves it set; it is resolved from
    // the configuration in effect when the binding is made.
    target.strNoMoreData = res.getString(R.string.no_more_data);
  }

  @Override
  public void unbind() {
    ProjectActivity target = this.target;
    // Throws on a second call, so unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stickyScrollView = null;
    target.layoutData = null;
    target.layoutWebview = null;
    target.arrowPickup = null;
    target.nonScrollableLsv = null;
    target.expandTabView = null;
    target.searchIconImageview = null;
    target.layoutBadgeTop = null;
    target.layoutSwitchWrapper = null;
    target.wcsBaiduMapView = null;
    target.mapLayout = null;
    target.layoutIconMap = null;
  }
}
