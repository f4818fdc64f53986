/*
 * One horizontal LinearLayout inside the scroll view holds the tabs. Each tab is a FrameLayout
 * whose child 0 is the title and child 1 the badge; selectTab, displayNotifyCount and
 * hideNotifyCount rely on that order. setViewPager must come before notifyDataSetChanged or
 * setCurrentItem, which dereference mViewPager. Selection runs from the pager to the tabs: a tap
 * sets the pager's page, onPageSelected calls selectTab, which recolours the titles, scrolls the
 * tab toward the centre and, through invalidate, moves the underline drawn in dispatchDraw.
 */
package com.brarara.wcs.ui.widget.viewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Scrollable row of tabs titled by a ViewPager's page titles. Tapping a tab shows its page; the
 * current tab is drawn in the accent colour and underlined. A tab can carry a red badge with a
 * count (displayNotifyCount / hideNotifyCount), kept across notifyDataSetChanged.
 */
public class TabPageIndicator extends HorizontalScrollView {

    private final LinearLayout mTabLayout;
    /**
     * Keyed by tab position. It outlives the tab views, so notifyDataSetChanged re-shows every
     * count above 0.
     */
    private final SparseIntArray mNotifyCounts = new SparseIntArray();
    private final Paint mIndicatorPaint = new Paint();
    private final int mSelectedColor;
    private final float mDensity;
    private ViewPager mViewPager;
    /**
     * Index of the underlined tab. dispatchDraw and getCurrentItem read it.
     */
    private int mSelectedIndex;

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        // When the tabs are narrower than the view, the row is stretched to the view's width and
        // the weight-1 tabs share the extra space; wider rows scroll instead.
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            mSelectedColor = value.data;
        } else {
            mSelectedColor = Color.DKGRAY;
        }
        // The same accent colour is used for the underline and for the selected title.
        mIndicatorPaint.setColor(mSelectedColor);
    }

    public void setViewPager(ViewPager viewPager) {
        // Stops the old pager from driving this view's selection.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        // The tabs are built straight away from the new pager's adapter.
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager adapter's current titles.
     */
    public void notifyDataSetChanged() {
        // The old badge views go with their tabs; their counts stay in mNotifyCounts and are
        // applied again below.
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // Without an adapter no tabs are built.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            mTabLayout.addView(newTab(i, adapter.getPageTitle(i)),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            int notifyCount = mNotifyCounts.get(i, 0);
            if (notifyCount > 0) {
                displayNotifyCount(i, notifyCount);
            }
        }
        // Clamps the pager's page to the last tab. For example, page 5 with 3 tabs selects 2. With
        // no tabs it selects 0, which has no child, so nothing is underlined or scrolled.
        selectTab(Math.min(mViewPager.getCurrentItem(), Math.max(count - 1, 0)));
    }

    private View newTab(final int index, CharSequence title) {
        FrameLayout tab = new FrameLayout(getContext());
        int padding = (int) (12 * mDensity);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setPadding(padding, padding, padding, padding);
        tab.addView(titleView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Stays hidden until displayNotifyCount shows it.
        TextView badge = new TextView(getContext());
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        int badgeSize = (int) (16 * mDensity);
        badge.setMinWidth(badgeSize);
        badge.setPadding((int) (4 * mDensity), 0, (int) (4 * mDensity), 0);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setColor(Color.RED);
        // A corner radius of half the 16dp height gives round ends, and the equal minimum width
        // makes a one-digit badge a circle.
        badgeBackground.setCornerRadius(badgeSize / 2f);
        badge.setBackground(badgeBackground);
        badge.setVisibility(View.GONE);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, badgeSize, Gravity.TOP | Gravity.END);
        badgeParams.topMargin = (int) (4 * mDensity);
        badgeParams.rightMargin = (int) (4 * mDensity);
        tab.addView(badge, badgeParams);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only moves the pager; the highlight follows through onPageSelected.
                mViewPager.setCurrentItem(index);
            }
        });
        return tab;
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        // Selects directly as well as through the listener, so selectTab can run twice for one
        // change; a second run with the same index changes nothing.
        selectTab(item);
    }

    public int getCurrentItem() {
        return mSelectedIndex;
    }

    private void selectTab(int index) {
        mSelectedIndex = index;
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            // The cast holds only while every child of the row was built by newTab.
            ViewGroup tab = (ViewGroup) mTabLayout.getChildAt(i);
            boolean selected = i == index;
            tab.setSelected(selected);
            ((TextView) tab.getChildAt(0)).setTextColor(selected ? mSelectedColor : Color.DKGRAY);
        }
        final View selectedTab = mTabLayout.getChildAt(index);
        if (selectedTab != null) {
            // Posted so it runs after the current pass. Tabs just added by notifyDataSetChanged
            // are not laid out yet and would report a left and a width of 0.
            post(new Runnable() {
                @Override
                public void run() {
                    // The scroll that centres the tab. For example, a tab at 300 that is 100 wide,
                    // in a 400 wide view, scrolls to 150; smoothScrollTo keeps it within the
                    // scroll range.
                    smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    /**
     * Shows count in the badge of the tab at position.
     */
    public void displayNotifyCount(int position, int count) {
        // Stored even when no tab exists at that position yet, so the next rebuild shows it.
        mNotifyCounts.put(position, count);
        ViewGroup tab = (ViewGroup) mTabLayout.getChildAt(position);
        if (tab != null) {
            TextView badge = (TextView) tab.getChildAt(1);
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        }
    }

    public void hideNotifyCount(int position) {
        // Forgets the count, so a rebuild does not bring the badge back.
        mNotifyCounts.delete(position);
        ViewGroup tab = (ViewGroup) mTabLayout.getChildAt(position);
        if (tab != null) {
            tab.getChildAt(1).setVisibility(View.GONE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The tab's left and right are in the row's coordinates, which match this view's scrolled
        // content, so the 2dp line moves with its tab while scrolling.
        View selectedTab = mTabLayout.getChildAt(mSelectedIndex);
        if (selectedTab != null) {
            float lineHeight = 2 * mDensity;
            canvas.drawRect(selectedTab.getLeft(), getHeight() - lineHeight,
                    selectedTab.getRight(), getHeight(), mIndicatorPaint);
        }
    }
}
