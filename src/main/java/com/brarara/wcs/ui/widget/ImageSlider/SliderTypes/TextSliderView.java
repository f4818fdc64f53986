/*
 * Builds the page as a FrameLayout that stacks a full-size image loaded through bindImage and a
 * bottom-anchored, single-line caption. The caption's text and visibility are set once, when
 * getView first calls createView.
 */
package com.brarara.wcs.ui.widget.ImageSlider.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Slider page showing the image full size with the description on a dark strip along its bottom
 * (the strip is tagged "description" for the description animation).
 */
public class TextSliderView extends BaseSliderView {

    /**
     * DescriptionAnimation finds the strip by this exact tag, so the two must stay equal.
     */
    public static final String DESCRIPTION_TAG = "description";

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        FrameLayout page = new FrameLayout(mContext);
        ImageView image = new ImageView(mContext);
        page.addView(image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The image is requested before the view is attached; the image library fills it in once
        // it loads.
        bindImage(image);

        TextView description = new TextView(mContext);
        description.setTag(DESCRIPTION_TAG);
        description.setText(getDescription());
        description.setTextColor(Color.WHITE);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        description.setSingleLine(true);
        description.setEllipsize(TextUtils.TruncateAt.END);
        // The colour is ARGB, so this is black at alpha 0x77 of 0xFF, which lets the image show
        // through.
        description.setBackgroundColor(0x77000000);
        // The base padding is 6 dp. At density 2 it is 12 px, giving 24 px on the sides and 12 px
        // above and below the text.
        int padding = (int) (6 * mContext.getResources().getDisplayMetrics().density);
        description.setPadding(padding * 2, padding, padding * 2, padding);
        // An empty or null description hides the strip, and DescriptionAnimation then skips it.
        description.setVisibility(TextUtils.isEmpty(getDescription()) ? View.GONE : View.VISIBLE);
        page.addView(description, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return page;
    }
}
