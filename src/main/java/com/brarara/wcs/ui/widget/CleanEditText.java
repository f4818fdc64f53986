/*
 * The clear icon lives in the right slot of the compound drawables. The constructor takes whatever
 * drawable the layout put there (or builds a grey oval), gives it bounds and takes it out of the
 * slot again. Focus and text callbacks then call updateClearIcon, which puts it back or removes
 * it. onTouchEvent treats an up event inside the icon's strip as a tap on it, but only while the
 * slot holds a drawable.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText with a clear button at its right end. The button shows while the field has focus and
 * holds text; tapping it empties the field. The drawableRight/drawableEnd given in the layout is
 * used as the button, else a plain grey dot.
 */
public class CleanEditText extends AppCompatEditText {

    private Drawable mClearDrawable;

    public CleanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 is the right drawable in left/top/right/bottom order; the relative array below
        // puts the end drawable at the same index.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getCompoundDrawablesRelative()[2];
        }
        if (mClearDrawable == null) {
            // 16dp in pixels, e.g. 48 px at density 3, so the fallback oval is 48 by 48.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getResources().getDisplayMetrics());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.GRAY);
            dot.setSize(size, size);
            mClearDrawable = dot;
        }
        // setCompoundDrawables uses the drawable's current bounds as they are, so without this
        // line the icon would have empty bounds and not be drawn.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // The field cannot have focus yet, so the icon starts hidden.
        setClearIconVisible(false);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes; left, top and bottom are passed back as they were.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    private void updateClearIcon() {
        // Called from the super constructor before mClearDrawable is set.
        if (mClearDrawable != null) {
            setClearIconVisible(hasFocus() && getText() != null && getText().length() > 0);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // getTotalPaddingRight covers the right padding plus the icon and its drawable
            // padding. Example: width 600, right padding 24, icon 48 gives 600 - 72 = 528, so a
            // tap with x from 528 to 576 clears.
            int iconStart = getWidth() - getTotalPaddingRight();
            if (event.getX() >= iconStart && event.getX() <= getWidth() - getPaddingRight()) {
                // Emptying the text fires onTextChanged, which hides the icon again.
                setText("");
            }
        }
        // The event still reaches the EditText, so cursor and focus handling run on an icon tap
        // too.
        return super.onTouchEvent(event);
    }
}
