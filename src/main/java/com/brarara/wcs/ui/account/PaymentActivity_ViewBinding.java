/*
 * Assigns the nine view fields of PaymentActivity from a root view by id, checking each view's
 * type, and clears them again on unbind. The single-argument constructor uses the activity
 * window's decor view as that root.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class PaymentActivity_ViewBinding implements Unbinder {
  private PaymentActivity target;

  public PaymentActivity_ViewBinding(PaymentActivity target) {
    // Looks the views up under the whole window, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public PaymentActivity_ViewBinding(PaymentActivity target, View source) {
    this.target = target;

    // Each lookup requires the id to be present with the stated type; the quoted text names the
    // field when the lookup fails.
    target.edt_alipay_username = Utils.findRequiredViewAsType(source, R.id.edt_alipay_username, "field 'edt_alipay_username'", EditText.class);
    target.edt_alipayRealName = Utils.findRequiredViewAsType(source, R.id.edt_alipayRealName, "field 'edt_alipayRealName'", EditText.class);
    target.edt_identityCard = Utils.findRequiredViewAsType(source, R.id.edt_identity_card, "field 'edt_identityCard'", EditText.class);
    target.edtCode = Utils.findRequiredViewAsType(source, R.id.edt_code, "field 'edtCode'", EditText.class);
    target.btnGetVerify = Utils.findRequiredViewAsType(source, R.id.btn_get_verify, "field 'btnGetVerify'", Button.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
    target.layoutCode = Utils.findRequiredViewAsType(source, R.id.layout_code, "field 'layoutCode'", LinearLayout.class);
    target.textViewHint = Utils.findRequiredViewAsType(source, R.id.textView_hint, "field 'textViewHint'", TextView.class);
    target.textV2 = Utils.findRequiredViewAsType(source, R.id.textV2, "field 'textV2'", TextView.class);
  }

  @Override
  public void unbind() {
    PaymentActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edt_alipay_username = null;
    target.edt_alipayRealName = null;
    target.edt_identityCard = null;
    target.edtCode = null;
    target.btnGetVerify = null;
    target.btnSave = null;
    target.layoutCode = null;
    target.textViewHint = null;
    target.textV2 = null;
  }
}
