/*
 * Connects RewardsActivity's view fields to the views in its layout. The constructor finds each
 * view by id under a root view and stores it in the matching field of the activity. By default the
 * root is the window's decor view. unbind clears every one of those fields and drops the activity
 * reference, and a second unbind throws. The fields it writes must stay non-private for these
 * assignments to compile.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brarara.wcs.R;

public class RewardsActivity_ViewBinding implements Unbinder {
    private RewardsActivity target;

    /**
     * The activity variant searches the whole window, so each id must exist somewhere in the
     * content view that was set before binding.
     */
    public RewardsActivity_ViewBinding(RewardsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup is required: if an id is absent or its view has another type, ButterKnife
     * throws, and the message uses the quoted field name. Adding or renaming a bound field in
     * RewardsActivity needs a matching line here and in unbind.
     */
    public RewardsActivity_ViewBinding(RewardsActivity target, View source) {
        this.target = target;

        target.imgVRank = Utils.findRequiredViewAsType(source, R.id.imgV_rank, "field 'imgVRank'", ImageView.class);
        target.txtVWageDrawing = Utils.findRequiredViewAsType(source, R.id.txtV_money_drawing, "field 'txtVWageDrawing'", TextView.class);
        target.icRewardSmartluy = Utils.findRequiredViewAsType(source, R.id.ic_reward_smartluy, "field 'icRewardSmartluy'", ImageView.class);
        target.wageTitle = Utils.findRequiredViewAsType(source, R.id.wage_title, "field 'wageTitle'", TextView.class);
        target.txtVHistoryTotal = Utils.findRequiredViewAsType(source, R.id.txtV_history_total, "field 'txtVHistoryTotal'", TextView.class);
        target.txtVWageNotActivated = Utils.findRequiredViewAsType(source, R.id.txtV_money_not_activated, "field 'txtVWageNotActivated'", TextView.class);
        target.txtVWageTotal = Utils.findRequiredViewAsType(source, R.id.txtV_money_total, "field 'txtVWageTotal'", TextView.class);
        target.layoutStickyNav = Utils.findRequiredViewAsType(source, R.id.layout_wage_detail, "field 'layoutStickyNav'", LinearLayout.class);
        target.layoutWage = Utils.findRequiredViewAsType(source, R.id.layout_wage, "field 'layoutWage'", RelativeLayout.class);
        target.pullToRefreshScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview1, "field 'pullToRefreshScrollView'", PullToRefreshScrollView.class);
        target.txtVHelp = Utils.findRequiredViewAsType(source, R.id.txtV_help, "field 'txtVHelp'", TextView.class);
        target.txtVCanWithDraw = Utils.findRequiredViewAsType(source, R.id.txtV_wage_total_can_withdraw, "field 'txtVCanWithDraw'", TextView.class);
        target.layoutZhiFuBao = Utils.findRequiredViewAsType(source, R.id.layout_zhifubao, "field 'layoutZhiFuBao'", RelativeLayout.class);
        target.layoutBank = Utils.findRequiredViewAsType(source, R.id.layout_bank, "field 'layoutBank'", RelativeLayout.class);
        target.layoutSmartluy = Utils.findRequiredViewAsType(source, R.id.layout_smartluy, "field 'layoutSmartluy'", RelativeLayout.class);
        target.grdVChannels = Utils.findRequiredViewAsType(source, R.id.grdV_Channels, "field 'grdVChannels'", GridView.class);
    }

    @Override
    public void unbind() {
        RewardsActivity target = this.target;
        // target is null only after a previous unbind, so the guard rejects a second call instead
        // of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so this binding no longer holds
        // the activity.
        this.target = null;

        // Every bound field is nulled so that the views stop being referenced from the activity.
        target.imgVRank = null;
        target.txtVWageDrawing = null;
        target.icRewardSmartluy = null;
        target.wageTitle = null;
        target.txtVHistoryTotal = null;
        target.txtVWageNotActivated = null;
        target.txtVWageTotal = null;
        target.layoutStickyNav = null;
        target.layoutWage = null;
        target.pullToRefreshScrollView = null;
        target.txtVHelp = null;
        target.txtVCanWithDraw = null;
        target.layoutZhiFuBao = null;
        target.layoutBank = null;
        target.layoutSmartluy = null;
        target.grdVChannels = null;
    }
}
