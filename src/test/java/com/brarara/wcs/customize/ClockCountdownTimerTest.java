/*
 * Drives ClockCountdownTimer on Robolectric's paused main looper: a 25-hour countdown ticking each
 * second is started, the looper's clock is advanced, and the TextView the timer writes is read.
 */
package com.brarara.wcs.customize;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The submit countdown on the task page: HH:MM:SS while it runs, hidden when it ends. */
@RunWith(RobolectricTestRunner.class)
public class ClockCountdownTimerTest {

    @Test
    public void showsTimeLeftThenHides() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        ClockCountdownTimer timer = new ClockCountdownTimer(RuntimeEnvironment.getApplication(),
                90_000_000L, 1000L, text, 1L, 2L);
        timer.start();
        shadowOf(Looper.getMainLooper()).idle();
        // 90,000,000 ms is 25 hours, so before any time passes the text reads 25:00:00.
        assertEquals("25:00:00", text.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_600_000L + 125_000L));
        // After 3,725,000 ms (1 h 2 min 5 s), 86,275,000 ms remain: 23 h 57 min 55 s.
        assertEquals("23:57:55", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());

        // 24 more hours outlast the roughly 23 h 58 min left, so the timer finishes and hides the
        // view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(24));
        assertEquals(View.GONE, text.getVisibility());
    }
}
