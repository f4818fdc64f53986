/*
 * Opens the message centre logged in and drives the pull-to-refresh list of its first fragment: a
 * short pull, a long pull from the top and a pull from the bottom, checking when a refresh starts
 * and ends and which rows it brings.
 */
package com.brarara.wcs.ui;

import static com.brarara.wcs.TestSupport.grantStartPermissions;
import static com.brarara.wcs.TestSupport.logIn;
import static com.brarara.wcs.TestSupport.pull;
import static com.brarara.wcs.TestSupport.standin;
import static com.brarara.wcs.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

    /**
     * row counts the list's visible child views, not adapter positions.
     */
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
        // From here a reload also returns a message with the body Fresh, which the reload below
        // must show as the first message.
        standin("message?customerId=1001&category=3&body=Fresh");

        // A 40-pixel pull stays short of starting a refresh; a 600-pixel one starts it.
        pull(ptr, 40);
        assertFalse(ptr.isRefreshing());
        pull(ptr, 600);
        assertTrue(ptr.isRefreshing());
        waitUntil("the new message", () -> list.getChildCount() == 4);
        assertEquals("Fresh", body(list, 1));
        assertFalse(ptr.isRefreshing());
        // A negative distance pulls up from the end of the list, which also starts a refresh that
        // must end on its own.
        pull(ptr, -600);
        assertTrue(ptr.isRefreshing());
        waitUntil("the older messages", () -> !ptr.isRefreshing());
    }
}
