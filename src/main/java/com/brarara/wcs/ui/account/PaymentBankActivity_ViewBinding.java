/*
 * Connects the views of PaymentBankActivity's layout to the activity's fields and later releases
 * them. The constructor looks up fifteen views by resource ID under a source view and assigns
 * each, cast to its widget type, to the matching field; unbind nulls the same fifteen fields and
 * drops the target. A binding is meant to be made once and unbound at most once.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class PaymentBankActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null marks a binding that has already been
     * released.
     */
    private PaymentBankActivity target;

    /**
     * Uses the window's decor view as the search root, so the activity's content view must already
     * be set or the lookups below fail.
     */
    public PaymentBankActivity_ViewBinding(PaymentBankActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PaymentBankActivity_ViewBinding(PaymentBankActivity target, View source) {
        this.target = target;

        // Each findRequiredViewAsType call throws if the ID is absent under source or the view is
        // not of the given class; the quoted text names the field in that error message.
        target.edt_alipayIcnumber = Utils.findRequiredViewAsType(source, R.id.edt_alipay_icnumber, "field 'edt_alipayIcnumber'", EditText.class);
        target.edt_alipayRealName = Utils.findRequiredViewAsType(source, R.id.edt_alipayRealName, "field 'edt_alipayRealName'", EditText.class);
        target.edtBankCode = Utils.findRequiredViewAsType(source, R.id.edt_bank_number, "field 'edtBankCode'", EditText.class);
        target.edtCode = Utils.findRequiredViewAsType(source, R.id.edt_code, "field 'edtCode'", EditText.class);
        target.btnGetVerify = Utils.findRequiredViewAsType(source, R.id.btn_get_verify, "field 'btnGetVerify'", Button.class);
        target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
        target.layoutCode = Utils.findRequiredViewAsType(source, R.id.layout_code, "field 'layoutCode'", LinearLayout.class);
        target.layoutSelectbank = Utils.findRequiredViewAsType(source, R.id.layout_selectbank, "field 'layoutSelectbank'", RelativeLayout.class);
        target.layoutSaveInfo = Utils.findRequiredViewAsType(source, R.id.layout_save_info, "field 'layoutSaveInfo'", RelativeLayout.class);
        target.layoutEditInfo = Utils.findRequiredViewAsType(source, R.id.layout_edit_info, "field 'layoutEditInfo'", RelativeLayout.class);
        target.textView_selectBank = Utils.findRequiredViewAsType(source, R.id.textView_select_bank, "field 'textView_selectBank'", TextView.class);
        target.textViewName = Utils.findRequiredViewAsType(source, R.id.textView_name, "field 'textViewName'", TextView.class);
        target.textViewIcnum = Utils.findRequiredViewAsType(source, R.id.textView_icnum, "field 'textViewIcnum'", TextView.class);
        target.textViewBankname = Utils.findRequiredViewAsType(source, R.id.textView_bankname, "field 'textViewBankname'", TextView.class);
        target.textViewBankcode = Utils.findRequiredViewAsType(source, R.id.textView_bankcode, "field 'textViewBankcode'", TextView.class);
    }

    @Override
    public void unbind() {
        // Reading target and nulling it before clearing the fields makes any second unbind call
        // throw instead of silently doing nothing.
        PaymentBankActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Drops the activity's references to every bound view so they are not held after
        // unbinding.
        target.edt_alipayIcnumber = null;
        target.edt_alipayRealName = null;
        target.edtBankCode = null;
        target.edtCode = null;
        target.btnGetVerify = null;
        target.btnSave = null;
        target.layoutCode = null;
        target.layoutSelectbank = null;
        target.layoutSaveInfo = null;
        target.layoutEditInfo = null;
        target.textView_selectBank = null;
        target.textViewName = null;
        target.textViewIcnum = null;
        target.textViewBankname = null;
        target.textViewBankcode = null;
    }
}
