/*
 * Wires the payment-details screen's views into fields of a PaymentSmartActivity and later
 * releases them. The constructor looks up each view by resource id under a source view and stores
 * it, cast to the declared widget class, in the matching field. unbind drops the reference to the
 * activity and sets every one of those fields to null. Binding has to run after the layout is
 * inflated, and unbind may be called only once per binding object.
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

public class PaymentSmartActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. unbind nulls this, and that is how a repeated unbind is detected.
     */
    private PaymentSmartActivity target;

    /**
     * Searches the activity's window decor view, so setContentView must already have run;
     * otherwise the first required lookup fails.
     */
    public PaymentSmartActivity_ViewBinding(PaymentSmartActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Every lookup is required: a missing id, or a view of another class, throws at once with the
     * quoted field name in the message, and any fields after it stay unassigned.
     */
    public PaymentSmartActivity_ViewBinding(PaymentSmartActivity target, View source) {
        this.target = target;

        // Field names and view ids need not match: this field reads R.id.edt_smart_ic. The quoted
        // string only names the field in the failure message.
        target.edt_smartIcnumber = Utils.findRequiredViewAsType(source, R.id.edt_smart_ic, "field 'edt_smartIcnumber'", EditText.class);
        target.edt_alipayRealName = Utils.findRequiredViewAsType(source, R.id.edt_alipayRealName, "field 'edt_alipayRealName'", EditText.class);
        target.edtCode = Utils.findRequiredViewAsType(source, R.id.edt_code, "field 'edtCode'", EditText.class);
        target.edtSmartAccount = Utils.findRequiredViewAsType(source, R.id.edt_smart_account, "field 'edtSmartAccount'", EditText.class);
        target.btnGetVerify = Utils.findRequiredViewAsType(source, R.id.btn_get_verify, "field 'btnGetVerify'", Button.class);
        target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
        target.layoutCode = Utils.findRequiredViewAsType(source, R.id.layout_code, "field 'layoutCode'", LinearLayout.class);
        target.layoutSaveInfo = Utils.findRequiredViewAsType(source, R.id.layout_save_info, "field 'layoutSaveInfo'", RelativeLayout.class);
        target.layoutEditInfo = Utils.findRequiredViewAsType(source, R.id.layout_edit_info, "field 'layoutEditInfo'", RelativeLayout.class);
        target.textView_selectBank = Utils.findRequiredViewAsType(source,R.id.textView_select_smartbank,"field 'textView_selectBank'", TextView.class);
        target.textViewName = Utils.findRequiredViewAsType(source,R.id.textView_name,"field 'textViewName'",TextView.class);
        target.textViewIcnum = Utils.findRequiredViewAsType(source,R.id.textView_icnum,"field 'textViewIcnum'",TextView.class);
        target.textViewBankcode = Utils.findRequiredViewAsType(source,R.id.textView_bankcode,"field 'textViewBankcode'",TextView.class);
    }

    @Override
    public void unbind() {
        PaymentSmartActivity target = this.target;
        // A second call fails loudly instead of doing nothing, because the first call already
        // cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field means the activity no longer holds these views once unbound.
        target.edt_smartIcnumber = null;
        target.edt_alipayRealName = null;
        target.edtCode = null;
        target.edtSmartAccount = null;
        target.btnGetVerify = null;
        target.btnSave = null;
        target.layoutCode = null;
        target.layoutSaveInfo = null;
        target.layoutEditInfo = null;
        target.textView_selectBank = null;
        target.textViewName = null;
        target.textViewIcnum = null;
        target.textViewBankcode = null;
    }
}
