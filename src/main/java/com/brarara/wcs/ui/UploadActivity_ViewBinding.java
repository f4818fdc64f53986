/*
 * Looks up the activity's pull-to-refresh list and data frame by id, either in a given view or in
 * the window's decor view, and stores them in the activity's fields. unbind nulls both fields and
 * may only be called once.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class UploadActivity_ViewBinding implements Unbinder {
    private UploadActivity target;

    /**
     * Searching the decor view finds any view in the activity's content, so this constructor works
     * once setContentView has run.
     */
    public UploadActivity_ViewBinding(UploadActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public UploadActivity_ViewBinding(UploadActivity target, View source) {
        this.target = target;

        // ButterKnife's findRequiredViewAsType throws if the id is absent or has another type; the
        // quoted field name is used in that error message.
        target.listViewUpload = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView_upload, "field 'listViewUpload'", PullToRefreshListView.class);
        target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data1, "field 'layoutData'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        UploadActivity target = this.target;
        // target becomes null after the first unbind, so a second call fails here instead of
        // silently clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listViewUpload = null;
        target.layoutData = null;
    }
}
