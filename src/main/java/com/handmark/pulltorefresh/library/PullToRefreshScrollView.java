package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull-to-refresh around a ScrollView; the single child written inside the tag is its content.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isScrollViewAtEnd(getRefreshableView());
    }

    /**
     * True when the content is scrolled to its end, or is no taller than the scroll view.
     */
    static boolean isScrollViewAtEnd(ScrollView scrollView) {
        View content = scrollView.getChildAt(0);
        if (content == null) {
            return true;
        }
        return scrollView.getScrollY() >= content.getHeight() - scrollView.getHeight();
    }
}
