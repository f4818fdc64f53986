package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around a StickyScrollView; the single child written inside the tag is its
 * content, and views in it tagged "sticky" stay pinned at the top while scrolled past.
 */
public class PullToRefreshStickyScrollView extends PullToRefreshBase<StickyScrollView> {

    public PullToRefreshStickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StickyScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new StickyScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return PullToRefreshScrollView.isScrollViewAtEnd(getRefreshableView());
    }
}
