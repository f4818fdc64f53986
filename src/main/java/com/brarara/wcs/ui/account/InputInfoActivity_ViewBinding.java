/*
 * ButterKnife view binding that fills InputInfoActivity's tv_info and et_value from a root view
 * and clears them again on unbind.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class InputInfoActivity_ViewBinding implements Unbinder {
  private InputInfoActivity target;

  public InputInfoActivity_ViewBinding(InputInfoActivity target) {
    // Without an explicit root, lookups start at the window's decor view, so setContentView must
    // run before this.
    this(target, target.getWindow().getDecorView());
  }

  public InputInfoActivity_ViewBinding(InputInfoActivity target, View source) {
    this.target = target;

    target.tv_info = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tv_info'", TextView.class);
    target.et_value = Utils.findRequiredViewAsType(source, R.id.et_value, "field 'et_value'", EditText.class);
  }

  @Override
  public void unbind() {
    InputInfoActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_info = null;
    target.et_value = null;
  }
}
