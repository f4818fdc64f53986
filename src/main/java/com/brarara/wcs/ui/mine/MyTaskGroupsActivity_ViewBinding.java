/*
 * Fills MyTaskGroupsActivity's view fields and its no-more-data string from a layout root, and
 * clears the view fields again on unbind. ButterKnife.bind in the activity creates it.
 */
package com.brarara.wcs.ui.mine;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.NonScrollableListView;

public class MyTaskGroupsActivity_ViewBinding implements Unbinder {
    private MyTaskGroupsActivity target;

    /**
     * Uses the window's decor view as the root, so setContentView must already have run; the
     * activity binds right after calling it.
     */
    public MyTaskGroupsActivity_ViewBinding(MyTaskGroupsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MyTaskGroupsActivity_ViewBinding(MyTaskGroupsActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when an id is missing or has another type, so a layout
        // mismatch fails at bind time rather than as a later null.
        target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
        target.nonScrollableLsv = Utils.findRequiredViewAsType(source, R.id.gV_topCategory, "field 'nonScrollableLsv'", NonScrollableListView.class);
        target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTabView'", ExpandTabView.class);
        target.stickyScrollView = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'stickyScrollView'", PullToRefreshStickyScrollView.class);
        target.layoutWebview = Utils.findRequiredViewAsType(source, R.id.layout_webview, "field 'layoutWebview'", FrameLayout.class);
        Context context = source.getContext();
        // The string comes from the root view's context and is not cleared in unbind.
        target.strNoMoreData = context.getResources().getString(R.string.no_more_data);
    }

    @Override
    public void unbind() {
        MyTaskGroupsActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.layoutData = null;
        target.nonScrollableLsv = null;
        target.expandTabView = null;
        target.stickyScrollView = null;
        target.layoutWebview = null;
    }
}
