package com.handmark.pulltorefresh.library;

/**
 * The labels of a header or footer, as handed out by PullToRefreshBase.getLoadingLayoutProxy.
 */
public interface ILoadingLayout {

    /**
     * Text shown while the view is pulled but not yet far enough to refresh. It takes effect the
     * next time the header or footer is pulled.
     */
    void setPullLabel(CharSequence pullLabel);
}
