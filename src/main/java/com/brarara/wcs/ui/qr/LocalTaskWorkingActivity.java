/*
 * Shows one task assignment in a web view, using task data passed as a JSON string in the intent
 * extra "jsonObject" rather than fetched from the server. getLocalData adds a nested
 * status.assignment object to that data, registers it and a preview flag with addEnvVar, then
 * loads the engine URL or a default one. Calls from the page arrive at AssignmentController, which
 * saves and loads answers through AnswerService and rejects or abandons the assignment through
 * TaskService. Results are reported through jsCallbackContext, dialogs and EventBus events.
 * assignmentId, engine, taskId and aqType are shared across all of these calls, and the current
 * assignmentId is always the key used for stored answers.
 */
package com.brarara.wcs.ui.qr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.controller.MundoController;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.service.AnswerService;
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
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

@WcsActivityAnnotation(isPreview = true,needLogin = true)
public class LocalTaskWorkingActivity extends SuperTaskWorkingActivity {


    RelativeLayout layout1;
    FrameLayout containerFrameLayout;
    ImageView imageOnleft;
    ImageView imageOnright;
    ImageView imageOff;
    RelativeLayout layoutOn;
    private View kefuView;
    private int lastX;
    private int lastY;
    private int screenHeight;
    private int screenWidth;
    private PackageInfo packageInfo = null;
    String sourceUrl;
    String sourceTitle;
    /**
     * The order matters here: the layout is set before findViewById, and the controller is
     * attached to webView before getLocalData starts loading a page. webView is not created here,
     * so it must already exist by this point.
     */
    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        super.onCreateHandledException(savedInstanceState);
        setContentView(R.layout.activity_taskworking);
        settingActionBar();
        setNeedDetectBackEvent(false);
        // Attaching the controller before any URL loads means calls from the first page reach
        // AssignmentController.
        webView.setContextController(new AssignmentController());
        //获取屏幕宽度和高度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        layout1 = (RelativeLayout) findViewById(R.id.layout1);
        containerFrameLayout = (FrameLayout) findViewById(R.id.containerFrameLayout);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // webView is added to the container with MATCH_PARENT in both directions, so it fills the
        // container.
        containerFrameLayout.addView(webView, layoutParams);
        // The cancellable spinner stays on screen until getLocalData dismisses it, after the page
        // load has started.
        mKProgressHUD = KProgressHUD.create(this)
                .setSize(80, 80)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        getLocalData();
    }

    private void getLocalData() {
        // When the extra is missing, nothing below runs: no env vars are registered and no URL is
        // loaded.
        String jsonObject = getStringExtra("jsonObject");
        if (jsonObject!=null){
            // Gson throws if the string is not valid JSON or is not a JSON object.
            JsonObject asJsonObject = new JsonParser().parse(jsonObject).getAsJsonObject();
            engine = JsonUtil.jsonElementToString(asJsonObject.get("engine"));
            assignmentId = JsonUtil.jsonElementToLong(asJsonObject.get("assignmentId"));
            // The flat fields are copied into a nested object the page reads, and the original
            // keys stay in place. For example,
            // {"assignmentId":5,"dataSource":"d","assignmentStatus":1,"assignmentUpdateTime":"t"}
            // gains "status":{"assignment":{"id":5,"dataSource":"d","status":1,"updateTime":"t"}}.
            JsonObject assignment = new JsonObject();
            assignment.addProperty("id", JsonUtil.jsonElementToLong(asJsonObject.get("assignmentId")));
            assignment.addProperty("dataSource", JsonUtil.jsonElementToString(asJsonObject.get("dataSource")));
            assignment.addProperty("status", JsonUtil.jsonElementToInteger(asJsonObject.get("assignmentStatus")));
            assignment.addProperty("updateTime", JsonUtil.jsonElementToString(asJsonObject.get("assignmentUpdateTime")));
            JsonObject status = new JsonObject();
            status.add("assignment", assignment);
            // Gson's add replaces any "status" key the input already had.
            asJsonObject.add("status", status);
            dismissProgressDialog();
            boolean isPreview = isPreview();

            // Both env vars are registered before loadUrl is called below.
            addEnvVar("task", asJsonObject);
            addEnvVar("preview", isPreview);

            // When engine is null or empty, this path falls back to the V2 default URL, while
            // getTaskStatus falls back to getKayleUrl.
            if (StringUtils.isEmpty(engine)) {
                String kayleV2Url = WcsUtil.getKayleV2Url();
                webView.loadUrl(kayleV2Url);
            }else {
                webView.loadUrl(engine);
            }

            mKProgressHUD.dismiss();
            // Marking the screen as initialized lets backPressedPerformAction hand the back press
            // to performBackEvent instead of just finishing.
            setInit(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows a back arrow with a custom drawable, hides the home icon and allows a custom action
     * bar view.
     */
    @Override
    protected void settingActionBar() {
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

    /**
     * Only DO_ASSIGNMENT and EDIT screens that finished initializing without a loading error go
     * through performBackEvent; every other case finishes directly. The method returns true on
     * every path.
     */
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
     * Every public method takes the JsonObject sent by the page. save and load answer through
     * jsCallbackContext, while the others start dialogs or network calls.
     */
    private class AssignmentController extends MundoController {

        /**
         * 保存答案（本地临时答案）
         *
         * @param answer 答案
         */
        public void save(JsonObject answer) {
            // The answer is built for the current assignmentId and stored as a temporary answer
            // under taskId. A failed save reports an empty JSON object as the error.
            if (AnswerService.getInstance().saveTempAnswer(AnswerUtils.buildAnswer(answer, assignmentId), taskId)) {
                jsCallbackContext.success();
            } else {
                jsCallbackContext.error(new JsonObject());
            }
        }

        /**
         * 加载答案
         */
        public void load(JsonObject jsonObject) {
            //初始化成功，kayle会加载答案
            setInit(true);
            UserService.getInstance().getUserId();
            // With no stored answer, the page receives an empty object {}. Otherwise the wrapping
            // depends on the engine string, not on the URL actually loaded. With engine equal to
            // getKayleUrl and kayleType 0, {"q":1,"kayleType":0} becomes
            // {"answer":{"answers":{...}}}. A missing kayleType defaults to -1 and takes the
            // single-wrap branch. An empty engine, even though getTaskStatus then loads
            // getKayleUrl, fails this check and takes the V2 branch.
            JsonObject localAnswer = AnswerService.getInstance().getKayleLocalAnswer(assignmentId);
            if (localAnswer == null) {
                jsCallbackContext.success(new JsonObject());
            } else {
                JsonObject result;
                //如果是默认Kayle，就需要嵌套
                //是否使用最新引擎
                if (!StringUtils.isEmpty(engine) && engine.equals(WcsUtil.getKayleUrl())) {
                    // 默认引擎
                    if (JsonUtil.jsonElementToInteger(localAnswer.get("kayleType"), -1) == 0) {
                        result = buildDefaultKayleAnswer(localAnswer);
                    } else {
                        result = buildOtherKayleAnswer(localAnswer);
                    }
                } else {
                    // 最新引擎
                    result = buildDefaultKayleV2Answer(localAnswer);
                }
                jsCallbackContext.success(result);
            }
        }

        /**
         * 放弃
         *
         * @param data 放弃理由
         */
        public void abort(JsonObject data) {
            // The "reason" field is passed unchanged to rejectTaskApplication, which also shows it
            // in the dialog afterward.
            String reason = JsonUtil.jsonElementToString(data.get("reason"));
            rejectTaskApplication(reason);
        }

        /**
         * 提交方法
         *
         * @param data 参数
         */
        public void submit(JsonObject data) {
            // Only the "answer" field is used. Nothing is sent back to the page here; the confirm
            // dialog handles the submit.
            JsonObject answerObj = JsonUtil.jsonElementToJsonObject(data.get("answer"));
            AnswerV2 answerV2 = AnswerUtils.buildAnswer(answerObj, assignmentId);
            showOfflineSubmitConfirmDialog(answerV2);
        }

        /**
         * 外部跳过按钮
         */
        public void abandon(JsonObject data) {
            // The id list is the single id in brackets; assignmentId 42 becomes "[42]". The same
            // id selects which offline answer to delete on success.
            abandonAssignment("[" + assignmentId + "]", assignmentId);
        }

        /**
         * 构建默认Kayle的答案
         */
        private JsonObject buildDefaultKayleAnswer(JsonObject localAnswer) {
            // Unlike the other builders, this one always wraps, even when the stored answer
            // already has an "answer" key.
            JsonObject result;
            result = new JsonObject();
            result.add("answers", localAnswer);

            JsonObject answerObject = new JsonObject();
            answerObject.add("answer", result);

            return answerObject;
        }

        /**
         * An answer that already has an "answer" key is returned as is. Otherwise it is wrapped
         * twice, so {"x":1} becomes {"answer":{"answer":{"x":1}}}.
         */
        private JsonObject buildDefaultKayleV2Answer(JsonObject jsonObject) {
            JsonObject result;
            if (jsonObject.has("answer")) {
                result = jsonObject;
            } else {
                JsonObject answerObject = new JsonObject();
                answerObject.add("answer", jsonObject);

                result = new JsonObject();
                result.add("answer", answerObject);
            }
            return result;
        }

        /**
         * 构建 其他Kayle的答案
         */
        private JsonObject buildOtherKayleV2Answer(JsonObject jsonObject) {
            // Wraps once, so {"x":1} becomes {"answer":{"x":1}}. An object that already has
            // "answer" is returned unchanged.
            JsonObject result;
            if (jsonObject.has("answer")) {
                result = jsonObject;
            } else {
                result = new JsonObject();
                result.add("answer", jsonObject);
            }

            return result;
        }


        /**
         * Applies the same single-wrap rule as buildOtherKayleV2Answer to answers for the older
         * engine.
         */
        private JsonObject buildOtherKayleAnswer(JsonObject localAnswer) {
            JsonObject result;
            if (localAnswer.has("answer")) {
                result = localAnswer;
            } else {
                result = new JsonObject();
                result.add("answer", localAnswer);
            }

            return result;
        }
    }
    /**
     * The request runs on the io scheduler and its result is handled on the main thread. An error
     * only dismisses the progress dialog, so no page is loaded.
     */
    private void getTaskStatus(final long taskId) {
        TaskService.getInstance().getTaskStatusV2_6(taskId, assignmentId, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                    dismissProgressDialog();
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(final JsonObject jsonObject) {
                        detailJsonObj = jsonObject;
                        // The response's own "id" is overwritten with the taskId that was
                        // requested.
                        detailJsonObj.addProperty("id", taskId);

                        dismissProgressDialog();
                        /**
                         * 预览模式
                         */
                        boolean isPreview = isPreview();

                        JsonObject status = JsonUtil.jsonElementToJsonObject(jsonObject.get("status"));
                        JsonObject assignment = JsonUtil.jsonElementToJsonObject(status.get("assignment"));

                        taskType = JsonUtil.jsonElementToInteger(status.get("type"));
                        engine = JsonUtil.jsonElementToString(jsonObject.get("engine"));
                        supportDeviceType = JsonUtil.jsonElementToInteger(jsonObject.get("supportDeviceType"));
                        title = JsonUtil.jsonElementToString(jsonObject.get("title"));
                        subject = JsonUtil.jsonElementToString(jsonObject.get("subject"));
                        assignmentId = JsonUtil.jsonElementToLong(assignment.get("id"));
                        int continueWork = JsonUtil.jsonElementToInteger(status.get("continueWork"), 1);
                        int qiyuFlag = JsonUtil.jsonElementToInteger(jsonObject.get("qiyuFlag"), 0);
                        String canNotWorkMsg = JsonUtil.jsonElementToString(status.get("canNotWorkMsg"));
                        // An assignment id of -1 or 0 shows a toast and closes the screen before
                        // any env var is set or any URL is loaded.
                        if (assignmentId == -1L || assignmentId == 0) {
                            Toast
                                    .makeText(LocalTaskWorkingActivity.this, getResources().getString(R.string.task_detail_cannot_preview), Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                            return;
                        }

                        // A missing continueWork defaults to 1. A value of 0 shows a blocking
                        // dialog whose OK button closes the screen, but loading continues behind
                        // it.
                        if (continueWork == 0) {
                            showMsgDialog(canNotWorkMsg);
                        }

                        // qiyu is available
                        if (qiyuFlag == 1) {
                            initKefu();
                        }

                        String dataSource = JsonUtil.jsonElementToString(jsonObject.get("dataSource"));
                        // The env vars are only registered when dataSource is non-empty. In
                        // PREVIEW, "id" is removed from the assignment object read from status,
                        // and the other AQType branches change nothing.
                        if (!StringUtils.isEmpty(dataSource)) {
                            if (aqType == AQType.PREVIEW) {
                                assignment.remove("id");
                            } else if (aqType == AQType.LOOK_BACK) {
                            } else if (aqType == AQType.DO_ASSIGNMENT) {
                            } else if (aqType == AQType.EDIT) {
                            }
                            jsonObject.addProperty("id", taskId);
                            addEnvVar("task", jsonObject);
                            addEnvVar("preview", isPreview);
                        }

                        if (StringUtils.isEmpty(engine)) {
                            String kayleUrl = WcsUtil.getKayleUrl();
                            webView.loadUrl(kayleUrl);
                        }else {
                            webView.loadUrl(engine);
                        }

                        mKProgressHUD.dismiss();

                        setInit(true);
                    }

                });
    }
    /**
     * The dialog cannot be cancelled, so OK is the only way out, and it finishes the activity.
     */
    private void showMsgDialog(String canNotWorkMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(canNotWorkMsg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LocalTaskWorkingActivity.this.finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
    /**
     * A true "preview" intent extra always wins. Otherwise PREVIEW and LOOK_BACK count as preview,
     * while DO_ASSIGNMENT, EDIT and any other value, including null, do not.
     */
    private boolean isPreview() {
        boolean isPreviewFromIntent = getBooleanExtra("preview", false);
        if (isPreviewFromIntent) {
            return true;
        } else {
            if (aqType == AQType.PREVIEW) {
                return true;
            } else if (aqType == AQType.LOOK_BACK) {
                return true;
            } else if (aqType == AQType.DO_ASSIGNMENT) {
                return false;
            } else if (aqType == AQType.EDIT) {
                return false;
            }
        }
        return false;
    }

    /**
     * Nothing happens in the empty error lambda. On success, the dialog shows the reason and two
     * events are posted: an AbortAssignmentEvent for taskId and an ApplyTaskEvent carrying taskId,
     * assignmentId and 6.
     */
    public void rejectTaskApplication(final String reason) {
        TaskService.getInstance().rejectAssignmentV2(assignmentId, reason)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObject) {
                new AfterRejectTaskDialog(LocalTaskWorkingActivity.this, reason).show();

                EventBus.getDefault().post(new AbortAssignmentEvent(taskId));
                EventBus.getDefault().post(new ApplyTaskEvent(taskId, assignmentId, 6));
            }
        });
    }

    /**
     * On error the screen closes and a SubmitBackRefresh event is posted. On success the offline
     * answer is deleted unless the id is 0. For taskType 2 with supportDeviceType 7, the screen
     * hands off to CrowdSourcing.applyTask with detailJsonObj, which getTaskStatus fills;
     * otherwise it finishes.
     */
    private void abandonAssignment(String assignmentIds, Long offlineAnswerAssignmentId) {
        TaskService.getInstance().abandonAssignmentV2(this, assignmentIds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                    finish();
                    EventBus.getDefault().post(new SubmitBackRefresh());
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        if (StringUtils.isNotEmpty(jsonObject.toString())) {
                            // 清除本地答案
                            if (offlineAnswerAssignmentId != 0) {
                                AnswerService.getInstance().deleteOfflineAnswer(offlineAnswerAssignmentId);
                            }
                            if (taskType == 2 && supportDeviceType == 7) {
                                CrowdSourcing.applyTask(LocalTaskWorkingActivity.this,taskId,detailJsonObj);
                            } else {
                                finish();
                            }
                        }
                    }
                });
    }

    @Override
    public void releaseSource() {
        if (aqType == AQType.PREVIEW || aqType == AQType.LOOK_BACK) {
            pauseWebView();
        } else if (aqType == AQType.DO_ASSIGNMENT) {
            pauseWebView();
        } else if (aqType == AQType.EDIT) {
            pauseWebView();
        }
    }
    private void pauseWebView() {
        if(webView == null)
            return ;
        try {
            // getMethod looks up the public no-argument onPause on webView's runtime class,
            // including inherited ones. Any exception, such as the method not being found, is
            // caught so releasing resources cannot crash.
            Method mPauseTimers = webView.getClass().getMethod("onPause");
            mPauseTimers.invoke(webView, (Object[])null);
        } catch (Exception e) {
        }
    }
    /**
     * The answer is tied to this screen's current assignmentId.
     */
    public AnswerV2 buildAnswer(JsonObject answer) {
        return AnswerUtils.buildAnswer(answer, assignmentId);
    }
    private void initKefu() {

    }


}
