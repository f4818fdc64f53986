/*
 * Binds the activity's view fields by id and clears them again. The one-argument constructor
 * searches the activity window's decor view. The two-argument constructor looks up each id in the
 * given view and requires it to exist with the named type. unbind nulls every field and the stored
 * target, so a second call throws IllegalStateException.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class ModifyCellphoneActivity_ViewBinding implements Unbinder {
  private ModifyCellphoneActivity target;

  public ModifyCellphoneActivity_ViewBinding(ModifyCellphoneActivity target) {
    // Uses the whole window's decor view as the root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public ModifyCellphoneActivity_ViewBinding(ModifyCellphoneActivity target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing or has another type, with the quoted field name in
    // the message.
    target.oldPhoneEdit = Utils.findRequiredViewAsType(source, R.id.edt_old_phone, "field 'oldPhoneEdit'", CleanEditText.class);
    target.oldCodeEdit = Utils.findRequiredViewAsType(source, R.id.edt_old_code, "field 'oldCodeEdit'", CleanEditText.class);
    target.getCodeButton1 = Utils.findRequiredViewAsType(source, R.id.btn_get_verify1, "field 'getCodeButton1'", Button.class);
    target.oldHintText = Utils.findRequiredViewAsType(source, R.id.textView_hint_old, "field 'oldHintText'", TextView.class);
    target.checkNextButton = Utils.findRequiredViewAsType(source, R.id.btn_check_next, "field 'checkNextButton'", Button.class);
    target.oldLayout = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'oldLayout'", LinearLayout.class);
    target.newPhoneEdit = Utils.findRequiredViewAsType(source, R.id.edt_new_phone, "field 'newPhoneEdit'", CleanEditText.class);
    target.newCodeEdit = Utils.findRequiredViewAsType(source, R.id.edt_new_code, "field 'newCodeEdit'", CleanEditText.class);
    target.getCodeButton2 = Utils.findRequiredViewAsType(source, R.id.btn_get_verify2, "field 'getCodeButton2'", Button.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'saveButton'", Button.class);
    target.newHintText = Utils.findRequiredViewAsType(source, R.id.textView_hint_new, "field 'newHintText'", TextView.class);
    target.newLayout = Utils.findRequiredViewAsType(source, R.id.layout_save, "field 'newLayout'", LinearLayout.class);
    target.layoutCode = Utils.findRequiredViewAsType(source, R.id.layout_countrycode, "field 'layoutCode'", LinearLayout.class);
    target.flagImageView = Utils.findRequiredViewAsType(source, R.id.imageView_flag, "field 'flagImageView'", ImageView.class);
    target.codeTextView = Utils.findRequiredViewAsType(source, R.id.textView_code, "field 'codeTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ModifyCellphoneActivity target = this.target;
    // The target is nulled before the fields are cleared, so only the first unbind succeeds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views.
    target.oldPhoneEdit = null;
    target.oldCodeEdit = null;
    target.getCodeButton1 = null;
    target.oldHintText = null;
    target.checkNextButton = null;
    target.oldLayout = null;
    target.newPhoneEdit = null;
    target.newCodeEdit = null;
    target.getCodeButton2 = null;
    target.saveButton = null;
    target.newHintText = null;
    target.newLayout = null;
    target.layoutCode = null;
    target.flagImageView = null;
    target.codeTextView = null;
  }
}
