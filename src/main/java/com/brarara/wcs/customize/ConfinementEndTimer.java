/*
 * Counts down the end of an account lock and shows the remaining time in a TextView. When it
 * finishes, it clears the locked flag on the stored user and saves it, hides the lock icon if the
 * context is MainActivity, and posts a ConfinementEvent(true) on the default EventBus.
 */
package com.brarara.wcs.customize;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.brarara.service.entity.UserV2;
import com.brarara.service.service.UserService;
import com.brarara.wcs.receiver.eventbus.ConfinementEvent;
import com.brarara.wcs.ui.MainActivity;

import de.greenrobot.event.EventBus;

public class ConfinementEndTimer extends CountDownTimer
{
	private long leftTime;

	private TextView txtV;

	private Context context;

	public ConfinementEndTimer(long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
	}

	public ConfinementEndTimer(Context context, long millisInFuture, long countDownInterval, TextView txtV)
	{
		super(millisInFuture, countDownInterval);
		this.context = context;
		this.txtV = txtV;
	}

	@Override
	public void onFinish()
	{
		// INVISIBLE keeps the text view's layout space, unlike GONE.
		txtV.setVisibility(View.INVISIBLE);
		UserService userService = UserService.getInstance();
		UserV2 user = userService.getUser();
		user.setAccountLocked(false);
		userService.saveUser(user);
		if (context instanceof MainActivity)
		{
			MainActivity mainActivity = (MainActivity) context;
			mainActivity.setLockIconVisible(false);
		}
		EventBus.getDefault().post(new ConfinementEvent(true));
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		long leftSeconds = millisUntilFinished / 1000;
		this.leftTime = leftSeconds;
		long ss = leftSeconds % 60;
		long mm = ((leftSeconds - ss) / 60) % 60;
		// Days are split out and then folded back into hours. For 90061 s, ss and mm are 1, hh is
		// 25 % 24 = 1, dd is 86400 / 86400 = 1, and hh becomes 25, shown as "25:01:01".
		long hh = ((leftSeconds - mm * 60 - ss) / 3600) % 24;
		long dd = leftSeconds < 24 * 60 * 60 ? 0 : ((leftSeconds - hh * 3600 - mm * 60 - ss) / (24 * 60 * 60));
		hh = dd * 24 + hh;
		StringBuffer buff = new StringBuffer(16);
		buff.append("%02d").append(":").append("%02d").append(":").append("%02d");
		String timeStr = String.format(buff.toString(), hh, mm, ss);
		txtV.setText(timeStr);
	}
}
