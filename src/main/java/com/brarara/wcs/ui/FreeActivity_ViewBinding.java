/*
 * Connects FreeActivity's two view fields to the views with matching ids. The one-argument
 * constructor searches the activity's decor view and the other searches any given root, failing if
 * a view is missing or of the wrong type. unbind() clears both fields and may be called only once;
 * a second call throws IllegalStateException.
 */
package com.brarara.wcs.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;

public class FreeActivity_ViewBinding implements Unbinder {
  private FreeActivity target;

  public FreeActivity_ViewBinding(FreeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FreeActivity_ViewBinding(FreeActivity target, View source) {
    this.target = target;

    target.listViewFree = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView_free, "field 'listViewFree'", PullToRefreshListView.class);
    target.expandTab = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTab'", ExpandTabView.class);
  }

  @Override
  public void unbind() {
    FreeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewFree = null;
    target.expandTab = null;
  }
}
