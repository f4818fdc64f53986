/*
 * The checked flag is the only state. performClick calls toggle, which calls setChecked, and
 * setChecked only redraws on a real change. onDraw picks between the two looks from that flag. The
 * fill colour is resolved once, from the theme, in the constructor.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;

/**
 * Round check box: an outlined circle when unchecked, a filled circle with a white tick when
 * checked. A tap toggles it and then runs the click listener.
 */
public class SmoothCheckBox extends View implements Checkable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTickPath = new Path();
    private final int mColor;
    private boolean mChecked;

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        // With resolveRefs true, value.data holds the colour itself. A theme without colorAccent
        // falls back to dark grey.
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            mColor = value.data;
        } else {
            mColor = Color.DKGRAY;
        }
        // Without this, taps never reach performClick, so the box would not toggle.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22,
                getResources().getDisplayMetrics());
        // The parent's exact or at-most size wins. The 22dp default (44px at density 2) applies
        // under wrap_content or an unspecified size.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    public boolean performClick() {
        // Toggles before super runs the click listener, so the listener already reads the new
        // state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getResources().getDisplayMetrics().density * 1.5f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Pulls the circle in by the stroke width so the outline stays inside the view. For
        // example, a 44px view at density 2 gives a 3px stroke and a 19px radius.
        float radius = Math.min(cx, cy) - stroke;
        mPaint.setStrokeWidth(stroke);
        if (mChecked) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mColor);
            canvas.drawCircle(cx, cy, radius, mPaint);
            mTickPath.reset();
            // The tick is given as fractions of the radius: it starts left of centre, drops to a
            // low point just left of centre, then rises to the upper right.
            mTickPath.moveTo(cx - radius * 0.45f, cy);
            mTickPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            mTickPath.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            canvas.drawPath(mTickPath, mPaint);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.LTGRAY);
            canvas.drawCircle(cx, cy, radius, mPaint);
        }
    }
}
