/*
 * Pull-to-refresh and pull-to-load over one wrapped child, with the layout scrolling itself rather
 * than moving the child. onInterceptTouchEvent decides on a drag direction once the finger passes
 * the touch slop. onTouchEvent then scrolls the layout by half the finger distance and reports
 * pull states, and release either starts work or springs back. mDragDirection, mPullState and the
 * mRefreshing/mLoading flags link these steps, and finishRefresh or finishLoadmore must be called
 * before the next drag can start.
 */
package com.brarara.android.location.shswiperefresh.core;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarara.library.R;

/**
 * Wraps one scrolling child (from the layout). Pulling down while the child is at its top shows
 * a header whose text the listener sets through setLoaderViewText; releasing it past its height
 * refreshes until finishRefresh. Pulling up while the child is at its bottom does the same with a
 * footer and loading, until finishLoadmore. The listener hears each pull state:
 * 1 pull, 2 release to refresh/load, 3 refreshing/loading.
 */
public class SHSwipeRefreshLayout extends FrameLayout {

    public interface SHSOnRefreshListener {
        void onRefresh();

        void onLoading();

        void onRefreshPulStateChange(float percent, int pullState);

        void onLoadmorePullStateChange(float percent, int pullState);
    }

    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_WORKING = 3;
    /**
     * Divisor between finger travel and scroll distance: a 300px drag scrolls 150px.
     */
    private static final float FRICTION = 2.0f;

    private final TextView mHeaderView;
    private final TextView mFooterView;
    private final int mTouchSlop;
    private SHSOnRefreshListener mListener;

    private float mDownY, mLastY;
    /** 0 idle, 1 pulling the header, -1 pulling the footer. */
    private int mDragDirection;
    /**
     * 0 after a release, so the first move of the next drag always reports STATE_PULL.
     */
    private int mPullState;
    private boolean mRefreshing, mLoading;

    public SHSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = newLoaderView(context);
        mFooterView = newLoaderView(context);
        mFooterView.setText(R.string.pull_to_refresh_refreshing_label);
        // Added before the layout's own child is inflated, so the header is child 0, the footer
        // child 1 and the scrolling child index 2.
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView newLoaderView(Context context) {
        TextView view = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return view;
    }

    public void setOnRefreshListener(SHSOnRefreshListener listener) {
        mListener = listener;
    }

    public void setLoaderViewText(String text) {
        mHeaderView.setText(text);
    }

    public void finishRefresh() {
        mRefreshing = false;
        scrollTo(0, 0);
    }

    public void finishLoadmore() {
        mLoading = false;
        scrollTo(0, 0);
    }

    /** The scrolling child: the one view added from the layout. */
    private View getTarget() {
        // Relies on the two loader views holding indices 0 and 1.
        return getChildAt(2);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        getTarget().layout(0, 0, width, height);
        // The header sits just above the top edge and the footer just below the bottom, so each
        // shows only while the layout is scrolled.
        mHeaderView.layout(0, -mHeaderView.getMeasuredHeight(), width, 0);
        mFooterView.layout(0, height, width, height + mFooterView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While work is running every touch goes to the child, so no new pull can begin.
        if (mRefreshing || mLoading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // The direction is set only when the child cannot scroll further that way. Once
                // set it holds until up or cancel, even if the finger turns back.
                if (dy > mTouchSlop && !getTarget().canScrollVertically(-1)) {
                    mDragDirection = 1;
                } else if (dy < -mTouchSlop && !getTarget().canScrollVertically(1)) {
                    mDragDirection = -1;
                }
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragDirection = 0;
                break;
        }
        return mDragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragDirection == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mLastY = ev.getY();
                // Always measured from the down point, not from the last move.
                float pulled = (mLastY - mDownY) / FRICTION;
                if (mDragDirection == 1) {
                    // Clamped so that dragging back past the start never scrolls the header the
                    // other way.
                    pulled = Math.max(pulled, 0);
                    scrollTo(0, (int) -pulled);
                    // With a header 120px high, a 150px scroll gives 1.25 and STATE_RELEASE, while
                    // 100px gives about 0.83 and STATE_PULL. The max(…, 1) keeps an unmeasured 0
                    // height from dividing by zero.
                    updatePullState(pulled / Math.max(mHeaderView.getHeight(), 1));
                } else {
                    pulled = Math.max(-pulled, 0);
                    scrollTo(0, (int) pulled);
                    updatePullState(pulled / Math.max(mFooterView.getHeight(), 1));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return true;
    }

    private void updatePullState(float percent) {
        int state = percent >= 1f ? STATE_RELEASE : STATE_PULL;
        // The listener hears only changes of state, not every move.
        if (state != mPullState) {
            mPullState = state;
            notifyPullState(percent, state);
        }
    }

    private void notifyPullState(float percent, int state) {
        if (mListener == null) {
            return;
        }
        if (mDragDirection == 1) {
            mListener.onRefreshPulStateChange(percent, state);
        } else {
            mListener.onLoadmorePullStateChange(percent, state);
        }
    }

    private void release() {
        if (mPullState == STATE_RELEASE) {
            // Sent while mDragDirection still names the side, because notifyPullState uses it to
            // pick the callback.
            notifyPullState(1f, STATE_WORKING);
            if (mDragDirection == 1) {
                mRefreshing = true;
                // Holds the header fully in view until finishRefresh scrolls back to 0.
                scrollTo(0, -mHeaderView.getHeight());
                if (mListener != null) {
                    mListener.onRefresh();
                }
            } else {
                mLoading = true;
                scrollTo(0, mFooterView.getHeight());
                if (mListener != null) {
                    mListener.onLoading();
                }
            }
        } else {
            // A release short of the full height springs back without calling the listener.
            scrollTo(0, 0);
        }
        // Cleared last, after the callbacks above have read mDragDirection.
        mPullState = 0;
        mDragDirection = 0;
    }
}
