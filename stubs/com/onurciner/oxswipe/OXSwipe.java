/*
 * A small stand-in written for this project. It replaces OXSwipe of the OXSwipe library
 * (com.onurciner.oxswipe), which no package registry serves: a touch listener that reports
 * swipes in four directions and single taps.
 */
package com.onurciner.oxswipe;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Set as a view's OnTouchListener. On ACTION_UP the movement since ACTION_DOWN decides the call:
 * along the larger of dx and dy, past the platform touch slop, a swipe in that direction; a
 * shorter movement is a tap (oneTouch).
 */
public abstract class OXSwipe implements View.OnTouchListener {

    private float downX;
    private float downY;

    public OXSwipe() {
    }

    public abstract void leftSwipe();

    public abstract void rightSwipe();

    public abstract void upSwipe();

    public abstract void downSwipe();

    public abstract void oneTouch();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                int threshold = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) > threshold) {
                        if (dx > 0) {
                            rightSwipe();
                        } else {
                            leftSwipe();
                        }
                        return true;
                    }
                } else if (Math.abs(dy) > threshold) {
                    if (dy > 0) {
                        downSwipe();
                    } else {
                        upSwipe();
                    }
                    return true;
                }
                oneTouch();
                return true;
            default:
                return true;
        }
    }
}
