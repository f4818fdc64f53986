package com.brarara.android.location.shswiperefresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for use inside an SHSwipeRefreshLayout; it takes part in nested scrolling so the
 * layout around it sees its scrolls.
 */
public class SHListView extends ListView {

    public SHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }
}
