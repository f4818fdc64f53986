/*
 * Binds the three views AssignedActivity uses to its fields by resource id, and clears them again
 * on unbind. The one-argument constructor searches the activity window's decor view; a missing
 * view or a wrong type makes findRequiredViewAsType throw. A second unbind throws, because the
 * first sets target to null.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.WcsMapView;

public class AssignedActivity_ViewBinding implements Unbinder {
  private AssignedActivity target;

  public AssignedActivity_ViewBinding(AssignedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AssignedActivity_ViewBinding(AssignedActivity target, View source) {
    this.target = target;

    target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expand_tab, "field 'expandTabView'", ExpandTabView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", PullToRefreshListView.class);
    target.wcsBaiduMapView = Utils.findRequiredViewAsType(source, R.id.wcs_baidumap_view, "field 'wcsBaiduMapView'", WcsMapView.class);
  }

  @Override
  public void unbind() {
    AssignedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expandTabView = null;
    target.listView = null;
    target.wcsBaiduMapView = null;
  }
}
