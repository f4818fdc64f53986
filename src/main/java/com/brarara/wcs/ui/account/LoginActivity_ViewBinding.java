/*
 * ButterKnife view binding for LoginActivity: the two-argument constructor looks up 29 views by id
 * in the given root and stores each one in the matching field of the activity, and unbind nulls
 * the same fields. The binding holds a reference to the activity until unbind, which may run only
 * once. Lookup types must match the layout: the QQ, QQ Weibo, RenRen, Sina Weibo and WeChat icons
 * are bound as ImageView, while the WeChat _en, Facebook, Twitter and Google buttons are bound as
 * ImageButton.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.CleanEditText;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's content view has to be set before
   * this runs.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws IllegalStateException, with the quoted field name in its message, if the id
   * is missing from source or the view has another type; a failure part way leaves the earlier
   * fields set.
   */
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Both sliding drawers, slidingdrawer and slidingdrawer_en, must exist in the same layout,
    // since each lookup is required.
    target.slidingdrawer = Utils.findRequiredViewAsType(source, R.id.slidingdrawer, "field 'slidingdrawer'", SlidingDrawer.class);
    target.slidingDrawerEn = Utils.findRequiredViewAsType(source, R.id.slidingdrawer_en, "field 'slidingDrawerEn'", SlidingDrawer.class);
    target.ibLoginWithQQ = Utils.findRequiredViewAsType(source, R.id.ib_share2qq, "field 'ibLoginWithQQ'", ImageView.class);
    target.ibLoginWithQQWeibo = Utils.findRequiredViewAsType(source, R.id.ib_share2qqweibo, "field 'ibLoginWithQQWeibo'", ImageView.class);
    target.ibLoginWithRenRen = Utils.findRequiredViewAsType(source, R.id.ib_share2renren, "field 'ibLoginWithRenRen'", ImageView.class);
    target.ibLoginWithSinaWB = Utils.findRequiredViewAsType(source, R.id.ib_share2sinawb, "field 'ibLoginWithSinaWB'", ImageView.class);
    // ib_loginWeChat is cast to ImageView but its _en twin to ImageButton; changing either widget
    // in the layout means changing the class here too.
    target.ibLoginWithWeChat = Utils.findRequiredViewAsType(source, R.id.ib_loginWeChat, "field 'ibLoginWithWeChat'", ImageView.class);
    target.ibLoginWithWeChatEn = Utils.findRequiredViewAsType(source, R.id.ib_loginWeChat_en, "field 'ibLoginWithWeChatEn'", ImageButton.class);
    target.ibLoginWithFacebook = Utils.findRequiredViewAsType(source, R.id.ib_share2facebook, "field 'ibLoginWithFacebook'", ImageButton.class);
    target.ibLoginWithTwitter = Utils.findRequiredViewAsType(source, R.id.ib_share2twitter, "field 'ibLoginWithTwitter'", ImageButton.class);
    target.ibLoginWithGoogle = Utils.findRequiredViewAsType(source, R.id.ib_share2google, "field 'ibLoginWithGoogle'", ImageButton.class);
    target.loginProblem = Utils.findRequiredViewAsType(source, R.id.login_problem, "field 'loginProblem'", TextView.class);
    target.loginBtn = Utils.findRequiredViewAsType(source, R.id.loginBtn, "field 'loginBtn'", Button.class);
    target.quickLoginBtn = Utils.findRequiredViewAsType(source, R.id.quickLoginBtn, "field 'quickLoginBtn'", Button.class);
    target.resetPasswordText = Utils.findRequiredViewAsType(source, R.id.resetPasswordText, "field 'resetPasswordText'", TextView.class);
    target.textViewHint = Utils.findRequiredViewAsType(source, R.id.textView_hint, "field 'textViewHint'", TextView.class);
    // The phone group (label, underline, number and password inputs, container) is mirrored field
    // for field by the username group below.
    target.textViewPhoneLogin = Utils.findRequiredViewAsType(source, R.id.textView_phone_login, "field 'textViewPhoneLogin'", TextView.class);
    target.textViewPhoneLine = Utils.findRequiredViewAsType(source, R.id.textView_phone_line, "field 'textViewPhoneLine'", TextView.class);
    target.codeTextView = Utils.findRequiredViewAsType(source, R.id.textView_code, "field 'codeTextView'", TextView.class);
    target.flagImageView = Utils.findRequiredViewAsType(source, R.id.imageView_flag, "field 'flagImageView'", ImageView.class);
    target.editTextPhone = Utils.findRequiredViewAsType(source, R.id.editText_phone, "field 'editTextPhone'", CleanEditText.class);
    target.editTextPhonePassword = Utils.findRequiredViewAsType(source, R.id.editText_phone_password, "field 'editTextPhonePassword'", CleanEditText.class);
    target.layoutPhone = Utils.findRequiredViewAsType(source, R.id.layout_phone, "field 'layoutPhone'", LinearLayout.class);
    target.textViewUsernameLogin = Utils.findRequiredViewAsType(source, R.id.textView_username_login, "field 'textViewUsernameLogin'", TextView.class);
    target.textViewUsernameLine = Utils.findRequiredViewAsType(source, R.id.textView_username_line, "field 'textViewUsernameLine'", TextView.class);
    target.editTextUsername = Utils.findRequiredViewAsType(source, R.id.editText_username, "field 'editTextUsername'", CleanEditText.class);
    target.editTextUsernamePassword = Utils.findRequiredViewAsType(source, R.id.editText_username_password, "field 'editTextUsernamePassword'", CleanEditText.class);
    target.layoutUsername = Utils.findRequiredViewAsType(source, R.id.layout_username, "field 'layoutUsername'", LinearLayout.class);
    // The country-code container is bound apart from both groups, alongside codeTextView and
    // flagImageView above.
    target.layoutCode = Utils.findRequiredViewAsType(source, R.id.layout_countrycode, "field 'layoutCode'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Calling unbind twice throws; the target reference is dropped before the fields, so the
    // binding no longer holds the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the views go with the activity; the order of these
    // assignments has no effect.
    target.slidingdrawer = null;
    target.slidingDrawerEn = null;
    target.ibLoginWithQQ = null;
    target.ibLoginWithQQWeibo = null;
    target.ibLoginWithRenRen = null;
    target.ibLoginWithSinaWB = null;
    target.ibLoginWithWeChat = null;
    target.ibLoginWithWeChatEn = null;
    target.ibLoginWithFacebook = null;
    target.ibLoginWithTwitter = null;
    target.ibLoginWithGoogle = null;
    target.loginProblem = null;
    target.loginBtn = null;
    target.quickLoginBtn = null;
    target.resetPasswordText = null;
    target.textViewHint = null;
    target.textViewPhoneLogin = null;
    target.textViewPhoneLine = null;
    target.codeTextView = null;
    target.flagImageView = null;
    target.editTextPhone = null;
    target.editTextPhonePassword = null;
    target.layoutPhone = null;
    target.textViewUsernameLogin = null;
    target.textViewUsernameLine = null;
    target.editTextUsername = null;
    target.editTextUsernamePassword = null;
    target.layoutUsername = null;
    target.layoutCode = null;
  }
}
