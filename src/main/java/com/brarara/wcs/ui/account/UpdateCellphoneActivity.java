/*
 * Runs a step-by-step flow that changes the logged-in user's phone number. The first step checks
 * an SMS code sent to the current number. The second step sends a code to a new number and submits
 * it together with the token from the first step; on success it returns the new number and
 * finishes. curStatus holds the step, and onClick, check and initWidget branch on it. A successful
 * first check increments curStatus and re-runs initWidget to reconfigure the same views. A
 * countdown timer locks the resend button; if the user leaves during step 2, the timer is parked
 * in the application object and resumed by the next instance.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 修改电话号码页面
 */
@WcsActivityAnnotation(needLogin = true)
public class UpdateCellphoneActivity extends BaseWebViewActivity implements View.OnClickListener {
    /*获取短信验证码时间*/
    private final static int COUNTDOWN_TIME = 120000;

    @BindView(R.id.txtV_title)
    TextView txtVTitle;
    @BindView(R.id.edt_cellphone)
    EditText edtCellphone;
    @BindView(R.id.edt_code)
    EditText edtCode;
    @BindView(R.id.btn_get_verify)
    Button btnGetCode;
    /**
     * Shown at the right end of a field that has text; its intrinsic width also sets where
     * clear_OnTouch treats a tap as hitting the icon.
     */
    @BindDrawable(R.drawable.ic_clear_black)
    Drawable drawableClear;
    @BindView(R.id.layout_content)
    LinearLayout layoutContent;
    @BindView(R.id.btn_check)
    Button btnCheck;
    @BindView(R.id.txtV_suc)
    TextView txtVsuc;
    /**
     * Created after each successful send (120 s, 1 s ticks) or rebuilt from a parked timer;
     * cancelled and nulled when the first check succeeds.
     */
    private FindPswCountDownTimer timer;
    /**
     * Read once in onCreate; its number is masked in step 1, sent as the number to verify and as
     * oldCellphone, and replaced and saved after a successful update.
     */
    private UserV2 curUser;
    /**
     * Holds whichever progress dialog was shown last, so closePrgDlg can dismiss it from any
     * callback.
     */
    private ProgressDialog dialog;

    /**
     * The values must stay consecutive: checkVerifyCode moves from step 1 to step 2 with
     * curStatus++.
     */
    private final static int STATUS_CHECK_OLD_PHONE = 1;//状态步骤1，验证原手机号码
    private final static int STATUS_UPDATE_PHONE = 2;//状态步骤2，设置新手机号码
    private final static int STATUS_SUCCESS = 3;//状态步骤3，成功

    /**
     * Each new instance starts at step 1, so a user who leaves during step 2 must verify the old
     * number again.
     */
    private int curStatus = STATUS_CHECK_OLD_PHONE;

    /**
     * Copy of the token returned by the step 1 check; sent as oldToken in updatePhone.
     */
    private String oldToken = "";
    /**
     * Token from the latest successful send; paired with the entered code in checkVerifyCode and
     * updatePhone.
     */
    private String sendToken = "";
    private String checkToken = "";

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // Both layouts must contain every id bound below, because ButterKnife.bind runs right
        // after whichever one is set.
        if (SystemService.getInstance().isChinaEdition()) {
            setContentView(R.layout.activity_update_cellphone);
        } else {
            setContentView(R.layout.activity_update_cellphone_en);
        }
        // Binding must happen before the listeners are set and before initWidget, since the view
        // fields are null until then.
        ButterKnife.bind(this);
        btnGetCode.setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        // Must be read before initWidget, which masks this user's phone number.
        curUser = UserService.getInstance().getUser();
        initWidget();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_verify:
                // In step 1 the code goes to the stored number, because the field shows only a
                // masked copy. In step 2 it goes to the typed number; an empty field shows a toast
                // and nothing is sent.
                if (curStatus == STATUS_CHECK_OLD_PHONE) {
                    sendVerificationCode(curUser.getUserNumberPhone());
                } else {
                    String cellphone = edtCellphone.getText().toString().trim();
                    if (StringUtils.isNotEmpty(cellphone)) {
                        sendVerificationCode(cellphone);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.update_phone_input_new),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_check:
                check();
                break;
        }
    }

    /**
     * Reconfigures the shared views for curStatus; runs from onCreate and again after step 1
     * succeeds. The watchers only set the icon from the current text, so adding them again gives
     * the same display.
     */
    private void initWidget() {
        // Cleared so a token from sending to the old number is not paired with the new number's
        // code.
        sendToken = "";
        edtCode.addTextChangedListener(watcher);
        edtCellphone.addTextChangedListener(cellphoneWatcher);
        edtCode.setOnTouchListener(clear_OnTouch);
        edtCellphone.setOnTouchListener(clear_OnTouch);

        switch (curStatus) {
            case STATUS_CHECK_OLD_PHONE:
                // Disabled in step 1: the field only displays the masked number and is not used as
                // input.
                edtCellphone.setEnabled(false);
                txtVTitle.setText(R.string.update_phone_current);
                txtVsuc.setVisibility(View.GONE);
                if (StringUtils.isNotEmpty(curUser.getUserNumberPhone())) {
                    String cellphone;
                    String phoneNumber = curUser.getUserNumberPhone();
                    // Keeps the first three and the 8th to 11th characters; for example
                    // 12345678901 becomes 123****8901. The number needs at least 11 characters.
                    if (SystemService.getInstance().isChinaEdition()) {
                        cellphone = phoneNumber.substring(0, 3)
                                + "****" + phoneNumber.substring(7, 11);
                        edtCellphone.setText(cellphone);
                    } else {
                        // Puts one star per character except the last four; for example a
                        // 10-character 5551234567 gives 6 stars plus 4567, i.e. ******4567.
                        int length = phoneNumber.length() - 4;
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < length; i++) {
                            stringBuilder.append("*");
                        }
                        cellphone = stringBuilder.toString() + phoneNumber
                                .substring(phoneNumber.length() - 4, phoneNumber.length());
                        edtCellphone.setText(cellphone);

                    }

                }
                // A timer parked by an earlier instance keeps running here: a new timer gets its
                // remaining time, and the parked one is cancelled and cleared so only one drives
                // the button.
                if (mWcsApplication.getFindPwdTimer() != null) {
                    btnGetCode.setEnabled(false);
                    timer = new FindPswCountDownTimer(this, mWcsApplication.getFindPwdTimer().getLeftTime()
                            , 1000, btnGetCode, edtCode);
                    timer.start();
                    mWcsApplication.getFindPwdTimer().cancel();
                    mWcsApplication.setFindPwdTimer(null);

                }
                break;
            // Step 2 enables the field and empties it so the user types the new number; the empty
            // text also removes the clear icon through cellphoneWatcher.
            case STATUS_UPDATE_PHONE:
                txtVTitle.setText(R.string.update_phone_new);
                edtCellphone.requestFocus();
                edtCellphone.setEnabled(true);
                edtCellphone.setText("");
                if (SystemService.getInstance().isChinaEdition()) {
                    edtCellphone.setHint(R.string.update_phone_input_new);
                } else {
                    edtCellphone.setHint(R.string.update_phone_input_new_en);
                }
                txtVsuc.setVisibility(View.GONE);
                break;
            // Hides the input area and shows the success text, with the check button relabelled.
            case STATUS_SUCCESS:
                btnCheck.setText(R.string.menu_save);
                txtVsuc.setVisibility(View.VISIBLE);
                layoutContent.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows or hides the clear icon on the code field after every edit.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            setDrawableClear(s, edtCode);
        }
    };

    /**
     * Only acts in step 2, so setting the masked number in step 1 never shows a clear icon.
     */
    private TextWatcher cellphoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (curStatus == STATUS_UPDATE_PHONE) {
                setDrawableClear(s, edtCellphone);
            }
        }
    };

    /**
     * Places drawableClear in the right slot when the text is non-empty; otherwise removes every
     * compound drawable from the field.
     */
    private void setDrawableClear(Editable editable, EditText editText) {
        if (!TextUtils.isEmpty(editable)) {
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    drawableClear, null);
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Clears a field when a finger lifts inside the icon zone at its right edge; any other touch
     * falls through to the normal EditText handling.
     */
    private View.OnTouchListener clear_OnTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // 获取点击位置的坐标。
                int x = (int) event.getX();
                int width = v.getWidth();
                int cW = drawableClear.getIntrinsicWidth();
                // clear的位置的顶点x坐标。
                int xx = width - cW - DensityUtils.dipTopx(UpdateCellphoneActivity.this, 15);
                if (x > xx) {
                    EditText et = (EditText) v;
                    // An empty field has no icon, so a tap there is not consumed.
                    if (!TextUtils.isEmpty(et.getText())) {
                        et.setText("");
                        // The saved input type is set to TYPE_NULL while the event is passed to
                        // the view's own handler, then restored, so the clearing tap is treated as
                        // a non-editing touch.
                        int inputType = et.getInputType();
                        et.setInputType(InputType.TYPE_NULL);
                        v.onTouchEvent(event);
                        et.setInputType(inputType);
                        // Returning true consumes the event, so the EditText does not handle the
                        // same lift a second time.
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return false;

        }
    };


    /**
     * Checks the inputs, then routes by step. In step 1 the field holds the masked number, so the
     * non-empty check passes there.
     */
    private void check() {
        String phoneNum = edtCellphone.getText().toString().trim();
        if (phoneNum.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.thirdpart_hint_username), Toast.LENGTH_SHORT).show();
            return;
        }
        String code = edtCode.getText().toString().trim();
        if (StringUtils.isNotEmpty(code)) {
            // Step 1 only checks the code. Step 2 sends the code with the update itself, so there
            // is no separate check for the new number.
            if (curStatus == STATUS_CHECK_OLD_PHONE) {
                checkVerifyCode(code);
            } else if (curStatus == STATUS_UPDATE_PHONE) {
                updatePhone(code);
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.reg_hint_verifycode), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true for every item; only home has an action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActivityUtility.closeSoftInput(this, edtCode);
        switch (item.getItemId()) {
            case android.R.id.home:
                // Parks a running step 2 countdown so the next instance resumes it rather than
                // allowing an immediate resend.
                if (curStatus == STATUS_UPDATE_PHONE && timer != null && timer.getLeftTime() > 0) {
                    mWcsApplication.setFindPwdTimer(timer);
                }
                ActivityUtility.finish(this);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Same parking rule as the home button, then default back handling.
        if (curStatus == STATUS_UPDATE_PHONE && timer != null && timer.getLeftTime() > 0) {
            mWcsApplication.setFindPwdTimer(timer);
        }
        super.onBackPressed();
    }

    /**
     * Requests an SMS code for phone; the channelId is 5 in step 1 and 6 otherwise. The button is
     * disabled before the request to block double sends; the error path re-enables it, while on
     * success the new timer takes over the button.
     */
    private void sendVerificationCode(String phone) {

        dialog = ProgressDialog.show(this, "",
                ResourceReader.readString(this, R.string.reg_verifycode_sending), true);
        Map<String, Object> map = new HashMap<>();
        map.put("cellphone", phone);
        map.put("channelId", curStatus == STATUS_CHECK_OLD_PHONE ? 5 : 6);
        btnGetCode.setEnabled(false);
        // The request runs on the io scheduler and results come back on the main thread, so the
        // callbacks can touch views.
        UserService.getInstance().sendCodeV2(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError((Throwable throwable) -> {
                    btnGetCode.setEnabled(true);
                    closePrgDlg();
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {
                        closePrgDlg();
                        // Replaces any earlier token, so only the most recent send can be checked.
                        sendToken = JsonUtil.jsonElementToString(data.get("token"));
                        String message = JsonUtil.jsonElementToString(data.get("message"));
                        Toast.makeText(UpdateCellphoneActivity.this, message, Toast.LENGTH_SHORT).show();
                        // Starts a fresh 120 s countdown with 1 s ticks on every successful send.
                        timer = new FindPswCountDownTimer(UpdateCellphoneActivity.this,
                                COUNTDOWN_TIME, 1000, btnGetCode, edtCode);
                        timer.start();
                    }
                });
    }

    /**
     * Sends the code for server checking; called from check only in step 1, so the stored number
     * and channel 5 apply there.
     */
    private void checkVerifyCode(String code) {
        dialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.findpsw_btn_checking), true);
        Map<String, Object> map = new HashMap<>();
        if (curStatus == STATUS_CHECK_OLD_PHONE) {
            map.put("cellphone", curUser.getUserNumberPhone());
            map.put("channelId", 5);
        } else {
            map.put("cellphone", edtCellphone.getText().toString().trim());
            map.put("channelId", 6);
        }
        map.put("verifyCode", code);
        // The send token links this code to the request that produced it.
        map.put("token", sendToken);
        UserService.getInstance().checkCodeV2(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError((Throwable throwable) -> {
                    btnCheck.setEnabled(true);
                    closePrgDlg();
                    edtCode.setText("");
                })
                .subscribe(new WcsSubscriber(UpdateCellphoneActivity.this) {
                    @Override
                    public void success(JsonObject data) {
                        // On success it stores the token as oldToken and resets the send button
                        // and code field. It then stops the old-number countdown so a code can be
                        // sent to the new number at once, and moves to step 2.
                        closePrgDlg();
                        btnCheck.setEnabled(true);
                        btnCheck.setText(getResources().getString(R.string.menu_save));
                        checkToken = JsonUtil.jsonElementToString(data.get("token"));
                        oldToken = checkToken;
                        btnGetCode.setEnabled(true);
                        btnGetCode.setText(R.string.reg_btn_get_verifycode);
                        edtCode.setText("");
                        ActivityUtility.closeSoftInput(UpdateCellphoneActivity.this, edtCode);
                        timer.cancel();
                        timer = null;
                        // Goes from 1 to 2, and initWidget then switches the views to new-number
                        // entry.
                        curStatus++;
                        initWidget();
                    }
                });
        // Disabled after subscribing; re-enabled by both the success and the error callbacks.
        btnCheck.setEnabled(false);
    }

    /**
     * Submits the number change with the old number, the typed new number, oldToken from step 1,
     * sendToken from the step 2 send and the entered code.
     */
    private void updatePhone(String code) {
        dialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.msg_updateing), true);
        Map<String, Object> map = new HashMap<>();
        map.put("oldCellphone", curUser.getUserNumberPhone());
        map.put("cellphone", edtCellphone.getText().toString().trim());
        map.put("oldToken", oldToken);
        map.put("token", sendToken);
        map.put("verifyCode", code);
        UserService.getInstance().updateCellphoneV2(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError((Throwable throwable) -> {
                    // On failure the code is cleared, so the user must type a code again before
                    // retrying.
                    btnCheck.setEnabled(true);
                    edtCode.setText("");
                    closePrgDlg();
                })
                .subscribe(new WcsSubscriber(UpdateCellphoneActivity.this) {
                    @Override
                    public void success(JsonObject data) {
                        closePrgDlg();
                        // Stores the number from the field, the same value just sent, and saves
                        // the user so later reads see it.
                        curUser.setUserNumberPhone(edtCellphone.getText().toString().trim());
                        UserService.getInstance().saveUser(curUser);
                        Toast.makeText(UpdateCellphoneActivity.this, getResources().getString(R.string.change_cellphone),
                                Toast.LENGTH_SHORT).show();
                        ActivityUtility.closeSoftInput(UpdateCellphoneActivity.this, edtCellphone);

                        // The caller receives the new number under the cellphone extra with
                        // RESULT_OK.
                        Intent intent = new Intent();
                        intent.putExtra("cellphone", curUser.getUserNumberPhone());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }

    /**
     * Dismisses only a dialog that is showing, so it does nothing when no dialog exists or it is
     * already closed.
     */
    private void closePrgDlg() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
