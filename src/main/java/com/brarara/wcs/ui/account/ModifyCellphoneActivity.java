/*
 * Runs a two-step phone number change for a logged-in user. First the user requests a code for the
 * stored number and checks it. The server's token from that check is kept as oldToken, the status
 * moves from checking to updating, and the old-number layout is hidden in favour of the new one.
 * Then a code is sent to the entered new number with the chosen country code. Saving posts the old
 * number, the new number, oldToken, the latest send token and the code. sendToken, timer, dialog
 * and curStatus are shared by both steps, so each request reads whichever step is current.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.util.system.ActivityUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 已登录情况下修改手机号
 */
@WcsActivityAnnotation(needLogin = true)
public class ModifyCellphoneActivity extends BaseWebViewActivity implements View.OnClickListener {
    /**
     * Steps of the flow. checkVerifyCode's success handler moves from 1 to 2 by incrementing
     * curStatus, so these values must stay consecutive.
     */
    private static final int STATUS_CHECK_OLD_PHONE = 1;
    private static final int STATUS_UPDATE_PHONE = 2;
    /**
     * Resend countdown length in milliseconds: 1000 * 120 = 120000, or two minutes, ticked every
     * 1000 ms by the timer.
     */
    private static final int COUNTDOWN_TIME = 1000 * 120;

    private UserV2 curUser;
    private int curStatus = STATUS_CHECK_OLD_PHONE;
    private ProgressDialog dialog;
    /**
     * Countdown for the most recent send. It is replaced on each successful send and cancelled
     * once the old number's code checks out.
     */
    private FindPswCountDownTimer timer;
    /**
     * Token returned by checking the old number's code; it goes into the final update request as
     * oldToken.
     */
    private String oldToken = "";
    /**
     * Token from the latest successful code send. The second send overwrites the first, so the
     * update carries the new number's send token.
     */
    private String sendToken = "";
    private String checkToken = "";
    /**
     * Country code for the new number: first the server's default, then any pick from
     * CountrySelectActivity.
     */
    int countryCode;

    @BindView(R.id.edt_old_phone)
    CleanEditText oldPhoneEdit;
    @BindView(R.id.edt_old_code)
    CleanEditText oldCodeEdit;
    @BindView(R.id.btn_get_verify1)
    Button getCodeButton1;
    @BindView(R.id.textView_hint_old)
    TextView oldHintText;
    @BindView(R.id.btn_check_next)
    Button checkNextButton;
    @BindView(R.id.layout_content)
    LinearLayout oldLayout;
    @BindView(R.id.edt_new_phone)
    CleanEditText newPhoneEdit;
    @BindView(R.id.edt_new_code)
    CleanEditText newCodeEdit;
    @BindView(R.id.btn_get_verify2)
    Button getCodeButton2;
    @BindView(R.id.btn_save)
    Button saveButton;
    @BindView(R.id.textView_hint_new)
    TextView newHintText;
    @BindView(R.id.layout_save)
    LinearLayout newLayout;
    @BindView(R.id.layout_countrycode)
    LinearLayout layoutCode;
    @BindView(R.id.imageView_flag)
    ImageView flagImageView;
    @BindView(R.id.textView_code)
    TextView codeTextView;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_cellphone);
        // Views must be bound before initOld and initNew use them.
        ButterKnife.bind(this);
        curUser = UserService.getInstance().getUser();
        // Registered here and unregistered in onDestroy, so onEventMainThread only receives events
        // while the activity lives.
        EventBus.getDefault().register(this);
        initOld();
        initNew();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The timer is cancelled here only in the first step. In the second step, leaving via back
        // or home hands an unfinished timer to the application instead.
        if (curStatus == STATUS_CHECK_OLD_PHONE && timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Expects a message of the form "text|flag". For "Code sent|2" the split gives ["Code sent",
     * "2"], and the text is shown under the old number.
     */
    public void onEventMainThread(MessageEvent messageEvent) {
        String result = messageEvent.getMsg();
        messageEvent.getDuration();
        String[] array = result.split("\\|");
        if (array[1].equals("2")) {
            oldHintText.setText(array[0]);
        }
    }

    private TextWatcher oldWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit of either field and enables Next only when both the old number
            // field and the code field hold text.
            if (oldPhoneEdit.getText().length() != 0 &&
                    oldCodeEdit.getText().length() != 0) {
                checkNextButton.setEnabled(true);
            } else {
                checkNextButton.setEnabled(false);
            }
        }
    };

    private void initOld() {
        // The field shows a masked copy, so requests use the stored number from curUser rather
        // than this text.
        oldPhoneEdit.setEnabled(false);//原手机号不能直接写入
        if (StringUtils.isNotEmpty(curUser.getUserNumberPhone())) {
            String oldPhoneTxt = curUser.getUserNumberPhone();
            if (SystemService.getInstance().isChinaEdition()) {
                // Keeps the first three characters and characters 7 to 10, so "13800001111"
                // becomes "138****1111".
                String modifyPhoneTxt = oldPhoneTxt.substring(0, 3) + "****" + oldPhoneTxt.substring(7, 11);
                oldPhoneEdit.setText(modifyPhoneTxt);
            } else {
                String modifyPhoneTxt = "";
                // Stars replace all but the last four characters, so the ten-character
                // "0123456789" becomes "******6789".
                for(int i = 0; i < oldPhoneTxt.length() - 4; i++) {
                    modifyPhoneTxt += "*";
                }
                modifyPhoneTxt += oldPhoneTxt.substring(oldPhoneTxt.length() - 4, oldPhoneTxt.length());
                oldPhoneEdit.setText(modifyPhoneTxt);
            }

        }

        // Listeners are attached after the masked text is set, so that setText does not run the
        // watcher.
        oldCodeEdit.addTextChangedListener(oldWatcher);
        oldPhoneEdit.addTextChangedListener(oldWatcher);
        checkNextButton.setOnClickListener(this);
        getCodeButton1.setOnClickListener(this);
    }

    private TextWatcher newWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Save is enabled only when both the new number and its code are filled in.
            if (newPhoneEdit.getText().length() != 0 &&
                    newCodeEdit.getText().length() != 0) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }
        }
    };

    private void initNew() {
        newCodeEdit.addTextChangedListener(newWatcher);
        newPhoneEdit.addTextChangedListener(newWatcher);
        saveButton.setOnClickListener(this);
        getCodeButton2.setOnClickListener(this);
        initData();
        // Request code 2 is matched in onActivityResult to read the chosen country.
        layoutCode.setOnClickListener(v -> startActivityForResult(new Intent(this, CountrySelectActivity.class), 2));
    }

    private void initData() {
        AdminService.getInstance().getCountries().subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject result) {
                // The response's defaultCountry object gives the initial code and flag, and
                // codeTextView shows it as "+" followed by the number, e.g. "+44".
                JsonObject defaultCountry = JsonUtil.jsonElementToJsonObject(result.get("defaultCountry"));
                countryCode = JsonUtil.jsonElementToInteger(defaultCountry.get("code"));
                codeTextView.setText("+" + countryCode);
                ImageLoader.getInstance().displayImage(JsonUtil.jsonElementToString(defaultCountry.get("icon")), flagImageView);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check_next:
                checkVerifyCode(oldCodeEdit.getText().toString().trim());
                break;
            case R.id.btn_get_verify1:
                // Sends to the stored number and country code, not the masked text in the field.
                sendVerificationCode(curUser.getUserNumberPhone(), curUser.getCountryCode(), getCodeButton1, oldCodeEdit);
                break;
            case R.id.btn_get_verify2:
                String newPhoneTxt = newPhoneEdit.getText().toString().trim();
                // An empty new number sends nothing and shows a prompt in the new-step hint
                // instead.
                if (StringUtils.isNotEmpty(newPhoneTxt)) {
                    sendVerificationCode(newPhoneTxt, countryCode, getCodeButton2, newCodeEdit);
                } else {
                    newHintText.setText(R.string.update_phone_input_new);
                }
                break;
            case R.id.btn_save:
                updatePhone(newCodeEdit.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the keyboard for any menu item. Only home finishes the activity, yet true is
        // returned for every item.
        ActivityUtility.closeSoftInput(this, newPhoneEdit);
        if (item.getItemId() == android.R.id.home) {
            if (curStatus == STATUS_UPDATE_PHONE) {
                // Parks a running countdown in the application so it can outlive this activity.
                if (timer != null && timer.getLeftTime() > 0) {//还没结束存入到缓存
                    mWcsApplication.setFindPwdTimer(timer);
                }
            }
            ActivityUtility.finish(this);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        if (curStatus == STATUS_UPDATE_PHONE) {
            if (timer != null && timer.getLeftTime() > 0) {//还没结束存入到缓存
                mWcsApplication.setFindPwdTimer(timer);
            }
        }
        super.onBackPressed();
    }

    /**
     * 发送验证码
     *
     * @param btn 启用的按钮
     * @param cleanEditText 启用的输入框
     */
    private void sendVerificationCode(String cellNumberStr, int countryCode, final Button btn, final CleanEditText cleanEditText) {
        // Channel 5 is used while checking the old number and 6 while updating, matching
        // checkVerifyCode.
        dialog = ProgressDialog.show(this, "", ResourceReader.readString(this, R.string.reg_verifycode_sending), true);
        Map<String, Object> body = new HashMap<>();
        body.put("cellphone", cellNumberStr);
        body.put("countryCode", countryCode);
        body.put("channelId", (curStatus == STATUS_CHECK_OLD_PHONE) ? 5 : 6);
        UserService.getInstance()
                .sendCodeV2(body)
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject result) {
                        closePrgDlg();
                        // The button is disabled here; the timer receives the button and the code
                        // field to manage during the countdown.
                        btn.setEnabled(false);
                        sendToken = JsonUtil.jsonElementToString(result.get("token"));
                        String hintTxt = JsonUtil.jsonElementToString(result.get("message"));
                        if (curStatus == STATUS_CHECK_OLD_PHONE) {
                            oldHintText.setText(hintTxt);
                        } else {
                            newHintText.setText(hintTxt);
                        }
                        // Replaces any earlier timer reference with a new 120-second countdown
                        // ticking each second.
                        timer = new FindPswCountDownTimer(ModifyCellphoneActivity.this, COUNTDOWN_TIME, 1000, btn, cleanEditText);
                        timer.start();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError runs the subscriber's shared error handling, and the
                        // dialog is closed on both outcomes.
                        super.onError(e);
                        closePrgDlg();
                    }
                });
    }

    /**
     * 校验验证码
     */
    private void checkVerifyCode(String verifyCode) {
        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.findpsw_btn_checking), true);
        Map<String, Object> body = new HashMap<>();
        int channelId;
        // The first step checks the stored number with its country code; otherwise the typed new
        // number is checked with countryCode.
        if (curStatus == STATUS_CHECK_OLD_PHONE) {
            body.put("cellphone", curUser.getUserNumberPhone());
            channelId = 5;
        } else {
            body.put("cellphone", newPhoneEdit.getText().toString().trim());
            channelId = 6;
        }
        body.put("channelId", channelId);
        body.put("verifyCode", verifyCode);
        body.put("countryCode", (curStatus == STATUS_CHECK_OLD_PHONE) ? curUser.getCountryCode() : countryCode);
        // Sends the token from the latest send, tying this check to that send.
        body.put("token", sendToken);
        UserService.getInstance()
                .checkCodeV2(body)
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject result) {
                        closePrgDlg();
                        // checkToken and oldToken both take the check's token; oldToken is the one
                        // updatePhone sends.
                        checkToken = JsonUtil.jsonElementToString(result.get("token"));
                        oldToken = checkToken;
                        ActivityUtility.closeSoftInput(ModifyCellphoneActivity.this, oldCodeEdit);
                        // Stops the old-number countdown before switching layouts, so it no longer
                        // drives the first step's button.
                        timer.cancel();
                        timer = null;
                        // Moves from STATUS_CHECK_OLD_PHONE (1) to STATUS_UPDATE_PHONE (2), so
                        // later sends use channel 6.
                        curStatus++;
                        oldLayout.setVisibility(View.GONE);
                        newLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        closePrgDlg();
                    }
                });

    }

    /**
     * 修改手机号
     */
    private void updatePhone(String verifyCode) {
        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.msg_updateing), true);
        Map<String, Object> body = new HashMap<>();
        // The update carries two tokens: oldToken from checking the old number and sendToken from
        // the send to the new one.
        body.put("oldCellphone", curUser.getUserNumberPhone());
        body.put("cellphone", newPhoneEdit.getText().toString().trim());
        body.put("oldToken", oldToken);
        body.put("token", sendToken);
        body.put("verifyCode", verifyCode);
        body.put("countryCode", countryCode);
        UserService.getInstance()
                .updateCellphoneV2(body)
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject result) {
                        closePrgDlg();
                        // The local user gets the new number and country code and is saved. The
                        // number is then returned to the caller under "cellphone" with RESULT_OK.
                        curUser.setUserNumberPhone(newPhoneEdit.getText().toString().trim());
                        curUser.setCountryCode(countryCode);
                        UserService.getInstance().saveUser(curUser);
                        Toast.makeText(ModifyCellphoneActivity.this, getResources().getString(R.string.change_cellphone), Toast.LENGTH_SHORT).show();
                        ActivityUtility.closeSoftInput(ModifyCellphoneActivity.this, newPhoneEdit);
                        Intent intent = new Intent();
                        intent.putExtra("cellphone", curUser.getUserNumberPhone());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        closePrgDlg();
                    }
                });
    }

    /**
     * 关闭进度条
     */
    private void closePrgDlg() {
        // Both success and error handlers call this, so it skips a dialog that is missing or
        // already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from request 2 (the country picker) is read. The "countryCode" extra
        // arrives as a string and is parsed to an int.
        if (resultCode == 1 && requestCode == 2) {
            countryCode = Integer.parseInt(data.getStringExtra("countryCode"));
            codeTextView.setText("+ " + countryCode);
            ImageLoader.getInstance().displayImage(data.getStringExtra("imageUrl"), flagImageView);
        }
    }

}
