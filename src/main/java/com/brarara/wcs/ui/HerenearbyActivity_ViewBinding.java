/*
 * Connects HerenearbyActivity's location image, expandable tab view and load-more text view to the
 * views with their ids. By default it searches the activity's decor view; the second constructor
 * takes any root view, and each lookup fails if the view is absent or has another type. unbind()
 * nulls all three fields and the stored target, so calling it twice throws IllegalStateException.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;

public class HerenearbyActivity_ViewBinding implements Unbinder {
  private HerenearbyActivity target;

  public HerenearbyActivity_ViewBinding(HerenearbyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HerenearbyActivity_ViewBinding(HerenearbyActivity target, View source) {
    this.target = target;

    target.myLocationImageButton = Utils.findRequiredViewAsType(source, R.id.my_location_imagebutton_here, "field 'myLocationImageButton'", ImageView.class);
    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expand_tab_here, "field 'expandTabView'", ExpandTabView.class);
    target.textViewLoadMoreTask = Utils.findRequiredViewAsType(source, R.id.textView_moretask_here, "field 'textViewLoadMoreTask'", TextView.class);
  }

  @Override
  public void unbind() {
    HerenearbyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myLocationImageButton = null;
    target.expandTabView = null;
    target.textViewLoadMoreTask = null;
  }
}
