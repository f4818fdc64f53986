/*
 * Runs a phone-number sign-up screen in two steps, either as a plain registration or, when intent
 * extras say so, as a registration linked to a third-party account. In step one, the verify button
 * asks the server to text a code, after a picture-code dialog when isChinaEdition is true. The
 * next button checks that code and, if one was entered, the invite code, then swaps nextLayout for
 * pwdLayout. In step two, the register button validates the password and calls reg or fastReg.
 * Both save the returned user and then open MainActivity or an AfterRegisterDialog. The requests
 * share token, mobile, countryCode and recommendCode, and every step shows the one progress dialog
 * held in dialog.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.StringUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.entity.City;
import com.brarara.service.entity.UserV2;
import com.brarara.service.http.Response;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.dialog.AfterRegisterDialog;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.ui.widget.Dialog.CustomPicDialog;
import com.brarara.wcs.ui.widget.ShuoMClickableSpan;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DeviceInfoUtil;
import com.brarara.wcs.util.system.ManifestMetaDataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RegisterActivity extends BaseWebViewActivity implements View.OnClickListener {

    private String TAG = "RegisterActivity TAG  ";
    /**
     * Copied from the mobile field only after the code check (and any invite check) succeeds. reg,
     * fastReg and saveUserInfoToLocal use this copy, so later edits to the field do not reach
     * registration.
     */
    private String mobile;
    /**
     * Starts empty. sendVerificationCode replaces it with the server's token, and a successful
     * checkVerifyCode replaces it again; that last value goes into the registration request.
     */
    private String token = "";
    @BindView(R.id.layout_next) LinearLayout nextLayout;
    @BindView(R.id.button_get_verify) Button verifyButton;
    @BindView(R.id.btn_next) Button nextButton;
    @BindView(R.id.layout_countrycode) LinearLayout codeLayout;
    @BindView(R.id.textView_code1) TextView codeTextView;
    @BindView(R.id.imageView_flag) ImageView flagImageView;
    @BindView(R.id.et_mobile) CleanEditText mobileEdit;
    @BindView(R.id.et_verifycode) CleanEditText verifyCodeEdit;
    @BindView(R.id.et_pwd) CleanEditText pwdEditText;
    @BindView(R.id.et_invite_code) CleanEditText inviteCodeEdit;
    @BindView(R.id.btn_reg) Button regButton;
    @BindView(R.id.textView_hint) TextView hintTextView;
    @BindView(R.id.textView_hint_pwd) TextView pwdHintTextView;
    @BindView(R.id.layout_pwd) LinearLayout pwdLayout;
    @BindView(R.id.checkBox_login) CheckBox checkBoxLogin;
    @BindView(R.id.text1) TextView text1;
    @BindView(R.id.toggleBtn_psw) ToggleButton pwdToggleBtn;
    @BindView(R.id.cb_reg_agree) CheckBox cbRegAgree;
    @BindView(R.id.tv_agreement_click) TextView tvAgreementClick;
    @BindView(R.id.tv_agreement_and) TextView tvAgreementAnd;
    @BindView(R.id.imageView_piccode) ImageView imageView;
    @BindView(R.id.tv_policy_click) TextView tvPolicyClick;
    @BindView(R.id.tv_bind_wcs) TextView bindTextView;

    /**
     * Set true only in the success callback of checkVerifyCode; nothing resets it afterwards.
     */
    boolean flag = false;
    /**
     * Stays 0 until the getCountries response or a country-picker result arrives, and is sent with
     * every request this screen makes.
     */
    int countryCode;
    /**
     * Stays null unless the invite-code check succeeds, and only then is it added to the
     * registration parameters.
     */
    private String recommendCode;
    private ProgressDialog dialog;
    /**
     * Countdown length in milliseconds: 120000 ms at a 1000 ms interval gives 120 ticks, or two
     * minutes.
     */
    private static final int COUNTDOWN_TIME = 120000;

    private FindPswCountDownTimer timer;

    /**
     * -1 means no third-party type was supplied; that value matches no case of the title switch,
     * so the title is set to an empty string.
     */
    private int thirdPartyType = -1;

    private String thirdPartyId;
    private boolean isFromThirdPart = false;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // setContentView must run before ButterKnife.bind, which looks views up in the inflated
        // layout, and setListener needs the bound fields. The EventBus registration made here is
        // removed in onDestroy.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.activity_register_new);
        ButterKnife.bind(this);
        setListener();
        EventBus.getDefault().register(this);

        // Exactly one consent control is shown: cbRegAgree with its two link views when
        // isChinaEdition is true, otherwise checkBoxLogin with the text1 sentence. enableRegBtn
        // reads the matching checkbox.
        if (SystemService.getInstance().isChinaEdition()) {
            cbRegAgree.setVisibility(View.VISIBLE);
            tvAgreementClick.setVisibility(View.VISIBLE);
            tvPolicyClick.setVisibility(View.VISIBLE);
            tvAgreementAnd.setVisibility(View.VISIBLE);
        } else {
            // Only Cambodia and Malaysia editions get their own checkbox drawable; any other
            // non-China edition keeps the layout default.
            if (SystemService.getInstance().isCambodiaEdition()) {
                checkBoxLogin.setButtonDrawable(R.drawable.checkbox_selector_km);
            } else if (SystemService.getInstance().isMalaysiaEdition()) {
                checkBoxLogin.setButtonDrawable(R.drawable.checkbox_selector_ms);
            }
            checkBoxLogin.setVisibility(View.VISIBLE);
            text1.setVisibility(View.VISIBLE);
        }
        tvAgreementClick.getPaint().setAntiAlias(true);// 抗锯齿
        tvAgreementClick.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        tvAgreementClick.setOnClickListener(this); // 启用点击.
        tvPolicyClick.getPaint().setAntiAlias(true);// 抗锯齿
        tvPolicyClick.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        tvPolicyClick.setOnClickListener(this); // 启用点击.

        String conditions_of_use = getResources().getString(R.string.msg_login2);
        String privacy_notice = getResources().getString(R.string.msg_login4);

        if (SystemService.getInstance().isCambodiaEdition()) {
            privacy_notice.replace("&#160", "&#017B1E");
            conditions_of_use.replace("&#160", "&#017B1E");
        }

        // Each span covers its whole string (0 to length), so tapping anywhere in that phrase
        // triggers its ShuoMClickableSpan; the two spans differ by the int passed, 1 or 2.
        SpannableString spannableString = new SpannableString(conditions_of_use);
        SpannableString spanBuilder = new SpannableString(privacy_notice);

        ShuoMClickableSpan clickableSpan = new ShuoMClickableSpan(conditions_of_use, this, 1);
        ShuoMClickableSpan clickableSpan2 = new ShuoMClickableSpan(conditions_of_use, this, 2);
        spannableString.setSpan(clickableSpan, 0, conditions_of_use.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(clickableSpan2, 0, privacy_notice.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Builds text1 as msg_login1, the clickable conditions text, msg_login3, the clickable
        // privacy text and a final period; LinkMovementMethod is what makes taps on the spans
        // fire.
        text1.setText(getResources().getString(R.string.msg_login1));
        text1.append(spannableString);
        text1.append(getResources().getString(R.string.msg_login3));
        text1.append(spanBuilder);
        text1.append(".");
        text1.setMovementMethod(LinkMovementMethod.getInstance());

        // Toggles the register button on check state alone, ignoring the password field; the next
        // password edit runs enableRegBtn, which also requires non-empty text.
        checkBoxLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    regButton.setEnabled(true);
                } else {
                    regButton.setEnabled(false);
                }
            }
        });

        // Both calls start requests and return at once; their results are applied later in the
        // WcsSubscriber success callbacks.
        initHint();

        initData();

        // The Cambodia edition keeps its fixed country code, so the picker is never opened there.
        // Request code 2 is the one onActivityResult checks for.
        if (!SystemService.getInstance().isCambodiaEdition()) {
            codeLayout.setOnClickListener((View v) -> {
                Intent intent = new Intent(this, CountrySelectActivity.class);
                startActivityForResult(intent, 2);
            });
        }
        // Third-party data arrives only through these intent extras; thirdPartyId stays null when
        // the extra is missing.
        isFromThirdPart = getIntent().getBooleanExtra("isFromThirdPart", false);
        if (isFromThirdPart) {

            thirdPartyType = getIntent().getIntExtra("thirdPartyType", -1);
            thirdPartyId = getIntent().getStringExtra("thirdPartyId");
            String title = "";
            // third-party login types that get a welcome title
            switch (thirdPartyType) {
                // Types 1 to 5, 7, 8 and 10 share one body. Any other value, such as 6, 9 or the
                // default -1, leaves title as "" and setTitle("") still runs.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                case 10: {
                    if (SystemService.getInstance().isChinaEdition()) {
                        title = getResources().getString(R.string.welcome);
                    } else if (SystemService.getInstance().isCambodiaEdition()) {
                        title = getResources().getString(R.string.welcome_km);
                    } else {
                        title = getResources().getString(R.string.welcome_en);
                    }

                }
                break;
            }
            setTitle(title);
        }

        // Offers a link to ActivityAfterThirdPartLogin, forwarding the same thirdPartyId and
        // thirdPartyType, instead of creating a new account; its label depends on the edition.
        if (isFromThirdPart) {
            bindTextView.setVisibility(View.VISIBLE);
            if (SystemService.getInstance().isChinaEdition()) {

                bindTextView.setText(getResources().getString(R.string.reg_tv_bind_wcs));
            } else if (SystemService.getInstance().isCambodiaEdition()) {
                bindTextView.setText(getResources().getString(R.string.reg_tv_bind_smart));
            } else {
                bindTextView.setText(getResources().getString(R.string.reg_tv_bind_gig));
            }
        }
    }

    /**
     * The Cambodia edition ignores the response body and fixes the code at 855 with a local flag
     * drawable. Other editions read defaultCountry.code and load defaultCountry.icon into the flag
     * view, so the response must contain a defaultCountry object.
     */
    private void initData() {
        AdminService.getInstance().getCountries().subscribe(new WcsSubscriber(RegisterActivity.this) {
            @Override public void success(JsonObject data) {
                if (SystemService.getInstance().isCambodiaEdition()) {
                    countryCode = Integer.parseInt("855");
                    codeTextView.setText("+ " + countryCode);
                    flagImageView.setImageResource(R.drawable.ic_cambodia_flag);
                } else {
                    JsonObject jsonObject = JsonUtil.jsonElementToJsonObject(data.get("defaultCountry"));
                    countryCode = JsonUtil.jsonElementToInteger(jsonObject.get("code"));
                    codeTextView.setText("+" + countryCode);
                    ImageLoader.getInstance().displayImage(JsonUtil.jsonElementToString(jsonObject.get("icon")), flagImageView);
                }
            }
        });
    }

    /**
     * Replaces the invite-code field's hint with the server's invitationCodeMsg text; nothing else
     * on the screen depends on it.
     */
    private void initHint() {
        AdminService.getInstance().getSampleMsgs().subscribe(new WcsSubscriber(RegisterActivity.this) {
            @Override public void success(JsonObject data) {
                String hint = JsonUtil.jsonElementToString(data.get("invitationCodeMsg"));
                inviteCodeEdit.setHint(hint);
            }
        });
    }

    /**
     * Mobile and verify-code edits both go through textWatcher to enableBtn, and password edits go
     * through pwdWatcher to enableRegBtn. The register button gets its own listener, regListener,
     * not this activity's onClick.
     */
    private void setListener() {
        bindTextView.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        mobileEdit.addTextChangedListener(textWatcher);
        verifyCodeEdit.addTextChangedListener(textWatcher);
        pwdToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked masks the password and unchecked shows it as plain text.
                if (b) {
                    pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        // Same enable rule as checkBoxLogin in onCreateHandledException, applied to the checkbox
        // shown in the China edition.
        cbRegAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    regButton.setEnabled(true);
                } else {
                    regButton.setEnabled(false);
                }
            }
        });
        pwdEditText.addTextChangedListener(pwdWatcher);
        regButton.setOnClickListener(regListener);
    }

    /**
     * Handles every view whose listener is this activity; ids not listed fall through to default
     * and do nothing.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_get_verify:
                String mobile = mobileEdit.getText().toString().trim();
                // Nothing is sent unless checkMobileValid passes. China edition: the picture-code
                // dialog collects a code and then calls sendVerificationCode. Other editions send
                // at once with an empty picture code, which sendVerificationCode does not add to
                // the request outside China.
                if (checkMobileValid(mobile)) {
                    if (SystemService.getInstance().isChinaEdition()) {
                        checkPicCode(mobile);
                    } else {
                        sendVerificationCode(mobile, "");
                    }

                }
                break;
            case R.id.btn_next:
                // The mobile number is not re-validated here; checkVerifyCode reads the field
                // directly and pairs it with the token saved from the send step.
                String code = verifyCodeEdit.getText().toString().trim();
                checkVerifyCode(code);
                break;
            case R.id.tv_agreement_click:
                forwardLegalNoticesActivity();
                break;
            case R.id.tv_policy_click:
                forwardPrivatePolicyActivity();
                break;
            case R.id.tv_bind_wcs:
                Params params = new Params();
                params.put("thirdPartyId", thirdPartyId);
                params.put("thirdPartyType", thirdPartyType);
                ActivityUtility.switchTo(this, ActivityAfterThirdPartLogin.class, params);
                break;
            default:
                break;
        }
    }

    /**
     * Password rule: 6 to 32 characters after trimming, with no character that
     * StringUtil.isContainSpecialChar flags. For example, "abc12" (5 chars) shows login_pwd_hint1
     * and returns without a request. On the third-party path an empty password skips the checks
     * and is sent as ""; on the normal path an empty password fails the length check.
     */
    private View.OnClickListener regListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Trimmed, so leading and trailing spaces neither count toward the length nor reach
            // the server.
            String pwd = pwdEditText.getText().toString().trim();

            if (isFromThirdPart) {
                if (StringUtils.isNotEmpty(pwd)) {
                    if (pwd.length() < 6 || pwd.length() > 32) {
                        pwdHintTextView.setText(getResources().getString(R.string.login_pwd_hint1));
                        return;
                    }
                    if (StringUtil.isContainSpecialChar(pwd)) {
                        pwdHintTextView.setText(getResources().getString(R.string.login_pwd_hint2));
                        return;
                    }
                    ActivityUtility.closeSoftInput(RegisterActivity.this, regButton);
                    // The third-party request carries the verify code again, read fresh from its
                    // field at click time.
                    String verifyCode = verifyCodeEdit.getText().toString().trim();
                    fastReg(verifyCode, pwd);
                } else {
                    ActivityUtility.closeSoftInput(RegisterActivity.this, regButton);
                    String verifyCode = verifyCodeEdit.getText().toString().trim();
                    fastReg(verifyCode, pwd);
                }
            } else {
                if (pwd.length() < 6 || pwd.length() > 32) {
                    pwdHintTextView.setText(getResources().getString(R.string.login_pwd_hint1));
                    return;
                }
                if (StringUtil.isContainSpecialChar(pwd)) {
                    pwdHintTextView.setText(getResources().getString(R.string.login_pwd_hint2));
                    return;
                }
                ActivityUtility.closeSoftInput(RegisterActivity.this, regButton);
                reg(pwd);
            }
        }
    };

    private void reg(String pwd) {
        // A progress dialog stays up until closePrgDlg runs from the success or error callback; it
        // replaces any earlier dialog reference.
        dialog = ProgressDialog.show(RegisterActivity.this, "", getResources().getString(R.string.reg_btn_register_ing), true);
        // getSelectedCity must return a city, because city.getCityId() is read without a null
        // check; the GPS city is optional and only adds gpsCityId.
        City city = LocationService.getInstance().getSelectedCity();
        City lbsCity = LocationService.getInstance().getGpsCity();
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("password", pwd);
        para.put("cellphone", mobile);
        para.put("countryCode", countryCode);
        para.put("mac", DeviceInfoUtil.getMacAddress(this));
        para.put("channelId", ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));
        // cityId is sent here as a String, while quicklyRegisterParams sends it as an int.
        para.put("cityId", city.getCityId() + "");
        para.put("token", token);
        // An empty or null invite code leaves recommendCode out of the request entirely.
        if (recommendCode != null && !"".equals(recommendCode)) {
            para.put("recommendCode", recommendCode);
        }
        if (lbsCity != null) {
            para.put("gpsCityId", lbsCity.getCityId() + "");
        }
        para.put("deviceId", DeviceInfoUtil.getDeviceId(mWcsApplication));
        DeviceInfoUtil.putDeviceInfo(mWcsApplication, para);

        UserService.getInstance().registerV2(para).subscribe(new WcsSubscriber(RegisterActivity.this) {
            @Override public void success(JsonObject data) {
                closePrgDlg();
                // The user is saved before navigating, so MainActivity or the dialog sees the new
                // session. taskId 0 goes straight to MainActivity with FLAG_ACTIVITY_CLEAR_TOP;
                // any other value shows AfterRegisterDialog with the whole response.
                saveUserInfoToLocal(data, mobile);
                long tastId = JsonUtil.jsonElementToLong(data.get("taskId"));
                if (tastId == 0) {
                    ActivityUtility.switchTo(RegisterActivity.this, new Intent(RegisterActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    new AfterRegisterDialog(RegisterActivity.this,data).show();
                }
            }

            @Override public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
            }
        });
    }

    /**
     * Third-party counterpart of reg: same progress dialog and the same success routing on taskId,
     * but a different endpoint, with parameters built by quicklyRegisterParams.
     */
    private void fastReg(String verifyCode, String pwd) {
        dialog = ProgressDialog.show(RegisterActivity.this, "", getResources().getString(R.string.reg_btn_register_ing), true);
        Map<String, Object> para = this.quicklyRegisterParams(verifyCode, pwd);
        UserService.getInstance().registerForThirdPartyV2(para).subscribe(new WcsSubscriber(RegisterActivity.this) {
            @Override public void success(JsonObject data) {
                closePrgDlg();
                if (StringUtils.isEmpty(data + "")) {
                    return;
                }
                // Same ordering as reg: save the user first, then route on taskId (0 opens
                // MainActivity, anything else opens AfterRegisterDialog).
                saveUserInfoToLocal(data, mobile);
                long tastId = JsonUtil.jsonElementToLong(data.get("taskId"));
                if (tastId == 0) {
                    ActivityUtility.switchTo(RegisterActivity.this, new Intent(RegisterActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    new AfterRegisterDialog(RegisterActivity.this,data).show();
                }
            }

            @Override public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
            }
        });
    }

    /**
     * Shared by the mobile and verify-code fields; only afterTextChanged acts, re-evaluating the
     * next button after each edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override public void afterTextChanged(Editable s) {
            enableBtn();
        }
    };

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name, so it may
     * update views directly. The message must have the form "text|type": "Wrong code|2" puts
     * "Wrong code" into both hint views, other types are ignored, and a message without '|' makes
     * arr[1] throw.
     */
    public void onEventMainThread(MessageEvent message) {
        String msg = message.getMsg();
        message.getDuration();
        String[] arr = msg.split("\\|");
        if (arr[1].equals("2")) {
            hintTextView.setText(arr[0]);
            pwdHintTextView.setText(arr[0]);
        }
    }

    /**
     * Re-evaluates the register button after each password edit; only afterTextChanged does
     * anything.
     */
    private TextWatcher pwdWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            enableRegBtn();
        }

    };

    /**
     * Builds the stored user from the response's customerId, customerName and token plus the given
     * phone and the current countryCode. The stored token is the one in the registration response,
     * not the verification token field.
     */
    private void saveUserInfoToLocal(JsonObject data, String mobileNumber) {
        long userId = JsonUtil.jsonElementToLong(data.get("customerId"));
        String userName = JsonUtil.jsonElementToString(data.get("customerName"));
        String mToken = JsonUtil.jsonElementToString(data.get("token"));
        UserV2 user = new UserV2();
        user.setUserId(userId);
        user.setUserName(userName);
        user.setToken(mToken);
        user.setUserNumberPhone(mobileNumber);
        user.setCountryCode(countryCode);
        UserService.getInstance().saveUser(user);
    }

    /**
     * Builds the third-party registration map: the same fields as reg plus thirdPartyId,
     * thirdPartyType and verifyCode. recommendCode is added only when non-empty.
     */
    private Map<String, Object> quicklyRegisterParams(String verifyCode, String pwd) {
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("thirdPartyId", thirdPartyId);
        para.put("thirdPartyType", thirdPartyType);
        para.put("cellphone", mobile);
        para.put("countryCode", countryCode);
        para.put("verifyCode", verifyCode);
        para.put("password", pwd);
        para.put("token", token);
        if (!StringUtils.isEmpty(recommendCode)) {
            para.put("recommendCode", recommendCode);
        }
        para.put("deviceId", DeviceInfoUtil.getDeviceId(mWcsApplication));
        para.put("mac", DeviceInfoUtil.getMacAddress(this));
        para.put("channelId", ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));
        City city = LocationService.getInstance().getSelectedCity();
        City lbsCity = LocationService.getInstance().getGpsCity();
        // City ids are narrowed from long to int here; for example 42L becomes 42, and values
        // beyond the int range would wrap.
        para.put("cityId", Long.valueOf(city.getCityId()).intValue());
        if (lbsCity != null) {
            para.put("gpsCityId", Long.valueOf(lbsCity.getCityId()).intValue());
        }
        DeviceInfoUtil.putDeviceInfo(mWcsApplication, para);
        return para;
    }

    /**
     * The mobile parameter shadows the field, so the field is not set here. channelId is the
     * constant 1 for this request, unlike the manifest value sent at registration.
     */
    private void sendVerificationCode(String mobile, String code) {
        dialog = ProgressDialog.show(RegisterActivity.this, "", ResourceReader.readString(this, R.string.reg_verifycode_sending), true);
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("cellphone", mobile);
        para.put("countryCode", countryCode);
        if (SystemService.getInstance().isChinaEdition()) {
            para.put("picCode", code);
        }
        para.put("channelId", 1);

        UserService.getInstance().sendCodeV2(para).subscribe(new WcsSubscriber(RegisterActivity.this) {
            @Override public void success(JsonObject data) {
                // On success the verify button is disabled, the token and message are taken from
                // the response, the phone is stored on the application, and a 120 s countdown
                // starts that is given the verify button and mobile field.
                verifyButton.setEnabled(false);
                closePrgDlg();
                String msg = JsonUtil.jsonElementToString(data.get("message"));
                token = JsonUtil.jsonElementToString(data.get("token"));
                hintTextView.setText(msg);
                mWcsApplication.setRegPhoneStr(mobile);
                // Each successful send creates a new timer and overwrites this field; onDestroy
                // cancels whichever timer the field holds last.
                timer = new FindPswCountDownTimer(RegisterActivity.this, COUNTDOWN_TIME, 1000, verifyButton, mobileEdit);
                timer.start();
            }

            @Override public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
            }
        });
    }

    /**
     * Checks the code for the number currently in the mobile field, using the token from
     * sendVerificationCode. On success the token is replaced, and the screen moves to the password
     * step at once if the invite field is blank, or only after checkInviteCode succeeds otherwise.
     */
    private boolean checkVerifyCode(String code) {
        dialog = ProgressDialog.show(RegisterActivity.this, "", ResourceReader.readString(this, R.string.reg_verifycode_checking), true);
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("cellphone", mobileEdit.getText().toString().trim());
        para.put("countryCode", countryCode);
        para.put("channelId", 1);
        para.put("verifyCode", code);
        para.put("token", token);
        UserService.getInstance().checkCodeV2(para).subscribe(new WcsSubscriber(RegisterActivity.this) {
            @Override public void success(JsonObject data) {
                token = JsonUtil.jsonElementToString(data.get("token"));
                flag = true;
                closePrgDlg();
                if (inviteCodeEdit.getText().toString().trim().equals("")) {
                    nextLayout.setVisibility(View.GONE);
                    pwdLayout.setVisibility(View.VISIBLE);
                    mobile = mobileEdit.getText().toString().trim();
                } else {
                    String inviteCode = inviteCodeEdit.getText().toString().trim();
                    checkInviteCode(inviteCode);
                }
            }

            @Override public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
            }
        });
        // The request finishes later, so this returns whatever flag held before the call; onClick
        // ignores the result.
        return flag;
    }

    /**
     * On success the trimmed invite text becomes recommendCode and mobile is captured from the
     * field. A failed check leaves the screen on step one so the user can correct the code.
     */
    private void checkInviteCode(String inviteCode) {
        dialog = ProgressDialog.show(RegisterActivity.this, "", getResources().getString(R.string.reg_check_code), true);
        UserService.getInstance().checkRecommendCodeV2(inviteCode).subscribe(new WcsSubscriber(RegisterActivity.this) {
            @Override public void success(JsonObject data) {
                closePrgDlg();
                Toast.makeText(RegisterActivity.this, getResources().getString(R.string.reg_check_success), Toast.LENGTH_SHORT).show();
                nextLayout.setVisibility(View.GONE);
                pwdLayout.setVisibility(View.VISIBLE);
                recommendCode = inviteCodeEdit.getText().toString().trim();
                mobile = mobileEdit.getText().toString().trim();
            }

            @Override public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
            }

            // Closes the progress dialog for every response item, in addition to the success and
            // error paths.
            @Override public void onNext(Response data) {
                super.onNext(data);
                closePrgDlg();
            }
        });

    }

    /**
     * China edition requires StringUtil.isPhone to accept the number; other editions only reject
     * an empty string. For example, "123" passes outside China, and "" fails everywhere.
     */
    private boolean checkMobileValid(String mobile) {
        if (SystemService.getInstance().isChinaEdition()) {
            if (!StringUtil.isPhone(mobile)) {
                hintTextView.setText(getResources().getString(R.string.reg_input_mobile1));
                return false;
            }
        } else {
            if (mobile.isEmpty()) {
                hintTextView.setText(getResources().getString(R.string.reg_input_mobile));
                return false;
            }
        }

        return true;
    }

    /**
     * Unregisters from EventBus to balance the register call in onCreateHandledException, and
     * stops the countdown if one was ever started.
     */
    @Override protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent
            data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the country picker's request code 2 with result code 1 is handled; other results
        // leave countryCode unchanged. The picker must return countryCode as a numeric string, or
        // Integer.parseInt throws.
        if (resultCode == 1 && requestCode == 2)
        {
            if (SystemService.getInstance().isCambodiaEdition()) {
                countryCode = Integer.parseInt("855");
                codeTextView.setText("+ " + countryCode);
                flagImageView.setImageResource(R.drawable.ic_cambodia_flag);
            } else {
                countryCode = Integer.parseInt(data.getStringExtra("countryCode"));
                codeTextView.setText("+ " + countryCode);
                ImageLoader.getInstance().displayImage(data.getStringExtra("imageUrl"), flagImageView);
            }

        }
    }

    /**
     * The next button is enabled only when both fields have text; for example, a mobile number
     * with an empty code field keeps it disabled.
     */
    private void enableBtn()
    {
        boolean flag = (mobileEdit.getText().length() == 0) || (verifyCodeEdit.getText().length() == 0);
        nextButton.setEnabled(!flag);
    }

    private void enableRegBtn() {
        // Enabled when password text exists and the visible terms checkbox is checked. The length
        // and character rules are checked on click.
        boolean flag = (pwdEditText.getText().length() == 0);
        boolean agreed = SystemService.getInstance().isChinaEdition() ? cbRegAgree.isChecked() : checkBoxLogin.isChecked();
        regButton.setEnabled(!flag && agreed);
    }

    /**
     * Guards both cases where there is nothing to dismiss: no dialog has been created yet, or it
     * is already closed.
     */
    private void closePrgDlg()
    {
        if ((this.dialog != null) && (this.dialog.isShowing()))
        {
            this.dialog.dismiss();
        }
    }

    /**
     * Opens WebActivity with the agreement title, the page address and isFromRegister=true, using
     * a scale-in transition while this screen stays put.
     */
    private void forwardLegalNoticesActivity(){
        Intent intent = new Intent(RegisterActivity.this,WebActivity.class);
        intent.putExtra("title",getResources().getString(R.string.reg_tip_agreement1));
        intent.putExtra("url","https://app.example/legalNotices.html");
        intent.putExtra("isFromRegister",true);

        startActivity(intent);

        overridePendingTransition(R.anim.scale_zero2full,R.anim.scale_nothing);
    }

    /**
     * Same as forwardLegalNoticesActivity, but for the privacy page, titled with msg_login4.
     */
    private void forwardPrivatePolicyActivity(){
        Intent intent = new Intent(RegisterActivity.this,WebActivity.class);
        intent.putExtra("title",getResources().getString(R.string.msg_login4));
        intent.putExtra("url","http://m.app.example/privacy/privacyTerms.html");
        intent.putExtra("isFromRegister",true);

        startActivity(intent);

        overridePendingTransition(R.anim.scale_zero2full,R.anim.scale_nothing);
    }

    /**
     * Hides the soft keyboard after the default back handling, using the invite-code field as the
     * focus anchor.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        ActivityUtility.closeSoftInput(this, inviteCodeEdit);
    }

    //图文验证码
    private void checkPicCode(final String cellphone) {
        // A blank number only shows a toast. Otherwise the dialog is built for this number, and OK
        // dismisses it and sends the SMS request with the picture code typed in the dialog, while
        // cancel only dismisses.
        if (StringUtils.isNotEmpty(cellphone)) {
            final CustomPicDialog.Builder builder = new CustomPicDialog.Builder(this,cellphone);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String strCode = builder.getPicCode();
                            sendVerificationCode(cellphone,strCode);
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.menu_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }else {
            Toast.makeText(this, getResources().getString(R.string.reg_input_mobile), Toast.LENGTH_SHORT).show();
        }
    }
}
