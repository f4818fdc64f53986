/*
 * Page count and current page are read from the pager on every measure and draw; nothing is
 * cached. The page listener only triggers a redraw. Each dot takes a slot four radii wide and
 * high: the dot's diameter plus a gap of one diameter.
 */
package com.brarara.wcs.ui.widget.viewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots, one per page of a ViewPager, centred; the current page's dot is filled with the
 * theme's accent colour, the others grey.
 */
public class CirclePageIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final int mSelectedColor;
    private ViewPager mViewPager;

    /**
     * Only page selection is followed, not scroll offsets, so the filled dot jumps rather than
     * slides.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 3 * context.getResources().getDisplayMetrics().density;
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            mSelectedColor = value.data;
        } else {
            mSelectedColor = Color.DKGRAY;
        }
    }

    public void setViewPager(ViewPager viewPager) {
        // Unregisters from the previous pager, which would otherwise keep redrawing this view.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        // The page count sets the width, so a new pager needs a new measure as well as a redraw.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        // Zero pages makes onDraw draw nothing and onMeasure ask only for the padding width plus
        // the dot height.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // For example, at density 2 the radius is 6, so 5 pages need 120px plus padding, and the
        // height is 24px plus padding.
        int width = (int) (count * mRadius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mRadius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float step = mRadius * 4;
        // Centres the row of count slots in the full width, then moves to the middle of the first
        // slot. For example, a width of 200 with a 120px row puts dots at 52, 76, 100 and so on.
        float startX = (getWidth() - step * count) / 2f + step / 2f;
        // Vertical centre of the area inside the padding.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int current = mViewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == current ? mSelectedColor : Color.LTGRAY);
            canvas.drawCircle(startX + i * step, cy, mRadius, mPaint);
        }
    }
}
