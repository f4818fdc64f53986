/*
 * Lays each child out one view-width apart along X and shows one of them by scrolling the group
 * horizontally. mCurScreen is the index of the current page. onLayout, snapToScreen and the clamps
 * in onTouchEvent all derive scroll offsets from it as index times width. onInterceptTouchEvent
 * takes over a gesture only once it is clearly horizontal. onTouchEvent then drags the content
 * and, on release, chooses a page from the fling velocity or the nearest page. The Scroller
 * animates the snap, advanced frame by frame in computeScroll.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.brarara.wcs.webinterface.OnViewChangeListener;

/**
 * Horizontal pager: each child fills the whole view, side by side; a swipe (or a fling) moves to
 * the neighbouring page and the listener is told the index of the page that became current.
 */
public class MyScrollLayout extends ViewGroup {

    /**
     * Measured in pixels per second, because the velocity is computed over 1000 ms.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private int mCurScreen;
    private float mLastMotionX;
    private float mDownX, mDownY;
    private boolean mIsBeingDragged;
    private OnViewChangeListener mOnViewChangeListener;

    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        mOnViewChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is forced to exactly this group's measured size, which makes each page one
        // full screen.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With a width of 1080, child 2 occupies x from 2160 to 3240.
            child.layout(i * width, 0, (i + 1) * width, height);
        }
        // This keeps a running snap animation from being cut off by a relayout; otherwise the
        // scroll jumps to the current page's offset.
        if (mScroller.isFinished()) {
            scrollTo(mCurScreen * width, 0);
        }
    }

    private void snapToDestination() {
        int width = getWidth();
        // Rounds to the nearest page. With width 1080 and scrollX 1700, (1700 + 540) / 1080 = 2;
        // with scrollX 1500 it gives 1.
        snapToScreen((getScrollX() + width / 2) / width);
    }

    private void snapToScreen(int whichScreen) {
        // Clamps the index to the range of existing children, so an out-of-range request snaps to
        // the first or last page.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration in ms equals the distance in pixels, so a 540 px snap takes 540 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        // The listener is told only when the index actually changes, not when a drag springs back
        // to the same page.
        boolean changed = whichScreen != mCurScreen;
        mCurScreen = whichScreen;
        invalidate();
        if (changed && mOnViewChangeListener != null) {
            mOnViewChangeListener.OnViewChange(mCurScreen);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = ev.getX();
                mDownY = ev.getY();
                // A touch that lands while a snap is still animating is taken at once, so the user
                // can catch the moving pages.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                // Dragging starts only when horizontal travel passes the touch slop and exceeds
                // vertical travel. Vertical gestures stay with the children.
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mIsBeingDragged = true;
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Returning true diverts the rest of the gesture to onTouchEvent and sends the children a
        // cancel.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive delta, which increases scrollX and reveals
                // the next page.
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                int maxScroll = (getChildCount() - 1) * getWidth();
                // Drags are clamped between the first page and the last, with no overscroll. With
                // 3 children and width 1080, the maximum scrollX is 2160.
                int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
                scrollTo(target, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                // A positive velocity means the finger moved right, so the fling goes to the
                // previous page.
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                    snapToScreen(mCurScreen + 1);
                } else {
                    snapToDestination();
                }
                // The tracker is released after every gesture and obtained again on the next
                // event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }
}
