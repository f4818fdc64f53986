/*
 * Holds a ViewPager whose adapter serves the cached view of each BaseSliderView in mSliders, with
 * a CirclePageIndicator laid over its bottom edge. Auto-cycling is a single Runnable that reposts
 * itself every mDuration milliseconds. setDuration, touch handling and attach/detach each remove
 * any pending post before posting again, so only one chain is ever queued. mDuration doubles as
 * the on/off switch: any value of 0 or less leaves nothing posted. Each time a page is selected,
 * the view of that page is passed to the optional DescriptionAnimation.
 */
package com.brarara.wcs.ui.widget.ImageSlider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brarara.wcs.ui.widget.ImageSlider.Animations.DescriptionAnimation;
import com.brarara.wcs.ui.widget.ImageSlider.SliderTypes.BaseSliderView;
import com.brarara.wcs.ui.widget.viewpager.indicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * Banner slider: a pager of BaseSliderView pages with an optional row of dots. setDuration
 * starts cycling through the pages at that interval (0 stops it); stopAutoCycle stops it. A touch
 * pauses the cycle until the finger lifts.
 */
public class SliderLayout extends FrameLayout {

    public enum Transformer {
        Accordion
    }

    public enum PresetIndicators {
        Center_Bottom
    }

    private final ViewPager mViewPager;
    private final CirclePageIndicator mIndicator;
    private final ArrayList<BaseSliderView> mSliders = new ArrayList<>();
    private DescriptionAnimation mCustomAnimation;
    private long mDuration;

    /**
     * The adapter reads mSliders directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mSliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getView returns the same cached view on every call, and that view may still sit in a
            // container from an earlier instantiation. A view can have only one parent, so addView
            // would throw if it were not detached first.
            View view = mSliders.get(position).getView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after add/remove, so none keeps its old position.
            return POSITION_NONE;
        }
    };

    /**
     * The Runnable reposts itself even when there are fewer than two pages, so cycling resumes as
     * soon as more sliders are added. With 3 pages and page 2 current, (2 + 1) % 3 = 0, so the
     * cycle wraps back to the first page.
     */
    private final Runnable mCycleRunnable = new Runnable() {
        @Override
        public void run() {
            int count = mSliders.size();
            if (count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
            }
            postDelayed(this, mDuration);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setAdapter(mAdapter);
        // The position is an index into mSliders, and getView returns the view already shown by
        // the pager.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mCustomAnimation != null) {
                    mCustomAnimation.onCurrentItemShowed(mSliders.get(position).getView());
                }
            }
        });
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicator = new CirclePageIndicator(context, null);
        mIndicator.setViewPager(mViewPager);
        // The dots stay hidden until setPresetIndicator is called.
        mIndicator.setVisibility(View.GONE);
        LayoutParams indicatorParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The margin is 6 dp converted to pixels; at density 3 it is 18 px above the bottom edge.
        indicatorParams.bottomMargin = (int) (6 * context.getResources().getDisplayMetrics().density);
        addView(mIndicator, indicatorParams);
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        // Because getItemPosition returns POSITION_NONE, every page is destroyed and instantiated
        // again on this call, not only the new one.
        mAdapter.notifyDataSetChanged();
        mIndicator.requestLayout();
    }

    public void removeAllSliders() {
        mSliders.clear();
        mAdapter.notifyDataSetChanged();
        mIndicator.requestLayout();
    }

    public void setPresetTransformer(Transformer transformer) {
        // Accordion: pages fold towards the edge they leave by.
        mViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Pages left of centre pivot on their left edge, and pages right of centre on
                // their right edge. At position -0.25 a page is scaled to 0.75 wide from its left
                // edge; at 0.4 it is scaled to 0.6 from its right edge.
                page.setPivotX(position < 0 ? 0 : page.getWidth());
                page.setScaleX(position < 0 ? 1f + position : 1f - position);
            }
        });
    }

    public void setPresetIndicator(PresetIndicators indicator) {
        mIndicator.setVisibility(View.VISIBLE);
    }

    public void setIndicatorInVisible() {
        mIndicator.setVisibility(View.GONE);
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
        mCustomAnimation = animation;
    }

    /**
     * Moves to the next page every duration milliseconds; 0 or less stops cycling.
     */
    public void setDuration(long duration) {
        mDuration = duration;
        // Clearing first means repeated calls restart the interval and never queue two chains.
        removeCallbacks(mCycleRunnable);
        if (mDuration > 0) {
            postDelayed(mCycleRunnable, mDuration);
        }
    }

    public void stopAutoCycle() {
        mDuration = 0;
        removeCallbacks(mCycleRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger down cancels the pending step. Lifting or cancelling the touch posts a fresh
        // full interval, so the page does not move right after a swipe.
        if (mDuration > 0) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                removeCallbacks(mCycleRunnable);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                    || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(mCycleRunnable);
                postDelayed(mCycleRunnable, mDuration);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A slider in a list header is detached when scrolled away and attached again later.
        removeCallbacks(mCycleRunnable);
        // Callbacks are removed on detach, so the chain has to be posted again here if cycling is
        // still on.
        if (mDuration > 0) {
            postDelayed(mCycleRunnable, mDuration);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback stops the Runnable from keeping itself posted while the view is
        // off screen.
        removeCallbacks(mCycleRunnable);
        super.onDetachedFromWindow();
    }
}
