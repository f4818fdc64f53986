/*
 * Binds TaskActivity's view fields to the views in its layout and releases them again, as a
 * ButterKnife Unbinder. The one-argument constructor uses the window's decor view as the search
 * root and hands off to the two-argument constructor. That constructor looks up each ID under the
 * root, casts the view to the field's type and stores it on the activity, then loads one string
 * array from resources. unbind may run only once: it drops the activity reference and nulls every
 * view field it set, so the activity holds no views afterwards.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.NonScrollableListView;

public class TaskActivity_ViewBinding implements Unbinder {

    /**
     * The bound activity, set by the constructor and cleared by unbind; a null value here is how
     * unbind detects a second call.
     */
    private TaskActivity target;

    /**
     * Searching from the decor view reaches everything in the window's content, so the activity's
     * layout must already be set before this runs, or the required lookups below fail.
     */
    public TaskActivity_ViewBinding(TaskActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each required lookup stops with an exception if the ID is absent under the source view or
     * the view has another type. The quoted string only names the field in that error message.
     */
    public TaskActivity_ViewBinding(TaskActivity target, View source) {
        this.target = target;

        // The five step containers are separate RelativeLayouts with consecutive IDs.
        target.layoutStep1 = Utils.findRequiredViewAsType(source, R.id.layout_step1, "field 'layoutStep1'", RelativeLayout.class);
        target.layoutStep2 = Utils.findRequiredViewAsType(source, R.id.layout_step2, "field 'layoutStep2'", RelativeLayout.class);
        target.layoutStep3 = Utils.findRequiredViewAsType(source, R.id.layout_step3, "field 'layoutStep3'", RelativeLayout.class);
        target.layoutStep4 = Utils.findRequiredViewAsType(source, R.id.layout_step4, "field 'layoutStep4'", RelativeLayout.class);
        target.layoutStep5 = Utils.findRequiredViewAsType(source, R.id.layout_step5, "field 'layoutStep5'", RelativeLayout.class);

        target.layoutWebView = Utils.findRequiredViewAsType(source, R.id.layout_webview, "field 'layoutWebView'", FrameLayout.class);

        target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", RelativeLayout.class);
        target.stickyChildView = Utils.findRequiredViewAsType(source, R.id.sticky_childview, "field 'stickyChildView'", LinearLayout.class);
        target.layoutHeader = Utils.findRequiredViewAsType(source, R.id.layout_detail_header, "field 'layoutHeader'", LinearLayout.class);
        target.layoutDetailInfo = Utils.findRequiredViewAsType(source, R.id.layout_detailinfo, "field 'layoutDetailInfo'", RelativeLayout.class);
        // Field names and IDs do not always match: btnStatus is bound to btn_work. Renaming an ID
        // in the layout means changing the reference here, not the field.
        target.btnStatus = Utils.findRequiredViewAsType(source, R.id.btn_work, "field 'btnStatus'", Button.class);
        target.mLocation = Utils.findRequiredViewAsType(source, R.id.mylocation, "field 'mLocation'", RelativeLayout.class);
        // findRequiredView returns a plain View with no cast, so divider can be any view type in
        // the layout.
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
        target.layoutStatus = Utils.findRequiredViewAsType(source, R.id.layout_btn, "field 'layoutStatus'", LinearLayout.class);
        target.verticalDivider = Utils.findRequiredView(source, R.id.divider_vertical, "field 'verticalDivider'");

        target.imgVCancle = Utils.findRequiredViewAsType(source, R.id.imgV_cancle, "field 'imgVCancle'", ImageView.class);
        target.txtVCountdown = Utils.findRequiredViewAsType(source, R.id.txtV_countdown, "field 'txtVCountdown'", TextView.class);

        target.lsvRecommend1 = Utils.findRequiredViewAsType(source, R.id.lsV_recommend1, "field 'lsvRecommend1'", NonScrollableListView.class);
        target.lsvRecommend2 = Utils.findRequiredViewAsType(source, R.id.lsV_recommend2, "field 'lsvRecommend2'", NonScrollableListView.class);

        target.layoutPreview = Utils.findRequiredViewAsType(source, R.id.previewButtonWrapperView, "field 'layoutPreview'", LinearLayout.class);
        target.layoutPreviewNew = Utils.findRequiredViewAsType(source, R.id.previewWrapperView, "field 'layoutPreviewNew'", LinearLayout.class);
        // layoutTag comes from layout_Tags, while linearlayoutTags below comes from
        // layout_task_recommend3. Keep the two apart when editing.
        target.layoutTag = Utils.findRequiredViewAsType(source, R.id.layout_Tags, "field 'layoutTag'", LinearLayout.class);
        target.layoutRecommend = Utils.findRequiredViewAsType(source, R.id.layout_task_recommend1, "field 'layoutRecommend'", LinearLayout.class);
        target.layoutRelated = Utils.findRequiredViewAsType(source, R.id.layout_task_recommend2, "field 'layoutRelated'", LinearLayout.class);
        target.linearlayoutTags = Utils.findRequiredViewAsType(source, R.id.layout_task_recommend3, "field 'linearlayoutTags'", LinearLayout.class);
        target.txtVGift = Utils.findRequiredViewAsType(source, R.id.txtV_task_gifts, "field 'txtVGift'", TextView.class);
        target.txtVSubject = Utils.findRequiredViewAsType(source, R.id.txtV_task_title, "field 'txtVSubject'", TextView.class);
        target.txtVRewardValue = Utils.findRequiredViewAsType(source, R.id.txtV_task_money, "field 'txtVRewardValue'", TextView.class);
        target.txtVRewardPoint = Utils.findRequiredViewAsType(source, R.id.txtV_task_credits, "field 'txtVRewardPoint'", TextView.class);
        target.txtVFinishTimes = Utils.findRequiredViewAsType(source, R.id.txtV_task_finish_times, "field 'txtVFinishTimes'", TextView.class);
        target.taskDistanceTextView = Utils.findRequiredViewAsType(source, R.id.questionDistance, "field 'taskDistanceTextView'", TextView.class);
        target.tvRecommendNew = Utils.findRequiredViewAsType(source, R.id.textView_recomd, "field 'tvRecommendNew'", TextView.class);
        target.dividerRecommend = Utils.findRequiredView(source, R.id.divider_recommend, "field 'dividerRecommend'");
        target.txtVPreview = Utils.findRequiredViewAsType(source, R.id.preview_detail, "field 'txtVPreview'", TextView.class);
        target.txtVPreviewNew = Utils.findRequiredViewAsType(source, R.id.textView_preview, "field 'txtVPreviewNew'", TextView.class);
        target.textViewFav = Utils.findRequiredViewAsType(source, R.id.textView_fav, "field 'textViewFav'", TextView.class);
        target.imgBadge = Utils.findRequiredViewAsType(source, R.id.img_badge, "field 'imgBadge'", ImageView.class);
        target.ivPriceSymbol = Utils.findRequiredViewAsType(source, R.id.ivPriceSymbol, "field 'ivPriceSymbol'", ImageView.class);
        target.textViewShare = Utils.findRequiredViewAsType(source, R.id.textView_share, "field 'textViewShare'", TextView.class);
        target.textVieKefu = Utils.findRequiredViewAsType(source, R.id.textView_kefu, "field 'textVieKefu'", TextView.class);
        target.textViewEmpty = Utils.findRequiredViewAsType(source, R.id.textview_empty, "field 'textViewEmpty'", TextView.class);
        target.textViewEmptyRelate = Utils.findRequiredViewAsType(source, R.id.textview_empty_relate, "field 'textViewEmptyRelate'", TextView.class);
        target.tabhost = Utils.findRequiredViewAsType(source, R.id.tabhost, "field 'tabhost'", TabHost.class);
        target.pullToRefreshlsV = Utils.findRequiredViewAsType(source, R.id.lstV_data_record, "field 'pullToRefreshlsV'", PullToRefreshListView.class);

        // The context comes from the source view, so the string array below is resolved with that
        // view's resources.
        Context context = source.getContext();
        // statusArr is resource data, not a view, and unbind leaves it as it is.
        target.statusArr = context.getResources().getStringArray(R.array.taskdetail_status);
    }

    @Override
    public void unbind() {
        // Copying the field to a local first lets the method clear this.target and still null the
        // activity's fields.
        TaskActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the reference before anything else makes any later unbind call throw instead of
        // silently repeating.
        this.target = null;

        // Nulls the same fields the constructor assigned, in the same order. Any view field added
        // to the constructor needs a matching line here.
        target.layoutStep1 = null;
        target.layoutStep2 = null;
        target.layoutStep3 = null;
        target.layoutStep4 = null;
        target.layoutStep5 = null;

        target.layoutWebView = null;

        target.header = null;
        target.stickyChildView = null;
        target.layoutHeader = null;
        target.layoutDetailInfo = null;
        target.btnStatus = null;
        target.mLocation = null;
        target.divider = null;
        target.layoutStatus = null;
        target.verticalDivider = null;

        target.imgVCancle = null;
        target.txtVCountdown = null;

        target.lsvRecommend1 = null;
        target.lsvRecommend2 = null;

        target.layoutPreview = null;
        target.layoutPreviewNew = null;

        target.layoutTag = null;
        target.layoutRecommend = null;
        target.layoutRelated = null;
        target.linearlayoutTags =null;
        target.txtVGift = null;
        target.txtVSubject = null;
        target.txtVRewardValue = null;
        target.txtVRewardPoint = null;
        target.txtVFinishTimes =null;
        target.taskDistanceTextView =null;
        target.tvRecommendNew = null;
        target.dividerRecommend = null;
        target.txtVPreview = null;
        target.txtVPreviewNew = null;
        target.textViewFav = null;
        target.imgBadge = null;
        target.ivPriceSymbol = null;
        target.textViewShare = null;
        target.textVieKefu = null;
        target.textViewEmpty = null;
        target.textViewEmptyRelate = null;
        target.tabhost = null;
        target.pullToRefreshlsV = null;
    }
}
