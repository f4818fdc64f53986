package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * Grid of tag cells measured at its full height (the screen scrolls, not the grid). The cell
 * under the finger at the down event is remembered (setStartItemPos/getStartItemPos). Holding a
 * cell lifts a copy of it that follows the finger over the whole window, so the owner's touch
 * listener can drop it on another grid when the finger comes up (getPointPosition gives -1 off
 * the cells). A quick swipe still scrolls the screen and a tap still clicks the cell.
 */
public class DragGrid extends GridView {

    private final int mTouchSlop;
    private int mStartItemPos = -1;
    private float mDownRawX, mDownRawY;
    private float mLastRawX, mLastRawY;
    private View mDragView;
    private BitmapDrawable mDragImage;
    private int mDragOffsetX, mDragOffsetY;

    private final Runnable mStartDragRunnable = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /**
     * Position of the cell at (x, y) in this view's coordinates, or -1 when there is none.
     */
    public int getPointPosition(int x, int y) {
        return pointToPosition(x, y);
    }

    public void setStartItemPos(int x, int y) {
        mStartItemPos = pointToPosition(x, y);
    }

    public int getStartItemPos() {
        return mStartItemPos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mLastRawX = ev.getRawX();
        mLastRawY = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = mLastRawX;
                mDownRawY = mLastRawY;
                if (mStartItemPos != INVALID_POSITION) {
                    postDelayed(mStartDragRunnable, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragImage != null) {
                    moveDrag();
                    return true;
                }
                if (Math.hypot(mLastRawX - mDownRawX, mLastRawY - mDownRawY) > mTouchSlop) {
                    removeCallbacks(mStartDragRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mStartDragRunnable);
                if (mDragImage != null) {
                    stopDrag();
                    // The grid sees a cancel, so the lifted cell is not also taken as a click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag() {
        mDragView = getChildAt(mStartItemPos - getFirstVisiblePosition());
        Bitmap bitmap = Bitmap.createBitmap(mDragView.getWidth(), mDragView.getHeight(), Bitmap.Config.ARGB_8888);
        mDragView.draw(new Canvas(bitmap));
        mDragImage = new BitmapDrawable(getResources(), bitmap);
        mDragImage.setAlpha(200);
        int[] location = new int[2];
        mDragView.getLocationOnScreen(location);
        mDragOffsetX = (int) mLastRawX - location[0];
        mDragOffsetY = (int) mLastRawY - location[1];
        getRootView().getOverlay().add(mDragImage);
        mDragView.setVisibility(View.INVISIBLE);
        // The screen must not scroll away under the lifted cell.
        getParent().requestDisallowInterceptTouchEvent(true);
        moveDrag();
    }

    private void moveDrag() {
        int[] rootLocation = new int[2];
        getRootView().getLocationOnScreen(rootLocation);
        int left = (int) mLastRawX - mDragOffsetX - rootLocation[0];
        int top = (int) mLastRawY - mDragOffsetY - rootLocation[1];
        mDragImage.setBounds(left, top, left + mDragView.getWidth(), top + mDragView.getHeight());
    }

    private void stopDrag() {
        getRootView().getOverlay().remove(mDragImage);
        mDragImage = null;
        mDragView.setVisibility(View.VISIBLE);
        mDragView = null;
    }
}
