/*
 * Binds TaskSubmitsActivity's pull-to-refresh list from the window's decor view, or a given root,
 * and loads its "no more data" string. unbind runs once, clears the activity reference and nulls
 * only the list field.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class TaskSubmitsActivity_ViewBinding implements Unbinder {

    private TaskSubmitsActivity target;

    public TaskSubmitsActivity_ViewBinding(TaskSubmitsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public TaskSubmitsActivity_ViewBinding(TaskSubmitsActivity target, View source) {
        this.target = target;

       
		target.pullToRefreshLsv = Utils.findRequiredViewAsType(source, R.id.submitListView, "field 'pullToRefreshLsv'", PullToRefreshListView.class);
		
		Context context = source.getContext();
		// The string is assigned from the source view's resources, and unbind leaves it in place.
		target.strNoMoreData = context.getResources().getString(R.string.no_more_data);
	
    }

    @Override
    public void unbind() {
        TaskSubmitsActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

         target.pullToRefreshLsv = null;
    }
}
