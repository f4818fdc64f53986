/*
 * Lets a logged-in user view and bind a bank card, with name and ID number, for payments. On
 * creation it fetches the currently bound card from UserService, shows masked card and ID numbers,
 * and reads the response's sendCodeFlag to decide whether a save must carry an SMS verification
 * code. The options menu item switches between a modify mode, which unlocks the inputs, and a save
 * mode, which validates them and posts them through updatePaymentInfo. Sending a code stores the
 * returned token, and a later save sends that token with the typed code. The bank name and code
 * come back from DialogBankActivity through onActivityResult. Saving and going back both finish
 * with RESULT_OK and put isAliPaySet and the entered name into the result.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.brarara.wcs.ui.mine.DialogBankActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@WcsActivityAnnotation(needLogin = true)
public class PaymentBankActivity extends BaseWebViewActivity implements View.OnClickListener {
    @BindView(R.id.layout_code)
    LinearLayout layoutCode;

    @BindView(R.id.btn_get_verify)
    Button btnGetVerify;

    @BindView(R.id.edt_code)
    EditText edtCode;

    @BindView(R.id.edt_alipayRealName)
    EditText edt_alipayRealName;

    @BindView(R.id.edt_alipay_icnumber)
    EditText edt_alipayIcnumber;

    @BindView(R.id.edt_bank_number)
    EditText edtBankCode;

    @BindView(R.id.btn_save)
    Button btnSave;

    @BindView(R.id.layout_edit_info)
    RelativeLayout layoutEditInfo;
    @BindView(R.id.layout_save_info)
    RelativeLayout layoutSaveInfo;

    @BindView(R.id.textView_name)
    TextView textViewName;//真实姓名

    @BindView(R.id.textView_icnum)
    TextView textViewIcnum;//证件号码

    @BindView(R.id.textView_bankcode)
    TextView textViewBankcode;//银行卡号

    @BindView(R.id.textView_bankname)
    TextView textViewBankname;//所属银行

    @BindView(R.id.layout_selectbank)
    RelativeLayout layoutSelectbank;

    @BindView(R.id.textView_select_bank)
    TextView textView_selectBank;

    /**
     * Passed in sendSmsCode as the countdown total, with a tick of 1000, so one countdown runs 120
     * ticks.
     */
    private final static int COUNTDOWN_TIME = 120000;

    private ProgressDialog progressDlg;

    private MenuItem menuItem;

    /**
     * Whether a card is bound. It starts from the launching intent, is overwritten by
     * getPaymentInfo's response, is set true after a successful save, and is returned to the
     * caller in both result intents.
     */
    private boolean isAliPaySet = false;
    /**
     * Read only in onCreate, to choose between the read-only summary layout and the edit layout.
     */
    private boolean isCanEdit = false;
    private FindPswCountDownTimer timer;
    /**
     * Empty until sendSmsCode succeeds. While codes are required, checkInputVaild refuses to save
     * with an empty token.
     */
    private String token = "";

    /**
     * Starts true and keeps that value until getPaymentInfo reads sendCodeFlag. A successful save
     * sets it back to true.
     */
    private boolean isNeedSendVerfiCode = true;//当前是否需要发验证码？

    /**
     * Only bankName gets an initial value; the other four start null. paymentId and iCNumber hold
     * the unmasked server values, so a save can resend them while the fields still show masked
     * text.
     */
    String paymentId, paymentName, iCNumber, bankCode, bankName = "";

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_payment_bank);
        ButterKnife.bind(this);

        //process dialog
        progressDlg = new ProgressDialog(this);
        progressDlg.setCancelable(false);
        progressDlg.setMessage("Loading");

        isAliPaySet = getBooleanExtra("isAliPaySet", false);

        // With a card already bound the summary layout shows first. Both branches above hide the
        // code row and differ only in whether the name and ID fields are editable.
        isCanEdit = isAliPaySet;
        if (!isAliPaySet) {
            setVerifyCodeLayoutVisibility(false);
            setCanUpdateAlipayName(true);
        } else {
            setVerifyCodeLayoutVisibility(false);
            setCanUpdateAlipayName(false);
        }

        if (isCanEdit) {
            layoutSaveInfo.setVisibility(View.VISIBLE);
            layoutEditInfo.setVisibility(View.GONE);
        } else {
            layoutSaveInfo.setVisibility(View.GONE);
            layoutEditInfo.setVisibility(View.VISIBLE);
        }

        // The request is asynchronous. Its response can later change the field locks, the code row
        // and isAliPaySet that were set above.
        getPaymentInfo();

        setListeners();

        layoutSelectbank.setOnClickListener(view -> {
            Intent intent = new Intent(PaymentBankActivity.this, DialogBankActivity.class);
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(intent, 1);
        });

        edt_alipayIcnumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the field wipes the masked ID, so the user retypes the full value.
                    // The retyped value has no "***", so updatePaymentInfo sends it instead of the
                    // stored one.
                    edt_alipayIcnumber.setText("");
                }
            }
        });
        edtBankCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edtBankCode.setText("");
                    // While the bank label still shows the select_bank prompt, no bank has been
                    // picked. The card field is disabled until onActivityResult receives a bank
                    // name and enables it again.
                    if (textView_selectBank.getText().toString().equals(getResources().getString(R.string.select_bank))) {
                        edtBankCode.setEnabled(false);
                        Toast.makeText(PaymentBankActivity.this, getResources().getString(R.string.select_banks), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the countdown before the activity's views go away.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        super.onDestroy();
    }

    private void setVerifyCodeLayoutVisibility(boolean isVisible) {
        if (isVisible) {
            layoutCode.setVisibility(View.VISIBLE);
        } else {
            layoutCode.setVisibility(View.GONE);
        }
    }

    /**
     * 设置是否可以编辑支付宝信息
     */
    private void setCanUpdateAlipayName(boolean isEnable) {
        // Enabling requests focus on the name field. Disabling clears focus from both fields and
        // makes them non-focusable, so they can't be typed into.
        if (isEnable) {
            edt_alipayRealName.setEnabled(true);
            edt_alipayRealName.setFocusableInTouchMode(true);
            edt_alipayRealName.setFocusable(true);
            edt_alipayRealName.requestFocus();

            edt_alipayIcnumber.setEnabled(true);
            edt_alipayIcnumber.setFocusableInTouchMode(true);
            edt_alipayIcnumber.setFocusable(true);
        } else {
            edt_alipayRealName.setEnabled(false);
            edt_alipayRealName.setFocusable(false);
            edt_alipayRealName.clearFocus();

            edt_alipayIcnumber.clearFocus();
            edt_alipayIcnumber.setFocusable(false);
            edt_alipayIcnumber.setEnabled(false);
        }
    }

    private void setListeners() {
        btnGetVerify.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    /**
     * 保存绑定支付信息
     */
    private void updatePaymentInfo() {
        // The masks built by setBankCode and setIcNumber contain a run of stars. If a field still
        // shows its mask, the unmasked value stored by getPaymentInfo is kept. Example: a stored
        // paymentId of "6222001234" displays as "*******234", and saving it unchanged sends
        // "6222001234".
        if (!edtBankCode.getText().toString().trim().contains("***")) {
            paymentId = edtBankCode.getText().toString().trim();
        }
        if (!edt_alipayIcnumber.getText().toString().trim().contains("***")) {
            iCNumber = edt_alipayIcnumber.getText().toString().trim();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("paymentId", paymentId);
        // Unlike the card and ID, the name is never masked, so it is always read straight from the
        // field.
        params.put("paymentName", edt_alipayRealName.getText().toString().trim());
        params.put("bankCode", bankCode);
        params.put("ICNumber", iCNumber);
        // The token and code are added only when codes are required and a code has actually been
        // requested.
        if (isNeedSendVerfiCode) {
            if (StringUtils.isNotEmpty(token)) {
                params.put("token", token);
                params.put("verifyCode", edtCode.getText().toString().trim());
            }
        }
        // Logs only the parameter names, not the card or ID values.
        Logger.i("" + params.keySet());
        // Runs the request on the IO scheduler and delivers the result on the main thread. The
        // error hook only dismisses the progress dialog, so the form stays as typed.
        UserService.getInstance().updatePaymentInfoV2EN(params).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                    if (progressDlg.isShowing()) {
                        progressDlg.dismiss();
                    }
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject resultJson) {
                        ActivityUtility.closeSoftInput(PaymentBankActivity.this, edtBankCode);
                        ActivityUtility.closeSoftInput(PaymentBankActivity.this, edt_alipayRealName);
                        Logger.i("" + resultJson);
                        // Resets the verification state: it stops the countdown, restores the send
                        // button and clears the typed code.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = null;
                        btnGetVerify.setEnabled(true);
                        btnGetVerify.setText(getResources().getString(R.string.reg_btn_get_verifycode));
                        edtCode.setText("");
                        layoutCode.setVisibility(View.GONE);

                        isAliPaySet = true;
                        // menuItem is assigned in onCreateOptionsMenu.
                        menuItem.setTitle(R.string.alipay_modify);
                        if (progressDlg.isShowing()) {
                            progressDlg.dismiss();
                        }
                        // isAliPaySet was set true just above, so this branch always runs. It
                        // returns the result and finishes, and the statements after it still run
                        // on the finishing activity.
                        if (isAliPaySet) {
                            Toast.makeText(PaymentBankActivity.this, getResources().getString(R.string.msg_save_success), Toast.LENGTH_SHORT).show();
                            setVerifyCodeLayoutVisibility(false);
                            Intent intent = new Intent();
                            intent.putExtra("isAliPaySet", isAliPaySet);
                            if (StringUtils.isNotEmpty(edt_alipayRealName.getText().toString())) {
                                intent.putExtra("alipayName", edt_alipayRealName.getText().toString());
                            }
                            setResult(RESULT_OK, intent);
                            ActivityUtility.finish(PaymentBankActivity.this);
                        }
                        menuItem.setTitle(R.string.alipay_modify);
                        setCanUpdateAlipayName(false);//都设置不可用
                        setVerifyCodeLayoutVisibility(false);
                        isNeedSendVerfiCode = true;
                    }
                });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common, menu);
        menuItem = menu.findItem(R.id.menuItem);
        menuItem.setVisible(true);
        // The title is the mode marker that the click handler compares against.
        if (isAliPaySet) {
            menuItem.setTitle(R.string.alipay_modify);
        } else {
            menuItem.setTitle(R.string.alipay_save);
        }
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Modify mode: the click switches the title to save, shows the edit layout,
                // unlocks the fields and shows the code row. Returning false here ends the click
                // without saving.
                if ((menuItem.getTitle().toString()).equals(getResources().getString(R.string.alipay_modify))) {
                    menuItem.setTitle(R.string.alipay_save);
                    layoutSaveInfo.setVisibility(View.GONE);
                    layoutEditInfo.setVisibility(View.VISIBLE);
                    setCanUpdateAlipayName(true);
                    setVerifyCodeLayoutVisibility(true);
                    return false;
                }
                if (isNeedSendVerfiCode) {//需要發
                    // When codes are required, saving goes ahead only while the code row is
                    // visible; otherwise the click does nothing.
                    if (layoutCode.getVisibility() == View.VISIBLE) {
                        if ((checkInputVaild())) {
                            if (!progressDlg.isShowing()) {
                                progressDlg.setMessage(getResources().getString(R.string.save_msg));
                                progressDlg.show();
                            }
                            updatePaymentInfo();
                        }
                    }
                } else {
                    // Without codes, the fields are locked before the request, so they stay locked
                    // after a successful save.
                    if (!checkInputVaild()) {
                        return false;
                    }
                    setCanUpdateAlipayName(false);
                    if (!progressDlg.isShowing()) {
                        progressDlg.setMessage(getResources().getString(R.string.save_msg));
                        progressDlg.show();
                    }
                    updatePaymentInfo();

                }

                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Checks the name, ID, bank choice, card number and, if required, code and token in that
     * order. The first failure shows a toast and returns false. When codes are required it also
     * makes the code row visible, even when it then returns false.
     */
    private boolean checkInputVaild() {
        if (StringUtils.isEmpty(edt_alipayRealName.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.input_full_name), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtils.isEmpty(edt_alipayIcnumber.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.input_ic_number), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (textView_selectBank.getText().toString().trim().equals(getResources().getString(R.string.select_bank))) {
            Toast.makeText(this, getResources().getString(R.string.select_banks), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtils.isEmpty(edtBankCode.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.input_bank_number), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Example: with sendCodeFlag 1 and a code typed but no SMS requested, token is empty and
        // the user is told to send a code first.
        if (isNeedSendVerfiCode) {
            setVerifyCodeLayoutVisibility(true);
            if (StringUtils.isEmpty(edtCode.getText().toString().trim())) {
                Toast.makeText(this, getResources().getString(R.string.reg_hint_verifycode), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (StringUtils.isEmpty(token)) {
                Toast.makeText(this, getResources().getString(R.string.reg_please_sendverifi_first), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;

    }

    /**
     * The same first four checks without the code checks. sendSmsCode runs it, so a code is
     * requested only for a complete form.
     */
    private boolean checkSentCodeInputVaild() {
        if (StringUtils.isEmpty(edt_alipayRealName.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.input_full_name), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtils.isEmpty(edt_alipayIcnumber.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.input_ic_number), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (textView_selectBank.getText().toString().trim().equals(getResources().getString(R.string.select_bank))) {
            Toast.makeText(this, getResources().getString(R.string.select_banks), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtils.isEmpty(edtBankCode.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.input_bank_number), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verify:
                sendSmsCode();
                break;
            case R.id.btn_save:
                // The button's save skips the menu's mode and visibility checks and relies only on
                // checkInputVaild.
                if (checkInputVaild()) {
                    if (!progressDlg.isShowing()) {
                        // No message is set here, so the dialog shows whatever message was set
                        // last: "Loading" or save_msg.
                        progressDlg.show();
                    }
                    updatePaymentInfo();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection returns true. Only the home item does anything here; the save
        // item's own click listener handles saving.
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Reports RESULT_OK even when nothing was saved, so the caller reads the current isAliPaySet
     * and name rather than treating the result as a confirmation.
     */
    private void back() {
        final Intent intent = new Intent();
        intent.putExtra("isAliPaySet", isAliPaySet);
        if (StringUtils.isNotEmpty(edt_alipayRealName.getText().toString())) {
            intent.putExtra("alipayName", edt_alipayRealName.getText().toString());
        }
        this.setResult(RESULT_OK, intent);
        ActivityUtility.closeSoftInput(PaymentBankActivity.this, edt_alipayRealName);
        ActivityUtility.finish(this);
    }


    private void getPaymentInfo() {
        // The error hook is empty, so a failed fetch leaves the layout as onCreate set it.
        UserService.getInstance().getBindBankInfoV2().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(PaymentBankActivity.this) {
                    @Override
                    public void success(JsonObject resultJson) {
                        Logger.json("" + resultJson);
                        // A missing flag defaults to 0. Only 0 turns codes off; any other value
                        // requires them.
                        int sendCodeFlag = JsonUtil.jsonElementToInteger(resultJson.get("sendCodeFlag"), 0);
                        paymentId = JsonUtil.jsonElementToString(resultJson.get("paymentId"));
                        paymentName = JsonUtil.jsonElementToString(resultJson.get("paymentName"));
                        iCNumber = JsonUtil.jsonElementToString(resultJson.get("ICNumber"));
                        bankCode = JsonUtil.jsonElementToString(resultJson.get("bankCode"));
                        bankName = JsonUtil.jsonElementToString(resultJson.get("bankName"));
                        if (sendCodeFlag == 0) {//不需要发验证码
                            isNeedSendVerfiCode = false;
                        } else {//需要发验证码
                            isNeedSendVerfiCode = true;
                        }
                        // A non-empty paymentId means a card is already bound. Its values are
                        // masked into both the edit fields and the summary texts, and the inputs
                        // are locked.
                        if (StringUtils.isNotEmpty(paymentId)) {
                            edt_alipayIcnumber.setText(setIcNumber(iCNumber));
                            edt_alipayRealName.setText(paymentName);
                            edtBankCode.setText(setBankCode(paymentId));
                            textView_selectBank.setText(bankName);

                            setCanUpdateAlipayName(false);
                            isAliPaySet = true;
                            setVerifyCodeLayoutVisibility(false);

                            //set text
                            textViewBankcode.setText(setBankCode(paymentId));
                            textViewBankname.setText(bankName);
                            textViewIcnum.setText(setIcNumber(iCNumber));
                            textViewName.setText(paymentName);

                        } else {//可能会隐藏掉验证码
                            if (!isNeedSendVerfiCode) {//不需要发验证码
                                setVerifyCodeLayoutVisibility(false);
                            } else {
                                setVerifyCodeLayoutVisibility(true);
                            }
                            setCanUpdateAlipayName(true);
                            isAliPaySet = false;
                        }
                    }
                });
    }

    private void sendSmsCode() {

        if (checkSentCodeInputVaild()) {
            Map<String, Object> params = new HashMap<>();
            // The request carries only this channel parameter, not the form values.
            params.put("channelId", 2);
            // The button stays disabled during the request. The error hook re-enables it, and on
            // success the countdown timer is given the button.
            btnGetVerify.setEnabled(false);
            UserService.getInstance().sendCodeV2(params).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> btnGetVerify.setEnabled(true)).subscribe(new WcsSubscriber(PaymentBankActivity.this) {
                @Override
                public void success(JsonObject resultJson) {
                    String message = JsonUtil.jsonElementToString(resultJson.get("message"));
                    // Each successful send replaces the token, so a save uses the most recent one.
                    token = JsonUtil.jsonElementToString(resultJson.get("token"));
                    Toast.makeText(PaymentBankActivity.this, message, Toast.LENGTH_SHORT).show();
                    timer = new
                            FindPswCountDownTimer(PaymentBankActivity.this, COUNTDOWN_TIME, 1000, btnGetVerify, edtCode);
                    timer.start();
                }
            });
        }

    }

    /**
     * Masks a 12-character ID to its first and last four characters, e.g. "123456789012" becomes
     * "1234****9012". An empty ID or any other length returns "".
     */
    private String setIcNumber(String iCNumber) {
        String result = "";
        if (StringUtils.isNotEmpty(iCNumber)) {
            if (iCNumber.length() == 12) {
                result = iCNumber.substring(0, 4) + "****" + iCNumber.substring((iCNumber.length() - 4), iCNumber.length());
            }
        }
        return result;
    }

    /**
     * Replaces all but the last three characters with stars, one per character, so the length is
     * kept, e.g. "1234567890" becomes "*******890".
     */
    private String setBankCode(String paymentId) {
        String resultKey = "";
        if (StringUtils.isNotEmpty(paymentId)) {
            for (int i = 0; i < paymentId.length() - 3; i++) {
                resultKey = resultKey + "*";
            }
            resultKey = resultKey + paymentId.substring((paymentId.length() - 3), paymentId.length());
        }
        return resultKey;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DialogBankActivity signals a pick with result code 1, not RESULT_OK. bankCode is
        // overwritten even when bankName is empty, but the label and field are then left
        // unchanged.
        if (requestCode == 1 && resultCode == 1) {
            Bundle bundle = data.getExtras();
            // The picked bankCode is sent by the next save.
            bankName = bundle.getString("bankName");
            bankCode = bundle.getString("bankCode");
            if (!StringUtils.isEmpty(bankName)) {
                textView_selectBank.setText(bankName);
                edtBankCode.setEnabled(true);
            }
        }
    }

    /**
     * Splits the event message on "|". When the second part is "2", the first part is shown as a
     * long toast.
     */
    public void onEventMainThread(MessageEvent event) {
        String content = event.getMsg();
        event.getDuration();
        String[] parameter = content.split("\\|");
        if (parameter[1].equals("2")) {
            Toast.makeText(PaymentBankActivity.this, parameter[0], Toast.LENGTH_LONG).show();
        }
    }
}
