package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * RadioGroup drawn as one segmented control: the radio buttons lose their circles and become
 * white-outlined segments, rounded at the two outer ends, with the checked one filled white. It
 * sits on coloured bars (the action bar, the scanner), so text colours are left to the layout and
 * the callers.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        float radius = 4 * getResources().getDisplayMetrics().density;
        int stroke = Math.max(1, (int) getResources().getDisplayMetrics().density);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof RadioButton)) {
                continue;
            }
            float left = i == 0 ? radius : 0;
            float right = i == count - 1 ? radius : 0;
            float[] radii = {left, left, right, right, right, right, left, left};

            GradientDrawable checked = new GradientDrawable();
            checked.setCornerRadii(radii);
            checked.setColor(Color.WHITE);
            checked.setStroke(stroke, Color.WHITE);
            GradientDrawable unchecked = new GradientDrawable();
            unchecked.setCornerRadii(radii);
            unchecked.setColor(Color.TRANSPARENT);
            unchecked.setStroke(stroke, Color.WHITE);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_checked}, checked);
            background.addState(new int[0], unchecked);

            RadioButton button = (RadioButton) child;
            button.setButtonDrawable(null);
            button.setBackground(background);
        }
    }
}
