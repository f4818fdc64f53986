/*
 * Shows and saves a user's payment account (name, account number and IC number), with an optional
 * SMS verification step. On create it loads the stored values from UserService, masks them for
 * display and picks either a summary layout or an edit layout. The options menu item switches from
 * modify to save mode and, once checkInputVaild passes, calls updatePaymentInfo3.
 * isNeedSendVerfiCode (from the server's sendCodeFlag), token (from sendSmsCode) and the loaded
 * paymentId and iCNumber are shared by all these paths. The result Intent reports isAliPaySet and
 * the entered name.
 */
package com.brarara.wcs.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.util.StatusBarCompatUtils;
import com.brarara.wcs.util.system.ActivityUtility;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PaymentSmartActivity extends BaseWebViewActivity implements View.OnClickListener {
    /**
     * Countdown length in milliseconds: 1000 * 120 = 120000 ms, which is two minutes, ticking
     * every 1000 ms in sendSmsCode.
     */
    private static final int COUNTDOWN_TIME = 1000 * 120;
    /**
     * Filled by getPaymentInfo; updatePaymentInfo3 sends paymentId and iCNumber unchanged when the
     * matching field still holds a masked value.
     */
    String paymentName;
    String iCNumber;
    String paymentId;
    @BindView(R.id.edt_alipayRealName)
    EditText edt_alipayRealName;
    @BindView(R.id.edt_smart_ic)
    EditText edt_smartIcnumber;
    @BindView(R.id.edt_smart_account)
    EditText edtSmartAccount;
    @BindView(R.id.edt_code)
    EditText edtCode;
    @BindView(R.id.btn_get_verify)
    Button btnGetVerify;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.layout_save_info)
    RelativeLayout layoutSaveInfo;
    @BindView(R.id.layout_edit_info)
    RelativeLayout layoutEditInfo;
    @BindView(R.id.layout_code)
    LinearLayout layoutCode;
    @BindView(R.id.textView_select_smartbank)
    TextView textView_selectBank;
    @BindView(R.id.textView_name)
    TextView textViewName;
    @BindView(R.id.textView_icnum)
    TextView textViewIcnum;
    @BindView(R.id.textView_bankcode)
    TextView textViewBankcode;
    private ProgressDialog progressDlg;
    private FindPswCountDownTimer timer;

    private MenuItem menuItem;
    /**
     * True once an account is on record, whether from the intent extra, from getPaymentInfo or
     * after a successful save; drives the menu title and the result Intent.
     */
    private boolean isAliPaySet = false;
    private boolean isCanEdit = false;
    /**
     * Whether saving needs an SMS code and token; set from sendCodeFlag and reset to true after
     * each successful save.
     */
    private boolean isNeedSendVerfiCode = true;

    /**
     * Set from the sendSmsCode response; checkInputVaild rejects a save without it whenever a code
     * is required.
     */
    private String token;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_payment_smart);
        // Must follow setContentView, since binding looks the views up in the inflated layout.
        ButterKnife.bind(this);
        progressDlg = new ProgressDialog(this);
        progressDlg.setCancelable(false);
        progressDlg.setMessage("Loading");
        isAliPaySet = getBooleanExtra("isAliPaySet", false);
        // isCanEdit copies the extra, so an existing account opens on layoutSaveInfo and a new one
        // on layoutEditInfo.
        isCanEdit = isAliPaySet;
        // Both branches hide the code row here; getPaymentInfo may show it later once sendCodeFlag
        // is known. Only a new account starts with an editable name.
        if (!isAliPaySet) {
            //隐藏验证码控件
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
        initActionbar();
        // Runs asynchronously; its callback overwrites the fields and flags set above when the
        // response arrives.
        getPaymentInfo();
        setListeners();
        // Clearing the account on focus makes the user type the full value rather than edit the
        // shown one.
        edtSmartAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (isFocus) {
                    edtSmartAccount.setText("");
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
        // Cancels the countdown so it stops updating btnGetVerify and edtCode once the activity is
        // being destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void initActionbar() {
        ActionBar actionBar = getSupportActionBar();
        // The same color is applied to both the status bar and the action bar.
        int color = Color.parseColor("#017B1E");
        StatusBarCompatUtils.compat(this, color);
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    private void setVerifyCodeLayoutVisibility(boolean isShow) {
        if (isShow) {
            layoutCode.setVisibility(View.VISIBLE);
        } else {
            layoutCode.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles enabled state and both focus flags together so a locked name cannot take input;
     * requestFocus runs in both branches.
     */
    private void setCanUpdateAlipayName(boolean isCanEdit) {
        if (isCanEdit) {
            edt_alipayRealName.setEnabled(true);
            edt_alipayRealName.setFocusableInTouchMode(true);
            edt_alipayRealName.setFocusable(true);
            edt_alipayRealName.requestFocus();
            edt_alipayRealName.setEnabled(true);
            edt_alipayRealName.setFocusableInTouchMode(true);
            edt_alipayRealName.setFocusable(true);
        } else {
            edt_alipayRealName.setEnabled(false);
            edt_alipayRealName.setFocusableInTouchMode(false);
            edt_alipayRealName.setFocusable(false);
            edt_alipayRealName.requestFocus();
            edt_alipayRealName.setEnabled(false);
            edt_alipayRealName.setFocusableInTouchMode(false);
            edt_alipayRealName.setFocusable(false);
        }
    }

    private void setListeners() {
        btnGetVerify.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    /**
     * Builds and sends the save request. A field that still contains "***" is a masked display
     * value, so the previously loaded paymentId or iCNumber is sent instead; for example an IC
     * field showing 123***789 leaves iCNumber as loaded.
     */
    private void updatePaymentInfo3() {
        //全部保存
        if (!edtSmartAccount.getText().toString().trim().contains("***")) {
            paymentId = edtSmartAccount.getText().toString().trim();
        }
        if (!edt_smartIcnumber.getText().toString().trim().contains("***")) {
            iCNumber = edt_smartIcnumber.getText().toString().trim();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("paymentId", paymentId);
        params.put("paymentName", edt_alipayRealName.getText().toString().trim());
        params.put("ICNumber", iCNumber);
        if (isNeedSendVerfiCode && StringUtils.isNotEmpty(token)) {
            //当需要发送验证码才能添加Token，不需要发送验证码就不要添加
            params.put("token", token);
            params.put("verifyCode", edtCode.getText().toString().trim());
        }
        UserService.getInstance().updatePaymentInfoV3EN(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                    // On error only the progress dialog is closed; fields and flags stay as they
                    // were so the user can try again.
                    if (progressDlg.isShowing()) {
                        progressDlg.dismiss();
                    }
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsoData) {
                        ActivityUtility.closeSoftInput(PaymentSmartActivity.this, edt_smartIcnumber);
                        ActivityUtility.closeSoftInput(PaymentSmartActivity.this, edtSmartAccount);
                        ActivityUtility.closeSoftInput(PaymentSmartActivity.this, edt_alipayRealName);
                        Logger.i("" + jsoData);
                        // Stops and clears any running countdown and restores the button text and
                        // empty code field for a later save.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = null;
                        btnGetVerify.setEnabled(true);
                        btnGetVerify.setText(getResources().getString(R.string.reg_btn_get_verifycode));
                        edtCode.setText("");
                        layoutCode.setVisibility(View.GONE);
                        // Because the flag is set just before the check below, a successful save
                        // always returns RESULT_OK with the flag and, if present, the name, and
                        // requests finish; the lines after it still run in this callback.
                        isAliPaySet = true;
                        menuItem.setTitle(R.string.alipay_modify);
                        if (progressDlg.isShowing()) {
                            progressDlg.dismiss();
                        }
                        if (isAliPaySet) {
                            Toast.makeText(PaymentSmartActivity.this, getResources().getString(R.string.msg_save_success), Toast.LENGTH_SHORT).show();
                            setVerifyCodeLayoutVisibility(false);
                            Intent result = new Intent();
                            result.putExtra("isAliPaySet", isAliPaySet);
                            if (StringUtils.isNotEmpty(edt_alipayRealName.getText().toString())) {
                                result.putExtra("alipayName", edt_alipayRealName.getText().toString());
                            }
                            setResult(Activity.RESULT_OK, result);
                            ActivityUtility.finish(PaymentSmartActivity.this);
                        }
                        menuItem.setTitle(R.string.alipay_modify);
                        setCanUpdateAlipayName(false);
                        setVerifyCodeLayoutVisibility(false);
                        //重置是否发送验证码标记,默认情况下是需要发送验证码
                        isNeedSendVerfiCode = true;
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_common, menu);
        menuItem = menu.findItem(R.id.menuItem);
        menuItem.setVisible(true);
        if (isAliPaySet) {
            menuItem.setTitle(R.string.alipay_modify);
        } else {
            menuItem.setTitle(R.string.alipay_save);
        }

        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The mode is read from the item's current title: the modify title switches to
                // edit mode, shows the code row and returns false; any other title is handled as a
                // save.
                if (PaymentSmartActivity.this.menuItem.getTitle().toString().equals(getResources().getString(R.string.alipay_modify))) {
                    PaymentSmartActivity.this.menuItem.setTitle(R.string.alipay_save);
                    layoutSaveInfo.setVisibility(View.GONE);
                    layoutEditInfo.setVisibility(View.VISIBLE);
                    setCanUpdateAlipayName(true);
                    setVerifyCodeLayoutVisibility(true);
                    return false;
                } else {
                    //在重绑时如果需要验证码则需要输入有效的验证码
                    if (isNeedSendVerfiCode) {
                        // If the code row is hidden, checkInputVaild is never reached and the
                        // press does nothing.
                        if (layoutCode.getVisibility() == View.VISIBLE && checkInputVaild()) {
                            if (!progressDlg.isShowing()) {
                                progressDlg.setMessage(getResources().getString(R.string.save_msg));
                                progressDlg.show();
                            }
                            updatePaymentInfo3();
                        }
                    } else {
                        // When no code is needed, the name is locked before the request is sent.
                        if (checkInputVaild()) {
                            setCanUpdateAlipayName(false);
                            if (!progressDlg.isShowing()) {
                                progressDlg.setMessage(getResources().getString(R.string.save_msg));
                                progressDlg.show();
                            }
                            updatePaymentInfo3();
                        } else {
                            return false;
                        }
                    }

                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Checks name, account and IC number in that order, then code and token only when a code is
     * required; the first failure shows a toast and returns false. When a code is required it also
     * makes the code row visible.
     */
    private boolean checkInputVaild() {
        if (StringUtils.isEmpty(edt_alipayRealName.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.input_full_name), Toast.LENGTH_SHORT).show();
            return false;
        }
        // An account equal to the input_pipay_account text is rejected in the same way as an empty
        // one.
        if (StringUtils.isEmpty(edtSmartAccount.getText().toString().trim())
                || edtSmartAccount.getText().toString().trim().equals(getResources()
                .getString(R.string.input_pipay_account))) {
            Toast.makeText(this, getResources().getString(R.string.input_pipay_account), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtils.isEmpty(edt_smartIcnumber.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.input_ic_number), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (isNeedSendVerfiCode) {
            setVerifyCodeLayoutVisibility(true);
            if (StringUtils.isEmpty(edtCode.getText().toString().trim())) {
                Toast.makeText(this, getResources().getString(R.string.reg_hint_verifycode), Toast.LENGTH_SHORT).show();
                return false;
            }

            if (StringUtils.isEmpty(token)) {
                Toast.makeText(PaymentSmartActivity.this, getResources().getString(R.string.reg_please_sendverifi_first), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Sending a code needs only the name and the account, since the account is sent as the
     * cellphone.
     */
    private boolean checkSentCodeInputVaild() {
        if (StringUtils.isEmpty(edt_alipayRealName.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.input_full_name), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtils.isEmpty(edtSmartAccount.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.input_pipay_account), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_get_verify) {
            sendSmsCode();
        } else if (id == R.id.btn_save) {
            if (checkInputVaild()) {
                if (!progressDlg.isShowing()) {
                    progressDlg.show();
                }
                updatePaymentInfo3();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            back();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Returns the same result as a successful save, RESULT_OK with isAliPaySet plus alipayName
     * when the name is non-empty, so the caller gets the current state even without saving.
     */
    private void back() {
        Intent result = new Intent();
        result.putExtra("isAliPaySet", isAliPaySet);
        if (StringUtils.isNotEmpty(edt_alipayRealName.getText().toString())) {
            result.putExtra("alipayName", edt_alipayRealName.getText().toString());
        }
        setResult(Activity.RESULT_OK, result);
        ActivityUtility.closeSoftInput(this, edt_alipayRealName);
        ActivityUtility.finish(this);
    }

    private void getPaymentInfo() {
        // Fetches on the IO scheduler and applies the response on the main thread.
        UserService.getInstance().getBindBankInfoV3()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsoData) {
                        Logger.json("" + jsoData);
                        int sendCodeFlag = JsonUtil.jsonElementToInteger(jsoData.get("sendCodeFlag"), 0);
                        paymentId = JsonUtil.jsonElementToString(jsoData.get("paymentId"));
                        paymentName = JsonUtil.jsonElementToString(jsoData.get("paymentName"));
                        iCNumber = JsonUtil.jsonElementToString(jsoData.get("ICNumber"));
                        // A sendCodeFlag of 0 means no verification code is needed; any other
                        // value requires one.
                        if (sendCodeFlag == 0) {
                            isNeedSendVerfiCode = false;
                        } else {
                            isNeedSendVerfiCode = true;
                        }
                        // A non-empty paymentId means an account is on record: the edit fields get
                        // the masked IC, the plain account and the locked name, and the summary
                        // views show the account via setBankCode and the IC via setIcNumber.
                        if (StringUtils.isNotEmpty(paymentId)) {
                            edt_smartIcnumber.setText(setIcNumber(iCNumber));
                            edt_alipayRealName.setText(paymentName);
                            edtSmartAccount.setText(paymentId);
                            setCanUpdateAlipayName(false);
                            isAliPaySet = true;
                            setVerifyCodeLayoutVisibility(false);
                            textViewBankcode.setText(setBankCode(paymentId));
                            textViewIcnum.setText(setIcNumber(iCNumber));
                            textViewName.setText(paymentName);
                        } else {
                            // With no account on record, the code row shows only when a code is
                            // required, and the name stays editable.
                            if (!isNeedSendVerfiCode) {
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
        if (!checkSentCodeInputVaild()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("channelId", 8);
        params.put("cellphone", edtSmartAccount.getText().toString().trim());
        // Disabled before the request so it cannot be pressed twice; the error handler re-enables
        // it and on success the countdown takes over the button.
        btnGetVerify.setEnabled(false);

        UserService.getInstance().sendCodeV2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                    btnGetVerify.setEnabled(true);
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsoResult) {
                        String message = JsonUtil.jsonElementToString(jsoResult.get("message"));
                        // Kept for updatePaymentInfo3, which sends it with the entered code.
                        token = JsonUtil.jsonElementToString(jsoResult.get("token"));
                        Toast.makeText(PaymentSmartActivity.this, message, Toast.LENGTH_SHORT).show();
                        timer = new FindPswCountDownTimer(PaymentSmartActivity.this, COUNTDOWN_TIME, 1000, btnGetVerify, edtCode);
                        timer.start();
                    }
                });
    }

    /**
     * Masks a nine-character IC number to its first and last three characters, e.g. 123456789
     * gives 123***789; empty input or any other length gives an empty string.
     */
    private String setIcNumber(String iCNumber) {
        String info = "";
        if (StringUtils.isNotEmpty(iCNumber) && iCNumber.length() == 9) {
            String ic1 = iCNumber.substring(0, 3);
            String ic2 = iCNumber.substring(iCNumber.length() - 3, iCNumber.length());
            info = ic1 + "***" + ic2;
        }
        return info;
    }

    /**
     * Replaces all but the last three characters with stars, e.g. 12345678 has 8 - 3 = 5 stars and
     * gives *****678; empty or null input gives an empty string. Non-empty input needs at least
     * three characters for the substring call.
     */
    private String setBankCode(String bankCode)
    {
        String info = "";
        if (StringUtils.isNotEmpty(bankCode)) {
            int starLen = bankCode.length() - 3;
            for (int i = 0; i < starLen; i++) {
                info += "*";
            }
            info += bankCode.substring(bankCode.length() - 3, bankCode.length());
        }
        return info;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Expects msg in the form text|code and needs at least one '|' for strings[1]; when the part
     * after the first '|' is exactly 2, the text before it is shown as a long toast.
     */
    public void onEventMainThread(MessageEvent event) {
        String msg = event.getMsg();
        event.getDuration();
        // The pipe is escaped because split takes a regular expression, where a bare '|' means
        // alternation.
        String[] strings = msg.split("\\|");
        if (strings[1].equals("2"))
        {
            Toast.makeText(this, strings[0], Toast.LENGTH_LONG).show();
        }
    }
}
