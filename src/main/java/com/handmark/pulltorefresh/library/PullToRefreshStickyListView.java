/*
 * Plugs a StickyListHeadersListView into PullToRefreshBase by running the static edge checks of
 * PullToRefreshListView on the ListView that getWrappedList returns.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Pull-to-refresh around a StickyListHeadersListView; pull readiness is read from the list it
 * wraps.
 */
public class PullToRefreshStickyListView extends PullToRefreshBase<StickyListHeadersListView> {

    public PullToRefreshStickyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
        return new StickyListHeadersListView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // An inner list with no adapter, an empty adapter or no child views yet counts as at its
        // start, so a pull is allowed then.
        return PullToRefreshListView.isListAtStart(getRefreshableView().getWrappedList());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return PullToRefreshListView.isListAtEnd(getRefreshableView().getWrappedList());
    }
}
