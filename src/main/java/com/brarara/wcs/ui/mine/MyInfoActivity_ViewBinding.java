/*
 * Binds MyInfoActivity's list and frame layout by id, taking them either from the activity's
 * window decor view or from a given view; each lookup fails if its view is missing or of the wrong
 * type. unbind sets both fields to null and throws IllegalStateException if it is called a second
 * time.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class MyInfoActivity_ViewBinding implements Unbinder {
  private MyInfoActivity target;

  public MyInfoActivity_ViewBinding(MyInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyInfoActivity_ViewBinding(MyInfoActivity target, View source) {
    this.target = target;

    target.lvUserInfo = Utils.findRequiredViewAsType(source, R.id.lv_userInfo, "field 'lvUserInfo'", ListView.class);
    target.layoutFrm = Utils.findRequiredViewAsType(source, R.id.layoutFrm, "field 'layoutFrm'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MyInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvUserInfo = null;
    target.layoutFrm = null;
  }
}
