/*
 * Binds the views of a task-list layout into fields of NewTasksFragment and releases them again.
 * The constructor looks up each id in the source view and stores the result straight into the
 * fragment's field. The quoted strings name the field in the error raised when a required view
 * cannot be found. unbind() clears every field it set and may run only once per binding.
 */
package com.brarara.wcs.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.ImageSlider.SliderLayout;
import com.brarara.wcs.ui.widget.NonScrollableListView;

public class NewTasksFragment_ViewBinding implements Unbinder {
  private NewTasksFragment target;

  public NewTasksFragment_ViewBinding(NewTasksFragment target, View source) {
    this.target = target;

    // The view ids come from the inflated layout, so source must already hold that layout when the
    // binding is built.
    target.layoutBanner = Utils.findRequiredViewAsType(source, R.id.fl_vpBannerWrapper, "field 'layoutBanner'", FrameLayout.class);
    target.pullToRefreshStickyScrV = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'pullToRefreshStickyScrV'", PullToRefreshStickyScrollView.class);
    target.mSlider = Utils.findRequiredViewAsType(source, R.id.sld_banner, "field 'mSlider'", SliderLayout.class);
    target.expandTab = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTab'", ExpandTabView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    // This fragment takes its list from lsv_tasks.
    target.lsvData = Utils.findRequiredViewAsType(source, R.id.lsv_tasks, "field 'lsvData'", NonScrollableListView.class);
    target.switchIconImageView = Utils.findRequiredViewAsType(source, R.id.switch_icon_imageview, "field 'switchIconImageView'", ImageView.class);
    // This one is bound as a plain View with no cast, so any view type with that id is accepted.
    target.layout_switch_wrapper = Utils.findRequiredView(source, R.id.layout_switch_wrapper, "field 'layout_switch_wrapper'");
  }

  @Override
  public void unbind() {
    NewTasksFragment target = this.target;
    // The target is cleared before the fields, so a second unbind() fails here instead of quietly
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutBanner = null;
    target.pullToRefreshStickyScrV = null;
    target.mSlider = null;
    target.expandTab = null;
    target.layoutData = null;
    target.lsvData = null;
    target.switchIconImageView = null;
    target.layout_switch_wrapper = null;
  }
}
