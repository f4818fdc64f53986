package com.brarara.wcs.customize;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Counts an amount up from 0 in a TextView: every tick shows the share of the amount that matches
 * the time gone, and the end shows the amount itself.
 */
public class DanceWageTimer extends CountDownTimer {

    /**
     * At most this many ticks, so large amounts do not count for long.
     */
    private static final int MAX_STEPS = 100;

    private final long totalTime;

    private final TextView textView;

    private final float amount;

    private final DecimalFormat format = new DecimalFormat("#0.00");

    /**
     * @param millisInFuture    run time, see getTotalExecuteTime
     * @param countDownInterval time between two ticks
     * @param textView          the view showing the amount
     * @param amount            the amount reached at the end
     */
    public DanceWageTimer(long millisInFuture, long countDownInterval, TextView textView, float amount) {
        super(millisInFuture, countDownInterval);
        this.totalTime = millisInFuture;
        this.textView = textView;
        this.amount = amount;
    }

    /**
     * Run time for counting up to the amount: one tick per whole unit of the amount (at most
     * MAX_STEPS ticks) of interval milliseconds each. For example 30 at 40 ms runs 1200 ms.
     */
    public static long getTotalExecuteTime(float amount, int interval) {
        long steps = (long) Math.ceil(Math.max(amount, 0f));
        if (steps > MAX_STEPS) {
            steps = MAX_STEPS;
        }
        return steps * interval;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        float shown = amount * (totalTime - millisUntilFinished) / totalTime;
        textView.setText(format.format(shown));
    }

    @Override
    public void onFinish() {
        textView.setText(format.format(amount));
    }
}
