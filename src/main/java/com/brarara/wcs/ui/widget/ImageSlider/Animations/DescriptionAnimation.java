/*
 * Builds a fade-in plus slide-up animation and runs it on the description strip of the page view
 * it is handed. It finds the strip by the tag that TextSliderView sets, and it does nothing when
 * the strip is absent or hidden.
 */
package com.brarara.wcs.ui.widget.ImageSlider.Animations;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.brarara.wcs.ui.widget.ImageSlider.SliderTypes.TextSliderView;

/**
 * Given to SliderLayout.setCustomAnimation: each time a page becomes current, its description
 * strip slides up and fades in.
 */
public class DescriptionAnimation {

    public void onCurrentItemShowed(View page) {
        View description = page.findViewWithTag(TextSliderView.DESCRIPTION_TAG);
        // A page with no description has its strip GONE, so it is not animated; a page type
        // without the tagged view returns null here.
        if (description == null || description.getVisibility() != View.VISIBLE) {
            return;
        }
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        // The Y delta runs from 1 to 0 of the strip's own height, so the strip starts just below
        // its resting place and rises into it.
        set.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0));
        // The duration set on the AnimationSet applies to both child animations, so the fade and
        // the slide finish together after 400 ms.
        set.setDuration(400);
        description.startAnimation(set);
    }
}
