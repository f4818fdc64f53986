/*
 * Shows messages in three tabs, broadcast, system and assigned, each a MsgFragment given its
 * message type (3, 1 and 2) through arguments, with deletion done in an edit mode.
 * onCreateHandledException builds the fragments, links the pager to the tab indicator and, after
 * layout, selects the tab named by the "anchor" or "newMsgType" extras. Selecting a tab leaves
 * edit mode, shows the edit item on every tab but the first and reloads that tab's messages. Menu
 * clicks toggle edit mode directly or, for delete, send what 100 to a Handler made in
 * onCreateOptionsMenu, which asks for confirmation.
 */
package com.brarara.wcs.ui.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.ui.BaseEditFragmentActivity;
import com.brarara.wcs.ui.mine.MsgFragment;
import com.brarara.wcs.ui.widget.viewpager.indicator.TabPageIndicator;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 消息查看
 */
@WcsActivityAnnotation(needLogin = true)
public class MessageActivity extends BaseEditFragmentActivity implements MenuItem.OnMenuItemClickListener {

    FragmentStatePagerAdapter adapter = null;

    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.indicator)
    TabPageIndicator indicator;
    /**
     * One fragment is built per entry, while the adapter always reports 3 pages, so this array
     * needs at least three items for getItem to find them.
     */
    @BindArray(R.array.message_type_array) String[] msgTypeArr;

    /**
     * Fragments indexed by tab position; instantiateItem replaces entries with the pager's own
     * instances, so lookups by current item reach the fragment on screen.
     */
    private ArrayList<MsgFragment> frgList;

    /**
     * Message type whose tab opens first; getPosition maps it to a tab position.
     */
    private int newMsgType;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);

        openOptionsMenu();
        frgList = new ArrayList();
        // Defaults to type 3. A known "anchor" overrides it with its tab's type: broadcast gives 3,
        // system gives 1, assigned gives 2. An unknown anchor keeps the extra value.
        newMsgType = getIntegerExtra("newMsgType", 3);
        String anchor = getStringExtra("anchor", "");
        if (StringUtils.isNotEmpty(anchor)) {
            if ("broadcast".equals(anchor)) {
                newMsgType = 3;
            } else if ("system".equals(anchor)) {
                newMsgType = 1;
            } else if ("assigned".equals(anchor)) {
                newMsgType = 2;
            }
        }
        // Position i gets type getMsgType(i): position 0 gets 3, 1 gets 1, 2 gets 2, and any later
        // position 3.
        for (int i = 0, len = msgTypeArr.length; i < len; i++) {
            MsgFragment frg = new MsgFragment();
            Bundle args = new Bundle();
            args.putInt("msgType", getMsgType(i));
            frg.setArguments(args);
            frgList.add(frg);
        }
        setDisplayedNoNetLayoutAtTop(false);

        adapter = new MessagePagerAdapter(getSupportFragmentManager());

        // One page kept on each side of the visible one, so with the middle tab shown all three
        // fragments stay alive.
        pager.setOffscreenPageLimit(1);

        pager.setAdapter(adapter);

        indicator.setViewPager(pager);

        final ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Called by hand for another tab than the pager's: moving the pager calls this
                    // again for that tab, which then loads it (once).
                    if (position != pager.getCurrentItem()) {
                        indicator.setCurrentItem(position);
                        return;
                    }
                    // Reached only when the pager already shows this position, so the reload below
                    // runs for the visible tab.
                    indicator.setCurrentItem(position);
                    indicator.notifyDataSetChanged();
                    // Changing tabs while editing leaves edit mode; the checked set cleared is the
                    // newly shown fragment's, since clearCbCheckedArr follows the pager's current
                    // item.
                    if (isEditMode()) {
                        switchMenuItem();
                        clearCbCheckedArr();
                    }

                    if (position == 0) { //不可编辑模式
                        editItem.setVisible(false);
                    } else {
                        editItem.setVisible(true);
                    }

                    // getMessage runs on every selection of a tab, not only the first one.
                    notifyFragmentDataSetChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }
            };
        pager.setOnPageChangeListener(pageChangeListener);

        // Posting waits until the pager is laid out. Example: anchor "system" sets newMsgType 1,
        // getPosition gives 1, and this first call finds the pager still on 0 and only moves the
        // indicator.
        pager.post(new Runnable() {
            @Override
            public void run() {
                pageChangeListener.onPageSelected(getPosition(newMsgType));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // These items come from the base class's menu, so they exist only after
        // super.onCreateOptionsMenu has run.
        editItem.setOnMenuItemClickListener(this);
        delItem.setOnMenuItemClickListener(this);
        cancleItem.setOnMenuItemClickListener(this);
        submitItem.setOnMenuItemClickListener(this);

        // The handler is created here, so messages sent before the menu is built cannot reach it.
        initHandler();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public SparseBooleanArray getCbCheckedArr() {
        // Always the fragment at the pager's current position; null only if that list slot holds
        // null.
        MsgFragment f = frgList.get(pager.getCurrentItem());
        if (f != null) {
            return f.getCbCheckedArr();
        }
        return null;
    }

    @Override
    protected void clearCbCheckedArr() {
        MsgFragment f = frgList.get(pager.getCurrentItem());
        if (f != null) {
            f.clearCbCheckedArr();
        }
    }

    /**
     * A count of zero or less neither shows nor hides the badge; hideNotifyCount is the way to
     * clear it.
     */
    public void setNotifyCount(int position, int count) {
        if (count > 0) {
            indicator.displayNotifyCount(position, count);
        }
    }

    public void hideNotifyCount(int position) {
        indicator.hideNotifyCount(position);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // What 100: confirm, then delete the checked messages of the current tab; with
                    // none checked a toast says so, and if the fragment or its checked set is null
                    // nothing happens.
                    case 100:
                        final MsgFragment msgFragment = frgList.get(pager.getCurrentItem());
                        if (msgFragment != null && msgFragment.getCbCheckedArr() != null) {
                            int size = msgFragment.getCbCheckedArr().size();
                            if (size > 0) {
                                String[] strArr = {getResources().getString(R.string.ok),
                                    getResources().getString(R.string.menu_cancle)};
                                DialogInterface.OnClickListener[] listenerArr = {
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int which) {
                                            d.dismiss();
                                            // Exceptions from delMessage are printed and go no
                                            // further, and the dialog has already been dismissed
                                            // either way.
                                            try {
                                                msgFragment.delMessage();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int which) {
                                        d.dismiss();
                                    }
                                }};
                                AppDialog.show(MessageActivity.this, getResources().getString(R.string.msg_apply_hint),
                                    getResources().getString(R.string.delete_msg), strArr, listenerArr);
                            } else {
                                Toast.makeText(MessageActivity.this,
                                    getResources().getString(R.string.not_selected), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;

                    //编辑模式时
                    case 101:
                        // What 101 enters edit mode; the first tab is left out, matching its
                        // hidden edit item.
                        if (indicator.getCurrentItem() == 0) return;
                        switchMenuItem();
                        //调用fragment的notifyDataSetChanged
                        notifyDataSetChanged();
                        break;

                    // What 102 leaves edit mode the same way as the cancel item: switch the items,
                    // clear the checked set, notify the fragment.
                    case 102:
                        switchMenuItem();
                        clearCbCheckedArr();
                        notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    /**
     * Reloads the visible tab through getMessage, unlike notifyDataSetChanged below, which calls
     * the fragment's notifyDataSetChanged.
     */
    private void notifyFragmentDataSetChanged() {
        MsgFragment f = frgList.get(pager.getCurrentItem());
        if (f != null) {
            f.getMessage();
        }
    }

    private void notifyDataSetChanged() {
        MsgFragment f = frgList.get(pager.getCurrentItem());
        if (f != null) {
            f.notifyDataSetChanged();
        }
    }

    public void indicatorDataSetChanged() {
        indicator.notifyDataSetChanged();
    }

    class MessagePagerAdapter extends FragmentStatePagerAdapter {
        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at three, matching the three titles and the positions that getMsgType and
            // getPosition handle.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            return frgList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 2 get an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = getResources().getString(R.string.message_type_broadcast);
                    break;
                case 1:
                    title = getResources().getString(R.string.message_type_system);
                    break;
                case 2:
                    title = getResources().getString(R.string.message_type_assignment);
                    break;
            }
            return title;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MsgFragment frg = (MsgFragment) super.instantiateItem(container, position);
            // The type is written again each time, so a restored fragment carries the type for its
            // position.
            frg.getArguments().putInt("msgType", getMsgType(position));
            // After a re-creation the pager hands back its restored fragment, which the list then
            // holds in place of the new one.
            frgList.set(position, frg);
            return frg;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever this adapter's
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Cancel and edit both call switchMenuItem, and cancel also clears the checked set; delete
        // only sends what 100, so the confirmation runs from the handler.
        switch (item.getItemId()) {
            case R.id.menu_cancle:
                switchMenuItem();
                clearCbCheckedArr();
                notifyDataSetChanged();
                break;
            case R.id.menu_del:
                handler.sendEmptyMessage(100);
                break;
            case R.id.menu_edit:
                switchMenuItem();
                notifyDataSetChanged();
                break;
        }
        // Returning false does not consume the click, so Android goes on to call
        // onOptionsItemSelected for it as well.
        return false;
    }

    /**
     * Tab position to message type: 0 gives 3, 1 gives 1, 2 gives 2, and any other position 3.
     */
    private int getMsgType(int position) {
        int msgType = 3;
        switch (position) {
            case 0:
                msgType = 3;
                break;
            case 1:
                msgType = 1;
                break;
            case 2:
                msgType = 2;
                break;
        }

        return msgType;
    }

    /**
     * Inverse of getMsgType: type 1 gives position 1, type 2 gives 2, and type 3 or any other
     * type, for example 7, falls back to the first tab.
     */
    private int getPosition(int msgType) {
        int position = 0;
        switch (msgType) {
            case 1:
                position = 1;
                break;
            case 2:
                position = 2;
                break;
        }

        return position;
    }
}
