/*
 * Wires the banner slider, pull-to-refresh scroll view, tab menu, project list and switch controls
 * of a ProjectsActivity to its fields, then clears them on unbind. Construction needs a root view
 * that contains every id used below; the one-argument form takes the window's decor view.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.ImageSlider.SliderLayout;
import com.brarara.wcs.ui.widget.NonScrollableListView;

public class ProjectsActivity_ViewBinding implements Unbinder {
  private ProjectsActivity target;

  public ProjectsActivity_ViewBinding(ProjectsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProjectsActivity_ViewBinding(ProjectsActivity target, View source) {
    this.target = target;

    target.layoutBanner = Utils.findRequiredViewAsType(source, R.id.fl_vpBannerWrapper, "field 'layoutBanner'", FrameLayout.class);
    // The ids stickyLsv, expandTabView and layout_data are bound with these same classes in the
    // other project screens' bindings too.
    target.pullToRefreshStickyScrV = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'pullToRefreshStickyScrV'", PullToRefreshStickyScrollView.class);
    target.mSlider = Utils.findRequiredViewAsType(source, R.id.sld_banner, "field 'mSlider'", SliderLayout.class);
    target.expandTab = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTab'", ExpandTabView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.lsvData = Utils.findRequiredViewAsType(source, R.id.lsv_project, "field 'lsvData'", NonScrollableListView.class);
    target.switchIconImageView = Utils.findRequiredViewAsType(source, R.id.switch_icon_imageview, "field 'switchIconImageView'", ImageView.class);
    // Unlike the other lookups, this one does no type check and returns a plain View, so any view
    // class under layout_switch_wrapper is accepted.
    target.layout_switch_wrapper = Utils.findRequiredView(source, R.id.layout_switch_wrapper, "field 'layout_switch_wrapper'");
    target.badgeTop = Utils.findRequiredViewAsType(source, R.id.layout_badge_top, "field 'badgeTop'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ProjectsActivity target = this.target;
    // Throws if already unbound; clearing target first is what makes this check catch later calls.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutBanner = null;
    target.pullToRefreshStickyScrV = null;
    target.mSlider = null;
    target.expandTab = null;
    target.layoutData = null;
    target.lsvData = null;
    target.switchIconImageView = null;
    // Nulled along with the typed fields so that the activity holds none of the bound views after
    // unbind.
    target.layout_switch_wrapper = null;
    target.badgeTop = null;
  }
}
