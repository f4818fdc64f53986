/*
 * Butter Knife view binding for LocalChangeStoreActivity: it finds the store ListView and data
 * FrameLayout by id, throwing if either is missing or of another type, and stores them in the
 * activity. unbind nulls both fields and throws if the binding was already cleared.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class LocalChangeStoreActivity_ViewBinding implements Unbinder {
  private LocalChangeStoreActivity target;

  public LocalChangeStoreActivity_ViewBinding(LocalChangeStoreActivity target) {
    // The decor view is the lookup root, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  public LocalChangeStoreActivity_ViewBinding(LocalChangeStoreActivity target, View source) {
    this.target = target;

    target.pullToRefreshlsV = Utils.findRequiredViewAsType(source, R.id.lstV_data, "field 'pullToRefreshlsV'", ListView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    LocalChangeStoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshlsV = null;
    target.layoutData = null;
  }
}
