/*
 * Drives a verification-code button during a password-recovery countdown. Each tick shows the
 * whole seconds left plus a suffix string. At the finish, the button gets its request label back,
 * the button and the input field are enabled again, and the timer reference held by
 * BaseApplication is cleared.
 */
package com.brarara.wcs.customize;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;

public class FindPswCountDownTimer extends CountDownTimer
{

	private long leftTime;

	private Button button;

	private EditText edittext;

	private BaseWebViewActivity activity;

	public FindPswCountDownTimer(long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
	}

	/**
	 * The view passed in must be a Button, since it is cast here. leftTime starts at
	 * millisInFuture, in milliseconds.
	 */
	public FindPswCountDownTimer(BaseWebViewActivity activity, long millisInFuture, long countDownInterval, View view,
			EditText editText)
	{
		super(millisInFuture, countDownInterval);
		this.activity = activity;
		this.button = (Button) view;
		this.edittext = editText;
		this.leftTime = millisInFuture;
	}

	@Override
	public void onFinish()
	{
		if (button != null)
		{
			String requestCode = ((BaseApplication) activity.getApplicationContext()).getResources().getString(
					R.string.reg_sms_code);
			button.setText(requestCode);
			if (button != null)
			{
				button.setEnabled(true);
			}
		}
		edittext.setEnabled(true);
		((BaseApplication) activity.getApplicationContext()).setFindPwdTimer(null);

	}

	@Override
	public void onTick(long leftTime)
	{
		this.leftTime = leftTime;
		// Integer division truncates, so 58990 ms shows as 58.
		button.setText(String.valueOf(leftTime / 1000)
				+ ((BaseApplication) activity.getApplicationContext()).getResources().getString(R.string.reg_countdown_s));
	}

	/**
	 * Returns milliseconds, unlike RegCountDownTimer.getLeftTime.
	 */
	public long getLeftTime()
	{
		return leftTime;
	}
}
