/*
 * Runs the registration verification-code countdown. The five-argument constructor disables the
 * button and hides the companion view, and each tick writes the whole seconds left on the button.
 * onFinish swaps the visible control through showButton(false), then clean() drops the timer and
 * phone string held by BaseApplication.
 */
package com.brarara.wcs.customize;

import android.content.res.Resources;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;

public class RegCountDownTimer extends CountDownTimer
{
	/**
	 * Number of intervals in the countdown, for example 60000 / 1000 = 60. It stays 0 with the
	 * three-argument constructor.
	 */
	protected long totalTime;

	/**
	 * Holds totalTime after construction but whole seconds after each tick.
	 */
	protected long leftTime;

	private Button button;

	private View showView;

	protected BaseWebViewActivity activity;

	public RegCountDownTimer(long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
	}

	public RegCountDownTimer(BaseWebViewActivity activity, long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
		this.activity = activity;
		this.leftTime = this.totalTime;
	}

	public RegCountDownTimer(BaseWebViewActivity activity, long millisInFuture, long countDownInterval, Button button,
			View view)
	{
		super(millisInFuture, countDownInterval);
		this.activity = activity;
		this.totalTime = millisInFuture / countDownInterval;
		this.button = button;
		this.showView = view;
		this.leftTime = totalTime;
		// Requires a non-null button, since showButton dereferences it.
		showButton(true);
	}

	/**
	 * true locks and shows the button. false unlocks it and either shows showView in its place or,
	 * when there is no showView, resets its label and takes its background from the theme
	 * attribute's resource id.
	 */
	private void showButton(boolean flag)
	{
		button.setEnabled(!flag);
		button.setClickable(!flag);
		if (flag)
		{
			button.setVisibility(View.VISIBLE);
			if (showView != null)
			{
				showView.setVisibility(View.GONE);
			}
		}
		else
		{
			if (showView != null)
			{
				showView.setVisibility(View.VISIBLE);
				button.setVisibility(View.GONE);
			}
			else
			{

				button.setText(R.string.reg_btn_get_verifycode);
				button.setVisibility(View.VISIBLE);
				Resources.Theme theme = activity.getTheme();
				TypedValue typedValue = new TypedValue();
				theme.resolveAttribute(R.attr.custom_red_botton_color_selector, typedValue, true);
				int color = typedValue.data;
				button.setBackgroundResource(typedValue.resourceId);
			}
		}
	}

	@Override
	public void onFinish()
	{
		if (button != null)
		{
			showButton(false);
		}
		clean();

	}

	@Override
	public void onTick(long leftTime)
	{
		this.leftTime = leftTime / 1000;
		if (button != null)
		{
			button.setText(String.valueOf(this.leftTime)
					+ ((BaseApplication) activity.getApplicationContext()).getResources().getString(
							R.string.reg_countdown_s));
		}
	}

	public long getLeftTime()
	{
		return leftTime;
	}

	/**
	 * Does nothing when activity is null.
	 */
	public void clean()
	{
		if (this.activity != null)
		{
			BaseApplication app = (BaseApplication) this.activity.getApplication();
			app.setRegTimer(null);
			app.setRegPhoneStr("");
		}
	}
}
