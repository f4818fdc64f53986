/*
 * Binds FavoritesActivity's views and two drawables to its fields by resource id, the work
 * ButterKnife.bind(this) in onCreate relies on. The constructor does every lookup at once, and
 * unbind clears the view fields and detaches the target so a second call fails.
 */
package com.brarara.wcs.ui.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class FavoritesActivity_ViewBinding implements Unbinder {
    private FavoritesActivity target;

    public FavoritesActivity_ViewBinding(FavoritesActivity target) {
        // With only the activity given, its window decor view is the root searched for every id.
        this(target, target.getWindow().getDecorView());
    }

    public FavoritesActivity_ViewBinding(FavoritesActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing or the view has the wrong type, naming
        // the field in the message.
        target.lstVFavProject = Utils.findRequiredViewAsType(source, R.id.lstV_fav_project, "field 'lstVFavProject'", PullToRefreshListView.class);
        target.lstVFavTask = Utils.findRequiredViewAsType(source, R.id.lstV_fav_task, "field 'lstVFavTask'", PullToRefreshListView.class);
        target.btnPro = Utils.findRequiredViewAsType(source, R.id.btn_pro, "field 'btnPro'", Button.class);
        target.btnTask = Utils.findRequiredViewAsType(source, R.id.btn_task, "field 'btnTask'", Button.class);
        target.viewStub = Utils.findRequiredViewAsType(source, R.id.viewStub, "field 'viewStub'", ViewStub.class);
        target.layoutFrm = Utils.findRequiredViewAsType(source, R.id.layoutFrm, "field 'layoutFrm'", FrameLayout.class);
        target.layout_tab = Utils.findRequiredViewAsType(source, R.id.layout_tab, "field 'layout_tab'", LinearLayout.class);

        // Drawables are resolved through the source view's context, which for the one-argument
        // constructor is the activity's decor view.
        Context context = source.getContext();
        target.drawableUnSelected = ContextCompat.getDrawable(context, R.drawable.search_navtab_unselected);
        target.drawableSelected = ContextCompat.getDrawable(context, R.drawable.search_navtab_selected);
    }

    @Override
    public void unbind() {
        FavoritesActivity target = this.target;
        // Unbinding twice throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the view fields are nulled; the two drawable fields keep their values.
        target.lstVFavProject = null;
        target.lstVFavTask = null;
        target.btnPro = null;
        target.btnTask = null;
        target.viewStub = null;
        target.layoutFrm = null;
        target.layout_tab = null;
    }
}
