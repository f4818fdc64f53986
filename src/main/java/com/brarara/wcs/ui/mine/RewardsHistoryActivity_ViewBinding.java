/*
 * Binds the activity's five view fields and two drawables by resource id, and clears the view
 * fields again on unbind. The one-argument constructor looks the views up in the activity window's
 * decor view, and the two-argument one in any given root view. Each view lookup is required, so a
 * layout lacking one of these ids fails when the binding is built.
 */
package com.brarara.wcs.ui.mine;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class RewardsHistoryActivity_ViewBinding implements Unbinder {
    private RewardsHistoryActivity target;

    public RewardsHistoryActivity_ViewBinding(RewardsHistoryActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RewardsHistoryActivity_ViewBinding(RewardsHistoryActivity target, View source) {
        this.target = target;

        target.btnIncome = Utils.findRequiredViewAsType(source, R.id.btn_income, "field 'btnIncome'", Button.class);
        target.btnExpense = Utils.findRequiredViewAsType(source, R.id.btn_expense, "field 'btnExpense'", Button.class);
        target.lstVDetail = Utils.findRequiredViewAsType(source, R.id.lstV_income, "field 'lstVDetail'", PullToRefreshListView.class);
        target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
        target.layout_nav = Utils.findRequiredViewAsType(source, R.id.layout_nav, "field 'layout_nav'", LinearLayout.class);

        // Drawables come from the root view's context rather than from the layout, so they resolve
        // even though no view holds them.
        Context context = source.getContext();
        target.drawableUnSelected = ContextCompat.getDrawable(context, R.drawable.search_navtab_unselected);
        target.drawableSelected = ContextCompat.getDrawable(context, R.drawable.search_navtab_selected);
    }

    @Override
    public void unbind() {
        RewardsHistoryActivity target = this.target;
        // Calling unbind a second time throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnIncome = null;
        target.btnExpense = null;
        target.lstVDetail = null;
        target.layoutData = null;
        target.layout_nav = null;

    }
}
