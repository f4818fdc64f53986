/*
 * Fills TaskGroupsActivity's five view fields and two string fields from a view tree, and clears
 * the view fields again on unbind.
 */
package com.brarara.wcs.ui.mine;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.NonScrollableListView;

public class TaskGroupsActivity_ViewBinding implements Unbinder {
    private TaskGroupsActivity target;

    public TaskGroupsActivity_ViewBinding(TaskGroupsActivity target) {
        // Uses the window's decor view as the root, so the content view must already be set, as
        // onCreateHandledException does before binding.
        this(target, target.getWindow().getDecorView());
    }

    public TaskGroupsActivity_ViewBinding(TaskGroupsActivity target, View source) {
        this.target = target;

        // Each lookup fails if the id is missing or has another type, and the quoted field name
        // identifies it in the error.
        target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
        target.nonScrollableLsv = Utils.findRequiredViewAsType(source, R.id.gV_topCategory, "field 'nonScrollableLsv'", NonScrollableListView.class);
        target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTabView'", ExpandTabView.class);
        target.stickyScrollView = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'stickyScrollView'", PullToRefreshStickyScrollView.class);
        target.layoutWebview = Utils.findRequiredViewAsType(source, R.id.layout_webview, "field 'layoutWebview'", FrameLayout.class);

        Context context = source.getContext();
        Resources res = context.getResources();
        // The strings are read from the resources of the source view's context.
        target.strNoMoreData = res.getString(R.string.no_more_data);
        target.str_taskGroups = res.getString(R.string.task_groups);
    }

    @Override
    public void unbind() {
        TaskGroupsActivity target = this.target;
        // The target is nulled first, so a second unbind throws; only the view fields are cleared,
        // and the two strings stay set.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutData = null;
        target.nonScrollableLsv = null;
        target.expandTabView = null;
        target.stickyScrollView = null;
        target.layoutWebview = null;
    }
}
