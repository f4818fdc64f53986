/*
 * Looks up the four views of UpdateCustomerNameActivity by resource id and assigns them to its
 * fields, then clears those fields again in unbind. The one-argument constructor searches the
 * activity's window decor view, and the two-argument one searches any given root. Each lookup
 * fails at once if the id is missing or the view has the wrong class.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class UpdateCustomerNameActivity_ViewBinding implements Unbinder {
  private UpdateCustomerNameActivity target;

  public UpdateCustomerNameActivity_ViewBinding(UpdateCustomerNameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UpdateCustomerNameActivity_ViewBinding(UpdateCustomerNameActivity target, View source) {
    this.target = target;

    target.edtUsername = Utils.findRequiredViewAsType(source, R.id.edittext_username, "field 'edtUsername'", CleanEditText.class);
    target.edtNewUsername = Utils.findRequiredViewAsType(source, R.id.edittext_new_username, "field 'edtNewUsername'", CleanEditText.class);
    target.dividerView = Utils.findRequiredView(source, R.id.divider, "field 'dividerView'");
    target.layoutNewUsername = Utils.findRequiredViewAsType(source, R.id.layout_newusername, "field 'layoutNewUsername'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    UpdateCustomerNameActivity target = this.target;
    // A second unbind call throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtUsername = null;
    target.edtNewUsername = null;
    target.dividerView = null;
    target.layoutNewUsername = null;
  }
}
