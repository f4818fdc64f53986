/*
 * Binds UpdateCellphoneActivity's views and clear icon by id: the constructor looks up each
 * required view under a root view and assigns it to the matching field, then loads the drawable.
 * unbind later nulls the view fields and drops the target, so the binding can be cleared only
 * once.
 */
package com.brarara.wcs.ui.account;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class UpdateCellphoneActivity_ViewBinding implements Unbinder {
  private UpdateCellphoneActivity target;

  public UpdateCellphoneActivity_ViewBinding(UpdateCellphoneActivity target) {
    // The window's decor view is the root, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateCellphoneActivity_ViewBinding(UpdateCellphoneActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if an id is missing or has the wrong type, and names the field
    // in the message.
    target.txtVTitle = Utils.findRequiredViewAsType(source, R.id.txtV_title, "field 'txtVTitle'", TextView.class);
    target.edtCellphone = Utils.findRequiredViewAsType(source, R.id.edt_cellphone, "field 'edtCellphone'", EditText.class);
    target.edtCode = Utils.findRequiredViewAsType(source, R.id.edt_code, "field 'edtCode'", EditText.class);
    target.btnGetCode = Utils.findRequiredViewAsType(source, R.id.btn_get_verify, "field 'btnGetCode'", Button.class);
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", LinearLayout.class);
    target.btnCheck = Utils.findRequiredViewAsType(source, R.id.btn_check, "field 'btnCheck'", Button.class);
    target.txtVsuc = Utils.findRequiredViewAsType(source, R.id.txtV_suc, "field 'txtVsuc'", TextView.class);
    Context context = source.getContext();
    // The drawable is loaded from the root view's context.
    target.drawableClear = ContextCompat.getDrawable(context, R.drawable.ic_clear_black);
  }

  @Override
  public void unbind() {
    UpdateCellphoneActivity target = this.target;
    // The target is dropped first, so a second unbind throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtVTitle = null;
    target.edtCellphone = null;
    target.edtCode = null;
    target.btnGetCode = null;
    target.layoutContent = null;
    target.btnCheck = null;
    target.txtVsuc = null;
  }
}
