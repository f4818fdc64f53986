/*
 * Hosts a task assignment inside a web view and links the page to local and server answer storage
 * through an inner controller. Startup first checks for a stored local answer, may offer to build
 * one from the server's response, and then fetches task details to set up environment variables
 * and load the engine URL. The page then calls the controller to load, save, submit, abort or
 * abandon answers, and to switch volume-key interception or the cover mode. When interception is
 * on, volume-key presses, long presses and releases become numbered audio commands. A full-screen
 * cover layout, opened by swipe or page request and closed by long press or tap, hides the action
 * bar.
 */
package com.brarara.wcs.ui.qr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.controller.MundoController;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.CrowdSourcing;
import com.brarara.wcs.common.dialog.AfterRejectTaskDialog;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.AbortAssignmentEvent;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.util.WcsUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

@WcsActivityAnnotation(isPreview = true, needLogin = true)
public class TaskWorkingActivity extends SuperTaskWorkingActivity {
    /**
     * Display size in pixels, read once from the display metrics during creation.
     */
    public int screenWidth;
    public int screenHeight;
    FrameLayout containerFrameLayout;
    FrameLayout taskActivityFrameLayout;
    RelativeLayout layout1;
    RelativeLayout layoutOn;
    ImageView imageOnleft;
    ImageView imageOnright;
    ImageView imageOff;
    String sourceUrl;
    String sourceTitle;
    private FrameLayout coverLayout;
    private GestureDetector blackScreenGestureDetector;
    private PackageInfo packageInfo = null;
    private Vibrator mVibrator;
    /**
     * Set by onKeyDown when a volume key auto-repeats, and cleared on release, so onKeyUp can tell
     * a long press from a tap.
     */
    private boolean isLongPressKey;
    /**
     * Command codes passed to onAudioKeyDown: volume-up long press gives START and its release
     * gives STOP; a volume-up tap gives PRE; a volume-down tap gives NEXT; a volume-down long
     * press gives LOOP.
     */
    public static final int AUDIO_ARRAY_START = 1;
    public static final int AUDIO_ARRAY_STOP = 2;
    public static final int AUDIO_ARRAY_NEXT = 3;
    public static final int AUDIO_ARRAY_PRE = 4;
    public static final int AUDIO_ARRAY_LOOP = 5;
    /**
     * Turned on or off by the page through interceptEvent; while false, every key event goes to
     * the superclass unchanged.
     */
    private boolean interceptVolume = false;
    /**
     * Carries the page's hide-mode request (message what 1) to handleMessage, which shows the
     * cover.
     */
    private Handler mHandler = new MyHandler(this);


    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        super.onCreateHandledException(savedInstanceState);
        // The content view must be set before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.activity_taskworking);
        coverLayout = (FrameLayout) findViewById(R.id.cover_layout);
        coverLayout.setLongClickable(true);

        blackScreenGestureDetector = new GestureDetector(this, new BlackScreenGestureDetector());
        coverLayout.setFocusable(true);
        coverLayout.setClickable(true);
        // A long press on the cover undoes what the swipe or hide-mode message did: it empties and
        // hides the cover, shows the action bar again and leaves full screen.
        coverLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                coverLayout.removeAllViews();
                coverLayout.setVisibility(View.GONE);
                if (TaskWorkingActivity.this.getSupportActionBar() != null) {
                    TaskWorkingActivity.this.getSupportActionBar().show();
                }
                fullscreen(false);
                return true;
            }
        });
        // The swipe and double-tap gestures are attached only in the China edition; elsewhere the
        // cover reacts only to long press.
        if (SystemService.getInstance().isChinaEdition())
            coverLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return blackScreenGestureDetector.onTouchEvent(motionEvent);
                }
            });

        settingActionBar();

        // Back handling is left to backPressedPerformAction below rather than to the inherited
        // back-event detection.
        setNeedDetectBackEvent(false);

        // From here on the page's calls are served by AssignmentController, whose methods read and
        // write this activity's assignment state.
        webView.setContextController(new AssignmentController());

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        layout1 = (RelativeLayout) findViewById(R.id.layout1);
        taskActivityFrameLayout = (FrameLayout) findViewById(R.id.activity_task_layout);
        containerFrameLayout = (FrameLayout) this.findViewById(R.id.containerFrameLayout);
        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The web view fills the container frame; nothing is shown until getTaskStatus loads a URL
        // into it.
        containerFrameLayout.addView(webView, webViewParams);


        mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

        // The progress HUD is cancellable and stays up until a success or error path in
        // setTaskStatus or getTaskStatus dismisses it.
        this.mKProgressHUD = KProgressHUD.create(this).setSize(80, 80)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true).setAnimationSpeed(2).setDimAmount(
                        0.5f).show();

        setTaskStatus();
    }

    /**
     * 判断是否存在答案,用以判断该作业是否已经做过
     */
    private void setTaskStatus() {
        // With a positive assignment id and no local answer, the server's assignment response is
        // fetched, and on success the user is asked whether to build a local answer from it. Every
        // branch, including a failed fetch or a cancelled dialog, ends in getTaskStatus, so the
        // page is always requested; Cancel also finishes the activity right away.
        if (this.assignmentId > 0) {
            JsonObject kayleLocalAnswer = AnswerService.getInstance().getKayleLocalAnswer(this.assignmentId);
            if (kayleLocalAnswer == null) {
                TaskService.getInstance().getAssignmentResponseV2(this.assignmentId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doOnError((t) -> {
                            dismissProgressDialog();
                        })
                        .subscribe(new WcsSubscriber(this) {
                            @Override
                            public void success(JsonObject response) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(TaskWorkingActivity.this);
                                builder.setTitle(R.string.msg_apply_hint);
                                builder.setMessage(getResources().getString(R.string.not_found_answer));
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Builds the local answer off the main thread and loads
                                        // the task status whether the build succeeds or fails.
                                        AnswerService.getInstance()
                                                .generationLocalAnswer(TaskWorkingActivity.this.assignmentId, response)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeOn(Schedulers.io())
                                                .doOnError((t) -> {
                                                    dismissProgressDialog();
                                                })
                                                .subscribe(new Consumer<Boolean>() {
                                                    @Override
                                                    public void accept(Boolean aBoolean) throws Exception {
                                                        getTaskStatus(taskId);
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) throws Exception {
                                                        dismissProgressDialog();
                                                        getTaskStatus(taskId);
                                                    }
                                                }, new Action() {
                                                    @Override
                                                    public void run() throws Exception {
                                                        dismissProgressDialog();
                                                    }
                                                });
                                    }
                                });
                                builder.setNegativeButton(R.string.menu_cancle, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        getTaskStatus(taskId);
                                        finish();
                                    }
                                });
                                builder.show();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                getTaskStatus(taskId);
                            }
                        });
            } else {
                getTaskStatus(taskId);
            }
        } else {
            getTaskStatus(taskId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the collapsed icon and lets the two images switch between it and the expanded panel:
     * tapping the right image collapses the panel, and tapping the collapsed icon expands it.
     * layoutOn refers to the same view id as the layout1 field.
     */
    private void initKefu() {
        imageOff = (ImageView) findViewById(R.id.image_off1);
        imageOff.setVisibility(View.VISIBLE);
        imageOnleft = (ImageView) findViewById(R.id.image_onleft);
        imageOnright = (ImageView) findViewById(R.id.image_onright);
        layoutOn = (RelativeLayout) findViewById(R.id.layout1);
        imageOnright.setOnClickListener(v -> {
            imageOff.setVisibility(View.VISIBLE);
            layoutOn.setVisibility(View.GONE);
        });
        imageOff.setOnClickListener(v -> {
            layoutOn.setVisibility(View.VISIBLE);
            imageOff.setVisibility(View.GONE);
        });
    }

    /**
     * Adds or clears FLAG_FULLSCREEN through the window attributes and FLAG_LAYOUT_NO_LIMITS
     * directly, so a call with false reverses a call with true.
     */
    private void fullscreen(boolean enable) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (enable) {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    protected void settingActionBar() {
        // Shows a custom back arrow as the up indicator and hides the app icon.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.base_action_bar_back);
    }

    @Override
    protected void initWebView() {
        super.initWebView();
    }

    @Override
    protected boolean backPressedPerformAction() {
        if (aqType == AQType.DO_ASSIGNMENT || aqType == AQType.EDIT) {
            if (isInit() && !isLoadingError()) {
                performBackEvent();
            } else {
                finish();
            }
        } else {
            finish();
        }
        return true;
    }

    /**
     * Reads gestures on the cover. Every callback returns false, so no gesture consumes the event.
     */
    class BlackScreenGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Compares the drag's start and current x positions with a 30-pixel threshold. A start
            // at x 200 and a current x of 150 gives 50, a leftward swipe, which opens the cover. A
            // start at 100 and a current x of 150 is a rightward swipe, which shows the second
            // call panel. This runs on every scroll event past the threshold, not once per drag.
            if (e1.getX() - e2.getX() > 30) {
                // show cover layout
                coverLayout.removeAllViews();
                coverLayout.setVisibility(View.VISIBLE);
                if (TaskWorkingActivity.this.getSupportActionBar() != null) {
                    TaskWorkingActivity.this.getSupportActionBar().hide();
                }
                fullscreen(true);
            } else if (e2.getX() - e1.getX() > 30) {
                call(2);
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap shows the first panel of the call layout on the cover.
            call(1);
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }


    /**
     * The page's bridge. Each public method takes a JsonObject from the page, and results go back
     * through jsCallbackContext.
     */
    private class AssignmentController extends MundoController {

        public void save(JsonObject context) {
            // Saves the page's context as a temporary answer for this task. Success is reported to
            // the page except in look-back mode, where a successful save sends no callback at all.
            // A failed save reports an error with an empty object.
            AnswerV2 answerV2 = AnswerUtils.buildAnswer(context, assignmentId);
            boolean isSave = AnswerService.getInstance().saveTempAnswer(answerV2, taskId);
            if (isSave) {
                if (aqType != AQType.LOOK_BACK) {
                    jsCallbackContext.success();
                }
            } else {
                jsCallbackContext.error(new JsonObject());
            }
        }

        public void load(JsonObject context) {
            // The page counts as initialised as soon as it asks for its answer, before any answer
            // is found.
            setInit(true);

            //0代表非凯乐系统的答案返回，其余数字表示map 中的顺序。
            JsonObject kayleLocalAnswer = null;
            // Preview never reads the stored answer, so the page always gets an empty object
            // there.
            if (aqType != AQType.PREVIEW) {
                kayleLocalAnswer = AnswerService.getInstance().getKayleLocalAnswer(assignmentId);
            }
            UserService.getInstance().getUserId();
            if (kayleLocalAnswer == null) {
                jsCallbackContext.success(new JsonObject());
            } else {
                JsonObject jsonObject = null;
                // The reply shape depends on the engine. An empty engine or the default URL uses
                // the kayleType field, which defaults to -1 when missing: 0 wraps the answer as
                // {"answer":{"answers":...}}, and any other value wraps it once under "answer"
                // unless the answer already has that key. Any other engine gets the V2 double
                // wrap.
                if (StringUtils.isEmpty(engine) || engine.equals(WcsUtil.getKayleUrl())) {
                    int kayleType = JsonUtil.jsonElementToInteger(kayleLocalAnswer.get("kayleType"), -1);
                    if (kayleType == 0) {
                        jsonObject = buildDefaultKayleAnswer(kayleLocalAnswer);
                    } else {
                        jsonObject = buildOtherKayleAnswer(kayleLocalAnswer);
                    }
                } else {
                    jsonObject = buildDefaultKayleV2Answer(kayleLocalAnswer);
                }
                jsCallbackContext.success(jsonObject);
            }
        }

        public void abort(JsonObject context) {
            // Passes the page's reason string to the server reject call.
            String reason = JsonUtil.jsonElementToString(context.get("reason"));
            TaskWorkingActivity.this.rejectTaskApplication(reason);
        }

        public void submit(JsonObject context) {
            // Builds an answer from the page's "answer" object and leaves the actual submission to
            // the confirmation dialog.
            JsonObject answer = JsonUtil.jsonElementToJsonObject(context.get("answer"));

            AnswerV2 answerv2 = AnswerUtils.buildAnswer(answer, assignmentId);
            showSubmitConfirmDialog(answerv2);

        }

        public void abandon(JsonObject context) {
            // The server call takes the id in brackets (42 becomes "[42]"), while the numeric id
            // selects the offline answer to delete.
            TaskWorkingActivity.this.abandonAssignment("[" + assignmentId + "]", assignmentId);
        }

        public void interceptEvent(JsonObject context) {
            // Sets whether the volume-key handlers below turn presses into audio commands.
            interceptVolume = JsonUtil.jsonElementToBoolean(context.get("status"));
        }

        public void hideModeEvent(JsonObject context) {
            // Posts message 1 rather than changing views here, so the cover is shown by
            // MyHandler.handleMessage.
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }

        /**
         * {"answer" : {"answers" : context}}
         *
         * 适用于之前的非凯乐系统的答案返回
         */
        private JsonObject buildDefaultKayleAnswer(JsonObject context) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("answers", context);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.add("answer", jsonObject);
            return jsonObject1;
        }

        /**
         * Returns the context unchanged if it already has an "answer" key. Otherwise it nests the
         * context twice, so {"q":1} becomes {"answer":{"answer":{"q":1}}}.
         */
        private JsonObject buildDefaultKayleV2Answer(JsonObject context) {

            JsonObject answer = context;
            if(context.has("answer")){
               return context;
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("answer", answer);
            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.add("answer", jsonObject);
            return jsonObject1;
        }

        private JsonObject buildOtherKayleV2Answer(JsonObject context) {
            if (context.has("answer")) {
                return context;
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("answer", context);
            return jsonObject;
        }

        /**
         * Wraps the context once under "answer" unless it already has that key, so an answer
         * already in the wrapped shape is not wrapped again.
         */
        private JsonObject buildOtherKayleAnswer(JsonObject context) {
            if (context.has("answer")) {
                return context;
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("answer", context);
            return jsonObject;
        }
    }

    /**
     * Get detail from server and display
     */
    private void getTaskStatus(long taskId) {
        // Stores the task detail for later use (abandonAssignment passes it to CrowdSourcing),
        // pulls the type, engine, device type, title, subject and any assignment id from it, and
        // then loads the engine URL. When the server gives no engine, the default URL from WcsUtil
        // is loaded.
        TaskService.getInstance().getTaskStatusV2_6(taskId, assignmentId, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError((t) -> {
                    dismissProgressDialog();
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject detail) {
                        TaskWorkingActivity.this.detailJsonObj = detail;
                        TaskWorkingActivity.this.detailJsonObj.addProperty("id", taskId);

                        TaskWorkingActivity.this.dismissProgressDialog();
                        boolean isPreview = isPreview();

                        JsonObject statusJsonObj = JsonUtil.jsonElementToJsonObject(detail.get("status"));
                        JsonObject assignmentJsonObj = JsonUtil.jsonElementToJsonObject(statusJsonObj.get("assignment"));

                        taskType = JsonUtil.jsonElementToInteger(statusJsonObj.get("type"));
                        engine = JsonUtil.jsonElementToString(detail.get("engine"));
                        supportDeviceType = JsonUtil.jsonElementToInteger(detail.get("supportDeviceType"));
                        title = JsonUtil.jsonElementToString(detail.get("title"));
                        subject = JsonUtil.jsonElementToString(detail.get("subject"));

                        // The server's assignment id replaces the one the activity started with
                        // only when the status carries one.
                        if (assignmentJsonObj.get("id") != null) {
                            assignmentId = JsonUtil.jsonElementToLong(assignmentJsonObj.get("id"));
                        }

                        // 判断任务能否继续 continueWork 1:可以继续做，0：不可以继续做
                        int continueWork = JsonUtil.jsonElementToInteger(statusJsonObj.get("continueWork"), 1);
                        //提示不可继续做原因
                        String canNotWorkMsg = JsonUtil.jsonElementToString(statusJsonObj.get("canNotWorkMsg"));

                        // 是否开启启育,qiyuFlag 0:关，1：开
                        int qiyuFlag = JsonUtil.jsonElementToInteger(detail.get("qiyuFlag"), 0);

                        // A missing continueWork counts as 1. Only an explicit 0 shows the
                        // blocking dialog, whose OK closes the activity; the page still loads
                        // behind it.
                        if (continueWork == 0) {
                            TaskWorkingActivity.this.showMsgDialog(canNotWorkMsg);
                        }
                        if (qiyuFlag == 1) {
                            initKefu();
                        }

                        // Environment variables are set only when the detail names a data source.
                        // In preview the assignment id and the whole status are removed first and
                        // assignmentId drops to 0, so the page sees no assignment. Look-back also
                        // sets review to true.
                        if (!StringUtils.isEmpty(JsonUtil.jsonElementToString(detail.get("dataSource")))) {
                            if (aqType == AQType.PREVIEW) {
                                assignmentJsonObj.remove("id");
                                detail.remove("status");
                                assignmentId = 0L;
                            } else if (aqType == AQType.LOOK_BACK) {
                                addEnvVar("review", true);
                            } else if (aqType == AQType.DO_ASSIGNMENT) {

                            } else if (aqType == AQType.EDIT) {

                            }

                            detail.addProperty("id", taskId);
                            addEnvVar("task", detail);
                            addEnvVar("preview", isPreview);
                        }


                        if (StringUtils.isEmpty(engine)) {
                            String url = WcsUtil.getKayleUrl();
                            webView.loadUrl(url);
                        } else {
                            webView.loadUrl(TaskWorkingActivity.this.engine);
                        }


                        mKProgressHUD.dismiss();
                        // Marks initialisation even if the page never calls load, which lets
                        // backPressedPerformAction use performBackEvent.
                        setInit(true);
                    }
                });
    }


    /**
     * 提示不能继续申请
     */
    private void showMsgDialog(String canNotWorkMsg) {
        // The dialog can't be cancelled, so the only way out is OK, which closes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(canNotWorkMsg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * A true "preview" extra wins over everything else; otherwise only the PREVIEW type counts as
     * a preview.
     */
    private boolean isPreview() {
        boolean isPreview = false;

        if (getBooleanExtra("preview", false)) {
            return true;
        }

        if (aqType == AQType.PREVIEW) {
            isPreview = true;
        } else if (aqType == AQType.LOOK_BACK) {
            isPreview = false;
        } else if (aqType == AQType.DO_ASSIGNMENT) {
            isPreview = false;
        } else if (aqType == AQType.EDIT) {
            isPreview = false;
        }
        return isPreview;
    }


    /**
     * 拒绝任务
     */
    public void rejectTaskApplication(String reason) {
        TaskService.getInstance().rejectAssignmentV2(assignmentId, reason).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError((t) -> {

                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject response) {
                        // After a successful reject, shows the follow-up dialog and posts an abort
                        // event and an apply event with status 6 for this task and assignment.
                        new AfterRejectTaskDialog(TaskWorkingActivity.this, reason).show();
                        EventBus.getDefault().post(new AbortAssignmentEvent(taskId));
                        EventBus.getDefault().post(new ApplyTaskEvent(taskId, assignmentId, 6));
                    }
                });
    }


    // 放弃领取的任务
    private void abandonAssignment(String assignmentId, Long offlineAnswerAssignmentId) {
        // A failed abandon call still closes the activity and posts a refresh event.
        TaskService.getInstance().abandonAssignmentV2(this, assignmentId).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError((t) -> {
                    finish();
                    EventBus.getDefault().post(new SubmitBackRefresh());
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject response) {
                        // Acts only on a response whose string form is not empty. The offline
                        // answer is deleted only for a non-zero id. A type-2 task with device type
                        // 7 then goes to CrowdSourcing.applyTask with the stored detail instead of
                        // closing.
                        if (StringUtils.isNotEmpty(response.toString())) {
                            if (offlineAnswerAssignmentId != 0) {
                                // delete offline answer
                                AnswerService.getInstance().deleteOfflineAnswer(offlineAnswerAssignmentId);
                            }

                            if (taskType == 2
                                    && supportDeviceType == 7) {

                                CrowdSourcing.applyTask(TaskWorkingActivity.this, taskId, detailJsonObj);
                            } else {
                                finish();
                            }
                        }
                    }
                });
    }

    @Override
    public void releaseSource() {
        // The web view is paused for the preview, look-back, assignment and edit types; for any
        // other type nothing happens.
        if (aqType == AQType.PREVIEW || aqType == AQType.LOOK_BACK) {
            pauseWebView();
        } else if (aqType == AQType.DO_ASSIGNMENT) {
            pauseWebView();
        } else if (aqType == AQType.EDIT) {
            pauseWebView();
        }
    }

    private void pauseWebView() {
        if (webView == null) {
            return;
        }
        try {
            // Looks up the public no-argument onPause by reflection and invokes it on the web
            // view; any lookup or call failure is swallowed.
            Method pause = webView.getClass().getMethod("onPause");
            pause.invoke(webView, (Object[]) null);
        } catch (Exception ex) {
            // ignored when the web view has no onPause method
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While intercepting, volume keys are consumed. The first press starts tracking, which the
        // platform needs before it will call onKeyLongPress, and any auto-repeat marks the press
        // as long.
        if (interceptVolume) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                int count = event.getRepeatCount();
                if (count == 0) {
                    event.startTracking();
                    isLongPressKey = false;
                } else {
                    isLongPressKey = true;
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (interceptVolume) {
            // Volume up vibrates and sends START. It then falls through into the volume-down case,
            // where the keyCode check stops a second action. Volume down sends LOOP. The
            // superclass result is returned in every case.
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    mVibrator.vibrate(100);
                    onAudioKeyDown(keyCode, AUDIO_ARRAY_START);
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        mVibrator.vibrate(100);
                        onAudioKeyDown(keyCode, AUDIO_ARRAY_LOOP);
                    }
            }
        }

        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (interceptVolume) {
            // Volume up after a long press sends STOP and returns true. A short volume-up sends
            // PRE and then falls through, where the flag and keyCode checks stop any further
            // action. Volume down after a long press only vibrates and clears the flag, because
            // LOOP was already sent on the long press; a short volume-down sends NEXT.
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (isLongPressKey) {
                        mVibrator.vibrate(100);
                        isLongPressKey = false;
                        onAudioKeyDown(keyCode, AUDIO_ARRAY_STOP);
                        return true;
                    }
                    mVibrator.vibrate(100);
                    onAudioKeyDown(keyCode, AUDIO_ARRAY_PRE);
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (isLongPressKey) {
                        mVibrator.vibrate(100);
                        isLongPressKey = false;
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        mVibrator.vibrate(100);
                        onAudioKeyDown(keyCode, AUDIO_ARRAY_NEXT);
                    }
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Holds the activity weakly, for use as the toast's context, but reaches the cover and the
     * action bar through the enclosing instance.
     */
    class MyHandler extends Handler {
        private WeakReference<Activity> activityReference;

        public MyHandler(Activity activity) {
            activityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 shows the same cover as the leftward swipe and adds a long toast with the
            // long-press hint.
            if (msg.what == 1) {
                coverLayout.removeAllViews();
                coverLayout.setVisibility(View.VISIBLE);
                if (TaskWorkingActivity.this.getSupportActionBar() != null) {
                    TaskWorkingActivity.this.getSupportActionBar().hide();
                }
                fullscreen(true);

                Toast.makeText(activityReference.get(),
                        getResources().getString(R.string.long_press_video),
                        Toast.LENGTH_LONG).show();
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Inflates the call layout and places it on the cover. Type 1 shows only its first panel, type
     * 2 only its second, and any other value leaves both hidden. The local layout1 hides the
     * activity field of the same name.
     */
    private void call(int type) {
        final LayoutInflater inflater = getLayoutInflater();
        int layoutId = R.layout.layout_call;
        final View dialogView = inflater.inflate(layoutId, null);

        RelativeLayout layout1 = (RelativeLayout) dialogView.findViewById(R.id.layout1);
        RelativeLayout layout2 = (RelativeLayout) dialogView.findViewById(R.id.layout2);


        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);

        switch (type) {
            case 1:
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.GONE);
                break;
            case 2:
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Tapping the second panel hides it, empties the cover and restores the action bar and
        // normal window, just as a long press on the cover does.
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout2.setVisibility(View.GONE);
                coverLayout.removeAllViews();
                coverLayout.setVisibility(View.GONE);
                if (TaskWorkingActivity.this.getSupportActionBar() != null) {
                    TaskWorkingActivity.this.getSupportActionBar().show();
                }
                fullscreen(false);
            }
        });

        coverLayout.addView(dialogView);
    }

}
