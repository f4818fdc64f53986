/*
 * Runs a three-step password reset by phone: request a verification code, submit the code, then
 * set a new password. After the reset the user is logged in automatically and sent to
 * MainActivity. Each request reads the country code from codeTextView and uses the shared token
 * field. sendVerificationCode stores the first token, checkVerifyCode sends it and stores a
 * replacement, and resetPsw sends that one. The password section becomes visible only after
 * checkVerifyCode succeeds. Clicks arrive in onClick, text watchers enable the check and modify
 * buttons, and every request reuses one ProgressDialog field that closePrgDlg dismisses.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.brarara.common.StringUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.entity.City;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DeviceInfoUtil;
import com.brarara.wcs.util.system.ManifestMetaDataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 查找密碼的頁面
 */
public class ForgetPasswordActivity extends BaseWebViewActivity implements View.OnClickListener {


    @BindView(R.id.et_mobile)
    CleanEditText etMobile;

    @BindView(R.id.btn_get_verify)
    Button btnGetVerify;

    @BindView(R.id.et_verifycode)
    CleanEditText etVerifycode;

    @BindView(R.id.btn_check)
    Button btnCheck;

    @BindView(R.id.layout_check)
    LinearLayout layoutCheck;

    @BindView(R.id.layout_setPwd)
    LinearLayout layoutSetPwd;

    @BindView(R.id.layout_countrycode)
    LinearLayout layoutCode;

    @BindView(R.id.et_reset_psw)
    CleanEditText resetPswEditText;


    @BindView(R.id.btn_modify)
    Button btnModify;
    @BindView(R.id.textView_hint)
    TextView hintTextView;
    @BindView(R.id.textView_hint1)
    TextView hintTextView1;
    @BindView(R.id.textView_code)
    TextView codeTextView;
    @BindView(R.id.imageView_flag)
    ImageView flagImageView;

    /**
     * 120 seconds in milliseconds. It is passed to the countdown timer with a 1000 ms tick, so the
     * countdown spans 120 ticks.
     */
    private static final int COUNTDOWN_TIME = 120 * 1000;
    /**
     * Created on each successful code request and cancelled in onDestroy.
     */
    private FindPswCountDownTimer timer;
    /**
     * Holds whichever progress dialog was shown last; each request replaces it.
     */
    private ProgressDialog dialog = null;
    /**
     * Empty until a code has been sent. It is replaced by sendVerificationCode and again by
     * checkVerifyCode, and it is sent with the check and reset requests.
     */
    private String token = "";


    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.activity_forget_psw_new);

        ButterKnife.bind(this);
        // Paired with the unregister call in onDestroy; while registered, onEventMainThread
        // receives MessageEvent posts.
        EventBus.getDefault().register(this);//找註冊成專屬接收器
        setListener();
        initData();

        // Only editions other than the one checked here can open the country picker. Its result
        // comes back through onActivityResult with request code 2.
        if(!SystemService.getInstance().isCambodiaEdition()) {
            layoutCode.setOnClickListener(view -> {
                Intent intent = new Intent(ForgetPasswordActivity.this, CountrySelectActivity.class);
                startActivityForResult(intent, 2);
            });
        }

    }

    /**
     * Sets the initial country code and flag once the country list request succeeds. In the
     * edition checked by isCambodiaEdition, a fixed code and a local flag are used and the
     * response is not read. In other editions both come from the response's "defaultCountry"
     * object.
     */
    private void initData() {
        AdminService.getInstance().getCountries().subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObject) {
                if(SystemService.getInstance().isCambodiaEdition()) {
                    int defCode = Integer.parseInt("855");
                    codeTextView.setText("+" + defCode);
                    flagImageView.setImageResource(R.drawable.ic_cambodia_flag);
                } else {
                    JsonObject countryObj = JsonUtil.jsonElementToJsonObject(jsonObject.get("defaultCountry"));
                    codeTextView.setText("+" + JsonUtil.jsonElementToString(countryObj.get("code")));
                    ImageLoader.getInstance().displayImage(JsonUtil.jsonElementToString(countryObj.get("icon")), flagImageView);
                }
            }
        });

    }

    /**
     * Field initializers run when the activity is constructed, so this watcher and pwdWatcher
     * already exist when setListener attaches them during onCreate.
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
            // Re-evaluated after every edit of either the mobile field or the verification code
            // field.
            enableCheckBtn();
        }
    };

    private void setListener() {
        btnGetVerify.setOnClickListener(this);
        btnModify.setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        etMobile.addTextChangedListener(watcher);
        etVerifycode.addTextChangedListener(watcher);
        resetPswEditText.addTextChangedListener(pwdWatcher);
    }

    /**
     * Shows an indeterminate progress dialog, then requests a code for the number. On success it
     * stores the returned token, shows the server message, disables the send button and the mobile
     * field, and starts the countdown. On error it re-enables the send button so the user can
     * retry.
     */
    private void sendVerificationCode(String mobile) {
        dialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.send_checkcode), true);
        // The displayed code keeps its leading plus, which is stripped for the request: "+44"
        // becomes "44".
        String countryCode = codeTextView.getText().toString().replace("+", "");
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("cellphone", mobile);
        paramMap.put("countryCode", countryCode);
        paramMap.put("channelId", 3);
        UserService.getInstance().sendCodeV2(paramMap).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObject) {
                closePrgDlg();
                btnGetVerify.setEnabled(false);
                token = JsonUtil.jsonElementToString(jsonObject.get("token"));
                hintTextView.setText(JsonUtil.jsonElementToString(jsonObject.get("message")));
                timer = new FindPswCountDownTimer(ForgetPasswordActivity.this, COUNTDOWN_TIME, 1000, btnGetVerify, etMobile);
                timer.start();
                // Locking the mobile field keeps the number that received the code unchanged for
                // the later check, reset and login requests.
                etMobile.setEnabled(false);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
                btnGetVerify.setEnabled(true);
            }
        });
    }

    /**
     * Returns false and writes a hint for an empty number. The format is checked only when
     * isChinaEdition() is true, using StringUtil.isPhone; in other editions any non-empty string
     * passes.
     */
    private boolean checkMobileValid(String mobile) {
        if ("".equals(mobile)) {
            hintTextView.setText(getResources().getString(R.string.reg_input_mobile));
            return false;
        } else if ((SystemService.getInstance().isChinaEdition() && !StringUtil.isPhone(mobile))) {
            hintTextView.setText(getResources().getString(R.string.reg_input_mobile1));
            return false;
        }
        return true;
    }

    /**
     * On success the server's new token replaces the old one, and the check section is hidden in
     * favour of the password section. On error only the dialog is closed, and the user stays on
     * the check step.
     */
    private void checkVerifyCode(final String mobile, final String verificationCode) {
        dialog = ProgressDialog.show(this, "",
                ResourceReader.readString(this, R.string.reg_invitecode_checking), true);
        String countryCode = codeTextView.getText().toString().replace("+", "");
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("cellphone", mobile);
        paramMap.put("countryCode", countryCode);
        paramMap.put("channelId", 3);
        paramMap.put("verifyCode", verificationCode);
        paramMap.put("token", token);

        UserService.getInstance().checkCodeV2(paramMap).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObject) {
                token = JsonUtil.jsonElementToString(jsonObject.get("token"));
                closePrgDlg();
                layoutCheck.setVisibility(View.GONE);
                layoutSetPwd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
            }
        });
    }

    /**
     * Sends the new password with the current token and the trimmed verification code. On success
     * the dialog stays open with a new message while login continues with the same mobile and
     * password. The dialog is then dismissed by login's callbacks rather than here.
     */
    private void resetPsw(final String mobile, final String password) {
        dialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.resetpswing));

        Map<String, Object> paramMap = new HashMap<String, Object>();
        String countryCode = codeTextView.getText().toString().replace("+", "");
        paramMap.put("cellphone", mobile);
        paramMap.put("countryCode", countryCode);
        paramMap.put("password", password);
        paramMap.put("token", token);
        paramMap.put("verifyCode", etVerifycode.getText().toString().trim());
        UserService.getInstance().resetPasswordV2(paramMap).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObject) {
                dialog.setMessage(getResources().getString(R.string.findpsw_toast));
                login(mobile, password);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
            }
        });
    }

    /**
     * On success, saves the returned customer id, name, image and token as a UserV2 through
     * UserService, shows a toast and opens MainActivity. On error it only closes the dialog.
     */
    private void login(String mobile,String password) {
        Map<String, Object> paramMap = buildLoginParams(mobile, password);
        UserService.getInstance().loginV2(paramMap).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObject) {
                closePrgDlg();
                long userId = JsonUtil.jsonElementToLong(jsonObject.get("customerId"));
                String userName = JsonUtil.jsonElementToString(jsonObject.get("customerName"));
                String userImagePath = JsonUtil.jsonElementToString(jsonObject.get("customerImage"));
                String userToken = JsonUtil.jsonElementToString(jsonObject.get("token"));
                UserV2 user = new UserV2();
                user.setUserId(userId);
                user.setUserName(userName);
                user.setUserImagePath(userImagePath);
                user.setToken(userToken);
                UserService.getInstance().saveUser(user);
                Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(ForgetPasswordActivity.this, MainActivity.class);
                // If MainActivity is already in the task, the activities above it, this one
                // included, are finished instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityUtility.switchTo(ForgetPasswordActivity.this, intent);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                closePrgDlg();
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The timer stays null until a code has been sent; cancelling it stops further ticks once
        // the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Handles only the country picker's result, requestCode 2 with resultCode 1. The code extra is
     * parsed as an int before display, so "044" shows as "+44", and a non-numeric extra throws
     * NumberFormatException.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && requestCode == 2) {
            int defCode = Integer.parseInt(data.getStringExtra("countryCode"));
            codeTextView.setText("+" + defCode);
            ImageLoader.getInstance().displayImage(data.getStringExtra("imageUrl"), flagImageView);
        }
    }

    /**
     * Messages are expected as "text|flag", and split takes a regex, so the bar is escaped.
     * "text|2" shows "text" and any other flag is ignored. A message without a bar makes data[1]
     * throw ArrayIndexOutOfBoundsException.
     */
    public void onEventMainThread(MessageEvent event) {
        String send_data = event.getMsg();
        @SuppressWarnings("unused")
        int send_duration = event.getDuration();
        String[] data = send_data.split("\\|");
        if (data[1].equals("2")) {
            hintTextView.setText(data[0]);
        }
    }

    /**
     * Builds the login request. The mobile number goes in as customerName, loginType is fixed at
     * 1, and the device id, MAC address and a channel id read from manifest meta-data are added. A
     * selected city must exist, since its id is read unconditionally; gpsCityId is added only when
     * a GPS city is known.
     */
    private Map<String, Object> buildLoginParams(String nameOrMobile, String pswOrCode) {
        //用户名密码明文
        Map<String, Object> params = new HashMap<>();
        String countryCode = codeTextView.getText().toString().replace("+", "");
        params.put("customerName", nameOrMobile);
        params.put("countryCode", countryCode);
        params.put("loginType", 1);
        params.put("password", pswOrCode);
        params.put("deviceId", DeviceInfoUtil.getDeviceId(mWcsApplication));
        params.put("mac", DeviceInfoUtil.getMacAddress(this));
        String channelId = ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL");
        params.put("channelId", channelId);
        City city = LocationService.getInstance().getSelectedCity();
        City gpsCity = LocationService.getInstance().getGpsCity();
        params.put("cityId", city.getCityId() + "");
        if(gpsCity != null) {
            params.put("gpsCityId", gpsCity.getCityId() + "");
        }
        return params;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verify:
                String mobile = etMobile.getText().toString().trim();
                // A code is requested only after checkMobileValid passes; otherwise its hint stays
                // in hintTextView.
                if (checkMobileValid(mobile)) {
                    sendVerificationCode(mobile);
                }
                break;

            case R.id.btn_check:
                String mobile1 = etMobile.getText().toString().trim();
                String verificationCode = etVerifycode.getText().toString().trim();
                // The verification code itself is not checked here, because enableCheckBtn keeps
                // this button disabled while either field is empty.
                if (checkMobileValid(mobile1)
                ) {
                    ActivityUtility.closeSoftInput(this, btnCheck);
                    checkVerifyCode(mobile1, verificationCode);
                }
                break;

            case R.id.btn_modify:
                // Password hints go to hintTextView1, apart from the mobile and code hints in
                // hintTextView.
                String password = resetPswEditText.getText().toString().trim();
                String mobile2 = etMobile.getText().toString().trim();

                //檢查密碼是否符合格式  不等于空 長度既不能1到5也不为33以上
                if ("".equals(password)) {
                    hintTextView1.setText(getResources().getString(R.string.login_pwd_hint));
                } else if (password.length() < 6 || password.length() > 32) {
                    hintTextView1.setText(getResources().getString(R.string.login_pwd_hint1));
                } else if (StringUtil.isContainSpecialChar(password)) {
                    hintTextView1.setText(getResources().getString(R.string.login_pwd_hint2));
                } else {
                    ActivityUtility.closeSoftInput(this, btnModify);
                    resetPsw(mobile2, password);
                }

                break;
            default:
                break;
        }
    }

    private void closePrgDlg() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Uses the raw text length, so a field holding only spaces still enables the button even
     * though onClick trims the value.
     */
    private void enableCheckBtn() {
        boolean result = etVerifycode.getText().length() != 0
                && etMobile.getText().length() != 0;
        btnCheck.setEnabled(result);
    }

    /**
     * Any non-empty password enables the modify button; the full format check happens in onClick.
     */
    private void enableLoginBtn() {
        boolean result = resetPswEditText.getText().length() != 0;
        btnModify.setEnabled(result);
    }


    private TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableLoginBtn();
        }
    };


}
