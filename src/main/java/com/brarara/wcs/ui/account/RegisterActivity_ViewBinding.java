/*
 * Wires the registration screen's views into fields of a RegisterActivity and later releases them.
 * The constructor resolves 23 ids under a source view, casts each view to the type its field
 * declares, and assigns it. The four text inputs use the app's own CleanEditText widget rather
 * than a platform class. unbind clears the activity reference and then nulls the same 23 fields,
 * in the same order as they were bound. A binding object therefore serves exactly one bind/unbind
 * cycle.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class RegisterActivity_ViewBinding implements Unbinder {
    private RegisterActivity target;

    /**
     * Uses the decor view of the activity's window as the search root, which requires the content
     * view to be set before this runs.
     */
    public RegisterActivity_ViewBinding(RegisterActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * If any id is absent, or its view fails the cast, an exception naming that field stops
     * binding partway, leaving later fields null.
     */
    public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
        this.target = target;

        target.flagImageView = Utils.findRequiredViewAsType(source, R.id.imageView_flag, "field 'flagImageView'", ImageView.class);
        // The id, not the field name, decides what is found: codeTextView reads textView_code1,
        // bindTextView reads tv_bind_wcs, and imageView reads imageView_piccode.
        target.codeTextView = Utils.findRequiredViewAsType(source, R.id.textView_code1, "field 'codeTextView'", TextView.class);
        target.hintTextView = Utils.findRequiredViewAsType(source, R.id.textView_hint, "field 'hintTextView'", TextView.class);
        target.verifyButton = Utils.findRequiredViewAsType(source, R.id.button_get_verify, "field 'verifyButton'", Button.class);
        target.nextButton = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'nextButton'", Button.class);
        // These four inputs are requested as CleanEditText, so the layout must declare that widget
        // for et_mobile, et_verifycode, et_invite_code and et_pwd; a plain EditText there would
        // fail the cast.
        target.mobileEdit = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mobileEdit'", CleanEditText.class);
        target.verifyCodeEdit = Utils.findRequiredViewAsType(source, R.id.et_verifycode, "field 'verifyCodeEdit'", CleanEditText.class);
        target.inviteCodeEdit = Utils.findRequiredViewAsType(source, R.id.et_invite_code, "field 'inviteCodeEdit'", CleanEditText.class);
        target.pwdEditText = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'pwdEditText'", CleanEditText.class);
        // The password toggle must be a ToggleButton in the layout, since the view is cast to that
        // exact class.
        target.pwdToggleBtn = Utils.findRequiredViewAsType(source, R.id.toggleBtn_psw, "field 'pwdToggleBtn'", ToggleButton.class);
        target.pwdHintTextView = Utils.findRequiredViewAsType(source, R.id.textView_hint_pwd, "field 'pwdHintTextView'", TextView.class);
        target.regButton = Utils.findRequiredViewAsType(source, R.id.btn_reg, "field 'regButton'", Button.class);
        // cbRegAgree and checkBoxLogin are both CheckBox lookups, but they come from different ids
        // and are separate views.
        target.cbRegAgree = Utils.findRequiredViewAsType(source, R.id.cb_reg_agree, "field 'cbRegAgree'", CheckBox.class);
        target.tvAgreementClick = Utils.findRequiredViewAsType(source, R.id.tv_agreement_click, "field 'tvAgreementClick'", TextView.class);
        target.tvPolicyClick = Utils.findRequiredViewAsType(source, R.id.tv_policy_click, "field 'tvPolicyClick'", TextView.class);
        target.tvAgreementAnd = Utils.findRequiredViewAsType(source, R.id.tv_agreement_and, "field 'tvAgreementAnd'", TextView.class);
        target.checkBoxLogin = Utils.findRequiredViewAsType(source, R.id.checkBox_login, "field 'checkBoxLogin'", CheckBox.class);
        target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
        target.bindTextView = Utils.findRequiredViewAsType(source, R.id.tv_bind_wcs, "field 'bindTextView'", TextView.class);
        target.nextLayout = Utils.findRequiredViewAsType(source, R.id.layout_next, "field 'nextLayout'", LinearLayout.class);
        target.pwdLayout = Utils.findRequiredViewAsType(source, R.id.layout_pwd, "field 'pwdLayout'", LinearLayout.class);
        target.codeLayout = Utils.findRequiredViewAsType(source, R.id.layout_countrycode, "field 'codeLayout'", LinearLayout.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView_piccode, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        RegisterActivity target = this.target;
        // The target is cleared on the first unbind, so a second call reaches this throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field assigned in the constructor is nulled here one for one, so any binding added
        // above needs a matching null here.
        target.flagImageView = null;
        target.codeTextView = null;
        target.hintTextView = null;
        target.verifyButton = null;
        target.nextButton = null;
        target.mobileEdit = null;
        target.verifyCodeEdit = null;
        target.inviteCodeEdit = null;
        target.pwdEditText = null;
        target.pwdToggleBtn = null;
        target.pwdHintTextView = null;
        target.regButton = null;
        target.cbRegAgree = null;
        target.tvAgreementClick = null;
        target.tvPolicyClick = null;
        target.tvAgreementAnd = null;
        target.checkBoxLogin = null;
        target.text1 = null;
        target.bindTextView = null;
        target.nextLayout = null;
        target.pwdLayout = null;
        target.codeLayout = null;
        target.imageView = null;
    }
}
