/*
 * Connects LocalWorkingActivity's list and data-layout fields to the views with their ids, and
 * clears them again on unbind. The one-argument constructor searches the activity's decor view, so
 * it needs the content view to be set first. Each lookup fails when the id is missing or the view
 * has another type.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class LocalWorkingActivity_ViewBinding implements Unbinder {
    private LocalWorkingActivity target;

    public LocalWorkingActivity_ViewBinding(LocalWorkingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LocalWorkingActivity_ViewBinding(LocalWorkingActivity target, View source) {
        this.target = target;

        target.pullToRefreshlsV = Utils.findRequiredViewAsType(source, R.id.lstV_data, "field 'pullToRefreshlsV'", PullToRefreshListView.class);
        target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        LocalWorkingActivity target = this.target;
        // unbind works once; a second call throws because target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pullToRefreshlsV = null;
        target.layoutData = null;
    }
}
