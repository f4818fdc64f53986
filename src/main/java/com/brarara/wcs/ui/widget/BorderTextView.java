package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Label with a rounded border drawn in the same colour as its text, e.g. a category or a task
 * status. From a layout the colour is the text colour; in code it is given to the constructor
 * or setBorderTextColor.
 */
public class BorderTextView extends AppCompatTextView {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBorderRect = new RectF();

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(getCurrentTextColor());
    }

    public BorderTextView(Context context, int color) {
        super(context);
        initPaint(color);
        setTextColor(color);
    }

    private void initPaint(int color) {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mBorderPaint.setColor(color);
    }

    /**
     * Sets the text and the border to this colour.
     */
    public void setBorderTextColor(int color) {
        mBorderPaint.setColor(color);
        setTextColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mBorderPaint.getStrokeWidth() / 2;
        mBorderRect.set(half, half, getWidth() - half, getHeight() - half);
        float radius = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRoundRect(mBorderRect, radius, radius, mBorderPaint);
        super.onDraw(canvas);
    }
}
