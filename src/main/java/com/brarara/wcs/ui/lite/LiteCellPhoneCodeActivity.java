/*
 * Logs a user in with a phone number and an SMS verification code. Requesting a code validates the
 * number, stores the server token and starts a 60-second countdown while the number field is
 * locked. Logging in first fetches the companies linked to the number and shows them in a picker.
 * After a company is picked and saved, the login request is built from the form, the code token
 * and the saved company. A successful login stores the user, opens LiteMainActivity and closes
 * this screen. EventBus messages of type 2 are also shown in the hint line.
 */
package com.brarara.wcs.ui.lite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.StringUtil;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.entity.City;
import com.brarara.service.entity.Company;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.LiteService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.DialogItemAdapter;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.customize.FindPswCountDownTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.util.system.DeviceInfoUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Lite 手机验证码登录界面
 * 
 */
public class LiteCellPhoneCodeActivity extends BaseWebViewActivity implements View.OnClickListener {

	/**
	 * Set from the send-code response and sent with the login request. It stays empty until a code
	 * has been requested.
	 */
	private String token = "";

	/**
	 * Only sendVerificationCode creates this dialog, so it may still be null when closePrgDlg
	 * runs.
	 */
	private ProgressDialog dialog;

	/**
	 * Milliseconds. With the 1000 ms tick used below, the countdown fires 60 times.
	 */
	private static final int COUNTDOWN_TIME = 60 * 1000;
	private FindPswCountDownTimer timer;

	@BindView(R.id.et_mobile) CleanEditText etMobile;
	@BindView(R.id.et_verifycode) CleanEditText etVerifycode;
	@BindView(R.id.et_password) CleanEditText etPassword;
	@BindView(R.id.btn_get_verify) Button btnGetVerify;
	@BindView(R.id.textView_hint) TextView hintTextView;
	@BindView(R.id.btn_check) Button btnCheck;
	@BindView(R.id.layout_check) LinearLayout layoutCheck;
	@BindView(R.id.btn_modify) Button btnModify;

	/**
	 * Attached only to the mobile and code fields, so editing the password never changes whether
	 * login is enabled.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			enableLoginBtn();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// setContentView must run before ButterKnife.bind, because bind looks the fields up in the
		// current content view.
		setContentView(R.layout.activity_lite_code_login);
		ButterKnife.bind(this);

		// Paired with the unregister in onDestroy, which delivers onEventMainThread while the
		// activity lives.
		EventBus.getDefault().register(this);

		setListener();
	}

	/**
	 * 设置点击事件
	 */
	private void setListener() {
		btnGetVerify.setOnClickListener(this);
		btnModify.setOnClickListener(this);
		btnCheck.setOnClickListener(this);
		etMobile.addTextChangedListener(watcher);
		etVerifycode.addTextChangedListener(watcher);
	}

	/**
	 * 发送验证码
	 * 
	 * @param mobile
	 *            手机号
	 */
	private void sendVerificationCode(String mobile) {
		String checkcodeText = getResources().getString(R.string.send_checkcode);
		dialog = ProgressDialog.show(this, "", checkcodeText, true);

		Map<String , Object> params = new HashMap<String , Object>();
		params.put("cellphone", mobile);
		params.put("channelId", 5);
		// On success the button is disabled and the timer takes over the button and the mobile
		// field. The field is locked so the number cannot change after its token is issued. On
		// failure the button is enabled again so the user can retry.
		UserService.getInstance().sendCodeV2(params).subscribe(new WcsSubscriber(this) {
			@Override public void success(JsonObject responseObject) {
				closePrgDlg();
				btnGetVerify.setEnabled(false);
				// Overwrites any token from an earlier request, so only the latest code request
				// counts at login.
				token = JsonUtil.jsonElementToString(responseObject.get("token"));
				String message = JsonUtil.jsonElementToString(responseObject.get("message"));
				hintTextView.setText(message);
				timer = new FindPswCountDownTimer(LiteCellPhoneCodeActivity.this, COUNTDOWN_TIME, 1000, btnGetVerify, etMobile);
				timer.start();
				etMobile.setEnabled(false);
			}

			@Override public void onError(Throwable e) {
				super.onError(e);
				closePrgDlg();
				btnGetVerify.setEnabled(true);
			}
		});
	}

	/**
	 * 校验表单
	 * 
	 * @param mobile
	 *            手机号
	 * @return 是否校验成功
	 */
	private boolean checkMobileValid(String mobile) {
		boolean b = true;
		if ("".equals(mobile)) {
			hintTextView.setText(getResources().getString(R.string.reg_input_mobile));
			return false;
		}
		// The phone-format check applies only in the China edition. Other editions accept any
		// non-empty text, for example "12" passes there but fails in China.
		if (SystemService.getInstance().isChinaEdition() && !StringUtil.isPhone(mobile)) {
			hintTextView.setText(getResources().getString(R.string.reg_input_mobile1));
			return false;
		}
		return b;
	}

	/**
	 * 登陆操作
	 */
	private void login(){
		Map<String, Object> paramsMap = buildLoginParams();
		// Login starts only after a company has been saved, so buildLoginParams can add its
		// enterpriseId.
		LiteService.getInstance().loginByCode(paramsMap).subscribe(new WcsSubscriber(this) {
			@Override
			public void success(JsonObject responseObject) {
				handleLoginSuc(responseObject);
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				closePrgDlg();
			}
		});
	}

	/**
	 * 根据 responseObject进行登录操作
	 * @param response
	 */
	private void handleLoginSuc(JsonObject response) {
		long id = JsonUtil.jsonElementToLong(response.get("customerId"));
		String name = JsonUtil.jsonElementToString(response.get("customerName"));
		String headUrl = JsonUtil.jsonElementToString(response.get("customerImage"));
		// This local token comes from the login response and is the one saved with the user. It
		// shadows the field holding the code token.
		String token = JsonUtil.jsonElementToString(response.get("token"));
		String phone = JsonUtil.jsonElementToString(response.get("cellphone"));
		UserV2 userV2 = new UserV2();
		userV2.setUserId(id);
		userV2.setUserName(name);
		userV2.setUserImagePath(headUrl);
		userV2.setUserNumberPhone(phone);
		userV2.setToken(token);
		UserService.getInstance().saveUser(userV2);
		Toast.makeText(this, getResources().getString(R.string.login_suc), Toast.LENGTH_SHORT).show();

		Intent intent = new Intent(this, LiteMainActivity.class);
		// The user is saved before the main screen starts, so that screen can read it.
		startActivity(intent);

		// 登录之后，界面从登录界面退出
		LiteCellPhoneCodeActivity.this.finish();
	}

	@Override protected void onDestroy() {
		// The timer is cancelled before teardown, so no tick touches the button after the activity
		// is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 处理接收消息，格式为 "内容|类型"
	 *
	 */
	public void onEventMainThread(MessageEvent event) {
		String message = event.getMsg();
		event.getDuration();

		// The bar is escaped because split takes a regex. strs[1] needs the message to contain at
		// least one '|', as in "Code sent|2".
		String[] strs = message.split("\\|");

		if (strs[1].equals("2")) {
			hintTextView.setText(strs[0]);
		}
	}

	private Map<String, Object> buildLoginParams() {
		Map<String , Object> paramMap = new HashMap<String, Object>();
		paramMap.put("cellphone", etMobile.getText().toString().trim());
		paramMap.put("loginType", 1);
		paramMap.put("deviceId", DeviceInfoUtil.getDeviceId(mWcsApplication));
		paramMap.put("mac", DeviceInfoUtil.getMacAddress(this));
		paramMap.put("channelId", 5);
		paramMap.put("password", etPassword.getText().toString().trim());
		paramMap.put("token", token);
		paramMap.put("verifyCode", etVerifycode.getText().toString().trim());

		// The selected city is used without a null check, so one must be set before logging in.
		// The GPS city and company are optional and are sent only when present.
		City city = LocationService.getInstance().getSelectedCity();
		City gpsCity = LocationService.getInstance().getGpsCity();
		paramMap.put("cityId", city.getCityId()+"");
		if(gpsCity != null) {
			paramMap.put("gpsCityId", gpsCity.getCityId()+"");
		}
		Company company = LiteService.getInstance().getCompany();
		if(company != null) {
			paramMap.put("enterpriseId", company.getId());
		}
		return paramMap;
	}

	@Override public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			//获取验证码
			case R.id.btn_get_verify:
				String mobile = etMobile.getText().toString().trim();
				if(checkMobileValid(mobile)){
					sendVerificationCode(mobile);
				}
				break;
			//登录
			case R.id.btn_check:
				String phoneNumber = etMobile.getText().toString().trim();
				String verifyCode = etVerifycode.getText().toString().trim();
				if (checkMobileValid(phoneNumber)) {
					// getCompanyInfo repeats the phone check and also requires a verification code
					// before any request is made.
					getCompanyInfo();
				}
				break;

		}
	}

	private void getCompanyInfo(){
		String phoneNumber = etMobile.getText().toString().trim();
		String verifyCode = etVerifycode.getText().toString().trim();
		String password = etPassword.getText().toString().trim();

		//校验
		if(StringUtils.isEmpty(phoneNumber)){
			Toast.makeText(this, getResources().getString(R.string.login_tip_input_username), Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(verifyCode)){
			Toast.makeText(this, getResources().getString(R.string.reg_input_verifycode), Toast.LENGTH_SHORT).show();
		}else{
			Map<String,Object> params = new HashMap<>();
			params.put("customerName",phoneNumber);
			params.put("password", password);
			// Work runs on the io scheduler and results arrive on the main thread. doOnError shows
			// the error text before the subscriber's own error handling runs.
			LiteService.getInstance().getEnterpriseInfo(params)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.doOnError(new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable)
								throws Exception {
							Toast.makeText(
									LiteCellPhoneCodeActivity.this, throwable.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					})
					.subscribe(new WcsSubscriber(LiteCellPhoneCodeActivity.this) {
						@Override
						public void onError(Throwable throwable) {
							super.onError(throwable);
						}

						@Override
						public void success(JsonObject responseObject) {
							super.success(responseObject);
							// The "enterprises" array becomes the picker's rows. The row index
							// picked later indexes back into the same array.
							JsonArray array = JsonUtil.jsonElementToArray(responseObject.get("enterprises"));
							showCompanySelectDialog(array);
						}
					});
		}
	}

	//选择所属公司
	private void showCompanySelectDialog(final JsonArray companyJsonArray){
		final DialogItemAdapter adapter = new DialogItemAdapter(this, companyJsonArray);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView title = new TextView(this);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0,30,0,0);
		title.setText(getResources().getString(R.string.lite_select_company));
		title.setTextSize(20f);
		title.setTextColor(getResources().getColor(R.color.black));
		builder.setCustomTitle(title);
		builder.setCancelable(true);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				// Here dialog is the picker itself, passed as the click parameter, not the
				// progress dialog field.
				JsonObject company = JsonUtils.jsonElementToJsonObject(companyJsonArray.get(which));
				String name = JsonUtil.jsonElementToString(company.get("name"));
				String backgroundColor = JsonUtil.jsonElementToString(company.get("backgroundColor"));
				String titleColor = JsonUtil.jsonElementToString(company.get("titleColor"));
				String buttonColor = JsonUtil.jsonElementToString(company.get("buttonColor"));
				String themeColor = JsonUtil.jsonElementToString(company.get("themeColor"));
				String backgroundIcon = JsonUtil.jsonElementToString(company.get("backgroundIcon"));
				String icon = JsonUtil.jsonElementToString(company.get("icon"));
				long id = JsonUtil.jsonElementToLong(company.get("id"));
				// A company whose id reads as 0 is ignored and the picker stays open. The same
				// happens when saving the company fails.
				if(id != 0){
					Company companyInfo = new Company();
					companyInfo.setId(id);
					companyInfo.setName(name);
					companyInfo.setIcon(icon);
					companyInfo.setBackgroundColor(backgroundColor);
					companyInfo.setTitleColor(titleColor);
					companyInfo.setButtonColor(buttonColor);
					companyInfo.setThemeColor(themeColor);
					companyInfo.setBackgroundIcon(backgroundIcon);
					if( LiteService.getInstance().saveCompany(companyInfo)){
						login();
						dialog.dismiss();
					}
				}
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dilog, int which) {
				dilog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 关闭对话框
	 */
	private void closePrgDlg() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 设置登陆按钮是否可用
	 */
	private void enableLoginBtn() {
		// Only emptiness is checked here. Format checks on the number happen when a button is
		// tapped.
		boolean isEnabled = etVerifycode.getText().length() != 0
				&& etMobile.getText().length() != 0;
		btnCheck.setEnabled(isEnabled);
	}

}
