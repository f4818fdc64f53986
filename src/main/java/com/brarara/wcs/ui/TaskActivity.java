/*
 * Shows one task's detail screen. It fetches the task detail and the user's status for that task
 * at the same time, then renders the reward, tabs, info icons, a five-step progress strip and an
 * action button. From here the user can apply for, abandon, favorite or preview the task, or open
 * its recommendation page. Each of the two network responses sets its own load flag and sends
 * message 0 to a Handler; the Handler waits until both flags are set, draws the icon grid once and
 * posts an ApplyTaskEvent. The activity subscribes to that EventBus event itself, and its event
 * method settles the assignment status, countdown, cancel icon, button state and guide overlays.
 * detailJsonObj is the shared task record: the status response merges its descs into it, and
 * apply, abandon and event handling write assignmentId and assignmentStatus into it before it is
 * handed to the answering and preview screens.
 */
package com.brarara.wcs.ui;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.http.utils.LabaNetWorkUtil;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.task.event.SubmitCompletedEvent;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TabTaskListViewHolder;
import com.brarara.wcs.adapter.holder.TaskRecommendViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.customize.ClockCountdownTimer;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.entity.TaskStatus;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.ScanOverListener;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.FavoriteEvent;
import com.brarara.wcs.receiver.eventbus.PagePositionEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.fragment.ShowMapFragment;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.upgrade.UpdateOfflineData;
import com.brarara.wcs.util.CheckKayleUtils;
import com.brarara.wcs.util.WcsUtil;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * Registered with EventBus in onCreateHandledException and unregistered in onDestroy. Its
 * onEventMainThread methods receive ApplyTaskEvent, SubmitCompletedEvent, SubmitBackRefresh and
 * the inner RefreshCount event on the main thread. As a SetScanOverListener it holds a single
 * ScanOverListener, which onActivityResult notifies after a correct scan result.
 */
@WcsActivityAnnotation(needDetectedNetwork = false)
public class TaskActivity extends BaseWebViewActivity implements View.OnClickListener, SetScanOverListener {

    @BindView(R.id.textView_fav)
    TextView textViewFav;
    @BindView(R.id.textView_share)
    TextView textViewShare;
    @BindView(R.id.textView_recomd)
    TextView tvRecommendNew;
    @BindView(R.id.mylocation)
    RelativeLayout mLocation;

    @BindView(R.id.textview_empty)
    TextView textViewEmpty;
    @BindView(R.id.textview_empty_relate)
    TextView textViewEmptyRelate;
    @BindView(R.id.layout_webview)
    FrameLayout layoutWebView;
    @BindView(R.id.layout_step1)
    RelativeLayout layoutStep1;
    @BindView(R.id.layout_step2)
    RelativeLayout layoutStep2;
    @BindView(R.id.layout_step3)
    RelativeLayout layoutStep3;
    @BindView(R.id.layout_step4)
    RelativeLayout layoutStep4;
    @BindView(R.id.layout_step5)
    RelativeLayout layoutStep5;
    @BindView(R.id.layout_btn)
    LinearLayout layoutStatus;
    @BindView(R.id.layout_detailinfo)
    RelativeLayout layoutDetailInfo;
    @BindView(R.id.layout_Tags)
    LinearLayout layoutTag;
    @BindView(R.id.btn_work)
    Button btnStatus;

    @BindView(R.id.textView_kefu)
    TextView textVieKefu;
    @BindView(R.id.preview_detail)
    TextView txtVPreview;
    @BindView(R.id.textView_preview)
    TextView txtVPreviewNew;
    @BindView(R.id.previewButtonWrapperView)
    LinearLayout layoutPreview;
    @BindView(R.id.previewWrapperView)
    LinearLayout layoutPreviewNew;
    @BindView(R.id.txtV_task_title)
    TextView txtVSubject;
    @BindView(R.id.img_badge)
    ImageView imgBadge;
    @BindView(R.id.txtV_countdown)
    TextView txtVCountdown;
    @BindView(R.id.txtV_task_finish_times)
    TextView txtVFinishTimes;
    @BindView(R.id.imgV_cancle)
    ImageView imgVCancle;
    @BindView(R.id.divider_vertical)
    View verticalDivider;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.layout_task_recommend1)
    LinearLayout layoutRecommend;
    @BindView(R.id.layout_task_recommend2)
    LinearLayout layoutRelated;
    @BindView(R.id.layout_task_recommend3)
    LinearLayout linearlayoutTags;
    @BindView(R.id.divider_recommend)
    View dividerRecommend;
    @BindView(R.id.header)
    RelativeLayout header;
    @BindView(R.id.layout_detail_header)
    LinearLayout layoutHeader;
    @BindView(R.id.lsV_recommend1)
    NonScrollableListView lsvRecommend1;
    @BindView(R.id.lsV_recommend2)
    NonScrollableListView lsvRecommend2;
    @BindView(R.id.ivPriceSymbol)
    ImageView ivPriceSymbol;

    @BindView(R.id.questionDistance)
    TextView taskDistanceTextView;

    @BindView(R.id.txtV_task_money)
    TextView txtVRewardValue;
    @BindView(R.id.txtV_task_credits)
    TextView txtVRewardPoint;
    @BindView(R.id.txtV_task_gifts)
    TextView txtVGift;

    /**
     * Titles of the five progress steps. Every step layout uses the same child id txtV_title, so
     * initWidget looks each one up inside its own step container rather than through ButterKnife.
     */
    private TextView txtVTitleApply;
    private TextView txtVTitleStart;
    private TextView txtVTitleFinished;
    private TextView txtVTitleReview;
    private TextView txtVTitleResult;
    /**
     * Placeholder text shown in layoutWebView when the description tab has no URL. It is kept in a
     * field so the next tab rebuild can remove it before adding a new one.
     */
    private TextView txtVDescEmpty;

    private Animation up;
    private Animation down;

    @BindView(R.id.tabhost)
    TabHost tabhost;

    /**
     * Each spec is created at most once by getTabs. A non-null spec means its tab is already in
     * the TabHost, so refreshing the detail does not add the same tab twice; the existing
     * indicator view is kept.
     */
    TabHost.TabSpec spec1;
    TabHost.TabSpec spec2;
    TabHost.TabSpec spec3;

    /**
     * initTaskStatus reads indexes 0 to 4, so this array resource must hold at least five entries.
     */
    @BindArray(R.array.taskdetail_status)
    String[] statusArr;

    @BindView(R.id.sticky_childview)
    LinearLayout stickyChildView;

    /**
     * The only countdown that runs. showCountdownTimer cancels the previous one before starting
     * another, and onDestroy cancels it and drops the reference.
     */
    private ClockCountdownTimer countdownTimer;

    /**
     * Last response of getTaskStatusV2, null until it arrives. delTask removes its assignment
     * member, which sends the ApplyTaskEvent handler down its no-assignment branch.
     */
    JsonObject taskStatusJsonObj;
    /**
     * Task detail from getTaskDetailV2_6, enriched here with id, position, clickPage, cid,
     * quantity, assignmentId, assignmentStatus and rejectReason. It is null until the first detail
     * response, and several paths check for that.
     */
    JsonObject detailJsonObj;
    protected String title;
    protected String subject;
    protected EasyAdapter<JsonObject> adapter;
    /**
     * Set from the status response's favorite flag and from the toggle response; onDestroy reads
     * it to decide whether to post a FavoriteEvent.
     */
    public boolean isTaskCollected = false;
    /**
     * Tab index that getTabs selects after building tabs. Apply and abandon store the currently
     * shown tab here before the detail is fetched again, so the user stays on the same tab.
     */
    int currentTab = 0;
    /**
     * Position, within the response's tabs array, of the type-1 list tab. The RefreshCount handler
     * uses it to find the tab view that carries the count badge.
     */
    int currentCount = 0;

    private EasyAdapter<JsonObject> recommendAdapter;
    private EasyAdapter<JsonObject> relatedAdapter;
    ArrayList<JsonObject> recomListItems = null;
    ArrayList<JsonObject> relatedListItems = null;
    /**
     * Holds -1 until the status response supplies an id, and 0 after abandoning or after
     * SubmitBackRefresh. Each status request sends the current value.
     */
    long assignmentId = -1;
    public long taskId;
    public String taskTitle;
    private String cid;
    private boolean isTaskCanPreview = false;
    /**
     * Each response sets its own flag, and the Handler draws nothing until both are true. This
     * covers either response arriving first.
     */
    private boolean isTaskStatusLoadOver = false;
    private boolean isTaskDetailLoadOver = false;
    /**
     * Set by displayTaskDetailInfo. It keeps later Handler messages (guide messages and repeated
     * load messages) from drawing the icons again or posting another ApplyTaskEvent.
     */
    private boolean isViewAdded = false;
    boolean isNeedRefresh = false;
    private int assignmentStatus = 0;
    /**
     * Holds the status response's descs when that response arrives before the detail. The detail
     * success handler then attaches it to detailJsonObj as quantity.
     */
    private JsonElement quantityJsonElement;
    /**
     * Both come from the launching intent. They are copied into detailJsonObj and returned in the
     * PagePositionEvent posted after abandoning.
     */
    int position = 0;
    int clickPage = 1;
    protected ArrayList<JsonObject> taskList;
    private ShowMapFragment showMapFragment;
    /**
     * Handler message codes. Each selects which guide overlay handleMessage shows; code 0, used by
     * the load messages, shows none and only reaches the load check.
     */
    public static final int ADD_GUIDE_RECOMMADND_HAVE_REWARD = 0x000D;
    public static final int ADD_GUIDE_RECOMMADND_DELETE_REWARD = 0x000E;
    public static final int ADD_GUIDE_DELETE = 0X000C;
    private static final int ADD_GUIDE_TASK_DETAIL = 0X000B;
    private Handler handler;
    private boolean isGroupTask = false;
    private ScanOverListener scanOverListener;
    /**
     * Reject reason from the status response's assignment; the ApplyTaskEvent handler copies it
     * into detailJsonObj.
     */
    private String rejectReason = "";

    @BindView(R.id.lstV_data_record)
    PullToRefreshListView pullToRefreshlsV;
    private View parentView;

    /**
     * Left empty, so the web view is built only through super.initWebView() in getTaskDesc, once a
     * description URL is known.
     */
    @Override
    protected void initWebView() {

    }

    private View.OnTouchListener detailScrollViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            final int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    SystemService.getInstance().isChinaEdition();
                    break;
                case MotionEvent.ACTION_UP:
                    SystemService.getInstance().isChinaEdition();
                    break;
            }
            return false;
        }
    };

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // The inflated root is set as content before ButterKnife.bind, which needs the views in
        // place to fill the @BindView fields.
        parentView = getLayoutInflater().inflate(R.layout.activity_taskdetail, null);
        setContentView(parentView);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // The China edition only reveals the new preview wrapper. Other editions also hide the old
        // preview button and the kefu text view.
        if (SystemService.getInstance().isChinaEdition()) {
            layoutPreviewNew.setVisibility(View.VISIBLE);
        } else {
            layoutPreview.setVisibility(View.GONE);
            layoutPreviewNew.setVisibility(View.VISIBLE);
            textVieKefu.setVisibility(View.GONE);
        }

        // Values supplied by the caller. taskStatus defaults to 1 until the status response
        // replaces it, and the id defaults to -1, which executePreviewMethod treats as no task.
        position = getIntegerExtra("position", 0);
        clickPage = getIntegerExtra("clickPage", 1);
        taskStatus = getIntegerExtra("taskStatus", 1);
        isGroupTask = getBooleanExtra("isGroupTask", false);
        taskId = getLongExtra("id", -1);
        taskTitle = getStringExtra("taskTitle", "");
        cid = getStringExtra("cid", "");

        setTitle(taskTitle);

        recomListItems = new ArrayList<JsonObject>();
        relatedListItems = new ArrayList<JsonObject>();

        showMapFragment = new ShowMapFragment();

        // Shared entry point for the guide overlays and the load-complete signal. Every message
        // first shows the guide its code selects, then checks whether both responses have loaded.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case ADD_GUIDE_DELETE:
                        GuidePageManager.showGuideView(TaskActivity.this,
                                imgVCancle, null, 10, GuidePageTipsView.GUIDE_TYPE_TASK_DETAIL_DELETE);
                        break;
                    case ADD_GUIDE_RECOMMADND_DELETE_REWARD:
                        if (SystemService.getInstance().isChinaEdition()) {
                            GuidePageManager.showGuideView(TaskActivity.this,
                                    imgVCancle, tvRecommendNew, 10, GuidePageTipsView.GUIDE_TYPE_TASK_DETAIL_DELETE_RECOMMAND);
                        }
                        break;
                    case ADD_GUIDE_RECOMMADND_HAVE_REWARD:
                        if (SystemService.getInstance().isChinaEdition()) {
                            GuidePageManager.showGuideView(TaskActivity.this,
                                    tvRecommendNew, null, 10, GuidePageTipsView.GUIDE_TYPE_TASK_DETAIL_RECOMMAND);
                        }
                        break;
                    default:
                        break;
                }
                // Any message, guide or load, reaches this check. Until both load flags are true
                // nothing more happens.
                if (!isTaskDetailLoadOver || !isTaskStatusLoadOver) return;

                if (!isViewAdded) {
                    if (null != detailJsonObj) {
                        // displayTaskDetailInfo positions each icon row relative to children i-1
                        // and i-2, so it runs only on an empty container. cid is added to the
                        // detail so it travels to the screens opened from here.
                        if (layoutDetailInfo.getChildCount() == 0) {
                            detailJsonObj.addProperty("cid", cid);
                            // The recommend entry is enabled only when the detail has a referrable
                            // object and assignmentStatus is not -1. A rewardValue above 0 is
                            // formatted into msg4; for example, 5 fills the msg4 placeholder with
                            // 5. Zero or a missing value uses msg3 instead.
                            if (detailJsonObj.get("referrable") != null && assignmentStatus != -1) {
                                int referrable = JsonUtil.jsonElementToInteger(detailJsonObj.get("referrable").getAsJsonObject().get("rewardValue"));
                                tvRecommendNew.setEnabled(true);
                                dividerRecommend.setVisibility(View.VISIBLE);
                                if (referrable > 0) {
                                    tvRecommendNew.setText(String.format(getResources().getString(R.string.msg4), referrable));
                                } else {
                                    tvRecommendNew.setText(getResources().getString(R.string.msg3));
                                }
                            } else {
                                tvRecommendNew.setEnabled(false);
                                dividerRecommend.setVisibility(View.GONE);
                            }
                            displayTaskDetailInfo(detailJsonObj);
                        }
                        // Announces the current status. This activity's own ApplyTaskEvent handler
                        // receives it and sets the button, step strip, countdown and guides.
                        EventBus.getDefault().post(new ApplyTaskEvent(taskId, assignmentId, taskStatus));
                    }
                }
            }
        };
        // Widgets, recommend adapters and the step strip are prepared before the requests start,
        // so the responses can write straight into them.
        initWidget();
        initRecommendTasks();
        initTaskStatus();
        // The flags are cleared before the two requests are issued, so the Handler waits for both
        // fresh responses.
        isViewAdded = false;
        isTaskDetailLoadOver = false;
        isTaskStatusLoadOver = false;

        // taskList is the list instance the EasyAdapter wraps. getRepeatTask fills it in place and
        // then only needs notifyDataSetChanged.
        taskList = new ArrayList<>();
        // A TabHost found by id must have setup() called before getTabs can add tabs to it.
        tabhost.setup();
        adapter = new EasyAdapter<JsonObject>(this, TabTaskListViewHolder.class, taskList);
        pullToRefreshlsV.setAdapter(adapter);
        // Both requests run at the same time and either may finish first; the load flags and the
        // Handler reconcile the order.
        getTaskDetailInfoV2_6();
        getTaskStatus();
        setListener();
    }

    private void setListener() {
        // Favoriting toggles on the server; the response, not the local flag, decides the new
        // state.
        textViewFav.setOnClickListener(v -> executeFavorite());
        textViewShare.setOnClickListener(v -> {

        });

        if (SystemService.getInstance().isChinaEdition()) {
            textVieKefu.setOnClickListener(v -> {
            });
        }

        // A long press copies the shown location address to the clipboard and confirms with a
        // toast.
        taskDistanceTextView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                if (cmb != null) {
                    if (taskDistanceTextView.getText() != null) {
                        cmb.setText(taskDistanceTextView.getText().toString());
                        Toast.makeText(TaskActivity.this, getResources().getString(R.string.msg_copy_mall), Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false leaves the long press unconsumed, so other long-click handling
                // may still run.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the repeat-task rows when the screen returns to the front, so items changed
        // elsewhere show their current state.
        adapter.notifyDataSetChanged();

    }

    private void executeFavorite() {
        // The request body sends the task id with favoriteType 1.
        Map map = new HashMap();
        map.put("id", taskId);
        map.put("favoriteType", 1);
        UserService.getInstance().toggleFavoriteV2(map).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(TaskActivity.this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        // Only a favoriteFlag of 1 counts as collected; any other value, including
                        // a missing one, clears the selection.
                        int favoriteFlag = JsonUtil.jsonElementToInteger(jsonObject.get("favoriteFlag"));
                        int isTaskCollected = 0;
                        if (favoriteFlag == 1) {
                            isTaskCollected = 1;
                        }
                        TaskActivity.this.isTaskCollected = isTaskCollected == 1;

                        if (TaskActivity.this.isTaskCollected) {
                            textViewFav.setSelected(true);
                            Toast.makeText(TaskActivity.this,
                                    getResources().getString(R.string.task_detail_collectTask_ok),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            textViewFav.setSelected(false);
                            Toast.makeText(TaskActivity.this,
                                    getResources().getString(R.string.task_detail_collectTask_cancle),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * @param statusUpdatedDate 开始计时的初始时间
     */
    private void showCountdownTimer(Date statusUpdatedDate) {
        // The countdown applies only to statuses 3 and 4; every other status hides the countdown,
        // cancel icon and divider.
        if (taskStatus == 4 || taskStatus == 3) {
            int multipleAssignmentAllow;
            // The local named multipleAssignmentAllow here holds the delayDuration hours. The
            // value from the status response wins, and the detail's value is used when the status
            // one is 0.
            multipleAssignmentAllow = JsonUtil.jsonElementToInteger(taskStatusJsonObj.get("delayDuration"));
            if (multipleAssignmentAllow == 0) {
                multipleAssignmentAllow = JsonUtil.jsonElementToInteger(detailJsonObj.get("delayDuration"));
            }

            // Zero or negative hours mean there is no time limit, so all three countdown views are
            // hidden.
            if (multipleAssignmentAllow <= 0) {
                imgVCancle.setVisibility(View.GONE);
                verticalDivider.setVisibility(View.GONE);
                txtVCountdown.setVisibility(View.GONE);
                return;
            }

            Date now = new Date();
            // Remaining milliseconds equal the start time plus the allowed hours minus now. For
            // example, 2 hours allowed and a status change 30 minutes ago gives 7200000 - 1800000
            // = 5400000 ms. The 3600000L literal keeps the multiplication in long arithmetic.
            long leaveTime = statusUpdatedDate.getTime() + multipleAssignmentAllow * 3600000L - now.getTime();
            // UI上启动可以看到的倒计时
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            // Ticks every 1000 ms into txtVCountdown and is given the task and assignment ids.
            countdownTimer = new ClockCountdownTimer(this, leaveTime, 1000, txtVCountdown, taskId, assignmentId);
            countdownTimer.start();
            txtVCountdown.setVisibility(View.VISIBLE);
            imgVCancle.setVisibility(View.VISIBLE);
            verticalDivider.setVisibility(View.VISIBLE);
        } else {
            imgVCancle.setVisibility(View.GONE);
            verticalDivider.setVisibility(View.GONE);
            txtVCountdown.setVisibility(View.GONE);
        }
    }

    private void initWidget() {

        // The same child ids repeat in every step, so each lookup is scoped to its own step
        // layout.
        txtVTitleApply = (TextView) this.getView(layoutStep1, R.id.txtV_title);
        txtVTitleStart = (TextView) this.getView(layoutStep2, R.id.txtV_title);
        txtVTitleFinished = (TextView) this.getView(layoutStep3, R.id.txtV_title);
        txtVTitleReview = (TextView) this.getView(layoutStep4, R.id.txtV_title);
        txtVTitleResult = (TextView) this.getView(layoutStep5, R.id.txtV_title);

        // Hides the outer half connectors of the first and last steps, leaving connectors only
        // between steps.
        getView(layoutStep1, R.id.dotted_left).setVisibility(View.GONE);
        getView(layoutStep5, R.id.dotted_right).setVisibility(View.GONE);

        // The old and new preview buttons share one listener type, so both follow the same preview
        // rules.
        txtVPreview.setOnClickListener(new PreviewListener());
        txtVPreviewNew.setOnClickListener(new PreviewListener());

        imgVCancle.setOnClickListener(this);
        tvRecommendNew.setOnClickListener(this);
        ivPriceSymbol.setOnClickListener(this);
        txtVRewardValue.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the price symbol's space in the layout for tasks that
        // are not group tasks.
        if (isGroupTask) {
            ivPriceSymbol.setVisibility(View.VISIBLE);
        } else {
            ivPriceSymbol.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Makes the old preview button visible and plays the up animation. When up ends, the down
     * animation is attached, and when down ends the button is kept visible.
     */
    public void getPreviewButtonAnima() {

        layoutPreview.setAnimation(null);
        layoutPreview.setVisibility(View.VISIBLE);

        Animation up = AnimationUtils.loadAnimation(this, R.anim.anim_detail_up);
        final Animation down = AnimationUtils.loadAnimation(this, R.anim.anim_detail_down);
        layoutPreview.setAnimation(up);

        down.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutPreview.setVisibility(View.VISIBLE);
            }
        });
        up.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains the second animation only after the first finishes, so the two never run
                // together.
                layoutPreview.setAnimation(down);
            }
        });
    }

    private void initTaskStatus() {

        // Step titles come from the status array in order: indexes 0 to 4 map to steps 1 to 5.
        txtVTitleApply.setText(statusArr[0]);
        txtVTitleStart.setText(statusArr[1]);
        txtVTitleFinished.setText(statusArr[2]);
        txtVTitleReview.setText(statusArr[3]);
        txtVTitleResult.setText(statusArr[4]);

        // Only the first step starts selected; setStickyView selects later steps once a status is
        // known.
        this.getView(layoutStep1, R.id.imgV).setSelected(true);
        this.getView(layoutStep2, R.id.imgV).setSelected(false);
        this.getView(layoutStep3, R.id.imgV).setSelected(false);
        this.getView(layoutStep4, R.id.imgV).setSelected(false);
        this.getView(layoutStep5, R.id.imgV).setSelected(false);
    }

    private void initRecommendTasks() {

        // Each adapter wraps its own list, and generateRecommendTasks and generateRelatedTasks
        // refill those lists in place.
        recommendAdapter = new EasyAdapter<JsonObject>(this, TaskRecommendViewHolder.class, recomListItems);
        relatedAdapter = new EasyAdapter<JsonObject>(this, TaskRecommendViewHolder.class, relatedListItems);

        lsvRecommend1.setAdapter(recommendAdapter);
        lsvRecommend2.setAdapter(relatedAdapter);

        // The clicked row's index selects the JsonObject passed to CommonSwitch to open that
        // task's detail.
        lsvRecommend1.setOnItemClickListener((adapterView, view, i, l) -> {
            JsonObject recomObj = recomListItems.get(i);
            CommonSwitch.switchToTaskDetail(TaskActivity.this, recomObj);
        });

        lsvRecommend2.setOnItemClickListener((adapterView, view, i, l) -> {
            JsonObject taskRelatedObj = relatedListItems.get(i);
            CommonSwitch.switchToTaskDetail(TaskActivity.this, taskRelatedObj);
        });

    }

    @Override
    protected void initEnvVar() {
        // Adds the detail under task before the base class initialises its environment; the value
        // is null if the detail has not loaded yet.
        super.addEnvVar("task", detailJsonObj);
        super.initEnvVar();
    }

    private void getTaskDetailInfo() {

        TaskService.getInstance().getTaskDetailV2(taskId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        detailJsonObj = jsonObject;
                        detailJsonObj.addProperty("id", taskId);
                        detailJsonObj.addProperty("position", position);
                        detailJsonObj.addProperty("clickPage", clickPage);
                        detailJsonObj.remove("submitDuration");
                        String barCode = JsonUtil.jsonElementToString(jsonObject.get("barCode"));
                        if (UserService.getInstance().isLogin() && StringUtils.isNotEmpty(barCode)) {
                            detailJsonObj.addProperty("barCode", barCode);
                        }
                        taskTitle = JsonUtil.jsonElementToString(jsonObject.get("title"));
                        setTitle(taskTitle);

                        String detailURL = JsonUtil.jsonElementToString(jsonObject.get("detailURL"));

                        TaskActivity.super.initWebView();
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        layoutWebView.addView(webView, params);

                        webView.loadUrl(detailURL);

                        String subject = JsonUtil.jsonElementToString(jsonObject.get("subject"));
                        txtVSubject.setText(subject);

                        String rewardValue = JsonUtil.jsonElementToString(jsonObject.get("rewardValue"));
                        int rewardUnitValue = JsonUtil.jsonElementToInteger(jsonObject.get("rewardUnitValue"));
                        if ("0".equals(rewardValue)) {
                            txtVRewardValue.setVisibility(View.INVISIBLE);
                        } else {
                            txtVRewardValue.setVisibility(View.VISIBLE);
                            txtVRewardValue.setText(WcsConstants.getRewardValue(rewardUnitValue, rewardValue));
                        }

                        String rewardPoint = JsonUtil.jsonElementToString(jsonObject.get("rewardPoint"));
                        if ("0".equals(rewardPoint) || StringUtils.isEmpty(rewardPoint)) {
                            txtVRewardPoint.setText("");
                        } else {
                            txtVRewardPoint
                                    .setText(rewardPoint
                                            + getResources().getString(R.string.userinfo_point));
                        }

                        int previewAllow = JsonUtil.jsonElementToInteger(jsonObject.get("previewAllow"));
                        isTaskCanPreview = previewAllow == 1;
                        int giftFlag = JsonUtil.jsonElementToInteger(jsonObject.get("giftFlag"));
                        boolean hasGiftPkg = giftFlag == 1;
                        JsonUtil.jsonElementToInteger(jsonObject.get("multipleAssignmentAllow"));
                        if (hasGiftPkg) {
                            txtVGift.setVisibility(View.VISIBLE);
                        } else {
                            txtVGift.setVisibility(View.INVISIBLE);
                        }

                        if (SystemService.getInstance().isChinaEdition()) {
                            if (isTaskCanPreview) {
                                txtVPreviewNew.setEnabled(true);
                            } else {
                                txtVPreviewNew.setEnabled(false);
                            }
                        } else {
                            if (detailJsonObj.get("referrable") != null && assignmentStatus != -1) {
                                int referrable = JsonUtil.jsonElementToInteger(detailJsonObj.get("referrable").getAsJsonObject().get("rewardValue"));
                                dividerRecommend.setVisibility(View.VISIBLE);
                                if (referrable > 0) {
                                    tvRecommendNew.setText(String.format(getResources().getString(R.string.msg4), referrable));
                                } else {
                                    tvRecommendNew.setText(getResources().getString(R.string.msg3));
                                }
                            } else {
                                dividerRecommend.setVisibility(View.GONE);
                            }
                            if (isTaskCanPreview) {
                                txtVPreview.setVisibility(View.VISIBLE);
                            } else {
                                txtVPreview.setVisibility(View.GONE);
                            }
                        }

                        header.setVisibility(View.VISIBLE);
                        hideProgressView(layoutWebView);
                        if (isTaskStatusLoadOver && null != quantityJsonElement)
                            detailJsonObj.add("quantity", quantityJsonElement);

                        isTaskDetailLoadOver = true;

                        handler.sendEmptyMessage(0);

                        if (detailJsonObj.get("locationFlag").getAsInt() == 1) {
                            String locationAddress = JsonUtil.jsonElementToString(detailJsonObj.get("locationAddress"));
                            taskDistanceTextView.setText(locationAddress);
                            mLocation.setVisibility(View.VISIBLE);
                            mLocation.setOnClickListener(new MyLocationListener());
                        }

                    }
                });

    }

    private void getTaskDetailInfoV2_6() {
        // Clears the repeat-task list before the request; getRepeatTask refills it and notifies
        // the adapter once the response has arrived.
        taskList.clear();
        TaskService.getInstance().getTaskDetailV2_6(taskId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {

                        detailJsonObj = jsonObject;
                        // Tabs are built first, because the description, repeat list and related
                        // content come from the tab entries.
                        JsonArray tabsJsonArray = jsonObject.getAsJsonArray("tabs");
                        getTabs(tabsJsonArray);

                        // These properties make the detail self-contained for the preview,
                        // answering and abandon paths that read it later. Any earlier
                        // submitDuration is removed.
                        detailJsonObj.addProperty("id", taskId);
                        detailJsonObj.addProperty("position", position);
                        detailJsonObj.addProperty("clickPage", clickPage);
                        detailJsonObj.remove("submitDuration");
                        // barCode is stored again, as a string, only for a logged-in user with a
                        // non-empty code.
                        String barCode = JsonUtil.jsonElementToString(jsonObject.get("barCode"));
                        if (UserService.getInstance().isLogin() && StringUtils.isNotEmpty(barCode)) {
                            detailJsonObj.addProperty("barCode", barCode);
                        }
                        taskTitle = JsonUtil.jsonElementToString(jsonObject.get("title"));
                        setTitle(taskTitle);

                        String subject = JsonUtil.jsonElementToString(jsonObject.get("subject"));
                        txtVSubject.setText(subject);

                        String rewardValue = JsonUtil.jsonElementToString(jsonObject.get("rewardValue"));
                        String taskRewardMin = JsonUtil.jsonElementToString(jsonObject.get("taskRewardMin"));
                        int rewardUnitValue = JsonUtil.jsonElementToInteger(jsonObject.get("rewardUnitValue"));
                        // An empty or 0 reward hides the amount. When taskRewardMin is present,
                        // the three-argument getRewardValue receives both the minimum and the
                        // maximum; otherwise only the single value is formatted.
                        if (StringUtils.isEmpty(rewardValue) || "0".equals(rewardValue)) {
                            txtVRewardValue.setVisibility(View.INVISIBLE);
                        } else {
                            if (taskRewardMin != null && taskRewardMin.length() > 0) {
                                txtVRewardValue.setVisibility(View.VISIBLE);
                                txtVRewardValue.setText(WcsConstants.getRewardValue(rewardUnitValue, taskRewardMin, rewardValue));
                            } else {
                                txtVRewardValue.setVisibility(View.VISIBLE);
                                txtVRewardValue.setText(WcsConstants.getRewardValue(rewardUnitValue, rewardValue));
                            }

                        }

                        // Points show as the number followed by the userinfo_point text; 0 or
                        // empty clears the text instead.
                        String rewardPoint = JsonUtil.jsonElementToString(jsonObject.get("rewardPoint"));
                        if ("0".equals(rewardPoint) || StringUtils.isEmpty(rewardPoint)) {
                            txtVRewardPoint.setText("");
                        } else {
                            txtVRewardPoint
                                    .setText(rewardPoint
                                            + getResources().getString(R.string.userinfo_point));
                        }

                        // Only previewAllow 1 allows a preview, and only giftFlag 1 shows the gift
                        // label.
                        int previewAllow = JsonUtil.jsonElementToInteger(jsonObject.get("previewAllow"));
                        isTaskCanPreview = previewAllow == 1;
                        int giftFlag = JsonUtil.jsonElementToInteger(jsonObject.get("giftFlag"));
                        boolean hasGiftPkg = giftFlag == 1;
                        JsonUtil.jsonElementToInteger(jsonObject.get("multipleAssignmentAllow"));
                        if (hasGiftPkg) {
                            txtVGift.setVisibility(View.VISIBLE);
                        } else {
                            txtVGift.setVisibility(View.INVISIBLE);
                        }

                        // The China edition enables or disables its new preview button. Other
                        // editions set the recommend text from referrable and show or hide the old
                        // preview button.
                        if (SystemService.getInstance().isChinaEdition()) {
                            if (isTaskCanPreview) {
                                txtVPreviewNew.setEnabled(true);
                            } else {
                                txtVPreviewNew.setEnabled(false);
                            }
                        } else {
                            if (detailJsonObj.get("referrable") != null && assignmentStatus != -1) {
                                int referrable = JsonUtil.jsonElementToInteger(detailJsonObj.get("referrable").getAsJsonObject().get("rewardValue"));
                                dividerRecommend.setVisibility(View.VISIBLE);
                                if (referrable > 0) {
                                    tvRecommendNew.setText(String.format(getResources().getString(R.string.msg4), referrable));
                                } else {
                                    tvRecommendNew.setText(getResources().getString(R.string.msg3));
                                }
                            } else {
                                dividerRecommend.setVisibility(View.GONE);
                            }
                            if (isTaskCanPreview) {
                                txtVPreview.setVisibility(View.VISIBLE);
                            } else {
                                txtVPreview.setVisibility(View.GONE);
                            }
                        }

                        header.setVisibility(View.VISIBLE);
                        hideProgressView(layoutWebView);
                        // Attaches the status descs only if the status response came first and
                        // left them in quantityJsonElement.
                        if (isTaskStatusLoadOver && null != quantityJsonElement)
                            detailJsonObj.add("quantity", quantityJsonElement);

                        isTaskDetailLoadOver = true;

                        // Signals the Handler that the detail has loaded; it does nothing more
                        // until the status flag is also set.
                        handler.sendEmptyMessage(0);

                        // A locationFlag of 1 shows the address and makes the location row open
                        // the map screen.
                        if (detailJsonObj.get("locationFlag").getAsInt() == 1) {
                            String locationAddress = JsonUtil.jsonElementToString(detailJsonObj.get("locationAddress"));
                            taskDistanceTextView.setText(locationAddress);
                            mLocation.setVisibility(View.VISIBLE);
                            mLocation.setOnClickListener(new MyLocationListener());
                        }
                    }
                });

    }

    /**
     * Opens MapPageActivity with the location name, address and coordinates read from
     * detailJsonObj at click time.
     */
    private class MyLocationListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TaskActivity.this,
                    MapPageActivity.class);
            intent.putExtra("locationName", JsonUtil.jsonElementToString(detailJsonObj.get("locationName")));
            intent.putExtra("locationAddress", JsonUtil.jsonElementToString(detailJsonObj.get("locationAddress")));
            intent.putExtra("latitude", JsonUtil.jsonElementToFloat(detailJsonObj.get("latitude")));
            intent.putExtra("longitude", JsonUtil.jsonElementToFloat(detailJsonObj.get("longitude")));
            startActivity(intent);
        }
    }

    /**
     * 聚合图标后的新方式
     *
     * @param jsonObject
     */
    private void displayTaskDetailInfo(JsonObject jsonObject) {
        // Margins and paddings are written in dp and converted to pixels by DensityUtils so the
        // layout looks the same on any screen density.
        int twoItem_marginLeft = 70; // 70dp
        int imageTextPadding = 8; // 8dp
        int linePadding = 17;
        int tag_top_padding = 10;
        int tag_pading_y = 15;
        int tag_pading_x = 20;
        twoItem_marginLeft = DensityUtils.dipTopx(this, twoItem_marginLeft);
        imageTextPadding = DensityUtils.dipTopx(this, imageTextPadding);
        linePadding = DensityUtils.dipTopx(this, linePadding);

        tag_top_padding = DensityUtils.dipTopx(this, tag_top_padding);
        tag_pading_y = DensityUtils.dipTopx(this, tag_pading_y);
        tag_pading_x = DensityUtils.dipTopx(this, tag_pading_x);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.gravity = Gravity.CENTER_VERTICAL;
        textViewParams.leftMargin = imageTextPadding;
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                linePadding,
                linePadding);
        imageViewParams.gravity = Gravity.CENTER_VERTICAL;
        // Drawn entries are the detail's icons followed by any quantity entries merged from the
        // status response's descs.
        JsonArray jsonArray = JsonUtil.jsonElementToArray(jsonObject.get("icons"));
        JsonElement quantityJsonEle = jsonObject.get("quantity");
        if (null != quantityJsonEle) {
            jsonArray.addAll(JsonUtil.jsonElementToArray(quantityJsonEle));
        }
        int length = jsonArray.size();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                LinearLayout twoRowLLL = new LinearLayout(this);
                // Ids start at 1 so every row has a non-zero id that RelativeLayout rules can
                // reference.
                twoRowLLL.setId(i + 1);
                ImageView imgIcon = new ImageView(this);
                imgIcon.setLayoutParams(imageViewParams);
                ImageLoader.getInstance().displayImage
                        (JsonUtil.jsonElementToString(jsonArray.get(i).getAsJsonObject().get("icon"))
                                , imgIcon);
                TextView textView = new TextView(this);
                textView.setLayoutParams(textViewParams);
                textView.setText(JsonUtil.jsonElementToString
                        (jsonArray.get(i).getAsJsonObject().get("text")));
                textView.setTextSize(12);
                twoRowLLL.addView(imgIcon, 0);
                twoRowLLL.addView(textView, 1);
                RelativeLayout.LayoutParams rllParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Rows form two columns. With 5 entries: 0 sits top-left; 1 sits to the right of
                // 0, offset 70dp; 2 goes below 0; 3 goes right of 2, top-aligned with 2 and below
                // 1; 4 goes below 2. Even indexes start a new line and odd indexes fill its right
                // side.
                if (i == 0) {
                    layoutDetailInfo.addView(twoRowLLL, rllParams);
                } else {
                    if (i % 2 == 0) {//新的单独一列
                        rllParams.topMargin = tag_pading_y;
                        rllParams.addRule(RelativeLayout.BELOW, layoutDetailInfo.getChildAt(i - 2).getId());
                        rllParams.addRule(RelativeLayout.ALIGN_LEFT, layoutDetailInfo.getChildAt(i - 2).getId());
                    } else {//新的加到后边
                        rllParams.addRule(RelativeLayout.RIGHT_OF, layoutDetailInfo.getChildAt(i - 1).getId());
                        if (i != 1) {
                            rllParams.addRule(RelativeLayout.ALIGN_TOP, layoutDetailInfo.getChildAt(i - 1).getId());
                            rllParams.addRule(RelativeLayout.BELOW, layoutDetailInfo.getChildAt(i - 2).getId());
                            rllParams.addRule(RelativeLayout.ALIGN_LEFT, layoutDetailInfo.getChildAt(i - 2).getId());
                        } else {
                            rllParams.leftMargin = twoItem_marginLeft;
                        }
                    }

                    layoutDetailInfo.addView(twoRowLLL, rllParams);
                }
            }

            // The padding applies only when at least one entry was drawn; isViewAdded is still set
            // for an empty list so the Handler does not try again.
            layoutDetailInfo.setPadding(tag_pading_x, tag_top_padding, 0, tag_top_padding);
            layoutDetailInfo.setVisibility(View.VISIBLE);
            if (layoutDetailInfo.getChildCount() > 0) {
                Message msg = new Message();
                msg.what = ADD_GUIDE_TASK_DETAIL;
            }
        }
        isViewAdded = true;
    }

    private void getTaskStatus() {
        TaskService.getInstance().getTaskStatusV2(taskId, assignmentId, -1).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        taskStatusJsonObj = jsonObject;
                        // With an assignment, its status, id and rejectReason drive the screen.
                        if (jsonObject.get("assignment") != null) {
                            JsonObject jsonObjectAssignment = jsonObject.get("assignment").getAsJsonObject();
                            taskStatus = JsonUtil.jsonElementToInteger(jsonObjectAssignment.get("status"));
                            assignmentId = JsonUtil.jsonElementToInteger(jsonObjectAssignment.get("id"));
                            rejectReason = JsonUtil.jsonElementToString(jsonObjectAssignment.get("rejectReason"));
                        } else {
                            // Without an assignment the status is derived. A sold-out task becomes
                            // 10. Otherwise, offline or expired gives -1, and online and not
                            // expired gives 0.
                            boolean online = (JsonUtil.jsonElementToInteger(taskStatusJsonObj.get("online")) == 1) ? true : false;
                            boolean isExpired = (JsonUtil.jsonElementToInteger(taskStatusJsonObj.get("expired")) == 1) ? true : false;
                            boolean isUnavailable = !online || isExpired;

                            if (!CommonJsonCheckTools.isSellOut(taskStatusJsonObj)) {
                                if (isUnavailable) {
                                    taskStatus = -1;
                                } else {
                                    taskStatus = 0;
                                }
                            }

                            if (CommonJsonCheckTools.isSellOut(taskStatusJsonObj)) {
                                taskStatus = 10;
                            }
                        }
                        subject = JsonUtil.jsonElementToString(jsonObject.get("subject"));
                        title = JsonUtil.jsonElementToString(jsonObject.get("title"));

                        // Only a favorite flag of 1 selects the favorite button.
                        boolean favorite = (JsonUtil.jsonElementToInteger(jsonObject.get("favorite")) == 1) ? true : false;
                        isTaskCollected = favorite;
                        if (isTaskCollected) {
                            textViewFav.setSelected(true);
                        } else {
                            textViewFav.setSelected(false);
                        }

                        // descs go straight into the detail if it has already loaded; otherwise
                        // they are parked until the detail arrives.
                        if (null != jsonObject.get("descs")) {
                            if (null != detailJsonObj) {
                                detailJsonObj.add("quantity", jsonObject.get("descs"));
                            } else {
                                quantityJsonElement = jsonObject.get("descs");
                            }
                        }

                        // The badge is shown only for a non-empty link and is loaded by
                        // ImageLoader.
                        if (jsonObject.has("badgeImageLink")) {
                            String badgeImageLink = JsonUtil.jsonElementToString(jsonObject.get("badgeImageLink"));
                            if (!badgeImageLink.equals("")) {
                                imgBadge.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(badgeImageLink, imgBadge);
                            }
                        }
                        // Signals the Handler that the status has loaded; drawing waits for the
                        // detail flag too.
                        isTaskStatusLoadOver = true;
                        handler.sendEmptyMessage(0);
                    }
                });

    }

    /**
     * Builds the tabs described by the response. Type 1 is the repeat-task list, type 2 is the
     * description page, and type 3 is tags, recommended and related tasks; other types are
     * ignored. A null array leaves the tabs untouched.
     */
    private void getTabs(JsonArray tabsJsonArray) {
        if (null != tabsJsonArray) {
            for (int i = 0; i < tabsJsonArray.size(); i++) {
                JsonObject tabObject = JsonUtil.jsonElementToJsonObject(tabsJsonArray.get(i));
                int type = JsonUtil.jsonElementToInteger(tabObject.get("type"));
                String title = JsonUtil.jsonElementToString(tabObject.get("title"));
                LayoutInflater inflater = getLayoutInflater();
                View tabView = inflater.inflate(R.layout.detail_tab, null);
                TextView titleTextView = (TextView) tabView.findViewById(R.id.tab_lable);
                titleTextView.setText(title);
                // Fills the list, remembers this tab's array position for the count badge, and
                // posts the item count through RefreshCount.
                if (type == 1) {
                    textViewEmptyRelate.setVisibility(View.GONE);
                    JsonArray jsonDataArray = JsonUtil.jsonElementToArray(tabObject.get("data"));
                    String returnMsg = JsonUtil.jsonElementToString(tabObject.get("returnMsg"));
                    int arrSize = jsonDataArray.size();
                    getRepeatTask(jsonDataArray, returnMsg);
                    currentCount = i;
                    if (spec1 == null) {
                        spec1 = tabhost.newTabSpec("tab1").setIndicator(tabView).setContent(R.id.tab1);
                        tabhost.addTab(spec1);
                    }
                    EventBus.getDefault().post(new RefreshCount(arrSize));
                } else if (type == 2) {
                    String data = JsonUtil.jsonElementToString(tabObject.get("data"));
                    String returnMsg = JsonUtil.jsonElementToString(tabObject.get("returnMsg"));
                    textViewEmptyRelate.setVisibility(View.GONE);
                    // Removes the previous empty-description placeholder so a refresh does not
                    // stack them.
                    if (txtVDescEmpty != null) {
                        layoutWebView.removeView(txtVDescEmpty);
                    }
                    // A non-empty data value is loaded as the description URL; an empty one shows
                    // returnMsg centered in the web view frame instead.
                    if (StringUtils.isNotEmpty(data)) {
                        getTaskDesc(data);
                    } else {
                        txtVDescEmpty = new TextView(this);
                        txtVDescEmpty.setText(returnMsg);
                        txtVDescEmpty.setGravity(Gravity.CENTER);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        layoutWebView.addView(txtVDescEmpty, params);
                    }

                    if (spec2 == null) {
                        spec2 = tabhost.newTabSpec("tab2").setIndicator(tabView).setContent(R.id.tab2);
                        tabhost.addTab(spec2);
                    }

                } else if (type == 3) {
                    JsonObject jsonObject = JsonUtil.jsonElementToJsonObject(tabObject.get("data"));
                    String returnMsg = JsonUtil.jsonElementToString(tabObject.get("returnMsg"));
                    // A non-empty returnMsg is shown as the related tab's message instead of
                    // building tags and task lists.
                    if (StringUtils.isNotEmpty(returnMsg)) {
                        textViewEmptyRelate.setVisibility(View.VISIBLE);
                        textViewEmptyRelate.setText(returnMsg);
                    } else {
                        getTaskRelated(jsonObject);
                    }

                    if (spec3 == null) {
                        spec3 = tabhost.newTabSpec("tab3").setIndicator(tabView).setContent(R.id.tab3);
                        tabhost.addTab(spec3);
                    }
                }
            }

            // Reapplies the saved tab and its highlight before the change listener is attached.
            tabhost.setCurrentTab(currentTab);
            updateTab(tabhost);

            tabhost.setOnTabChangedListener(new tabChangedListener());
        }
    }

    private class tabChangedListener implements TabHost.OnTabChangeListener {
        @Override
        public void onTabChanged(String tabId) {
            // Selects the tab by tag, then recolors every tab indicator.
            tabhost.setCurrentTabByTag(tabId);
            updateTab(tabhost);
        }
    }

    /**
     * The current tab gets the theme's custom_textview_color and a visible divider1; the other
     * tabs get black1 with the divider hidden.
     */
    private void updateTab(TabHost tabHost) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View view = tabHost.getTabWidget().getChildAt(i);
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
                    .findViewById(R.id.tab_lable);
            View d1 = tabHost.getTabWidget().getChildAt(i)
                    .findViewById(R.id.divider1);

            Resources.Theme customTheme = getTheme();
            TypedValue themeColor = new TypedValue();
            customTheme.resolveAttribute(R.attr.custom_textview_color, themeColor, true);
            int customTextBlue = themeColor.data;
            if (tabHost.getCurrentTab() == i) {
                tv.setTextColor(customTextBlue);
                d1.setVisibility(View.VISIBLE);
            } else {
                tv.setTextColor(getResources().getColor(R.color.black1));
                d1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refills the shared task list. With no items, returnMsg goes into textViewEmpty, which the
     * list shows as its empty view.
     */
    private void getRepeatTask(JsonArray jsonDataArray, String returnMsg) {
        taskList.clear();
        int repeatsize = jsonDataArray.size();
        if (repeatsize != 0) {
            for (int j = 0; j < repeatsize; j++) {
                JsonObject jsonObjectRepeate = JsonUtil.jsonElementToJsonObject(jsonDataArray.get(j));
                taskList.add(jsonObjectRepeate);
            }
        } else {
            textViewEmpty.setText(returnMsg);
        }
        adapter.notifyDataSetChanged();
        pullToRefreshlsV.setEmptyView(textViewEmpty);
    }

    /**
     * Detaches any earlier web view so only one sits in layoutWebView, then creates a web view
     * through the base class and loads the URL.
     */
    private void getTaskDesc(String data) {
        if (webView != null) {
            layoutWebView.removeView(webView);
        }
        super.initWebView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutWebView.addView(webView, params);
        webView.loadUrl(data);
    }

    /**
     * Gson's getAsJsonArray returns null for a missing member, so each section is built only when
     * present.
     */
    private void getTaskRelated(JsonObject relatedJsonObj) {

        JsonArray tagsJsonArray = relatedJsonObj.getAsJsonArray("tags");
        JsonArray recommendJsonArray = relatedJsonObj.getAsJsonArray("recommend");
        JsonArray relatedJsonArray = relatedJsonObj.getAsJsonArray("related");

        if (null != tagsJsonArray) {
            generateRelatedTags(tagsJsonArray);
        }

        if (null != recommendJsonArray) {
            generateRecommendTasks(recommendJsonArray);
        }

        if (null != relatedJsonArray) {
            generateRelatedTasks(relatedJsonArray);
        }
    }

    /**
     * Lays tags out in horizontal rows of up to four. Each tag opens ProjectsActivity searching by
     * that tag.
     */
    private void generateRelatedTags(JsonArray tagJsonArray) {
        int tagLength = tagJsonArray.size();
        if (tagLength > 0) {

            layoutTag.removeAllViews();

            LinearLayout.LayoutParams layoutWrapParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            int textColor = ResourceReader.readColor(this, R.color.task_detail_common_gray);
            int textSize = ResourceReader.readDimen(this, R.dimen.text_size_h10);

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            int mediumSpace = DensityUtils.dipTopx(this, 10);
            int mediumPadding = DensityUtils.dipTopx(this, 8);
            int smallPadding = DensityUtils.dipTopx(this, 5);
            textParams.leftMargin = 0;
            textParams.rightMargin = mediumSpace;
            textParams.bottomMargin = mediumSpace;
            textParams.topMargin = mediumSpace;
            int LINE_MAX_COUNT = 4;

            // Row count rounds up. For 10 tags, 10 % 4 is 2, so there are 10 / 4 + 1 = 3 rows.
            int rowCount = tagLength % (LINE_MAX_COUNT) == 0 ? tagLength / (LINE_MAX_COUNT) : (tagLength / (LINE_MAX_COUNT) + 1);
            for (int j = 0; j < rowCount; j++) {
                LinearLayout lLayout = new LinearLayout(this);
                lLayout.setOrientation(LinearLayout.HORIZONTAL);
                lLayout.setLayoutParams(layoutWrapParams);
                int endTagIndex;
                // Full rows end at a multiple of four, and the last row ends at tagLength. For 10
                // tags, the rows cover 0–3, 4–7 and 8–9.
                if (j != rowCount - 1) {
                    endTagIndex = LINE_MAX_COUNT * (j + 1);
                } else {
                    endTagIndex = tagLength;
                }

                for (int i = (LINE_MAX_COUNT * j); i < endTagIndex; i++) {
                    JsonObject jsonObjectTags = tagJsonArray.get(i).getAsJsonObject();
                    // id and name are final copies so the click lambda keeps each tag's own
                    // values.
                    final long id = JsonUtil.jsonElementToLong(jsonObjectTags.get("id"));
                    final String name = JsonUtil.jsonElementToString(jsonObjectTags.get("name"));

                    TextView tag = new TextView(this);
                    tag.setLayoutParams(textParams);
                    tag.setBackgroundResource(R.drawable.textview_border);
                    tag.setPadding(mediumPadding, smallPadding, mediumPadding, smallPadding);
                    tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    tag.setTextColor(textColor);
                    tag.setText(name);
                    tag.setTag(id);

                    lLayout.addView(tag);

                    // A click passes the tag id and name plus fixed search parameters to
                    // ProjectsActivity.
                    tag.setOnClickListener(view -> {
                        Params params = new Params();
                        params.put("tagId", id);
                        params.put("tagName", name);
                        params.put("searchType", 3);
                        params.put("type", 2);

                        params.put("pageType", 3);
                        ActivityUtility.switchTo(TaskActivity.this,
                                ProjectsActivity.class, params);
                    });
                }
                layoutTag.addView(lLayout);
            }

            linearlayoutTags.setVisibility(View.VISIBLE);
        } else {
            linearlayoutTags.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty array replaces the list and shows the section. An empty array only hides the
     * section, and the earlier items stay in the list.
     */
    private void generateRecommendTasks(JsonArray recommendArray) {
        int recomCount = recommendArray.size();
        if (recomCount > 0) {
            recomListItems.clear();
            for (int i = 0; i < recomCount; i++) {
                JsonObject recommendObj = recommendArray.get(i).getAsJsonObject();
                recomListItems.add(recommendObj);
            }
            recommendAdapter.notifyDataSetChanged();
            layoutRecommend.setVisibility(View.VISIBLE);
        } else {
            layoutRecommend.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as the recommend section: replace and show when non-empty, hide when empty.
     */
    private void generateRelatedTasks(JsonArray relatedArray) {
        int relatedCount = relatedArray.size();
        if (relatedCount > 0) {
            relatedListItems.clear();
            for (int i = 0; i < relatedCount; i++) {
                JsonObject relatedObj = relatedArray.get(i).getAsJsonObject();
                relatedListItems.add(relatedObj);
            }
            relatedAdapter.notifyDataSetChanged();
            layoutRelated.setVisibility(View.VISIBLE);
        } else {
            layoutRelated.setVisibility(View.GONE);
        }
    }

    /**
     * Current status of the task for this user. It is read from the intent, replaced by the status
     * response, and updated by ApplyTaskEvent.
     */
    int taskStatus = 0;
    /**
     * Set by setTaskStatus from the detail. The ApplyTaskEvent handler and delTask check it for
     * the value 2 before fetching the detail again or saving the tab.
     */
    int multipleAssignmentAllow;

    /**
     * 根据任务状态设置任务详情页面所对应的显示状态。
     *
     * @param taskStatus Integer类型，任务状态。
     */
    final void setTaskStatus(int taskStatus) {
        // Nothing changes on the button until both the detail and the status response exist, but
        // the step strip is updated either way.
        if (null != detailJsonObj) {
            multipleAssignmentAllow = JsonUtil.jsonElementToInteger(detailJsonObj.get("multipleAssignmentAllow"));
            // Values 1 and 2 both count as multiple assignment when the button is configured.
            boolean isMultipleAssignment = multipleAssignmentAllow == 1 || multipleAssignmentAllow == 2;
            if (null != taskStatusJsonObj) {
                if (taskStatusJsonObj.get("submitCount") != null) {
                    int times = JsonUtil.jsonElementToInteger(taskStatusJsonObj.get("submitCount"));
                    txtVFinishTimes.setVisibility(View.VISIBLE);
                    // With a positive submitCount and multiple assignment, every underscore in
                    // finish1 becomes the count; for example, 3 turns "_" into "3". A count of 0
                    // shows finish only for status 5.
                    if (times > 0) {
                        if (isMultipleAssignment) {
                            txtVFinishTimes.setText(getResources().getString(R.string.task_detail_status_finish1)
                                    .replace("_", "" + times));
                        }
                    } else {
                        if (taskStatus == 5) {
                            txtVFinishTimes.setText(getResources().getString(R.string.task_detail_status_finish));
                        } else {

                            txtVFinishTimes.setVisibility(View.GONE);
                        }

                    }
                } else {
                    txtVFinishTimes.setVisibility(View.GONE);
                }
                // A missing submittingStatus reads as -1, which means no submission is in
                // progress.
                int submittingStatus = JsonUtil.jsonElementToInteger(detailJsonObj.get("submittingStatus"), -1);
                boolean isExistsSubmitting = true;
                if (submittingStatus == -1) {
                    isExistsSubmitting = false;
                }
                // For multipleAssignmentAllow 2, statuses 3 to 9 are reset to 0 here and in the
                // detail, so the button offers a fresh attempt. Only the parameter is reset; the
                // taskStatus field keeps its value.
                if (multipleAssignmentAllow == 2) {
                    if (taskStatus == 3 || taskStatus == 4 || taskStatus == 5 || taskStatus == 6
                            || taskStatus == 7 || taskStatus == 8 || taskStatus == 9) {
                        detailJsonObj.addProperty("assignmentStatus", 0);
                        taskStatus = 0;
                    }

                    TaskStatusControl.setButtonStatusByTaskStatus(TaskActivity.this,
                            taskStatus, btnStatus, isMultipleAssignment, isExistsSubmitting);
                    TaskStatusControl.setTaskItemBtnOnClickListener(this, btnStatus, detailJsonObj);
                } else {

                    TaskStatusControl.setButtonStatusByTaskStatus(TaskActivity.this,
                            taskStatus, btnStatus, isMultipleAssignment, isExistsSubmitting);
                    TaskStatusControl.setTaskItemBtnOnClickListener(this, btnStatus, detailJsonObj);
                }
                // The status bar's enabled state follows the button so the two stay consistent.
                layoutStatus.setEnabled(btnStatus.isEnabled());
            }
        }

        // Runs even without detail or status, using the possibly reset status value.
        setStickyView(taskStatus);
    }

    /**
     * Confirms with a dialog before applying. The request carries the task id and, when available,
     * cid, location, the given reason as comments, and the district code.
     */
    public void applyForTask(String reason) {

        String recommendMsg = getResources().getString(R.string.msg_apply_task);
        DialogInterface.OnClickListener okListener = (dialog, which) -> {
            dialog.cancel();
            Map map = new HashMap<>();
            map.put("taskId", taskId);

            if (StringUtils.isNotEmpty(cid)) {
                map.put("cid", cid);
            }

            // 获取当前地点
            double[] location = LocationService.getInstance().getLocation();
            // Index 0 of the location array is sent as longitude and index 1 as latitude.
            if (location != null) {
                map.put("longitude", location[0]);
                map.put("latitude", location[1]);
            }

            if (StringUtils.isNotEmpty(reason)) {
                map.put("comments", reason);
            }

            // 获取地区代码
            String districtCode = LocationService.getInstance().getDistrict();
            if (StringUtils.isNotEmpty(districtCode)) {
                map.put("district", districtCode);
            }

            TaskService.getInstance().applyForTaskV2(this, map).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .doOnError(throwable -> {
                    })
                    .subscribe(new WcsSubscriber(TaskActivity.this) {
                        @Override
                        public void success(JsonObject jsonObject) {
                            // ApplyTaskSubscriber's success handling runs first; then each
                            // returned assignment updates this screen.
                            new ApplyTaskSubscriber(TaskActivity.this, TaskActivity.this).success(jsonObject);
                            JsonArray assignment = jsonObject.getAsJsonArray("assignment");
                            if (null != assignment)
                                for (int i = 0; i < assignment.size(); i++) {
                                    JsonObject assignmentObject = assignment.get(i).getAsJsonObject();
                                    // Each assignment's id and status are written into
                                    // detailJsonObj, so the cancel dialog and the answering screen
                                    // read the new assignment.
                                    assignmentId = JsonUtil.jsonElementToLong(assignmentObject.get("id"));
                                    int status = JsonUtil.jsonElementToInteger(assignmentObject.get("status"));

                                    detailJsonObj.addProperty("assignmentId", assignmentId);
                                    detailJsonObj.addProperty("assignmentStatus", status);

                                    int multipleAssignmentAllow = JsonUtil.jsonElementToInteger(
                                            detailJsonObj.get("multipleAssignmentAllow"));

                                    // For value 2, the detail is fetched again and the current tab
                                    // is kept so getTabs returns to it.
                                    if (multipleAssignmentAllow == 2) {
                                        TaskActivity.this.currentTab = tabhost.getCurrentTab();
                                        getTaskDetailInfoV2_6();
                                    }

                                    // The cancel icon and divider show unless
                                    // multipleAssignmentAllow is 1.
                                    if (multipleAssignmentAllow != 1) {
                                        imgVCancle.setVisibility(View.VISIBLE);
                                        verticalDivider.setVisibility(View.VISIBLE);
                                    } else {
                                        imgVCancle.setVisibility(View.GONE);
                                        verticalDivider.setVisibility(View.GONE);
                                    }

                                    // The countdown starts from now, because the assignment was
                                    // just created.
                                    showCountdownTimer(new Date());
                                    EventBus.getDefault().post(new ApplyTaskEvent(taskId, assignmentId, status));
                                }
                        }
                    });

        };

        DialogInterface.OnClickListener cancleListener = (dialog, which) -> dialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(TaskActivity.this);

        builder.setTitle(getResources().getString(R.string.msg_apply_hint));
        builder.setPositiveButton(getResources().getString(R.string.ok),
                okListener);
        builder.setNeutralButton(getResources().getString(R.string.menu_cancle),
                cancleListener);
        // The dialog cannot be dismissed by back or an outside tap, only by its buttons.
        builder.setCancelable(false);
        builder.setMessage(recommendMsg);
        builder.show();

    }

    /**
     * 进入答题界面
     */
    final void go2AQActivity() {
        // Hands the assignment, task and enriched detail to the answering screen.
        CommonSwitch.switchToAQActivity(TaskActivity.this,
                assignmentId,
                taskId,
                taskTitle,
                detailJsonObj);
    }

    /**
     * Marks progress on the five-step strip and moves layoutHeader in or out of the sticky
     * container. Statuses 3 and 4 select steps 1–2; status 5 selects steps 1–4; statuses 6 to 8
     * select all five. Some steps also get the theme's start icon or selector as their background.
     */
    private void setStickyView(int assetStatus) {

        Resources.Theme customTheme = this.getTheme();
        TypedValue startSelectorId = new TypedValue();
        TypedValue startIconId = new TypedValue();
        customTheme.resolveAttribute(R.attr.custom_selector_taskstatus, startSelectorId, true);
        customTheme.resolveAttribute(R.attr.custom_ic_taskdetail_start, startIconId, true);

        if (assetStatus == 4 || assetStatus == 3) {
            this.getView(layoutStep1, R.id.imgV).setSelected(true);
            this.getView(layoutStep2, R.id.imgV).setSelected(true);
            this.getView(layoutStep2, R.id.imgV).setBackgroundResource(startIconId.resourceId);
            this.getView(layoutStep3, R.id.imgV).setSelected(false);
            this.getView(layoutStep4, R.id.imgV).setSelected(false);
            this.getView(layoutStep5, R.id.imgV).setSelected(false);
        } else if (assetStatus == 5) {
            this.getView(layoutStep1, R.id.imgV).setSelected(true);
            this.getView(layoutStep2, R.id.imgV).setSelected(true);
            this.getView(layoutStep2, R.id.imgV).setBackgroundResource(
                    startSelectorId.resourceId);
            this.getView(layoutStep3, R.id.imgV).setSelected(true);
            this.getView(layoutStep4, R.id.imgV).setSelected(true);
            this.getView(layoutStep4, R.id.imgV).setBackgroundResource(
                    startIconId.resourceId);

            this.getView(layoutStep5, R.id.imgV).setSelected(false);
        } else if (assetStatus > 5 && assetStatus < 9) {
            this.getView(layoutStep1, R.id.imgV).setSelected(true);
            this.getView(layoutStep2, R.id.imgV).setSelected(true);
            this.getView(layoutStep3, R.id.imgV).setSelected(true);
            this.getView(layoutStep4, R.id.imgV).setSelected(true);
            this.getView(layoutStep5, R.id.imgV).setSelected(true);
            // Status 6 shows the rejected title on the last step, status 7 the finished title, and
            // status 8 only swaps the step 3 icon.
            switch (assetStatus) {
                case 6:
                    txtVTitleResult.setText(getResources().getString(
                            R.string.userinfo_isRefuse));
                    getView(layoutStep2, R.id.imgV).setBackgroundResource(startSelectorId.resourceId);
                    getView(layoutStep5, R.id.imgV).setBackgroundResource(startIconId.resourceId);
                    break;
                case 7:
                    txtVTitleResult.setText(getResources().getString(
                            R.string.task_status_finished));
                    getView(layoutStep5, R.id.imgV).setBackgroundResource(
                            startIconId.resourceId);
                    getView(layoutStep2, R.id.imgV).setBackgroundResource(
                            startSelectorId.resourceId);
                    break;
                case 8:
                    getView(layoutStep3, R.id.imgV).setBackgroundResource(
                            startIconId.resourceId);
                    break;
                default:
                    break;
            }
        }
        // Statuses 2 to 7 put the header into the sticky container with a 10dp gap above the info
        // grid; any other status removes it and sets the gap to 0.
        switch (assetStatus) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            {
                layoutHeader.setVisibility(View.VISIBLE);
                // Index 0 holds a LinearLayout only after the header has been inserted, so this
                // check stops it from being added twice.
                if (!(stickyChildView.getChildAt(0) instanceof LinearLayout)) {
                    stickyChildView.addView(layoutHeader, 0);
                }
                layoutHeader.setTag(null);
                layoutDetailInfo.setTag(null);
                // Both branches tag the divider "sticky" and clear the tags on the header and info
                // grid.
                divider.setTag("sticky");

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = DensityUtils.dipTopx(this, 10);
                layoutDetailInfo.setLayoutParams(params);
            }
            break;

            default:
            {
                stickyChildView.removeView(layoutHeader);
                layoutHeader.setTag(null);
                layoutDetailInfo.setTag(null);
                divider.setTag("sticky");

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = 0;
                layoutDetailInfo.setLayoutParams(params);
            }
            break;
        }
    }

    /**
     * Receives status changes posted by the load Handler, applyForTask, delTask and
     * SubmitBackRefresh. It settles the cancel and countdown views, updates the button and strip
     * through setTaskStatus, then queues the matching guide overlay.
     */
    public void onEventMainThread(ApplyTaskEvent event) {

        // For multipleAssignmentAllow 2, any such event fetches the detail again, including events
        // for other tasks.
        if (multipleAssignmentAllow == 2) {
            getTaskDetailInfoV2_6();
            adapter.notifyDataSetChanged();
        }

        // Only events for this task change the screen.
        if (taskId == event.taskId) {
            this.taskStatus = event.assignmentStatus;
            if (null != detailJsonObj) {
                detailJsonObj.addProperty("assignmentStatus", taskStatus);
            }
            if (null != detailJsonObj) {
                detailJsonObj.addProperty("rejectReason", this.rejectReason);
                detailJsonObj.addProperty("assignmentId", assignmentId);
            }
            // Assignment id 0 means there is no assignment, so the cancel and countdown views are
            // hidden.
            if (assignmentId == 0) {
                imgVCancle.setVisibility(View.GONE);
                verticalDivider.setVisibility(View.GONE);
                txtVCountdown.setVisibility(View.GONE);
            }
            if (taskStatusJsonObj != null && taskStatusJsonObj.get("assignment") != null) {
                if (assignmentId == event.assignmentId) {
                    // For multipleAssignmentAllow 2, statuses 3 and 4 hide the cancel and
                    // countdown views and drop the sticky header. Otherwise the countdown restarts
                    // from the assignment's updateTime.
                    if (JsonUtil.jsonElementToInteger(detailJsonObj.get("multipleAssignmentAllow")) == 2
                            && (this.taskStatus == 4 || this.taskStatus == 3)) {
                        imgVCancle.setVisibility(View.GONE);
                        verticalDivider.setVisibility(View.GONE);
                        txtVCountdown.setVisibility(View.GONE);
                        stickyChildView.removeView(layoutHeader);
                    } else {
                        // updateTime is parsed with DateUtil's default format; a parse failure
                        // only prints the stack trace and leaves the countdown as it was.
                        String updateTimeStr = JsonUtil.jsonElementToString(taskStatusJsonObj
                                .get("assignment").getAsJsonObject().get("updateTime"));
                        try {
                            Date updateTime = DateUtil.DEFAULT_DATE_FORMAT.parse(updateTimeStr);
                            showCountdownTimer(updateTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        imgVCancle.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // With no assignment the cancel and countdown views are hidden. A task that is
                // sold out, with status equal to the sold-out index, then gets the sold-out button
                // and the method returns early.
                if (taskStatusJsonObj != null && taskStatusJsonObj.get("assignment") == null) {
                    if (this.taskStatus == 4 || this.taskStatus == 3) {
                        imgVCancle.setVisibility(View.GONE);
                        verticalDivider.setVisibility(View.GONE);
                        txtVCountdown.setVisibility(View.GONE);
                    } else {
                        imgVCancle.setVisibility(View.GONE);
                        verticalDivider.setVisibility(View.GONE);
                        txtVCountdown.setVisibility(View.GONE);
                    }
                    if (CommonJsonCheckTools.isSellOut(taskStatusJsonObj)
                            && this.taskStatus == TaskStatus.TASK_STATUS_SELL_OUT.getIndex()) {
                        setTaskStatus(TaskStatus.TASK_STATUS_SELL_OUT.getIndex());
                        return;
                    }
                } else {
                    imgVCancle.setVisibility(View.GONE);
                    verticalDivider.setVisibility(View.GONE);
                    txtVCountdown.setVisibility(View.GONE);
                }
            }
            // The event's assignment id replaces the stored one before the status is applied.
            assignmentId = event.assignmentId;
            setTaskStatus(event.assignmentStatus);
            // Statuses 1 and 5 to 8 hide the cancel and countdown views unless
            // multipleAssignmentAllow is 1.
            boolean isAssign = JsonUtil.jsonElementToInteger(detailJsonObj.get("multipleAssignmentAllow")) == 1;
            if ((event.assignmentStatus == 1
                    || event.assignmentStatus == 5
                    || event.assignmentStatus == 6
                    || event.assignmentStatus == 7
                    || event.assignmentStatus == 8) && !isAssign) {
                imgVCancle.setVisibility(View.GONE);
                verticalDivider.setVisibility(View.GONE);
                txtVCountdown.setVisibility(View.GONE);
            }

            if (event.assignmentId == 0) {
                imgVCancle.setVisibility(View.GONE);
                verticalDivider.setVisibility(View.GONE);
                txtVCountdown.setVisibility(View.GONE);
            }
            // An enabled recommend entry picks the guide with or without the delete hint,
            // depending on the cancel icon. Otherwise, only a visible cancel icon queues the
            // delete guide. isViewAdded is already set by then, so these messages post no further
            // event.
            if (tvRecommendNew.isEnabled()) {
                if (imgVCancle.getVisibility() == View.VISIBLE) {
                    handler.sendEmptyMessage(ADD_GUIDE_RECOMMADND_DELETE_REWARD);
                } else {
                    handler.sendEmptyMessage(ADD_GUIDE_RECOMMADND_HAVE_REWARD);
                }
            } else {
                if (imgVCancle.getVisibility() == View.VISIBLE) {
                    handler.sendEmptyMessage(ADD_GUIDE_DELETE);
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A FavoriteEvent is posted only when the task is not collected.
        if (!isTaskCollected) {

            EventBus.getDefault().post(new FavoriteEvent(2, taskId, isTaskCollected));

        }
        EventBus.getDefault().unregister(this);
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Every click handled here needs a network connection and stops with a toast without one.
        if (!LabaNetWorkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.imgV_cancle:
                DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id comes from detailJsonObj, where applying and event handling store
                        // the latest assignment.
                        assignmentId = JsonUtil.jsonElementToLong(detailJsonObj.get("assignmentId"));
                        delTask(assignmentId);
                    }
                };
                DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                AppDialog.show(TaskActivity.this, getResources().getString(R.string.msg_apply_hint),
                        getResources().getString(R.string.msg_apply_giveup), new String[]{getResources().getString(R.string.ok),
                                getResources().getString(R.string.menu_cancle)}, positiveClick, negativeClick);
                break;
            case R.id.ivPriceSymbol:
            case R.id.txtV_task_money:
                // The price symbol and amount show a toast only for group tasks.
                if (isGroupTask) {
                    String initString = getResources().getString(R.string.msg_apply_toast);
                    Toast.makeText(this, initString, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvRecommend:
            case R.id.textView_recomd:
                // Opens the recommendation page in WebActivity; the page address depends on the
                // edition and includes the task id.
                Params params = new Params();
                params.put("title", getResources().getString(R.string.msg_apply_recommed));
                if (SystemService.getInstance().isChinaEdition()) {
                    params.put("url", String.format("https://m.tasks-cn.example/taskrecommendation/index.html?taskId=%d", taskId));
                } else {
                    params.put("url", String.format("https://m.tasks-intl.example/taskrecommendation/index.html?taskId=%d", taskId));
                }
                ActivityUtility.switchTo(this, WebActivity.class, params);
                break;
            default:
                break;
        }
    }

    /**
     * Abandons one assignment. The id is sent as a one-element array string; for example, 42
     * becomes "[42]".
     */
    public void delTask(final long assignmentId) {
        String ids = "[" + assignmentId + "]";
        TaskService.getInstance().abandonAssignmentV2(this, ids).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        EventBus.getDefault().post(
                                new PagePositionEvent(clickPage, position, false));
                        isNeedRefresh = true;
                        // The stored id becomes 0 and the assignment is removed from the status
                        // response, so the ApplyTaskEvent handler treats the task as unassigned.
                        if (taskStatusJsonObj != null) {
                            TaskActivity.this.assignmentId = 0;
                            taskStatusJsonObj.remove("assignment");
                        }

                        if (multipleAssignmentAllow == 2) {
                            TaskActivity.this.currentTab = tabhost.getCurrentTab();
                        }

                        // Status 9 is posted with the abandoned id narrowed to int, and the list
                        // tab's badge is refreshed with the current list size.
                        EventBus.getDefault().post(new ApplyTaskEvent(taskId, (int) assignmentId, 9));
                        EventBus.getDefault().post( new RefreshCount(taskList.size()));
                        Toast.makeText(TaskActivity.this, getResources().getString(R.string.msg_apply_giveup1),
                                Toast.LENGTH_SHORT).show();

                        // Also removes this assignment from the offline assignments file, if the
                        // file exists.
                        try {
                            File file = new File(FileService.getInstance().getOfflineFilesDir(),
                                    FileService.getInstance().offlineAssignmentName());
                            if(file.exists()) {
                                JsonArray result = UpdateOfflineData.readJsonList();
                                JsonArray copiedJsonArray =
                                        AnswerUtils.cloneThroughJson(result);
                                int size = copiedJsonArray.size();
                                for (int i = 0; i < size; i++) {
                                    JsonObject copiedTempJsonObject =
                                            JsonUtils.jsonElementToJsonObject(copiedJsonArray.get(i));
                                    // The search walks a copy of the list, removes the first
                                    // matching entry from the original at the same index, and
                                    // stops there. The whole list is then written back, replacing
                                    // the file's contents.
                                    if (assignmentId ==
                                            JsonUtil.jsonElementToLong(copiedTempJsonObject.get("assignmentId"))) {
                                        result.remove(i);
                                        break;
                                    }
                                }
                                FileUtils.writeStringToFile(file, result.toString(), false);
                            }
                        } catch (IOException e) {
                            // the offline data is left as it was
                        }
                    }
                });

    }

    private void showBaiduMap() {
        String locationName = JsonUtil.jsonElementToString(detailJsonObj.get("locationName"));
        String locationAddress = JsonUtil.jsonElementToString(detailJsonObj.get("locationAddress"));
        float latitude = JsonUtil.jsonElementToFloat(detailJsonObj.get("latitude"));
        float longitude = JsonUtil.jsonElementToFloat(detailJsonObj.get("longitude"));
        showMapFragment.setAddress(locationAddress);
        showMapFragment.setLatitude(latitude);
        showMapFragment.setLocationName(locationName);
        showMapFragment.setLongitude(longitude);
        FragmentManager fragmentManager = getSupportFragmentManager();
        showMapFragment.show(fragmentManager, "showMapFragment");
    }

    private class PreviewListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // A detail with dataSource first checks its engine through CheckKayleUtils and
            // previews only on success; otherwise the preview starts at once.
            if (null != detailJsonObj && StringUtils.isNotEmpty(detailJsonObj.toString())) {
                if (detailJsonObj.has("dataSource")) {
                    String engine = JsonUtil.jsonElementToString(detailJsonObj.get("engine"));
                    // An empty engine falls back to the URL returned by WcsUtil.getKayleUrl.
                    if (StringUtils.isEmpty(engine)) {
                        engine = WcsUtil.getKayleUrl();
                    }
                    CheckKayleUtils.checkKayleIsNewVersionValid(engine, TaskActivity.this, new CheckKayleUtils.DownLoadKayleCallBack() {

                        @Override
                        public void onSuccess() {
                            // The callback may arrive off the main thread, so the preview is
                            // posted to the UI thread.
                            runOnUiThread(() -> executePreviewMethod());
                        }

                        @Override
                        public void onProgress(int count, int total) {

                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                } else {
                    executePreviewMethod();
                }
            }
        }

    }

    private void executePreviewMethod() {

        // A task without preview permission only shows a toast.
        if (!isTaskCanPreview) {
            Toast.makeText(this,
                    getResources().getString(R.string.task_detail_cannot_preview),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (taskId != -1 && null != detailJsonObj) {
            Intent i = new Intent();
            Params params = new Params();
            String dataSource = JsonUtil.jsonElementToString(detailJsonObj.get("dataSource"));
            if (StringUtils.isNotEmpty(dataSource)) {
                params.put("taskDetail", detailJsonObj.toString());
            } else {
                params.put("taskDetail", detailJsonObj.toString());
            }
            // TaskWorkingActivity receives the detail as a JSON string, the task id and the
            // PREVIEW mode ordinal.
            i.setComponent(new ComponentName(TaskActivity.this,
                    TaskWorkingActivity.class));
            params.put("id", taskId);
            params.put("QAType", SuperTaskWorkingActivity.AQType.PREVIEW.ordinal());

            ActivityUtility.switchTo(TaskActivity.this, i, params);
        }
    }

    public void onEventMainThread(SubmitCompletedEvent submitCompletedEvent) {
        // Re-enables the action button only after a successful submit for this screen's
        // assignment.
        if (submitCompletedEvent.getAnswer().getAssignmentId() == assignmentId
                && submitCompletedEvent.getType() == SubmitCompletedEvent.Type.SUCCESS) {
            btnStatus.setEnabled(true);
        }
    }

    /**
     * Resets the assignment and reloads both detail and status. It then posts status 8 with
     * assignment id 0, so the ApplyTaskEvent handler hides the cancel and countdown views.
     */
    public void onEventMainThread(SubmitBackRefresh event) {
        btnStatus.setEnabled(true);
        assignmentId = 0;
        getTaskDetailInfoV2_6();
        adapter.notifyDataSetChanged();
        getTaskStatus();
        EventBus.getDefault().post(new ApplyTaskEvent(taskId, assignmentId, 8));
    }

    /**
     * Event carrying the number of repeat-task items for the list tab's badge.
     */
    class RefreshCount {
        int count = 0;

        public RefreshCount(int count) {
            super();
            this.count = count;
        }

        public int getCount() {
            return count;
        }

    }

    /**
     * A count of 0 hides the badge; any other count shows it as text. The tab is found at position
     * currentCount.
     */
    public void onEventMainThread(RefreshCount count) {
        TextView tabTw = (TextView) tabhost.getTabWidget().getChildTabViewAt(currentCount)
                .findViewById(R.id.msg_count_record1);
        int c = count.getCount();
        if (c != 0) {
            tabTw.setVisibility(View.VISIBLE);
            tabTw.setText(c + "");
        } else {
            tabTw.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 7 with RESULT_OK, a correct scan notifies the registered listener, and
        // a wrong one shows the scanned text between msg_qr and msg_qr1 in a dialog.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            String scanQrCodeResult = data.getExtras().getString("scanQrCodeResult");
            boolean isCorrect = data.getBooleanExtra("isCorrect", false);
            if (isCorrect) {
                if (scanOverListener != null) {
                    scanOverListener.scanOver();
                }
            } else {
                ButtonDialog buttonDialog = new ButtonDialog(
                        getResources().getString(R.string.msg_qr)
                                + scanQrCodeResult
                                + getResources().getString(R.string.msg_qr1));
                new CommonDialog(TaskActivity.this, buttonDialog, 1).show();
            }
        }
    }

    @Override
    public void setScanOverListener(ScanOverListener scanOverListener) {
        this.scanOverListener = scanOverListener;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no inflation shows an empty options menu.
        return true;
    }

    /**
     * Returns null until the first status response arrives.
     */
    public JsonObject getTaskStatusJsonObj() {
        return taskStatusJsonObj;
    }

    /**
     * Lets other components set the assignment used by later status requests and by the cancel and
     * submit checks.
     */
    public void setAssignmentId(long assignmentId) {
        this.assignmentId = assignmentId;
    }
}
