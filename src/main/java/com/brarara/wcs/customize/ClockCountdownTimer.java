/*
 * Shows a countdown as HH:MM:SS in a TextView on each tick, and hides that view with GONE when the
 * timer finishes.
 */
package com.brarara.wcs.customize;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

public class ClockCountdownTimer extends CountDownTimer
{
	/**
	 * Last remaining time seen by onTick, in whole seconds.
	 */
	private long leftTime;

	private TextView txtV;

	private long taskId;

	private long assignmentId;

	private Context context;

	public ClockCountdownTimer(long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
	}

	public ClockCountdownTimer(Context context, long millisInFuture, long countDownInterval, TextView txtV, long taskId, long assignmentId)
	{
		super(millisInFuture, countDownInterval);
		this.context = context;
		this.txtV = txtV;
		this.taskId = taskId;
		this.assignmentId = assignmentId;
	}

	@Override
	public void onFinish()
	{
		txtV.setVisibility(View.GONE);
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		// Hours do not wrap, so they can exceed 24. For 3725000 ms, leftSeconds is 3725, ss is 5,
		// mm is 62 % 60 = 2 and hh is 3600 / 3600 = 1, giving "01:02:05".
		long leftSeconds = millisUntilFinished / 1000;
		this.leftTime = leftSeconds;
		long ss = leftSeconds % 60;
		long mm = ((leftSeconds - ss) / 60) % 60;
		long hh = ((leftSeconds - mm * 60 - ss) / 3600);
		StringBuffer buff = new StringBuffer(16);
		buff.append("%02d").append(":").append("%02d").append(":").append("%02d");
		String timeStr = String.format(buff.toString(), hh, mm, ss);
		txtV.setText(timeStr);
	}
}
