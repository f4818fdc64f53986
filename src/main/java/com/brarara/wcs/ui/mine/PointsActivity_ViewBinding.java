/*
 * Looks up PointsActivity's total text, point list and data container in a layout root, and sets
 * them to null again on unbind.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class PointsActivity_ViewBinding implements Unbinder {
    private PointsActivity target;

    /**
     * Uses the window's decor view as the root, so this needs the content view to be set first.
     */
    public PointsActivity_ViewBinding(PointsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PointsActivity_ViewBinding(PointsActivity target, View source) {
        this.target = target;

        target.txtVTotal = Utils.findRequiredViewAsType(source, R.id.txtV_total, "field 'txtVTotal'", TextView.class);
        target.lsvPoint = Utils.findRequiredViewAsType(source, R.id.lsv_point, "field 'lsvPoint'", PullToRefreshListView.class);
        target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        PointsActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.txtVTotal = null;
        target.lsvPoint = null;
        target.layoutData = null;
    }
}
