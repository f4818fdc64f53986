/*
 * Drives the user's personal page: it shows a login or profile header, task-count bubbles,
 * balances, level progress, badges and a confinement countdown, and sends taps on each row to the
 * matching screen. ButterKnife binds the views in onCreateView, and the activity-created hook then
 * sets up badge slots, edition-specific backgrounds and listeners. refreshView is the one redraw
 * entry point, reached from onResume, pull-to-refresh and a confinement-over event. When a stored
 * user exists, refreshView calls refreshUserInfo, which fetches the account update on an IO thread
 * and fills the views on the main thread. The fetched values are written back into the same UserV2
 * object held in curUser and saved, and the URL and flag fields set there are read later by
 * onClick.
 */
package com.brarara.wcs.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.AccountService;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.customize.ConfinementEndTimer;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ConfinementEvent;
import com.brarara.wcs.receiver.eventbus.UpDateMytips;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.mine.AssignedActivity;
import com.brarara.wcs.ui.mine.AssignmentsActivity;
import com.brarara.wcs.ui.mine.BadgeActivity;
import com.brarara.wcs.ui.mine.CouponsActivity;
import com.brarara.wcs.ui.mine.CustomerInfoActivity;
import com.brarara.wcs.ui.mine.FavoritesActivity;
import com.brarara.wcs.ui.mine.FootprintsActivity;
import com.brarara.wcs.ui.mine.MyInfoActivity;
import com.brarara.wcs.ui.mine.MyTaskGroupsActivity;
import com.brarara.wcs.ui.mine.PointsActivity;
import com.brarara.wcs.ui.mine.PunishmentRuleActivity;
import com.brarara.wcs.ui.mine.RecommendedActivity;
import com.brarara.wcs.ui.mine.RewardsActivity;
import com.brarara.wcs.ui.widget.RoundImageView;
import com.brarara.wcs.util.ThirdPartLoginUtil;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DateUtil;
import com.brarara.wcs.util.view.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 「我」
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.btn_login)
    TextView             btnLogin;
    /**
     * Avatar shown while logged in; refreshUserInfo loads it, getAccountUpdate swaps in the
     * darkroom image and resizes it during confinement, and tapping it shows the lock reason.
     */
    @BindView(R.id.crclImg_headimg)
    RoundImageView       headerImg;
    @BindView(R.id.txt_rank)
    TextView             txtAccountLevel;
    @BindView(R.id.img_rank)
    ImageView            imgRank;
    /**
     * Level progress bar; getAccountUpdate sets its max to 100 and scales the server's fractional
     * progress into it.
     */
    @BindView(R.id.progressbar_level)
    ProgressBar          progressbar;
    @BindView(R.id.layout_myfav)
    RelativeLayout       layoutMyFav;
    @BindView(R.id.layout_myfootmark)
    RelativeLayout       layoutMyFootMark;
    @BindView(R.id.layout_mytask)
    RelativeLayout       layoutMyTask;
    @BindView(R.id.pull_Scr_V)
    PullToRefreshScrollView pullToRefreshView;
    @BindView(R.id.layout_appoint)
    RelativeLayout       layoutAppoint;
    @BindView(R.id.layout_doing)
    LinearLayout         layoutDoing;
    @BindView(R.id.layout_finished_thisweek)
    LinearLayout         layoutFinishedThisWeek;
    @BindView(R.id.layout_not_approval_thisweek)
    LinearLayout         layoutNotApproval;
    @BindView(R.id.layout_myscore)
    LinearLayout         layoutMyScore;
    @BindView(R.id.layout_not_submit)
    LinearLayout         layoutNotSubmit;
    @BindView(R.id.layout_not_checked)
    LinearLayout         layoutNotChecked;
    @BindView(R.id.layout_mymoney)
    LinearLayout         layoutMyMoney;
    /**
     * Stays hidden until an account update lists at least one activity, then shows an activity
     * icon that opens its page on tap.
     */
    @BindView(R.id.imgV_activity)
    ImageView            imgVActivity;
    @BindView(R.id.txtV_footmark)
    TextView             txtVFootmark;
    /**
     * Warning icon visible only while the account is confined; tapping it opens the rules page
     * when rulesUrl is set.
     */
    @BindView(R.id.imgV_warn)
    ImageView            imgVWarn;
    /**
     * Countdown text written by the ConfinementEndTimer while the account is confined.
     */
    @BindView(R.id.countDownTimer)
    TextView             txtVTimer;
    @BindView(R.id.layout_mine_header)
    RelativeLayout headerLayout;
    @BindView(R.id.layout_mine_header_not_login)
    RelativeLayout headerLayoutNotLogin;
    @BindView(R.id.layout_mine_header_login)
    RelativeLayout headerLayoutLogin;
    @BindView(R.id.txt_register)
    TextView txtRegister;
    @BindView(R.id.txt_username)
    TextView txtUsername;
    @BindView(R.id.ic_login_smartluy)
    ImageView imgLoginSmartLuy;
    @BindView(R.id.ic_notlogin_smartluy)
    ImageView imgNotLoginSmartLuy;
    @BindView(R.id.imageView_pic)
    RoundImageView imageViewPic;
    @BindView(R.id.layout_myCoupons)
    RelativeLayout layout_myCoupons;
    @BindView(R.id.layout_userbg)
    RelativeLayout layoutUserBg;
    @BindView(R.id.layout_userpic)
    RelativeLayout layoutUserpic;
    @BindView(R.id.layout_myInfo)
    RelativeLayout layout_myInfo;
    @BindView(R.id.layout_badge_img)
    LinearLayout layoutBadgeImg;
    @BindView(R.id.layout_badge)
    RelativeLayout layout_badge;
    @BindView(R.id.layout_taskGroup)
    RelativeLayout layout_taskGroup;
    @BindView(R.id.layout_MyRecommend)
    RelativeLayout layout_MyRecommend;
    /**
     * Count bubble on the assigned-task row, set by initStatus and hidden as soon as the row is
     * tapped.
     */
    @BindView(R.id.text_view_assign_tip)
    TextView txtAssignTip;
    /**
     * setUserTaskStatus casts the layout params of this and the following count bubbles to
     * FrameLayout.LayoutParams, so these views must stay inside FrameLayout parents in the layout.
     */
    @BindView(R.id.txt_not_approval)
    TextView txtMsgCountNotApproval;
    @BindView(R.id.txt_finished_thisweek)
    TextView txtMsgCountFinished;
    @BindView(R.id.txt_msg_not_check)
    TextView txtMsgCountNotCheck;
    @BindView(R.id.txt_msg_count_doing)
    TextView txtMsgCountDoing;
    @BindView(R.id.txt_money)
    TextView txtMoney;
    @BindView(R.id.txt_msg_count_not_submit)
    TextView txtMsgCountNotSubmit;
    @BindView(R.id.txt_score)
    TextView txtScore;
    @BindView(R.id.txt_myRecommend)
    TextView txt_myRecommend;

    @BindView(R.id.text_alltask)
    TextView textAlltask;

    @BindArray(R.array.userinfo_status)
    String[]             titleArr;
    /**
     * Host activity cast to MainActivity; both onCreate and the activity-created hook assign it,
     * so the cast fails if the fragment is placed in any other activity.
     */
    private MainActivity  activity;
    /**
     * Slots for badge icons, filled from imgIds by initBadge; getAccountUpdate walks these slots,
     * so the number of badges shown is capped at this array's length.
     */
    private ImageView[] badgeImgs = new ImageView[7];
    private int[] imgIds = {R.id.badge_img01, R.id.badge_img02, R.id.badge_img03
            , R.id.badge_img04, R.id.badge_img05, R.id.badge_img06
            , R.id.badge_img07,R.id.badge_img08};

    /**
     * Badge objects currently on screen, cleared and refilled by each account update whose
     * response carries a badges array.
     */
    private List<JsonObject> badgelist;
    private BaseApplication application;
    /**
     * Countdown to the end of confinement; it is cancelled before being replaced and again in
     * onDestroy, so at most one timer writes to txtVTimer.
     */
    private ConfinementEndTimer timer;
    /**
     * Last assignTaskCount from the server, kept by initStatus.
     */
    private int currentGetTaskNumber;
    /**
     * Confinement rules page; it stays empty until a confined response supplies it, and
     * warning-icon taps do nothing while it is empty.
     */
    private String rulesUrl = "";
    /**
     * Same UserV2 instance that is passed to refreshUserInfo, so the lock flag and reason saved at
     * the end of the account update are what the avatar tap reads.
     */
    private UserV2 curUser;
    private boolean isLogin = false;
    /**
     * True only when the server sends customerNameAllowUpdate equal to 1; it is forwarded to
     * CustomerInfoActivity.
     */
    private boolean isUsernameCanModify = false;
    /**
     * Redirect target for users with no profile yet (hasProfile 0), and empty otherwise; onClick
     * treats any value shorter than two characters after trimming as absent.
     */
    private String strNoFirstSurveyToRedirectUrl = "";
    /**
     * Web page for the user's info when the server sends one; onClick uses it only if it is longer
     * than two characters and otherwise falls back to MyInfoActivity.
     */
    private String strUserInfoUrl = "";

    /**
     * Registers for EventBus events, then sets up the views; it relies on ButterKnife having bound
     * the fields in onCreateView, since initBadge, initWidget and setListener use them.
     */
    @Override
    protected void onActivityCreatedHandledException(Bundle savedInstanceState) {
        // onDestroy undoes this registration; without it the bus would keep a reference to the
        // fragment and keep delivering ConfinementEvent to it.
        EventBus.getDefault().register(this);
        activity = (MainActivity) getActivity();
        application = (BaseApplication) activity.getApplication();
        initBadge();
        initWidget();
        setListener();
    }

    /**
     * Takes the host activity early; the activity-created hook assigns it again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    /**
     * 初始化徽章
     */

    private void initBadge(){
        // Looks up each slot inside the badge container, pairing badgeImgs[i] with imgIds[i] by
        // index.
        for (int i = 0; i < badgeImgs.length; i++) {
            badgeImgs[i] = (ImageView) layoutBadgeImg.findViewById(imgIds[i]);
        }
        badgelist = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Redraws on every resume, so login state and account data changed on other screens show up
     * when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    private void initWidget() {
        // custom_user_icon is a theme attribute, so resolving it yields the drawable resource the
        // current theme points to; refreshUserInfo repeats the same lookup for users without a
        // picture.
        Resources.Theme theme = getContext().getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.custom_user_icon, typedValue, true);
        imageViewPic.setImageResource(typedValue.resourceId);

        // The China edition, the Cambodia edition and all other editions each get their own
        // background art; the Cambodia edition also hides the all-tasks label.
        if (SystemService.getInstance().isChinaEdition()) {
            layoutUserpic.setBackgroundResource(R.drawable.background_mine);
            layoutUserBg.setBackgroundResource(R.drawable.background_mine);
        } else if(SystemService.getInstance().isCambodiaEdition()){
            layoutUserpic.setBackgroundResource(R.drawable.background_mine_km);
            layoutUserBg.setBackgroundResource(R.drawable.background_mine_km);
            textAlltask.setVisibility(View.INVISIBLE);
        } else {
            layoutUserpic.setBackgroundResource(R.drawable.background_mine_en);
            layoutUserBg.setBackgroundResource(R.drawable.background_mine_en);
        }
    }

    private void initUserStatus() {
        TextView tempTextV = (TextView) mBaseActivity.getView(layoutDoing, R.id.txtV_title);
        tempTextV.setText(titleArr[0]);
        tempTextV = (TextView) mBaseActivity.getView(layoutNotSubmit, R.id.txtV_title);
        tempTextV.setText(titleArr[1]);
        tempTextV = (TextView) mBaseActivity.getView(layoutNotChecked, R.id.txtV_title);
        tempTextV.setText(titleArr[2]);
        tempTextV = (TextView) mBaseActivity.getView(layoutFinishedThisWeek, R.id.txtV_title);
        tempTextV.setText(titleArr[3]);
        tempTextV = (TextView) mBaseActivity.getView(layoutNotApproval, R.id.txtV_title);
        tempTextV.setText(titleArr[4]);

        mBaseActivity.getView(layoutDoing, R.id.imgV).setSelected(true);
        mBaseActivity.getView(layoutNotSubmit, R.id.imgV).setSelected(true);
        mBaseActivity.getView(layoutNotChecked, R.id.imgV).setSelected(false);
        mBaseActivity.getView(layoutFinishedThisWeek, R.id.imgV).setSelected(false);
        mBaseActivity.getView(layoutNotApproval, R.id.imgV).setSelected(false);
    }

    private void initStatus(JsonObject jsonObject) {
        // Shows the assigned-task bubble on the appoint row: hidden at 0, the exact number up to
        // 99 in a 20dp circle, and "99+" in a 25dp circle above that; for example 120 gives "99+"
        // at 25dp.
        currentGetTaskNumber = JsonUtil.jsonElementToInteger(jsonObject.get("assignTaskCount"));
                if (currentGetTaskNumber != 0) {
                    txtAssignTip.setVisibility(View.VISIBLE);
                    // These are RelativeLayout params, unlike the FrameLayout params in
                    // setUserTaskStatus, because the cast has to match this bubble's parent
                    // layout.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtAssignTip.getLayoutParams();
                    if (currentGetTaskNumber > 99) {
                        txtAssignTip.setText("99+");
                        layoutParams.height = DensityUtils.dipTopx(mBaseActivity, 25);
                        layoutParams.width = DensityUtils.dipTopx(mBaseActivity, 25);
                    } else {
                        txtAssignTip.setText(currentGetTaskNumber + "");
                        layoutParams.height = DensityUtils.dipTopx(mBaseActivity, 20);
                        layoutParams.width = DensityUtils.dipTopx(mBaseActivity, 20);
                    }
                    // Setting the params again makes the view request a new layout with the
                    // changed size.
                    txtAssignTip.setLayoutParams(layoutParams);
                } else {
                    txtAssignTip.setVisibility(View.GONE);
                }
    }

    private void setDottedLineVisible(){
        View view;
        view = mBaseActivity.getView(layoutDoing, R.id.dotted_left);
        view.setVisibility(View.INVISIBLE);
        view = mBaseActivity.getView(layoutNotApproval, R.id.dotted_right);
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Routes every tappable row and header to onClick, which dispatches by view id, and makes a
     * pull gesture rerun refreshView.
     */
    private void setListener() {
        btnLogin.setOnClickListener(this);
        imageViewPic.setOnClickListener(this);
        headerImg.setOnClickListener(this);
        layoutMyTask.setOnClickListener(this);
        layoutMyMoney.setOnClickListener(this);
        layoutMyScore.setOnClickListener(this);
        layoutMyFav.setOnClickListener(this);
        layoutMyFootMark.setOnClickListener(this);
        layoutNotSubmit.setOnClickListener(this);
        layoutAppoint.setOnClickListener(this);
        layoutDoing.setOnClickListener(this);
        layoutNotChecked.setOnClickListener(this);
        layoutFinishedThisWeek.setOnClickListener(this);
        layoutNotApproval.setOnClickListener(this);
        headerLayoutLogin.setOnClickListener(this);
        headerLayoutNotLogin.setOnClickListener(this);
        imgVWarn.setOnClickListener(this);
        layout_MyRecommend.setOnClickListener(this);
        layout_myInfo.setOnClickListener(this);
        layout_badge.setOnClickListener(this);
        layout_myCoupons.setOnClickListener(this);
        layout_taskGroup.setOnClickListener(this);
        pullToRefreshView.setCurFragmentTag(TAG);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The spinner started by the pull is stopped by onRefreshComplete, either in
                // refreshView's logged-out branch or in getAccountUpdate's success and error
                // paths.
                refreshView();
            }
        });
    }

    /**
     * EventBus delivers events to methods named onEventMainThread on the main thread, so views can
     * be changed directly; only the end of a confinement causes a redraw, with the spinner shown
     * until the new account update finishes.
     */
    public void onEventMainThread(ConfinementEvent confinementEvent) {
        if (confinementEvent.isConfinementOver) {
            pullToRefreshView.setRefreshing(true);
            refreshView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 用户信息刷新
     */

    public void refreshView(){
        // The login flag from UserService decides which header is shown; a logged-in state with no
        // stored user object leads to logout, which ends by calling refreshView again.
        isLogin = UserService.getInstance().isLogin();
        if (isLogin) {
            // The badge row is hidden in both branches.
            layout_badge.setVisibility(View.GONE);
            headerLayoutLogin.setVisibility(View.VISIBLE);
            if (SystemService.getInstance().isCambodiaEdition()) {
                imgLoginSmartLuy.setVisibility(View.VISIBLE);
            }
            headerImg.setVisibility(View.VISIBLE);
            headerLayoutNotLogin.setVisibility(View.INVISIBLE);
            txtMoney.setVisibility(View.VISIBLE);
            txtScore.setVisibility(View.VISIBLE);
            UserV2 userInfo = UserService.getInstance().getUser();
            // Guards against a login flag without a stored user; logout clears both and then
            // redraws.
            if (null == userInfo) {
                logout();
            } else {
                // The user is stored before the fetch, so the avatar tap can read its lock fields.
                curUser = userInfo;
                refreshUserInfo(userInfo);
            }
        } else {
            layout_badge.setVisibility(View.GONE);
            if (SystemService.getInstance().isCambodiaEdition()) {
                imgNotLoginSmartLuy.setVisibility(View.VISIBLE);
            }
            headerLayoutLogin.setVisibility(View.INVISIBLE);
            headerLayoutNotLogin.setVisibility(View.VISIBLE);
            // With no user, every count bubble is hidden and balances reset to 0, so nothing from
            // a previous account stays on screen.
            txtMsgCountDoing.setVisibility(View.GONE);
            txtMsgCountNotSubmit.setVisibility(View.GONE);
            txtAssignTip.setVisibility(View.GONE);
            txtMsgCountNotCheck.setVisibility(View.GONE);
            txtMsgCountFinished.setVisibility(View.GONE);
            txtMsgCountNotApproval.setVisibility(View.GONE);
            txtVFootmark.setText("");
            txtMoney.setText("0");
            txtScore.setText("0");
            // No request is made on this path, so any running pull-to-refresh spinner is stopped
            // here directly.
            pullToRefreshView.onRefreshComplete();
            ((MainActivity)mBaseActivity).setLockIconVisible(false);
        }
        // Task groups, coupons and badges are shown only in the China edition; this check runs
        // after either branch, so it overrides the visibility they set.
        if(!SystemService.getInstance().isChinaEdition()){
            layout_taskGroup.setVisibility(View.GONE);
            layout_myCoupons.setVisibility(View.GONE);
            layout_badge.setVisibility(View.GONE);
        }
    }
    /**
     * 用户状态
     *
     * @param resultValue
     */
    private void setUserTaskStatus(JsonObject resultValue) {
        // Reads the per-status counts for the bubbles from the same account-update response.
        int workingCount = JsonUtil.jsonElementToInteger(resultValue.get("workingCount"));
        int approvingCount = JsonUtil.jsonElementToInteger(resultValue.get("approvingCount"));
        int noCompletedCount = JsonUtil.jsonElementToInteger(resultValue.get("noCompletedCount"));
        // The not-submitted bubble does not use a server count; it counts only the unsubmitted
        // assignment ids for which AnswerService holds an offline answer on this device, so three
        // ids with stored answers for two of them give 2.
        JsonArray unSubArray = JsonUtils.jsonElementToArray(resultValue.get("unSubmmitedAssignmentIds"));
        int completedCount = JsonUtil.jsonElementToInteger(resultValue.get("completedCount"));
        int offlineTaskCnt = 0;

        for (int i = 0; i < unSubArray.size(); i++) {
            long assignId = JsonUtil.jsonElementToLong(unSubArray.get(i));
            if (AnswerService.getInstance().getOfflineAnswer(assignId) != null) {
                offlineTaskCnt++;
            }
        }

        // Each bubble is shown only for a nonzero count, but its text and size are set either way.
        if (0 != offlineTaskCnt) {
            txtMsgCountNotSubmit.setVisibility(View.VISIBLE);
        } else {
        txtMsgCountNotSubmit.setVisibility(View.GONE);}

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) txtMsgCountNotSubmit.getLayoutParams();
        // Counts above 99 show "99+" with 11sp text in a 25dp circle, and smaller counts show the
        // number in a 20dp circle; for example 150 gives "99+" and 7 gives "7".
        if (offlineTaskCnt > 99) {
            txtMsgCountNotSubmit.setText("99+");
            txtMsgCountNotSubmit.setTextSize(11);
            layoutParams.height = DensityUtils.dipTopx(mBaseActivity, 25);
            layoutParams.width = DensityUtils.dipTopx(mBaseActivity, 25);
        } else {
            txtMsgCountNotSubmit.setText(""+ offlineTaskCnt);
            layoutParams.height = DensityUtils.dipTopx(mBaseActivity, 20);
            layoutParams.width = DensityUtils.dipTopx(mBaseActivity, 20);
        }
        txtMsgCountNotSubmit.setLayoutParams(layoutParams);

        // Tasks in progress follow the same bubble rule, and here the 11sp text size is set on
        // both paths.
        if (workingCount != 0) {
            txtMsgCountDoing.setVisibility(View.VISIBLE);
        } else {
            txtMsgCountDoing.setVisibility(View.GONE);
        }

        layoutParams = (FrameLayout.LayoutParams) txtMsgCountDoing.getLayoutParams();
        if (workingCount > 99) {
            txtMsgCountDoing.setText("99+");
            txtMsgCountDoing.setTextSize(11);
            layoutParams.height = DensityUtils.dipTopx(mBaseActivity, 25);
            layoutParams.width = DensityUtils.dipTopx(mBaseActivity, 25);
        } else {
            txtMsgCountDoing.setText(workingCount + "");
            txtMsgCountDoing.setTextSize(11);
            layoutParams.height = DensityUtils.dipTopx(mBaseActivity, 20);
            layoutParams.width = DensityUtils.dipTopx(mBaseActivity, 20);
        }
        txtMsgCountDoing.setLayoutParams(layoutParams);

        // Tasks waiting for review follow the same bubble rule.
        if (approvingCount != 0) {
            txtMsgCountNotCheck.setVisibility(View.VISIBLE);
        } else {
            txtMsgCountNotCheck.setVisibility(View.GONE);
        }

        layoutParams = (FrameLayout.LayoutParams) txtMsgCountNotCheck.getLayoutParams();
        if (approvingCount > 99) {
            txtMsgCountNotCheck.setText("99+");
            txtMsgCountNotCheck.setTextSize(11);
            layoutParams.height = DensityUtils.dipTopx(mBaseActivity, 25);
            layoutParams.width = DensityUtils.dipTopx(mBaseActivity, 25);
        } else {
            txtMsgCountNotCheck.setText(approvingCount + "");
            layoutParams.height = DensityUtils.dipTopx(mBaseActivity, 20);
            layoutParams.width = DensityUtils.dipTopx(mBaseActivity, 20);
        }
        txtMsgCountNotCheck.setLayoutParams(layoutParams);

        // Completed tasks follow the same bubble rule.
        if (completedCount != 0) {
            txtMsgCountFinished.setVisibility(View.VISIBLE);
        } else {
            txtMsgCountFinished.setVisibility(View.GONE);
        }

        layoutParams = (FrameLayout.LayoutParams) txtMsgCountFinished.getLayoutParams();
        if (completedCount > 99) {
            txtMsgCountFinished.setText("99+");
            txtMsgCountFinished.setTextSize(11);
            layoutParams.height = DensityUtils.dipTopx(mBaseActivity, 25);
            layoutParams.width = DensityUtils.dipTopx(mBaseActivity, 25);
        } else {
            txtMsgCountFinished.setText(completedCount + "");
            layoutParams.height = DensityUtils.dipTopx(mBaseActivity, 20);
            layoutParams.width = DensityUtils.dipTopx(mBaseActivity, 20);
        }
        txtMsgCountFinished.setLayoutParams(layoutParams);

        // The not-approved bubble has no 99+ cap: any nonzero count is written in full into a 20dp
        // circle, so 150 appears as "150".
        if (noCompletedCount != 0) {
            txtMsgCountNotApproval.setVisibility(View.VISIBLE);
            txtMsgCountNotApproval.setText(noCompletedCount + "");
            layoutParams = (FrameLayout.LayoutParams) txtMsgCountNotApproval.getLayoutParams();
            layoutParams.height = DensityUtils.dipTopx(mBaseActivity, 20);
            layoutParams.width = DensityUtils.dipTopx(mBaseActivity, 20);
            txtMsgCountNotApproval.setLayoutParams(layoutParams);
        } else {
            txtMsgCountNotApproval.setVisibility(View.GONE);
        }
    }

    private void setTaskCount(RelativeLayout relativeLayout, TextView textView, int taskCount, boolean bSelect) {
        textView.setSelected(bSelect);
        textView.setVisibility(View.VISIBLE);
        mBaseActivity.getView(relativeLayout, R.id.imgV).setVisibility(View.GONE);
        if (taskCount == 0) {
            textView.setSelected(false);
            textView.setText("");
        } else if (taskCount > 0 && taskCount < 100) {
            textView.setText(String.valueOf(taskCount));
        } else {
            textView.setText("99+");
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches every tap by view id; rows that need extra data pass it to the opened
        // activity through Params.
        switch (v.getId()) {
            case R.id.layout_taskGroup:
                Params paramsTG = new Params();
                ActivityUtility.switchTo(activity, MyTaskGroupsActivity.class);
                break;
            case R.id.layout_badge:
                ActivityUtility.switchTo(activity, BadgeActivity.class);
                break;
            case R.id.layout_MyRecommend:
                Params params0 = new Params();
                ActivityUtility.switchTo(activity, RecommendedActivity.class, params0);
                break;
            case R.id.layout_myInfo:
                // A pending first-survey redirect takes priority over the info page. Values
                // shorter than two characters count as absent, so the empty string set when
                // hasProfile is nonzero falls through to strUserInfoUrl, which then chooses
                // between the web page and MyInfoActivity.
                if(strNoFirstSurveyToRedirectUrl.trim().length() < 2) {
                    if (strUserInfoUrl.length() > 2) {
                        Params params = new Params();
                        params.put("title", getResources().getString(R.string.my_infomation));
                        params.put("url", strUserInfoUrl);
                        ActivityUtility.switchTo(activity, WebActivity.class, params);
                    } else {
                        ActivityUtility.switchTo(activity, MyInfoActivity.class);
                    }
                }else {
                    //需要先跳转第一次问卷调查
                    Intent intent = new Intent();
                    // The intent carries only the parsed survey URI as its data, with no target
                    // class.
                    intent.setData(Uri.parse(strNoFirstSurveyToRedirectUrl));
                    ActivityUtility.switchTo(mBaseActivity, intent);
                }
                break;

            case R.id.imgV_warn:
                // rulesUrl is filled only from a confined response, so the warning tap does
                // nothing before one arrives.
                if (StringUtils.isNotEmpty(rulesUrl)) {
                    Params params = new Params();
                    params.put("rulesUrl", rulesUrl);
                    ActivityUtility.switchTo(mBaseActivity, PunishmentRuleActivity.class, params);
                }
                break;
            case R.id.crclImg_headimg:
                // The dialog with the lock reason appears only for a locked account; both the flag
                // and the reason come from what getAccountUpdate saved into curUser.
                if (curUser.isAccountLocked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
                    builder.setMessage(curUser.getLockReason());
                    builder.setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
                break;
            case R.id.imageView_pic:
                ActivityUtility.switchTo(activity, LoginActivity.class);
                break;
            case R.id.layout_mymoney:
                ActivityUtility.switchTo(activity, RewardsActivity.class);
                break;
            case R.id.layout_myscore:
                ActivityUtility.switchTo(activity, PointsActivity.class);
                break;
            case R.id.layout_mytask:
                // Each assignment row passes its own searchType to AssignmentsActivity, 0 here and
                // 1 to 5 for the five status rows below, together with a matching title.
                Params params = new Params();
                params.put("title", getResources().getString(R.string.my_task));
                params.put("searchType", 0);
                ActivityUtility.switchTo(activity, AssignmentsActivity.class, params);
                break;
            case R.id.layout_myfav:
                ActivityUtility.switchTo(activity, FavoritesActivity.class);
                break;
            case R.id.layout_myfootmark:
                ActivityUtility.switchTo(activity, FootprintsActivity.class);
                break;
            case R.id.layout_doing:
                Params params1 = new Params();
                params1.put("searchType", 1);
                params1.put("title", ResourceReader.readString(activity, R.string.userinfo_doing));
                ActivityUtility.switchTo(activity, AssignmentsActivity.class, params1);
                break;
            case R.id.layout_not_submit:
                Params params2 = new Params();
                params2.put("title", ResourceReader.readString(activity, R.string.userinfo_not_submit));
                params2.put("searchType", 2);
                ActivityUtility.switchTo(activity, AssignmentsActivity.class, params2);
                break;
            case R.id.layout_not_checked:
                Params params3 = new Params();
                params3.put("searchType", 3);
                params3.put("title", ResourceReader.readString(activity, R.string.userinfo_check_pending));
                ActivityUtility.switchTo(activity, AssignmentsActivity.class, params3);
                break;
            case R.id.layout_finished_thisweek:
                Params params4 = new Params();
                params4.put("title", ResourceReader.readString(activity, R.string.userinfo_finished));
                params4.put("searchType", 4);
                ActivityUtility.switchTo(activity, AssignmentsActivity.class, params4);
                break;
            case R.id.layout_not_approval_thisweek:
                Params params5 = new Params();
                params5.put("title", ResourceReader.readString(activity, R.string.userinfo_not_finished));
                params5.put("searchType", 5);
                ActivityUtility.switchTo(activity, AssignmentsActivity.class, params5);
                break;
            case R.id.layout_appoint:// 委派任务
                ActivityUtility.switchTo(activity, AssignedActivity.class);
                // Posts UpDateMytips so other subscribers can update their tip state, and hides
                // the local bubble at once instead of waiting for the next refresh.
                EventBus.getDefault().post(new UpDateMytips(true));
                txtAssignTip.setVisibility(View.GONE);
                break;
            case R.id.layout_mine_header_not_login:
                ActivityUtility.switchTo(activity, LoginActivity.class);
                break;
            case R.id.layout_mine_header_login:
                Params paramslogin = new Params();
                // The server's permission to edit the name is passed along to the profile screen.
                paramslogin.put("isUsernameCanModify", isUsernameCanModify);
                ActivityUtility.switchTo(activity, CustomerInfoActivity.class, paramslogin);
                break;
            case R.id.layout_myCoupons:
                ActivityUtility.switchTo(activity, CouponsActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 用户状态
     *
     * @param user
     */
    @SuppressWarnings("ConstantConditions")
    private void refreshUserInfo(UserV2 user) {
        // Absolute http or https paths are shown as given; any other path is treated as relative
        // and combined with the profile_image_url base string by UserInfoUtil, and a user with no
        // path gets the theme's default icon.
        if (null != user.getUserImagePath() && !StringUtils.isEmpty(user.getUserImagePath())) {
            String imgPath = user.getUserImagePath();
            String url = (URLUtil.isHttpUrl(imgPath) || URLUtil.isHttpsUrl(imgPath)) ? imgPath : UserInfoUtil.processUserProfile(ResourceReader.readString(getActivity(), R.string.profile_image_url), imgPath);
            ImageLoader.getInstance().displayImage(url, headerImg);
        } else {
            Resources.Theme theme = getContext().getTheme();
            TypedValue typedValue = new TypedValue();
            theme.resolveAttribute(R.attr.custom_user_icon, typedValue, true);
            headerImg.setImageResource(typedValue.resourceId);
        }
        txtUsername.setText(user.getUserName());
        // The account update fills the rest of the page and saves the fetched balances into this
        // same user object.
        getAccountUpdate(user);
    }

    private void getAccountUpdate(UserV2 user) {
                // The request runs on the IO scheduler and results come back on the main thread,
                // which the view changes below require.
                AccountService.getInstance().getAccountUpdateV2()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doOnError(
                                (throwable) -> {
                                    // On error only the pull-to-refresh spinner is stopped, so the
                                    // views keep their previous values.
                                    pullToRefreshView.onRefreshComplete();
                                })
                        .subscribe(new WcsSubscriber(activity) {
                            @Override
                            public void success(JsonObject resultValue) {
                                pullToRefreshView.onRefreshComplete();
                                // Balances, progress, badge icon, referral text and profile data
                                // are all read first; the views are written further down.
                                String levelName = JsonUtil.jsonElementToString(resultValue.get("accountLevel"));
                                double accountLevelProgress = JsonUtil.jsonElementToDouble(resultValue.get("accountLevelProgress"));
                                double rewardHistoryBalance = JsonUtil.jsonElementToDouble(resultValue.get("rewardHistoryBalance"));
                                int pointHistoryBalance = JsonUtil.jsonElementToInteger(resultValue.get("pointHistoryBalance"));
                                int pointBalance = JsonUtil.jsonElementToInteger(resultValue.get("pointBalance"));
                                double rewardBalance = JsonUtil.jsonElementToDouble(resultValue.get("rewardBalance"));
                                String badgeIcon = JsonUtil.jsonElementToString(resultValue.get("badgeIcon"));
                                String referReward = JsonUtil.jsonElementToString(resultValue.get("referReward"));
                                final int rewardUnitValue = JsonUtil.jsonElementToInteger(resultValue.get("rewardUnitValue"));
                                JsonObject profileObj = JsonUtil.jsonElementToJsonObject(resultValue.get("profile"));
                                // hasProfile 0 means a first survey has to be completed, so its
                                // redirectionUrl is kept for the myInfo tap; any other value
                                // clears it.
                                int hasProfile = JsonUtil.jsonElementToInteger(profileObj.get("hasProfile"));
                                // htmlUrl is stored only when present, so an earlier value
                                // survives a response that lacks it.
                                if(profileObj.has("htmlUrl")) {
                                    strUserInfoUrl = JsonUtil.jsonElementToString(profileObj.get("htmlUrl"));
                                }
                                if(0 == hasProfile) {
                                    strNoFirstSurveyToRedirectUrl = JsonUtil.jsonElementToString(profileObj.get("redirectionUrl"));
                                }else{
                                    strNoFirstSurveyToRedirectUrl = "";
                                }
                                if(referReward.length() > 0) {
                                    WcsConstants.getRewardValue(rewardUnitValue, referReward);
                                }
                                // Only the value 1 allows the name to be edited.
                                isUsernameCanModify = (JsonUtil.jsonElementToInteger(resultValue.get("customerNameAllowUpdate")) == 1);
                                String lastTaskEntry = JsonUtil.jsonElementToString(resultValue.get("latestHistoryTaskTitle"));
                                boolean conFinement;
                                String conFinementStr = "";
                                // The presence of a confinement field alone marks the account as
                                // confined; its contents are read only in that case.
                                if (resultValue.get("confinement") == null) {
                                    conFinement = false;
                                } else {
                                    conFinement = true;
                                }
                                ((MainActivity)mBaseActivity).setLockIconVisible(conFinement);
                                // New square params of headimg_width replace the avatar's layout
                                // each time, aligned with the warning icon's left edge; only the
                                // top margin differs, 35dp while confined and 25dp otherwise.
                                int headerWidth = ResourceReader.readDimen(mBaseActivity, R.dimen.headimg_width);
                                RelativeLayout.LayoutParams headerViewLayoutParams = new RelativeLayout.LayoutParams(headerWidth, headerWidth);
                                headerViewLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, imgVWarn.getId());
                                // Confinement shows the countdown and the warning icon and
                                // replaces the avatar with the darkroom image.
                                if (conFinement) {
                                    txtVTimer.setVisibility(View.VISIBLE);
                                    imgVWarn.setVisibility(View.VISIBLE);
                                    JsonObject conFinementObj = resultValue.get("confinement").getAsJsonObject();
                                    headerImg.setImageDrawable(ResourceReader.readDrawable(activity, R.drawable.darkroom));
                                    headerViewLayoutParams.topMargin = DensityUtils.dipTopx(mBaseActivity, 35);
                                    conFinementStr = JsonUtil.jsonElementToString(conFinementObj.get("comments"));
                                    String confinementEndStr = JsonUtil.jsonElementToString(conFinementObj.get("endTime"));

                                    rulesUrl = JsonUtil.jsonElementToString(conFinementObj.get("rulesURL"));
                                    Date now = new Date();
                                    try {
                                        // Any running countdown is cancelled before a new one
                                        // starts, so two timers never write to txtVTimer.
                                        if (timer != null) {
                                            timer.cancel();
                                        }
                                        // distance is the end time minus now in milliseconds, so
                                        // an end 90 seconds away gives 90000, which is passed to
                                        // the timer with a 1000 ms step; a parse failure leaves
                                        // timer null and no countdown runs.
                                        Date confinementEndTime = DateUtil.DEFAULT_DATE_FORMAT.parse(confinementEndStr);
                                        long distance = confinementEndTime.getTime() - now.getTime();
                                        timer = new ConfinementEndTimer(mBaseActivity, distance, 1000L, txtVTimer);
                                        timer.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        timer = null;
                                    }
                                } else {
                                    headerViewLayoutParams.topMargin = DensityUtils.dipTopx(mBaseActivity, 25);
                                    imgVWarn.setVisibility(View.INVISIBLE);
                                    txtVTimer.setVisibility(View.INVISIBLE);
                                }
                                headerImg.setLayoutParams(headerViewLayoutParams);
                                // The latest task title becomes the footprint line, and an empty
                                // title clears it.
                                if (StringUtils.isNotEmpty(lastTaskEntry)) {
                                    txtVFootmark.setText(lastTaskEntry);
                                } else {
                                    txtVFootmark.setText("");
                                }
                                ImageLoader.getInstance().displayImage(badgeIcon, imgRank);

                                // The task-status bubbles and the assigned-task bubble are
                                // refreshed from the same response.
                                setUserTaskStatus(resultValue);
                                initStatus(resultValue);
                                JsonArray jsonActivityArray = resultValue.getAsJsonArray("activities");
                                // With at least one activity the icon is shown; each loop pass
                                // reloads the icon and replaces the click listener, so the last
                                // entry's icon and link are the ones that remain.
                                if(jsonActivityArray != null) {
                                    int arrLength = jsonActivityArray.size();
                                    if (arrLength > 0) {
                                        imgVActivity.setVisibility(View.VISIBLE);
                                    }
                                    for (int i = 0; i < arrLength; i++) {
                                        JsonObject activityObject = jsonActivityArray.get(i).getAsJsonObject();
                                        JsonUtil.jsonElementToString(activityObject.get("url"));
                                        String picStr = JsonUtil.jsonElementToString(activityObject.get("icon"));
                                        ImageLoader.getInstance().displayImage(picStr, imgVActivity);
                                        // The listener is an anonymous class, so it needs a final
                                        // copy of the index to capture.
                                        final int loop = i;
                                        imgVActivity.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                CommonSwitch.switchToWebViewActivity(activity, jsonActivityArray.get(loop).getAsJsonObject());
                                            }
                                        });
                                    }
                                }

                                //展示徽章
                                JsonArray jsonBadgesArray = resultValue.getAsJsonArray("badges");
                                // Slots are filled in order: slots past the badge count are hidden
                                // and badges past the slot count are not shown, so three badges
                                // fill slots 0 to 2 and hide the rest.
                                if(jsonBadgesArray != null) {
                                    badgelist.clear();
                                    ImageLoader imageloader = ImageLoader.getInstance();
                                    if (jsonBadgesArray.size() == 0) {
                                        layout_badge.setVisibility(View.GONE);
                                    } else {
                                        layout_badge.setVisibility(View.GONE);

                                        layout_badge.setFocusable(true);
                                        layout_badge.setFocusableInTouchMode(true);
                                        // 获取焦点
                                        layout_badge.requestFocus();
                                        layout_badge.requestFocusFromTouch();
                                        for (int i = 0; i < badgeImgs.length; i++) {
                                            if (i >= jsonBadgesArray.size()) {
                                                badgeImgs[i].setVisibility(View.GONE);
                                                continue;
                                            }
                                            JsonObject activityObject = jsonBadgesArray.get(i).getAsJsonObject();
                                            String picStr = JsonUtil.jsonElementToString(activityObject.get("imageLink"));
                                            badgeImgs[i].setVisibility(View.VISIBLE);
                                            imageloader.displayImage(picStr, badgeImgs[i]);
                                            badgelist.add(activityObject);
                                        }
                                    }
                                }

                                txtAccountLevel.setText(levelName);
                                progressbar.setMax(100);
                                // accountLevelProgress is a fraction, scaled to the 0 to 100 bar
                                // and truncated, so 0.427 becomes 42.
                                progressbar.setProgress((int) (accountLevelProgress * 100));
                                // A zero reward history shows the formatted zero; otherwise the
                                // current reward balance is formatted using rewardUnitValue.
                                if (rewardHistoryBalance != 0) {
                                    txtMoney.setText(WcsConstants.getRewardValue(rewardUnitValue, rewardBalance + ""));
                                } else {
                                    txtMoney.setText(WcsConstants.getRewardValue(rewardUnitValue, "0"));
                                }
                                // Points follow the same rule: a zero point history shows 0,
                                // otherwise the current point balance is shown.
                                if (pointHistoryBalance != 0) {
                                    txtScore.setText(pointBalance + "");
                                } else {
                                    txtScore.setText("0");
                                }
                                // Writes the fetched balances and lock state into the user and
                                // saves it, so the avatar tap and later screens read the latest
                                // values.
                                user.setRewardBalance(rewardBalance);
                                user.setPointHistoryBalance(pointHistoryBalance);
                                user.setRewardHistoryBalance(rewardHistoryBalance);
                                user.setPointBalance(pointBalance);
                                user.setLockReason(conFinementStr);
                                user.setAccountLocked(conFinement);
                                UserService.getInstance().saveUser(user);
                            }
                        });
    }

    private void logout() {
        // Calls the server logout with an empty header map; only on success are the stored user
        // and the third-party account info removed and the page redrawn.
        HashMap headers = new HashMap<>();
        UserService.getInstance().logoutV2(headers)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(
                        (throwable) -> {
                        })
                .subscribe(new WcsSubscriber(mBaseActivity) {
                    @Override
                    public void success(JsonObject resultValue) {
                        // refreshView runs only after the stored user is removed, so it redraws
                        // from the cleared state.
                        UserService.getInstance().removeUser();
                        ThirdPartLoginUtil.removeAccountInfo(getActivity());
                        curUser = null;
                        refreshView();
                    }
                });
    }
}
