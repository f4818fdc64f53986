/*
 * Connects ActivityAfterThirdPartLogin's view fields to the views of its layout and releases them
 * again. Each constructor looks up every bound id in a source view and assigns the typed result to
 * the matching target field; unbind clears the same fields and the target reference so the
 * activity is no longer held. A second unbind call is refused with an exception.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

/**
 * Keeps the bound activity until unbind; a null target marks the bindings as cleared.
 */
public class ActivityAfterThirdPartLogin_ViewBinding implements Unbinder {
    private ActivityAfterThirdPartLogin target;

    /**
     * Uses the window's decor view as the source, so the content layout must already be set.
     */
    public ActivityAfterThirdPartLogin_ViewBinding(ActivityAfterThirdPartLogin target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * findRequiredViewAsType fails when an id is absent from the source or has a different type;
     * the quoted field name appears in that failure message.
     */
    public ActivityAfterThirdPartLogin_ViewBinding(ActivityAfterThirdPartLogin target, View source) {
        this.target = target;

        target.phoneTextView = Utils.findRequiredViewAsType(source, R.id.textView_phone_login, "field 'phoneTextView'", TextView.class);
        target.usernameTextView = Utils.findRequiredViewAsType(source, R.id.textView_username_login, "field 'usernameTextView'", TextView.class);
        target.textViewPhoneLine = Utils.findRequiredViewAsType(source, R.id.textView_phone_line, "field 'textViewPhoneLine'", TextView.class);
        target.textViewUsernameLine = Utils.findRequiredViewAsType(source, R.id.textView_username_line, "field 'textViewUsernameLine'", TextView.class);
        target.layoutPhone = Utils.findRequiredViewAsType(source, R.id.layout_phone, "field 'layoutPhone'", LinearLayout.class);
        target.layoutUsername = Utils.findRequiredViewAsType(source, R.id.layout_username, "field 'layoutUsername'", LinearLayout.class);
        target.layoutBottom = Utils.findRequiredViewAsType(source, R.id.layout_bottom, "field 'layoutBottom'", LinearLayout.class);
        target.layoutQuestion = Utils.findRequiredViewAsType(source, R.id.layout_question, "field 'layoutQuestion'", RelativeLayout.class);
        target.flagImageView = Utils.findRequiredViewAsType(source, R.id.imageView_flag, "field 'flagImageView'", ImageView.class);
        target.codeTextView = Utils.findRequiredViewAsType(source, R.id.textView_code, "field 'codeTextView'", TextView.class);
        target.editTextPhone = Utils.findRequiredViewAsType(source, R.id.editText_phone, "field 'editTextPhone'", CleanEditText.class);
        target.editTextPhonePassword = Utils.findRequiredViewAsType(source, R.id.editText_phone_password, "field 'editTextPhonePassword'", CleanEditText.class);
        target.editTextUsername = Utils.findRequiredViewAsType(source, R.id.editText_username, "field 'editTextUsername'", CleanEditText.class);
        target.editTextUsernamePassword = Utils.findRequiredViewAsType(source, R.id.editText_username_password, "field 'editTextUsernamePassword'", CleanEditText.class);
        target.textViewHint = Utils.findRequiredViewAsType(source, R.id.textView_hint, "field 'textViewHint'", TextView.class);
        target.btnBindAndLogin = Utils.findRequiredViewAsType(source, R.id.loginBtn, "field 'btnBindAndLogin'", Button.class);
        target.layoutCode = Utils.findRequiredViewAsType(source, R.id.layout_countrycode, "field 'layoutCode'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ActivityAfterThirdPartLogin target = this.target;
        // Guards against clearing twice, since the target reference is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.phoneTextView = null;
        target.usernameTextView = null;
        target.textViewPhoneLine = null;
        target.textViewUsernameLine = null;
        target.layoutPhone = null;
        target.layoutUsername = null;
        target.layoutBottom = null;
        target.layoutQuestion = null;
        target.flagImageView = null;
        target.codeTextView = null;
        target.editTextPhone = null;
        target.editTextPhonePassword = null;
        target.editTextUsername = null;
        target.editTextUsernamePassword = null;
        target.textViewHint = null;
        target.btnBindAndLogin = null;
        target.layoutCode = null;
    }
}
