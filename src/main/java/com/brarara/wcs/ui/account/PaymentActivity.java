/*
 * Screen for entering or editing the Alipay account, real name and ID card number used for
 * payments, with an optional SMS verification code; the activity is marked as needing login. On
 * creation it fetches the saved details from UserService, and that response decides whether a code
 * is required (isNeedSendVerfiCode), whether the fields are locked, and isAliPaySet. The options
 * menu switches between a modify mode that unlocks the fields and a save mode that validates and
 * calls updatePaymentInfo; the save button validates and saves without the mode switch. Requesting
 * a code stores a server token, which must be present with the typed code before a code-guarded
 * save passes validation. EventBus messages can write into the hint line, and the result intent
 * reports isAliPaySet and the real name back to the caller.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 支付宝设置
 */

@WcsActivityAnnotation(needLogin = true)
public class PaymentActivity extends BaseWebViewActivity implements View.OnClickListener {
    //倒计时时间长120秒
    private static final int COUNTDOWN_TIME = 120000;

    /**
     * All view fields below are assigned by ButterKnife.bind in onCreateHandledException, so no
     * method may touch them before that call.
     */
    @BindView(R.id.edt_alipay_username)
    EditText edt_alipay_username;
    @BindView(R.id.edt_alipayRealName)
    EditText edt_alipayRealName;
    @BindView(R.id.edt_identity_card)
    EditText edt_identityCard;
    @BindView(R.id.edt_code)
    EditText edtCode;
    @BindView(R.id.btn_get_verify)
    Button btnGetVerify;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.layout_code)
    LinearLayout layoutCode;
    @BindView(R.id.textView_hint)
    TextView textViewHint;
    @BindView(R.id.textV2)
    TextView textV2;

    /**
     * Non-cancelable dialog shown while a save is in flight and dismissed on either success or
     * error of updatePaymentInfo.
     */
    private ProgressDialog progressDlg;
    /**
     * Assigned only in onCreateOptionsMenu; the save success callback retitles it, so it relies on
     * the menu having been created by then.
     */
    private MenuItem menuItem;
    /**
     * Starts from the launching intent's extra, is then overwritten by the fetched payment info
     * and by a successful save, and is returned to the caller in back().
     */
    private boolean isAliPaySet = false;
    //用于倒计时器
    private FindPswCountDownTimer timer;
    private String token = "";//发送验证码后返回的token
    /**
     * Overwritten from the server's sendCodeFlag in getPaymentInfo; when false, validation skips
     * the code and token checks and the save omits them.
     */
    private boolean isNeedSendVerfiCode = true;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // Layout and binding must come first because every later step in this method reads bound
        // views.
        setContentView(R.layout.activity_alipay_account_setting);
        ButterKnife.bind(this);
        progressDlg = new ProgressDialog(this);
        progressDlg.setCancelable(false);
        progressDlg.setMessage("Loading");
        isAliPaySet = getBooleanExtra("isAliPaySet", false);
        // Registration is paired with the unregister in onDestroy; onEventMainThread receives the
        // posted MessageEvents.
        EventBus.getDefault().register(this);
        // Both branches hide the code layout; they differ only in whether the three identity
        // fields are editable.
        if (!isAliPaySet) {
            //没有设置支付宝
            setVerifyCodeLayoutVisibility(false);
            setCanUpdateAlipayName(true);
        } else {//已经设置支付宝支付方式
            setVerifyCodeLayoutVisibility(false);
            setCanUpdateAlipayName(false);
        }
        // The fetch is asynchronous, so its callback later overrides the editable and visible
        // state set just above.
        getPaymentInfo();
        setListeners();
        setPersonIncomeTaxDeclare();
    }

    /**
     * 设置个人所得税申报说明公司富文本
     */
    private void setPersonIncomeTaxDeclare() {
        String txt1 = getResources().getString(R.string.person_incometax_declare_hint1);
        String txt2 = getResources().getString(R.string.person_incometax_company);
        String txt3 = getResources().getString(R.string.person_incometax_declare_hint2);
        String txt4 = getResources().getString(R.string.person_incometax_company);
        String txt5 = getResources().getString(R.string.person_incometax_declare_hint3);

        // The finished text reads hint1, company, hint2, company, hint3, and only the two company
        // names carry the red, underlined, bold styling.
        SpannableStringBuilder spannableHint = new SpannableStringBuilder();
        spannableHint.append(txt1);
        SpannableString ss1 = new SpannableString(txt2);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
                //下划线
                ds.setUnderlineText(true);
                //加粗
                ds.setFakeBoldText(true);
            }

            @Override
            public void onClick(View widget) {

            }
        };
        // Exclusive-exclusive flags keep the span from growing over text appended right after it,
        // such as txt3.
        ss1.setSpan(clickableSpan1, 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableHint.append(ss1);
        spannableHint.append(txt3);
        SpannableString ss2 = new SpannableString(txt4);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
                //下划线
                ds.setUnderlineText(true);
                //加粗
                ds.setFakeBoldText(true);
            }

            @Override
            public void onClick(View widget) {

            }
        };
        ss2.setSpan(clickableSpan2, 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableHint.append(ss2);
        spannableHint.append(txt5);
        textV2.setText(spannableHint);
    }

    /**
     * 设置验证码布局可否显示
     */
    private void setVerifyCodeLayoutVisibility(boolean visible) {
        if (visible) {
            layoutCode.setVisibility(View.VISIBLE);
        } else {
            layoutCode.setVisibility(View.GONE);
        }
    }

    /**
     * 开启或关闭真实姓名、支付宝用户名和身份证号编辑框的编辑
     */
    private void setCanUpdateAlipayName(boolean canUpdate) {
        // Enabling makes each field editable and, for each field that is empty, asks for focus 200
        // ms later; the posts run in this order (real name, account, ID card), so the last empty
        // one ends up focused.
        if (canUpdate) {
            edt_alipayRealName.setEnabled(true);
            edt_alipayRealName.setFocusableInTouchMode(true);
            edt_alipayRealName.setFocusable(true);
            if(StringUtils.isEmpty(edt_alipayRealName.getText().toString()))
                edt_alipayRealName.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        edt_alipayRealName.requestFocus();
                    }
                },200);

            edt_alipay_username.setEnabled(true);
            edt_alipay_username.setFocusableInTouchMode(true);
            edt_alipay_username.setFocusable(true);
            if(StringUtils.isEmpty(edt_alipay_username.getText().toString()))
                edt_alipay_username.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        edt_alipay_username.requestFocus();
                    }
                },200);

            edt_identityCard.setEnabled(true);
            edt_identityCard.setFocusableInTouchMode(true);
            edt_identityCard.setFocusable(true);
            if(StringUtils.isEmpty(edt_identityCard.getText().toString()))
                edt_identityCard.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        edt_identityCard.requestFocus();
                    }
                },200);
        } else {
            // Disabling also clears focus and focusability so a locked field cannot keep the
            // cursor or keyboard.
            edt_alipayRealName.setEnabled(false);
            edt_alipayRealName.setFocusable(false);
            edt_alipayRealName.clearFocus();
            edt_alipay_username.clearFocus();
            edt_alipay_username.setFocusable(false);
            edt_alipay_username.setEnabled(false);

            edt_identityCard.clearFocus();
            edt_identityCard.setFocusable(false);
            edt_identityCard.setEnabled(false);
        }
    }


    private void setListeners() {
        btnGetVerify.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    /**
     * 更新支付信息
     */
    private void updatePaymentInfo() {
        // The request keys are paymentId for the account, paymentName for the real name and
        // identifyNo for the ID card, each trimmed.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("paymentId", edt_alipay_username.getText().toString().trim());
        map.put("paymentName", edt_alipayRealName.getText().toString().trim());
        map.put("identifyNo", edt_identityCard.getText().toString().trim());
        // The code and token are sent only when verification is required and a code was requested,
        // i.e. sendSmsCode succeeded and set token.
        if (isNeedSendVerfiCode && StringUtils.isNotEmpty(token)) {
            map.put("verifyCode", edtCode.getText().toString().trim());
            map.put("token", token);
        }
        // The request runs on the IO scheduler and its callbacks are delivered on the main thread,
        // so the views can be touched in them.
        UserService.getInstance().updatePaymentInfoV2(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(err -> {
                })
                .subscribe(new WcsSubscriber(PaymentActivity.this) {
                    @Override
                    public void success(JsonObject json) {
                        ActivityUtility.closeSoftInput(PaymentActivity.this, edt_alipay_username);
                        ActivityUtility.closeSoftInput(PaymentActivity.this, edt_alipayRealName);
                        ActivityUtility.closeSoftInput(PaymentActivity.this, edt_identityCard);
                        // A successful save ends any running countdown, drops the used token and
                        // restores the get-code button so a later edit starts fresh.
                        if (timer != null) timer.cancel();
                        timer = null;
                        token = "";
                        btnGetVerify.setEnabled(true);
                        btnGetVerify.setText(getResources().getString(R.string.reg_btn_get_verifycode));//"获取验证码"
                        edtCode.setText("");
                        layoutCode.setVisibility(View.GONE);
                        isAliPaySet = true;
                        // The menu goes back to modify mode, so the next menu tap unlocks the
                        // fields instead of saving.
                        menuItem.setTitle(R.string.alipay_modify);
                        if (progressDlg.isShowing()) {
                            progressDlg.dismiss();
                        }
                        if (isAliPaySet) {
                            Toast.makeText(PaymentActivity.this, getResources().getString(R.string.msg_save_success), Toast.LENGTH_SHORT).show();//"保存成功"
                            setVerifyCodeLayoutVisibility(false);
                        }
                        menuItem.setTitle(R.string.alipay_modify);
                        setCanUpdateAlipayName(false);
                        setVerifyCodeLayoutVisibility(false);
                        // Resetting to true means a later edit asks for a code again, even if the
                        // fetched sendCodeFlag was 0.
                        isNeedSendVerfiCode = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is dismissed here because WcsSubscriber's own error handling
                        // does not know about it.
                        if (progressDlg.isShowing()) {
                            progressDlg.dismiss();
                        }
                        super.onError(e);
                    }
                });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common, menu);
        menuItem = menu.findItem(R.id.menuItem);
        menuItem.setVisible(true);

        // The initial title reflects isAliPaySet as it stands when the menu is created.
        if (isAliPaySet) {
            menuItem.setTitle(R.string.alipay_modify);
        } else {
            menuItem.setTitle(R.string.alipay_save);
        }
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The mode is read from the title text itself: matching the modify string means
                // fields are locked, anything else means save.
                if (menuItem.getTitle().toString().equals(getResources().getString(R.string.alipay_modify))) {
                    //点击修改，开启各个编辑框
                    menuItem.setTitle(R.string.alipay_save);
                    setCanUpdateAlipayName(true);
                    setVerifyCodeLayoutVisibility(true);
                    // Switching to edit mode shows the code layout and unlocks the fields but
                    // sends nothing.
                    return false;
                } else {
                    if (isNeedSendVerfiCode) {//需要发送验证码
                        // Short-circuit order matters: checkInputVaild, which can reveal the code
                        // layout and checks code and token, runs only once the layout is already
                        // visible.
                        if (layoutCode.getVisibility() == View.VISIBLE && checkInputVaild()) {//验证码布局已显示并且输入框的内容合法
                            if (!progressDlg.isShowing()) {
                                progressDlg.setMessage(getResources().getString(R.string.alipay_save_msg));
                                progressDlg.show();
                            }
                            updatePaymentInfo();
                        }
                    }else{
                        //不需要发送验证码
                        if (!checkInputVaild()) return false;
                        // In the no-code path the fields are locked before the request, whereas
                        // the code path locks them only on success.
                        setCanUpdateAlipayName(false);
                        if (!progressDlg.isShowing()) {
                            progressDlg.setMessage(getResources().getString(R.string.alipay_save_msg));
                            progressDlg.show();
                        }

                        updatePaymentInfo();
                    }
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 检查发送验证码时各编辑框的输入是否合法
     */
    private boolean checkSentCodeInputVaild() {
        //检查是否有填写支付宝用户名
        if (StringUtils.isEmpty(edt_alipay_username.getText().toString().trim())) {
            textViewHint.setText(getResources().getString(R.string.hint_alipay_username));//"支付宝账号不能为空"
            return false;
        }

        edt_alipayRealName.getText().toString().trim();
        //检查是否填写真实姓名
        if (StringUtils.isEmpty(edt_alipayRealName.getText().toString().trim())) {
            textViewHint.setText(getResources().getString(R.string.hint_alipay_name));
            return false;
        }
        //身份证号是否有输入
        String identity = edt_identityCard.getText().toString().trim();
        // The code and token are not checked here, since this runs before a code is requested; an
        // ID entry that is empty or shorter than 15 characters after trimming, e.g. 14, shows
        // hint_error_identity_card.
        if (StringUtils.isEmpty(identity) || identity.length() < 15) {
            if (identity.length() < 15) {
                textViewHint.setText(getResources().getString(R.string.hint_error_identity_card));
            } else {
                textViewHint.setText(getResources().getString(R.string.hint_identity_card));
            }
            return false;
        }
        return true;
    }

    /**
     * 检查各编辑框的输入是否合法
     */
    private boolean checkInputVaild() {
        //检查是否有填写支付宝用户名
        if (StringUtils.isEmpty(edt_alipay_username.getText().toString().trim())) {
            textViewHint.setText(getResources().getString(R.string.hint_alipay_username));//"支付宝账号不能为空"
            return false;
        }
        //检查是否填写真实姓名
        if (StringUtils.isEmpty(edt_alipayRealName.getText().toString().trim())) {
            textViewHint.setText(getResources().getString(R.string.hint_alipay_name));
            return false;
        }
        //身份证号是否有输入
        String identity = edt_identityCard.getText().toString().trim();
        // Same identity rules as checkSentCodeInputVaild, so a 15-character entry passes and a
        // 14-character one fails.
        if (StringUtils.isEmpty(identity) || identity.length() < 15) {
            if (identity.length() < 15) {
                textViewHint.setText(getResources().getString(R.string.hint_error_identity_card));
            } else {
                textViewHint.setText(getResources().getString(R.string.hint_identity_card));
            }
            return false;
        }
        //无需发送验证码的不需要检查验证码输入及验证码token
        if (!isNeedSendVerfiCode) return true;
        //显示布局后，检查验证码输入
        setVerifyCodeLayoutVisibility(true);
        //验证码是否为空
        if (StringUtils.isEmpty(edtCode.getText().toString().trim())) {
            // The code layout is made visible just before this check, so a failure here leaves the
            // user looking at the empty code field.
            textViewHint.setText(getResources().getString(R.string.reg_hint_verifycode));//"请输入验证码"
            return false;
        }
        //虽然可以输入验证码，但没有点击获取验证码
        if (StringUtils.isEmpty(token)) {
            // A typed code alone is not enough: token is set only when sendSmsCode succeeds.
            textViewHint.setText(getResources().getString(R.string.reg_please_sendverifi_first));//请先获取验证码
            return false;
        }

        return true;
    }

    //匹配中文
    private boolean checkfilename(String orderStr) {
        // Whole-string match of the CJK range U+4E00 to U+9FA5: two Chinese characters pass, while
        // the same with a trailing digit fails.
        String regEx = "[\u4e00-\u9fa5]+";
        // The string is round-tripped through the platform default charset before matching.
        String aa = new String(orderStr.getBytes());
        Pattern p = Pattern.compile(regEx);
        return p.matcher(aa).matches();
    }

    //检查邮件
    public static boolean checkEmail(String eMail) {
        String check = "\\w+@\\w+\\.[a-z]+(\\.[a-z]+)?";
        return Pattern.matches(check, eMail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verify:
                sendSmsCode();
                break;
            case R.id.btn_save:
                // The save button bypasses the menu's mode check; checkInputVaild alone decides,
                // including the code and token when required.
                if (checkInputVaild()) {
                    if (!progressDlg.isShowing()) {
                        progressDlg.show();
                    }
                    updatePaymentInfo();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through back() so the result is set; true is returned for every item, marking
        // each as handled.
        if (item.getItemId() == android.R.id.home) {
            back();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the home button so the caller always receives
        // a result.
        back();
    }

    private void back() {
        Intent intent = new Intent();
        // The real name is added only when non-empty, so the caller may see isAliPaySet without
        // alipayName.
        intent.putExtra("isAliPaySet", isAliPaySet);
        if (StringUtils.isNotEmpty(edt_alipayRealName.getText().toString())) {
            intent.putExtra("alipayName", edt_alipayRealName.getText().toString());
        }
        // The result must be set before finishing for the caller to receive it.
        setResult(RESULT_OK, intent);
        ActivityUtility.closeSoftInput(PaymentActivity.this, edt_alipay_username);
        ActivityUtility.finish(this);
    }

    /**
     * 获取支付信息
     */
    private void getPaymentInfo() {
        UserService.getInstance().getPaymentInfoV2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(err -> {

                })
                .subscribe(new WcsSubscriber(this) {

                    @Override
                    public void success(JsonObject json) {
                        // A missing sendCodeFlag defaults to 0, which means no verification code
                        // is needed.
                        int sendCodeFlag = JsonUtil.jsonElementToInteger(json.get("sendCodeFlag"), 0);
                        String alipayAccount = JsonUtil.jsonElementToString(json.get("paymentId"));
                        String alipayName = JsonUtil.jsonElementToString(json.get("paymentName"));
                        String IdentityNo = JsonUtil.jsonElementToString(json.get("identifyNo"));
                        if(sendCodeFlag == 0){
                            isNeedSendVerfiCode = false;
                        }else{
                            isNeedSendVerfiCode = true;
                        }
                        // The fields count as set only when both the account and the ID number
                        // came back; an account without an ID leaves them unlocked and isAliPaySet
                        // false.
                        if (StringUtils.isNotEmpty(alipayAccount)) {
                            edt_alipay_username.setText(alipayAccount);
                            edt_alipayRealName.setText(alipayName);
                            if (StringUtils.isNotEmpty(IdentityNo)) {
                                if (IdentityNo.length() >= 15) {
                                    // An 18-character ID keeps its first three and last three
                                    // characters around 14 stars from setEchoChar, giving 20
                                    // characters in the field.
                                    String realText = IdentityNo.substring(0, 3) + setEchoChar(IdentityNo) + IdentityNo.substring(IdentityNo.length() - 3);
                                    edt_identityCard.setText(realText);//前3位+*+后三位
                                } else {
                                    edt_identityCard.setText(IdentityNo);
                                }
                                // Saved details are shown read-only until the user taps modify.
                                setCanUpdateAlipayName(false);
                                isAliPaySet = true;
                                setVerifyCodeLayoutVisibility(false);
                            } else {
                                // With no complete saved details the code layout is shown only
                                // when the server requires a code.
                                if(!isNeedSendVerfiCode){
                                    setVerifyCodeLayoutVisibility(false);
                                }else{
                                    setVerifyCodeLayoutVisibility(true);
                                }
                                setCanUpdateAlipayName(true);
                                isAliPaySet = false;

                            }
                        } else {
                            if(!isNeedSendVerfiCode){
                                setVerifyCodeLayoutVisibility(false);
                            }else{
                                setVerifyCodeLayoutVisibility(true);
                            }
                            setCanUpdateAlipayName(true);
                            isAliPaySet = false;

                        }
                    }
                });
    }

    /**
     * Builds a run of stars whose count is the input length minus 4: for 15 characters the loop
     * runs 10 times on top of the first star, giving 11.
     */
    private String setEchoChar(String identityNo) {
        String result = "*";
        for (int i = 0; i <= identityNo.length() - 6; i++) {
            result += "*";
        }
        return result;
    }

    /**
     * 发送验证码
     */
    private void sendSmsCode() {
        // Only the identity fields are validated before asking for a code; on failure the hint is
        // set and nothing is sent.
        if (!checkSentCodeInputVaild()) return;
        Map<String, Object> param = new HashMap<String, Object>();
        // channelId is sent as the fixed value 2.
        param.put("channelId", 2);
        // The button stays disabled for the request so taps cannot repeat it; the error hook
        // re-enables it.
        btnGetVerify.setEnabled(false);
        UserService.getInstance().sendCodeV2(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(err -> {
                    btnGetVerify.setEnabled(true);
                })
                .subscribe(new WcsSubscriber(PaymentActivity.this) {
                    @Override
                    public void success(JsonObject json) {
                        //验证码发送成功
                        String message = JsonUtil.jsonElementToString(json.get("message"));
                        // The token is kept for checkInputVaild and for updatePaymentInfo, which
                        // sends it with the typed code.
                        token = JsonUtil.jsonElementToString(json.get("token"));
                        textViewHint.setText(message);

                        // The timer gets a 120000 ms total and a 1000 ms tick, along with the
                        // get-code button and the code field.
                        timer = new FindPswCountDownTimer(PaymentActivity.this, COUNTDOWN_TIME, 1000, btnGetVerify, edtCode);
                        timer.start();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // The countdown is cancelled before destruction so it does not keep working on this
        // screen's views.
        if (timer != null) timer.cancel();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Expects messages shaped text|flag; only when the part after the first bar is 2 is the text
     * shown, e.g. code sent|2 puts code sent in the hint.
     */
    public void onEventMainThread(MessageEvent event) {
        String message = event.getMsg();
        event.getDuration();
        String[] sourceStrArray = message.split("\\|");
        if (sourceStrArray[1].equals("2")) {
            textViewHint.setText(sourceStrArray[0]);
        }

    }

}
