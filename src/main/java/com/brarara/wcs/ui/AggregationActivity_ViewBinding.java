/*
 * Binds AggregationActivity's four view fields by resource id from a source view, which is the
 * window's decor view when none is given, and clears them again in unbind.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.viewpager.indicator.TabPageIndicator;

public class AggregationActivity_ViewBinding implements Unbinder {
  private AggregationActivity target;

  public AggregationActivity_ViewBinding(AggregationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup fails with the quoted field name if its view is missing or of another type.
   */
  public AggregationActivity_ViewBinding(AggregationActivity target, View source) {
    this.target = target;

    target.indicatorLayout = Utils.findRequiredViewAsType(source, R.id.indicatorLayout, "field 'indicatorLayout'", RelativeLayout.class);
    target.imgBtnAddLabel = Utils.findRequiredViewAsType(source, R.id.imgBtn_addLabel, "field 'imgBtnAddLabel'", ImageButton.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
  }

  @Override
  public void unbind() {
    AggregationActivity target = this.target;
    // A second unbind throws, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indicatorLayout = null;
    target.imgBtnAddLabel = null;
    target.pager = null;
    target.indicator = null;
  }
}
