/*
 * Connects LocalWorkingSearchActivity's four view fields and two drawables to resources by id.
 * unbind clears the views again. The one-argument constructor searches the activity's decor view,
 * so it needs the content view to be set first. Each view lookup fails when the id is missing or
 * the view has another type. The search icon and clear icon loaded here are used by the text
 * watcher to show or hide the clear button.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.NonScrollableListView;

public class LocalWorkingSearchActivity_ViewBinding implements Unbinder {
    private LocalWorkingSearchActivity target;

    public LocalWorkingSearchActivity_ViewBinding(LocalWorkingSearchActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LocalWorkingSearchActivity_ViewBinding(LocalWorkingSearchActivity target, View source) {
        this.target = target;

        target.stickyLsv = Utils.findRequiredViewAsType(source, R.id.stickyLsv, "field 'stickyLsv'", PullToRefreshStickyScrollView.class);
        target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
        target.expandTabView = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTabView'", ExpandTabView.class);
        target.lsvTasks = Utils.findRequiredViewAsType(source, R.id.lsv_tasks, "field 'lsvTasks'", NonScrollableListView.class);

        // The drawables come from the source view's context, so they follow that context's theme
        // and configuration.
        Context context = source.getContext();
        target.drawableClear = ContextCompat.getDrawable(context, R.drawable.icon_clear);
        target.drawableLeft = ContextCompat.getDrawable(context, R.drawable.ic_search_normal);
    }

    @Override
    public void unbind() {
        LocalWorkingSearchActivity target = this.target;
        // unbind works once; a second call throws because target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the four view fields are cleared; the drawable fields keep their values.
        target.stickyLsv = null;
        target.layoutData = null;
        target.expandTabView = null;
        target.lsvTasks = null;
    }
}
