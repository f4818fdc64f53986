package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * A ScrollView whose content views tagged "sticky" (android:tag="sticky") stay pinned at the top
 * once scrolled past; the next sticky view pushes the pinned one up as it arrives. A pinned view
 * keeps taking touches, so tabs and buttons in it still work.
 */
public class StickyScrollView extends ScrollView {

    private static final String STICKY_TAG = "sticky";

    private final ArrayList<View> mStickyViews = new ArrayList<>();
    private View mCurrentlySticking;
    /** Zero or negative: how far the next sticky view has pushed the pinned one up. */
    private int mStickyOffset;
    private boolean mRedirectTouches;
    private int mRedirectOffset;

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mStickyViews.clear();
        if (getChildCount() > 0) {
            findStickyViews(getChildAt(0));
        }
        updateStickyView();
    }

    private void findStickyViews(View view) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).contains(STICKY_TAG)) {
            mStickyViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findStickyViews(group.getChildAt(i));
            }
        }
    }

    private int getTopInContent(View view) {
        int top = view.getTop();
        View parent = (View) view.getParent();
        while (parent != this) {
            top += parent.getTop();
            parent = (View) parent.getParent();
        }
        return top;
    }

    private int getLeftInContent(View view) {
        int left = view.getLeft();
        View parent = (View) view.getParent();
        while (parent != this) {
            left += parent.getLeft();
            parent = (View) parent.getParent();
        }
        return left;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateStickyView();
    }

    /**
     * The sticky view to pin is the lowest one whose top has scrolled past the top edge.
     */
    private void updateStickyView() {
        View sticking = null;
        int stickingTop = 0;
        View next = null;
        int nextTop = 0;
        int scrollY = getScrollY();
        for (View view : mStickyViews) {
            int top = getTopInContent(view);
            if (top <= scrollY) {
                if (sticking == null || top > stickingTop) {
                    sticking = view;
                    stickingTop = top;
                }
            } else if (next == null || top < nextTop) {
                next = view;
                nextTop = top;
            }
        }
        mCurrentlySticking = sticking;
        mStickyOffset = 0;
        if (sticking != null && next != null) {
            mStickyOffset = Math.min(0, nextTop - scrollY - sticking.getHeight());
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mCurrentlySticking != null) {
            canvas.save();
            canvas.translate(getLeftInContent(mCurrentlySticking), getScrollY() + mStickyOffset);
            canvas.clipRect(0, 0, mCurrentlySticking.getWidth(), mCurrentlySticking.getHeight());
            mCurrentlySticking.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * A touch that starts on the pinned view is moved onto the view's real place in the content;
     * the shift is fixed at the down event and kept for the whole gesture, so a drag that scrolls
     * still moves by the finger's distance.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mRedirectTouches = mCurrentlySticking != null
                    && ev.getY() <= mCurrentlySticking.getHeight() + mStickyOffset;
            if (mRedirectTouches) {
                mRedirectOffset = getTopInContent(mCurrentlySticking) - mStickyOffset - getScrollY();
            }
        }
        if (mRedirectTouches) {
            ev.offsetLocation(0, mRedirectOffset);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (mRedirectTouches) {
            ev.offsetLocation(0, -mRedirectOffset);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mRedirectTouches = false;
        }
        return handled;
    }
}
