/*
 * Connects each view field of ForgetPasswordActivity to its view in the layout and clears the
 * fields again on unbind. The one-argument constructor uses the window's decor view as the lookup
 * root. The two-argument constructor finds each id under that root, casts it to the field's type
 * and assigns it straight into the activity, which needs those fields to be non-private.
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

public class ForgetPasswordActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null marks the bindings as already released.
     */
    private ForgetPasswordActivity target;

    public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity target, View source) {
        this.target = target;

        // Every lookup is required: an id missing from the layout makes findRequiredViewAsType
        // throw, and the quoted field name in the call identifies which binding failed.
        target.etMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'etMobile'", CleanEditText.class);
        target.btnGetVerify = Utils.findRequiredViewAsType(source, R.id.btn_get_verify, "field 'btnGetVerify'", Button.class);
        target.etVerifycode = Utils.findRequiredViewAsType(source, R.id.et_verifycode, "field 'etVerifycode'", CleanEditText.class);
        target.btnCheck = Utils.findRequiredViewAsType(source, R.id.btn_check, "field 'btnCheck'", Button.class);
        target.layoutCheck = Utils.findRequiredViewAsType(source, R.id.layout_check, "field 'layoutCheck'", LinearLayout.class);
        target.layoutSetPwd = Utils.findRequiredViewAsType(source, R.id.layout_setPwd, "field 'layoutSetPwd'", LinearLayout.class);
        target.layoutCode = Utils.findRequiredViewAsType(source, R.id.layout_countrycode, "field 'layoutCode'", LinearLayout.class);
        target.resetPswEditText = Utils.findRequiredViewAsType(source, R.id.et_reset_psw, "field 'resetPswEditText'", CleanEditText.class);
        target.btnModify = Utils.findRequiredViewAsType(source, R.id.btn_modify, "field 'btnModify'", Button.class);
        target.hintTextView = Utils.findRequiredViewAsType(source, R.id.textView_hint, "field 'hintTextView'", TextView.class);
        target.hintTextView1 = Utils.findRequiredViewAsType(source, R.id.textView_hint1, "field 'hintTextView1'", TextView.class);
        target.codeTextView = Utils.findRequiredViewAsType(source, R.id.textView_code, "field 'codeTextView'", TextView.class);
        target.flagImageView = Utils.findRequiredViewAsType(source, R.id.imageView_flag, "field 'flagImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Reads and clears target before nulling the fields, so a second unbind call throws
        // IllegalStateException. Nulling the fields means the activity no longer holds references
        // to its views.
        ForgetPasswordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etMobile = null;
        target.btnGetVerify = null;
        target.etVerifycode = null;
        target.btnCheck = null;
        target.layoutCheck = null;
        target.layoutSetPwd = null;
        target.layoutCode = null;
        target.resetPswEditText = null;
        target.btnModify = null;
        target.hintTextView = null;
        target.hintTextView1 = null;
        target.codeTextView = null;
        target.flagImageView = null;
    }
}
