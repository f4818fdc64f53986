/*
 * Fills the five view fields of UpdatePasswordActivity from a root view by resource id and sets
 * them back to null in unbind, so the activity keeps no view references afterward. Every lookup is
 * required: a missing id or a view of the wrong class fails inside the constructor, before the
 * activity uses any field. The target is kept only so unbind knows whose fields to clear.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class UpdatePasswordActivity_ViewBinding implements Unbinder {
  private UpdatePasswordActivity target;

  public UpdatePasswordActivity_ViewBinding(UpdatePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UpdatePasswordActivity_ViewBinding(UpdatePasswordActivity target, View source) {
    this.target = target;

    target.edtPsw = Utils.findRequiredViewAsType(source, R.id.edittext_old_psw, "field 'edtPsw'", CleanEditText.class);
    target.edtNewPsw = Utils.findRequiredViewAsType(source, R.id.edittext_new_psw, "field 'edtNewPsw'", CleanEditText.class);
    target.edtPswEnsure = Utils.findRequiredViewAsType(source, R.id.edittext_psw_ensure, "field 'edtPswEnsure'", CleanEditText.class);
    target.textViewHint = Utils.findRequiredViewAsType(source, R.id.textView_hint, "field 'textViewHint'", TextView.class);
    target.layoutOld = Utils.findRequiredViewAsType(source, R.id.layout_old, "field 'layoutOld'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    UpdatePasswordActivity target = this.target;
    // Stops a second unbind; the target is dropped before its fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtPsw = null;
    target.edtNewPsw = null;
    target.edtPswEnsure = null;
    target.textViewHint = null;
    target.layoutOld = null;
  }
}
