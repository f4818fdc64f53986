/*
 * Connects LiteLoginActivity's five view fields to views in its layout and disconnects them. The
 * constructor finds each view by id and assigns it, and unbind nulls the fields and throws if
 * called twice.
 */
package com.brarara.wcs.ui.lite;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class LiteLoginActivity_ViewBinding implements Unbinder {
  private LiteLoginActivity target;

  public LiteLoginActivity_ViewBinding(LiteLoginActivity target) {
    // Roots the lookup at the window's decor view, which only holds the views once the content
    // view is set.
    this(target, target.getWindow().getDecorView());
  }

  public LiteLoginActivity_ViewBinding(LiteLoginActivity target, View source) {
    this.target = target;

    // A missing id or a view of another type makes this throw, and the quoted field name appears
    // in the message.
    target.userNameEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_user_name, "field 'userNameEditText'", CleanEditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_password, "field 'passwordEditText'", CleanEditText.class);
    target.submitButton = Utils.findRequiredViewAsType(source, R.id.button_submit, "field 'submitButton'", Button.class);
    target.textViewContact = Utils.findRequiredViewAsType(source, R.id.textView_contcat, "field 'textViewContact'", TextView.class);
    target.submitCodeButton = Utils.findRequiredViewAsType(source, R.id.button_code_submit, "field 'submitCodeButton'", Button.class);
  }

  @Override
  public void unbind() {
    // Nulling the target first is what makes a second unbind fail the check.
    LiteLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userNameEditText = null;
    target.passwordEditText = null;
    target.submitButton = null;
    target.textViewContact = null;
    target.submitCodeButton = null;
  }
}
