package com.brarara.wcs.ui;

import static com.brarara.wcs.TestSupport.grantStartPermissions;
import static com.brarara.wcs.TestSupport.logIn;
import static com.brarara.wcs.TestSupport.standin;
import static com.brarara.wcs.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.brarara.wcs.R;
import com.brarara.wcs.WcsTestRunner;
import com.brarara.wcs.ui.account.MessageActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** UI blocks: a pull-to-refresh list and its EasyAdapter rows, in the message centre. */
@RunWith(WcsTestRunner.class)
public class ListBlocksTest {

    /** A finger pressed on the view, moved down by dy (up when negative) and lifted. */
    private static void pull(PullToRefreshListView v, int dy) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {10, 10 + dy / 20, 10 + dy, 10 + dy};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 50, ys[i], 0));
        }
    }

    private static String body(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txtV_msg_content)).getText().toString();
    }

    @Test
    public void pullingPastTheHeaderOrFooterReloadsTheMessages() {
        standin("reset");
        grantStartPermissions();
        logIn();
        MessageActivity page = Robolectric.buildActivity(MessageActivity.class).setup().get();
        PullToRefreshListView ptr = page.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lVi_msg);
        ListView list = ptr.getRefreshableView();
        waitUntil("the messages", () -> list.getChildCount() == 3);
        assertEquals("New tasks in Phnom Penh and Siem Reap.", body(list, 1));
        standin("message?customerId=1001&category=3&body=Fresh");

        pull(ptr, 40);
        assertFalse(ptr.isRefreshing());
        pull(ptr, 600);
        assertTrue(ptr.isRefreshing());
        waitUntil("the new message", () -> list.getChildCount() == 4);
        assertEquals("Fresh", body(list, 1));
        assertFalse(ptr.isRefreshing());
        pull(ptr, -600);
        assertTrue(ptr.isRefreshing());
        waitUntil("the older messages", () -> !ptr.isRefreshing());
    }
}
