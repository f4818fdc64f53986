/*
 * Connects MineFragment to the views of its layout and later detaches them, through ButterKnife's
 * Unbinder contract. The constructor finds each view under a root view by resource id, checks its
 * type, and writes it straight into a field of the fragment. It also loads one string array from
 * that view's resources. unbind() nulls every view field again and drops the link to the fragment,
 * so the object supports exactly one bind followed by one unbind.
 */
package com.brarara.wcs.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.RoundImageView;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields this binding fills. It is non-null from the constructor until unbind(),
   * and null afterwards, which is how unbind() tells that the bindings were already cleared.
   */
  private MineFragment target;

  /**
   * source is the root of the inflated layout, and every id below is searched within its view
   * tree. The fields are assigned directly, so each one must be visible to this class in the same
   * package, meaning none can be private. The lookups run in order, and the first one that fails
   * aborts the constructor, leaving the fields already assigned in place.
   */
  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException that quotes the given "field '...'"
    // text if the id is absent or the view has a different class. Here that would happen if
    // pull_Scr_V were missing or were not a PullToRefreshScrollView.
    target.pullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_Scr_V, "field 'pullToRefreshView'", PullToRefreshScrollView.class);
    // Both the logged-in and the not-logged-in header layouts are bound together, so both ids must
    // exist in the same layout even though they represent alternative states.
    target.headerLayoutLogin = Utils.findRequiredViewAsType(source, R.id.layout_mine_header_login, "field 'headerLayoutLogin'", RelativeLayout.class);
    target.headerLayoutNotLogin = Utils.findRequiredViewAsType(source, R.id.layout_mine_header_not_login, "field 'headerLayoutNotLogin'", RelativeLayout.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.layout_mine_header, "field 'headerLayout'", RelativeLayout.class);
    target.layoutDoing = Utils.findRequiredViewAsType(source, R.id.layout_doing, "field 'layoutDoing'", LinearLayout.class);
    target.layoutNotSubmit = Utils.findRequiredViewAsType(source, R.id.layout_not_submit, "field 'layoutNotSubmit'", LinearLayout.class);
    target.layoutNotChecked = Utils.findRequiredViewAsType(source, R.id.layout_not_checked, "field 'layoutNotChecked'", LinearLayout.class);
    target.layoutFinishedThisWeek = Utils.findRequiredViewAsType(source, R.id.layout_finished_thisweek, "field 'layoutFinishedThisWeek'", LinearLayout.class);
    target.layoutNotApproval = Utils.findRequiredViewAsType(source, R.id.layout_not_approval_thisweek, "field 'layoutNotApproval'", LinearLayout.class);
    target.layoutAppoint = Utils.findRequiredViewAsType(source, R.id.layout_appoint, "field 'layoutAppoint'", RelativeLayout.class);
    target.layout_taskGroup = Utils.findRequiredViewAsType(source, R.id.layout_taskGroup, "field 'layout_taskGroup'", RelativeLayout.class);
    target.txtMsgCountDoing = Utils.findRequiredViewAsType(source, R.id.txt_msg_count_doing, "field 'txtMsgCountDoing'", TextView.class);
    target.txtMsgCountNotSubmit = Utils.findRequiredViewAsType(source, R.id.txt_msg_count_not_submit, "field 'txtMsgCountNotSubmit'", TextView.class);
    target.txtMsgCountNotCheck = Utils.findRequiredViewAsType(source, R.id.txt_msg_not_check, "field 'txtMsgCountNotCheck'", TextView.class);
    target.txtMsgCountNotApproval = Utils.findRequiredViewAsType(source, R.id.txt_not_approval, "field 'txtMsgCountNotApproval'", TextView.class);
    target.txtMsgCountFinished = Utils.findRequiredViewAsType(source, R.id.txt_finished_thisweek, "field 'txtMsgCountFinished'", TextView.class);
    target.txtAssignTip = Utils.findRequiredViewAsType(source, R.id.text_view_assign_tip, "field 'txtAssignTip'", TextView.class);
    target.imgLoginSmartLuy = Utils.findRequiredViewAsType(source, R.id.ic_login_smartluy, "field 'imgLoginSmartLuy'", ImageView.class);
    target.imgNotLoginSmartLuy = Utils.findRequiredViewAsType(source, R.id.ic_notlogin_smartluy, "field 'imgNotLoginSmartLuy'", ImageView.class);
    target.imgVWarn = Utils.findRequiredViewAsType(source, R.id.imgV_warn, "field 'imgVWarn'", ImageView.class);
    // RoundImageView is the app's own widget class. Changing the XML element to a plain ImageView
    // would make this lookup fail its type check.
    target.headerImg = Utils.findRequiredViewAsType(source, R.id.crclImg_headimg, "field 'headerImg'", RoundImageView.class);
    target.txtUsername = Utils.findRequiredViewAsType(source, R.id.txt_username, "field 'txtUsername'", TextView.class);
    target.txtAccountLevel = Utils.findRequiredViewAsType(source, R.id.txt_rank, "field 'txtAccountLevel'", TextView.class);
    target.imgRank = Utils.findRequiredViewAsType(source, R.id.img_rank, "field 'imgRank'", ImageView.class);
    target.txtVTimer = Utils.findRequiredViewAsType(source, R.id.countDownTimer, "field 'txtVTimer'", TextView.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar_level, "field 'progressbar'", ProgressBar.class);
    target.layoutMyTask = Utils.findRequiredViewAsType(source, R.id.layout_mytask, "field 'layoutMyTask'", RelativeLayout.class);
    target.layoutMyMoney = Utils.findRequiredViewAsType(source, R.id.layout_mymoney, "field 'layoutMyMoney'", LinearLayout.class);
    target.layoutMyScore = Utils.findRequiredViewAsType(source, R.id.layout_myscore, "field 'layoutMyScore'", LinearLayout.class);
    target.layoutMyFav = Utils.findRequiredViewAsType(source, R.id.layout_myfav, "field 'layoutMyFav'", RelativeLayout.class);
    target.layoutMyFootMark = Utils.findRequiredViewAsType(source, R.id.layout_myfootmark, "field 'layoutMyFootMark'", RelativeLayout.class);
    target.layout_MyRecommend = Utils.findRequiredViewAsType(source, R.id.layout_MyRecommend, "field 'layout_MyRecommend'", RelativeLayout.class);
    target.layout_myInfo = Utils.findRequiredViewAsType(source, R.id.layout_myInfo, "field 'layout_myInfo'", RelativeLayout.class);
    target.txt_myRecommend = Utils.findRequiredViewAsType(source, R.id.txt_myRecommend, "field 'txt_myRecommend'", TextView.class);
    target.layout_myCoupons = Utils.findRequiredViewAsType(source, R.id.layout_myCoupons, "field 'layout_myCoupons'", RelativeLayout.class);
    target.imgVActivity = Utils.findRequiredViewAsType(source, R.id.imgV_activity, "field 'imgVActivity'", ImageView.class);
    target.txtMoney = Utils.findRequiredViewAsType(source, R.id.txt_money, "field 'txtMoney'", TextView.class);
    target.txtScore = Utils.findRequiredViewAsType(source, R.id.txt_score, "field 'txtScore'", TextView.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", TextView.class);
    // A second RoundImageView, bound separately from headerImg above. The two ids must stay
    // distinct.
    target.imageViewPic = Utils.findRequiredViewAsType(source, R.id.imageView_pic, "field 'imageViewPic'", RoundImageView.class);
    target.layoutUserpic = Utils.findRequiredViewAsType(source, R.id.layout_userpic, "field 'layoutUserpic'", RelativeLayout.class);
    target.layoutUserBg = Utils.findRequiredViewAsType(source, R.id.layout_userbg, "field 'layoutUserBg'", RelativeLayout.class);
    target.txtRegister = Utils.findRequiredViewAsType(source, R.id.txt_register, "field 'txtRegister'", TextView.class);
    target.txtVFootmark = Utils.findRequiredViewAsType(source, R.id.txtV_footmark, "field 'txtVFootmark'", TextView.class);
    target.textAlltask = Utils.findRequiredViewAsType(source, R.id.text_alltask, "field 'textAlltask'", TextView.class);
    target.layout_badge = Utils.findRequiredViewAsType(source, R.id.layout_badge, "field 'layout_badge'", RelativeLayout.class);
    target.layoutBadgeImg = Utils.findRequiredViewAsType(source, R.id.layout_badge_img, "field 'layoutBadgeImg'", LinearLayout.class);
    // This is not a view lookup. The string array comes from the Resources of the root view's
    // Context, and it is read once at bind time, so it reflects that Context's configuration.
    target.titleArr = source.getContext().getResources().getStringArray(R.array.userinfo_status);
  }

  @Override
  public void unbind() {
    // Copying the field into a local lets the clearing below continue to use the fragment after
    // this.target has been set to null.
    MineFragment target = this.target;
    // A second call to unbind(), or a call on a binding whose target is already gone, fails here
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first means this binding no longer keeps the fragment reachable, even
    // if one of the assignments below were to fail.
    this.target = null;

    // Each field set in the constructor is nulled so the fragment stops holding views from a
    // layout that is being torn down. A field added to the constructor needs a matching line here,
    // or its view stays referenced after unbind().
    target.pullToRefreshView = null;
    target.headerLayoutLogin = null;
    target.headerLayoutNotLogin = null;
    target.headerLayout = null;
    target.layoutDoing = null;
    target.layoutNotSubmit = null;
    target.layoutNotChecked = null;
    target.layoutFinishedThisWeek = null;
    target.layoutNotApproval = null;
    target.layoutAppoint = null;
    target.layout_taskGroup = null;
    target.txtMsgCountDoing = null;
    target.txtMsgCountNotSubmit = null;
    target.txtMsgCountNotCheck = null;
    target.txtMsgCountNotApproval = null;
    target.txtMsgCountFinished = null;
    target.txtAssignTip = null;
    target.imgLoginSmartLuy = null;
    target.imgNotLoginSmartLuy = null;
    target.imgVWarn = null;
    target.headerImg = null;
    target.txtUsername = null;
    target.txtAccountLevel = null;
    target.imgRank = null;
    target.txtVTimer = null;
    target.progressbar = null;
    target.layoutMyTask = null;
    target.layoutMyMoney = null;
    target.layoutMyScore = null;
    target.layoutMyFav = null;
    target.layoutMyFootMark = null;
    target.layout_MyRecommend = null;
    target.layout_myInfo = null;
    target.txt_myRecommend = null;
    target.layout_myCoupons = null;
    target.imgVActivity = null;
    target.txtMoney = null;
    target.txtScore = null;
    target.btnLogin = null;
    target.imageViewPic = null;
    target.layoutUserpic = null;
    target.layoutUserBg = null;
    target.txtRegister = null;
    target.txtVFootmark = null;
    target.textAlltask = null;
    target.layout_badge = null;
    // titleArr is absent from this list. unbind() leaves the array that the constructor assigned
    // on the fragment, and only view fields are cleared.
    target.layoutBadgeImg = null;
  }
}
