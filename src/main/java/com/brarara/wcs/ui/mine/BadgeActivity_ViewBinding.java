/*
 * Binds BadgeActivity's two badge list views by id with a type check, and nulls them on unbind.
 * The one-argument constructor searches from the window's decor view, so the layout must already
 * be set. A second unbind throws, because the first one clears the target reference.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class BadgeActivity_ViewBinding implements Unbinder {
  private BadgeActivity target;

  public BadgeActivity_ViewBinding(BadgeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BadgeActivity_ViewBinding(BadgeActivity target, View source) {
    this.target = target;

    target .listView_get = Utils.findRequiredViewAsType(source, R.id.badge_listview_get, "field 'listView_get'", ListView.class);
    target .listView_no = Utils.findRequiredViewAsType(source, R.id.badge_listview_no, "field 'listView_no'", ListView.class);
  }

  @Override
  public void unbind() {
    BadgeActivity target = this.target;
    // Reached on any unbind after the first, because target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView_get = null;
    target.listView_no = null;
  }
}
