/*
 * Attaches the tab menu, map view and load-more text of a NearbyActivity to its fields and
 * detaches them on unbind, which may run only once.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.WcsMapView;

public class NearbyActivity_ViewBinding implements Unbinder {
  private NearbyActivity target;

  public NearbyActivity_ViewBinding(NearbyActivity target) {
    // The root is the decor view, so construct this only after the activity has set its content.
    this(target, target.getWindow().getDecorView());
  }

  public NearbyActivity_ViewBinding(NearbyActivity target, View source) {
    this.target = target;

    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expand_tab, "field 'expandTabView'", ExpandTabView.class);
    target.wcsBaiduMapView = Utils.findRequiredViewAsType(source, R.id.wcs_baidumap_view, "field 'wcsBaiduMapView'", WcsMapView.class);
    target.textViewLoadMoreTask = Utils.findRequiredViewAsType(source, R.id.textView_moretask, "field 'textViewLoadMoreTask'", TextView.class);
  }

  @Override
  public void unbind() {
    NearbyActivity target = this.target;
    // Guards against a double unbind; target is cleared first so the binding drops its reference
    // to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expandTabView = null;
    target.wcsBaiduMapView = null;
    target.textViewLoadMoreTask = null;
  }
}
