/*
 * Finds CouponsActivity's list, data frame, history button and button row by id under a source
 * view, checking each view's type, and nulls them on unbind. The one-argument constructor uses the
 * window's decor view as the source, so it must run after setContentView. unbind can run only
 * once; a second call throws.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class CouponsActivity_ViewBinding implements Unbinder {
  private CouponsActivity target;

  public CouponsActivity_ViewBinding(CouponsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CouponsActivity_ViewBinding(CouponsActivity target, View source) {
    this.target = target;

    // If any id is missing or has another type, binding fails at once with an error that names the
    // field.
    target .lv_couPons = Utils.findRequiredViewAsType(source, R.id.lv_couPons, "field 'lv_couPons'", PullToRefreshListView.class);
    target .layout_data = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layout_data'", FrameLayout.class);
    target .btn_historyCoupons = Utils.findRequiredViewAsType(source, R.id.btn_historyCoupons, "field 'btn_historyCoupons'", Button.class);
    target .layout_btn = Utils.findRequiredViewAsType(source, R.id.layout_btn, "field 'layout_btn'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CouponsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so this object can never unbind the activity a
    // second time.
    this.target = null;

    target.lv_couPons = null;
    target.layout_data = null;
    target.btn_historyCoupons = null;
    target.layout_btn = null;
  }
}
