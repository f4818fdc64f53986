/*
 * Connects WithDrawActivity's eight view fields to views found by id under a root view, and clears
 * them again on unbind. The one-argument constructor uses the activity window's decor view as that
 * root. unbind can run only once, because the target reference is what marks the bindings as live.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class WithDrawActivity_ViewBinding implements Unbinder {
    /**
     * This stays set until unbind runs, and null means the bindings are already cleared.
     */
    private WithDrawActivity target;

    @UiThread
    public WithDrawActivity_ViewBinding(WithDrawActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WithDrawActivity_ViewBinding(WithDrawActivity target, View source) {
        this.target = target;

        // Each lookup fails if the id is missing or the view has the wrong type, and the quoted
        // text names the field in the error.
        target.textViewBalance = Utils.findRequiredViewAsType(source, R.id.textview_balance, "field 'textViewBalance'", TextView.class);
        target.textviewMoneySy = Utils.findRequiredViewAsType(source, R.id.textview_balance1, "field 'textviewMoneySy'", TextView.class);
        target.imageViewWithdraw = Utils.findRequiredViewAsType(source, R.id.imageView_withdraw, "field 'imageViewWithdraw'", ImageView.class);
        target.textViewMessage = Utils.findRequiredViewAsType(source, R.id.textView_message, "field 'textViewMessage'", TextView.class);
        target.editTextMoney = Utils.findRequiredViewAsType(source, R.id.edittext_money, "field 'editTextMoney'", CleanEditText.class);
        target.textViewLeftMoney = Utils.findRequiredViewAsType(source, R.id.textview_leftmoney, "field 'textViewLeftMoney'", TextView.class);
        target.withdrawBtn = Utils.findRequiredViewAsType(source, R.id.withdrawBtn, "field 'withdrawBtn'", Button.class);
        target.textViewDeclare = Utils.findRequiredViewAsType(source, R.id.textView_declare, "field 'textViewDeclare'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WithDrawActivity target = this.target;
        // A second unbind fails here. Clearing this.target first, and then each field, stops the
        // activity from keeping its views after unbinding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textViewBalance = null;
        target.textviewMoneySy = null;
        target.imageViewWithdraw = null;
        target.textViewMessage = null;
        target.editTextMoney = null;
        target.textViewLeftMoney = null;
        target.withdrawBtn = null;
        target.textViewDeclare = null;
    }
}
