/*
 * Lets a user who has just signed in through a third party link that identity to an account by
 * cellphone or username plus password, then logs in. onCreateHandledException reads the
 * thirdPartyId and thirdPartyType extras, reworks the shared login layout and calls setListener,
 * which wires the views and loads the default country. Tapping a tab sets loginType and calls
 * refreshTxt, while edits run enableBtn. The button runs bindAndLogin: validate, build params,
 * call bindCustomerV2, save the returned user, open MainActivity. The country code comes from
 * CountrySelectActivity through onActivityResult.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.entity.City;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DeviceInfoUtil;
import com.brarara.wcs.util.system.ManifestMetaDataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Entered credentials are copied into customerName and password only inside bindAccountValidate,
 * so those fields hold the previous attempt's values until it runs again.
 */
@WcsActivityAnnotation(isPrivate = true)
public class ActivityAfterThirdPartLogin extends BaseWebViewActivity implements View.OnClickListener {

    @BindView(R.id.textView_phone_login)
    TextView phoneTextView;
    @BindView(R.id.textView_username_login)
    TextView usernameTextView;
    @BindView(R.id.textView_phone_line)
    TextView textViewPhoneLine;
    @BindView(R.id.textView_username_line)
    TextView textViewUsernameLine;
    @BindView(R.id.layout_phone)
    LinearLayout layoutPhone;
    @BindView(R.id.layout_username)
    LinearLayout layoutUsername;
    @BindView(R.id.layout_bottom)
    LinearLayout layoutBottom;
    @BindView(R.id.layout_question)
    RelativeLayout layoutQuestion;
    @BindView(R.id.imageView_flag)
    ImageView flagImageView;
    @BindView(R.id.textView_code)
    TextView codeTextView;
    @BindView(R.id.editText_phone)
    CleanEditText editTextPhone;
    @BindView(R.id.editText_phone_password)
    CleanEditText editTextPhonePassword;
    @BindView(R.id.editText_username)
    CleanEditText editTextUsername;
    @BindView(R.id.editText_username_password)
    CleanEditText editTextUsernamePassword;
    @BindView(R.id.textView_hint)
    TextView textViewHint;
    @BindView(R.id.loginBtn)
    Button btnBindAndLogin;
    @BindView(R.id.layout_countrycode)
    LinearLayout layoutCode;

    /**
     * Progress dialog for the bind request; it stays null until the first bind attempt, which is
     * why closePrgDlg checks for null.
     */
    private ProgressDialog dialog;

    /**
     * Set together with codeTextView by initData and onActivityResult; the request itself reads
     * the code back from codeTextView's text, so both must be updated in step.
     */
    int countryCode;
    /**
     * Changed only in onClick; it chooses which pair of fields is validated, which layout
     * refreshTxt shows and which pair enableBtn checks.
     */
    int loginType = 1;//1: cellphone   2:username

    String customerName = "";
    String password = "";
    private String thirdPartyId;
    /**
     * Stays -1 when the launching intent carries no "thirdPartyType" extra, and is sent to the
     * server unchanged.
     */
    private int thirdPartyType = -1;

    /**
     * One watcher is shared by all four inputs, so any edit re-evaluates the button for the
     * current loginType.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            enableBtn();
        }
    };

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // The layout must be set and bound before any bound view is touched below.
        setContentView(R.layout.activity_login_new);
        ButterKnife.bind(this);
        thirdPartyId = getIntent().getStringExtra("thirdPartyId");
        thirdPartyType = getIntegerExtra("thirdPartyType", -1);
        // The shared login layout is reused, so its bottom and question areas are hidden and the
        // tab and button texts are replaced.
        layoutBottom.setVisibility(View.GONE);
        layoutQuestion.setVisibility(View.GONE);
        phoneTextView.setText(getResources().getString(R.string.userinfo_cellphone));
        usernameTextView.setText(getResources().getString(R.string.userinfo_username));
        btnBindAndLogin.setText(getResources().getString(R.string.thirdpart_bindAndlogin));
        // setListener also starts the country request through initData.
        setListener();

    }

    /**
     * Requires bindAccountValidate to have filled customerName and password first. The country
     * code is taken from the shown text with the plus removed, e.g. "+86" becomes "86", and is
     * sent as a string. cityId always comes from the selected city; gpsCityId is added only when a
     * GPS city is known.
     */
    private Map<String, Object> bindCustomerParams() {
        String countryCodeStr = codeTextView.getText().toString().replace("+", "");
        Map<String, Object> params = new HashMap<>();
        params.put("customerName", customerName);
        params.put("password", password);
        params.put("thirdPartyId", thirdPartyId);
        params.put("thirdPartyType", thirdPartyType);
        params.put("loginType", loginType);
        params.put("countryCode", countryCodeStr);
        params.put("deviceId", DeviceInfoUtil.getDeviceId(mWcsApplication));
        params.put("mac", DeviceInfoUtil.getMacAddress(this));
        params.put("channelId", ManifestMetaDataUtils.getString(this, "UMENG_CHANNEL"));
        City city = LocationService.getInstance().getSelectedCity();
        City gpsCity = LocationService.getInstance().getGpsCity();
        params.put("cityId", city.getCityId());
        if (gpsCity != null) {
            params.put("gpsCityId", gpsCity.getCityId());
        }

        // Extra device fields are written into the same map after the fixed keys.
        DeviceInfoUtil.putDeviceInfo(this, params);
        return params;
    }

    /**
     * Returns true when the input is rejected, so the caller stops. It copies the trimmed fields
     * of the active pair, then requires a password of at least six characters: "  abc12 " trims to
     * length 5 and shows the hint; "abcdef" passes.
     */
    private boolean bindAccountValidate() {
        if (loginType == 1) {
            customerName = editTextPhone.getText().toString().trim();
            password = editTextPhonePassword.getText().toString().trim();
        } else {
            customerName = editTextUsername.getText().toString().trim();
            password = editTextUsernamePassword.getText().toString().trim();
        }

        if (password.trim().length() < 6) {
            textViewHint.setText(getResources().getString(R.string.msg_toast_pwd));
            return true;
        }
        return false;
    }


    private void setListener() {
        btnBindAndLogin.setOnClickListener(this);
        phoneTextView.setOnClickListener(this);
        usernameTextView.setOnClickListener(this);
        editTextPhone.addTextChangedListener(textWatcher);
        editTextPhonePassword.addTextChangedListener(textWatcher);
        editTextUsername.addTextChangedListener(textWatcher);
        editTextUsernamePassword.addTextChangedListener(textWatcher);
        initData();
        // Request code 2 is the value onActivityResult matches on.
        layoutCode.setOnClickListener(v -> {
            Intent intent = new Intent(ActivityAfterThirdPartLogin.this, CountrySelectActivity.class);
            startActivityForResult(intent, 2);
        });
    }

    /**
     * Shows the server's defaultCountry as the starting code and flag; a code of 86 is displayed
     * as "+86".
     */
    private void initData() {

        AdminService.getInstance().getCountries()
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {
                        JsonObject defaultCountry = JsonUtil.jsonElementToJsonObject(data.get("defaultCountry"));
                        //默认国家将被设置为local country
                        countryCode = JsonUtil.jsonElementToInteger(defaultCountry.get("code"));
                        codeTextView.setText("+" + countryCode);
                        ImageLoader.getInstance().displayImage(JsonUtil.jsonElementToString(defaultCountry.get("icon")), flagImageView);
                    }
                });
    }

    /**
     * Builds a UserV2 from the response fields and saves it through UserService. The local
     * countryCode shadows the field and leaves the screen's code unchanged.
     */
    private void saveUserInfoToLocal(JsonObject data) {
        long userId = JsonUtil.jsonElementToLong(data.get("customerId"));
        String userName = JsonUtil.jsonElementToString(data.get("customerName"));
        String userImagePath = JsonUtil.jsonElementToString(data.get("customerImage"));
        String token = JsonUtil.jsonElementToString(data.get("token"));
        String userNumberPhone = JsonUtil.jsonElementToString(data.get("cellphone"));
        int countryCode = JsonUtil.jsonElementToInteger(data.get("countryCode"));
        UserV2 user = new UserV2();
        user.setUserId(userId);
        user.setUserName(userName);

        user.setUserImagePath(userImagePath);
        user.setUserNumberPhone(userNumberPhone);
        user.setCountryCode(countryCode);
        user.setToken(token);
        UserService.getInstance().saveUser(user);
    }

    private void bindAndLogin() {
        // Stops before any dialog or request when validation fails.
        if (bindAccountValidate()) {
            return;
        }

        // Indeterminate progress; closed by closePrgDlg in the success callback or on an error.
        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.msg_toast_bind), true);
        Map<String, Object> params = bindCustomerParams();
        UserService.getInstance()
                .bindCustomerV2(params)
                .doOnError(throwable -> closePrgDlg())
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {
                        closePrgDlg();
                        // Hides the keyboard before leaving the screen.
                        ActivityUtility.closeSoftInput(ActivityAfterThirdPartLogin.this, editTextPhonePassword);
                        Toast.makeText(ActivityAfterThirdPartLogin.this, getResources().getString(R.string.msg_toast_bind_success), Toast.LENGTH_SHORT).show();
                        saveUserInfoToLocal(data);
                        Intent intent = new Intent(ActivityAfterThirdPartLogin.this, MainActivity.class);
                        // If MainActivity is already in the task, activities above it are removed
                        // instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityUtility.switchTo(ActivityAfterThirdPartLogin.this, intent);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // The country-code area has its own listener in setListener; any other id falls through
        // with no effect.
        switch (view.getId()) {
            case R.id.textView_phone_login:
                loginType = 1;
                refreshTxt();
                break;
            case R.id.textView_username_login:
                loginType = 2;
                refreshTxt();
                break;
            case R.id.loginBtn:
                bindAndLogin();
                break;

        }

    }

    /**
     * Restyles the tabs, using the theme attribute actionbar_color for the selected one, and swaps
     * the visible input layout. It only disables the button when a field of the new pair is blank
     * after trimming; re-enabling is left to enableBtn on the next edit.
     */
    public void refreshTxt() {
        Resources.Theme theme = getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.actionbar_color, typedValue, true);
        int color = typedValue.data;
        if (loginType == 1) {
            usernameTextView.setTextColor(getResources().getColor(R.color.black1));
            textViewUsernameLine.setVisibility(View.INVISIBLE);
            phoneTextView.setTextColor(color);
            textViewPhoneLine.setVisibility(View.VISIBLE);
            layoutPhone.setVisibility(View.VISIBLE);
            layoutUsername.setVisibility(View.GONE);
            if (editTextPhone.getText().toString().trim().length() == 0 || editTextPhonePassword.getText().toString().trim().length() == 0) {
                btnBindAndLogin.setEnabled(false);
            }
        } else {
            usernameTextView.setTextColor(color);
            textViewUsernameLine.setVisibility(View.VISIBLE);
            phoneTextView.setTextColor(getResources().getColor(R.color.black1));
            textViewPhoneLine.setVisibility(View.INVISIBLE);
            layoutPhone.setVisibility(View.GONE);
            layoutUsername.setVisibility(View.VISIBLE);
            if (editTextUsername.getText().toString().trim().length() == 0 || editTextUsernamePassword.getText().toString().trim().length() == 0) {
                btnBindAndLogin.setEnabled(false);
            }
        }

    }

    /**
     * Can be called repeatedly; it dismisses only a dialog that exists and is showing.
     */
    private void closePrgDlg() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Checks raw lengths, so a field holding only spaces counts as filled here, although
     * bindAccountValidate trims it later.
     */
    private void enableBtn() {
        if (loginType == 1) {
            btnBindAndLogin.setEnabled(!(editTextPhone.getText().length() == 0 || editTextPhonePassword.getText().length() == 0));
        } else {
            btnBindAndLogin.setEnabled(!(editTextUsername.getText().length() == 0 || editTextUsernamePassword.getText().length() == 0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code 2 used in setListener and the result code 1 set by
        // CountrySelectActivity on a pick; its cancel result -2 is ignored. A "countryCode" extra
        // of "44" is parsed to 44 and shown as "+44".
        if (resultCode == 1 && requestCode == 2) {
            countryCode = Integer.parseInt(data.getStringExtra("countryCode"));
            codeTextView.setText("+" + countryCode);
            ImageLoader.getInstance().displayImage(data.getStringExtra("imageUrl"), flagImageView);
        }
    }
}
