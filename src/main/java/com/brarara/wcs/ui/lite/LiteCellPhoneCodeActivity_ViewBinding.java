/*
 * Connects LiteCellPhoneCodeActivity's view fields to the views in its layout and later
 * disconnects them. The constructor finds each view by id under a root view and writes it into the
 * matching activity field. unbind sets the same fields back to null so the activity stops holding
 * those views, and a second unbind throws.
 */
package com.brarara.wcs.ui.lite;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class LiteCellPhoneCodeActivity_ViewBinding implements Unbinder {
  private LiteCellPhoneCodeActivity target;

  /**
   * Uses the window's decor view as the root, so this only finds the views after the activity has
   * set its content view.
   */
  public LiteCellPhoneCodeActivity_ViewBinding(LiteCellPhoneCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LiteCellPhoneCodeActivity_ViewBinding(LiteCellPhoneCodeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted field name appears in that error.
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'etMobile'", CleanEditText.class);
    target.btnGetVerify = Utils.findRequiredViewAsType(source, R.id.btn_get_verify, "field 'btnGetVerify'", Button.class);
    target.etVerifycode = Utils.findRequiredViewAsType(source, R.id.et_verifycode, "field 'etVerifycode'", CleanEditText.class);
    target.btnCheck = Utils.findRequiredViewAsType(source, R.id.btn_check, "field 'btnCheck'", Button.class);
    target.layoutCheck = Utils.findRequiredViewAsType(source, R.id.layout_check, "field 'layoutCheck'", LinearLayout.class);
    target.btnModify = Utils.findRequiredViewAsType(source, R.id.btn_modify, "field 'btnModify'", Button.class);
    target.hintTextView = Utils.findRequiredViewAsType(source, R.id.textView_hint, "field 'hintTextView'", TextView.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", CleanEditText.class);
  }

  @Override
  public void unbind() {
    // Clearing the stored target marks the binding as used up, which is what the null check
    // catches on a repeated call.
    LiteCellPhoneCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etMobile = null;
    target.btnGetVerify = null;
    target.etVerifycode = null;
    target.btnCheck = null;
    target.layoutCheck = null;
    target.btnModify = null;
    target.hintTextView = null;
    target.etPassword = null;
  }
}
