/*
 * Handles taps on a task's action button (apply, restart, continue, resubmit and submit). Each tap
 * is driven by the task's Gson JsonObject and by the Context that hosts the button. When the
 * object has "dataSource" and its "engine" URL ends in offline.json, the step first calls
 * CheckKayleUtils.checkKayleIsNewVersionValid and resumes from its callback on the UI thread;
 * otherwise it goes on at once. Apply paths end in AnswerQuestionDialog or
 * ApplyTools.applyForTask, and restart and continue paths end in the answer screen or a two-item
 * action sheet. Many paths cast the Context to Activity, so it must be one.
 */
package com.brarara.wcs.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.Connectivity;
import com.brarara.common.JsonUtil;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.http.utils.LabaNetWorkUtil;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.service.task.event.CancelEvent;
import com.brarara.wcs.R;
import com.brarara.wcs.common.ApplyTools;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.JsonObjToEntityUtils;
import com.brarara.wcs.common.dialog.AnswerQuestionDialog;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.common.dialog.ConfirmRejectReasonDialog;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.entity.SheetItem;
import com.brarara.wcs.entity.Task;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.PagePositionEvent;
import com.brarara.wcs.ui.BaseAssignmentActivity;
import com.brarara.wcs.ui.LocalChangeStoreActivity;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.qr.WcsQrCodeActivity;
import com.brarara.wcs.ui.widget.Dialog.IosDialog;
import com.brarara.wcs.util.CheckKayleUtils;
import com.brarara.wcs.util.WcsUtil;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.PositionInfo;

/**
 * Every public entry point is static and takes the button and task object from its caller, so no
 * instance is needed; the only mutable state is the static mpDialog.
 */
public class ApplyTaskControl {

    /**
     * Shared by showPDialog and dismissPDialog. Each show replaces the reference, so a dismiss
     * reaches only the most recently shown dialog, and a dismiss always resets it to null.
     */
    static ProgressDialog mpDialog;

    /**
     * apply  行为
     *
     * @param context
     * @param button
     * @param jsonObject
     */
    public static void executeApplyAction(final Context context, Button button, JsonObject jsonObject) {

        // A task with a bar code needs a scan before it can apply. The dialog's scan button opens
        // the QR screen, and the apply goes on only from the scan-over callback, with
        // isDirectApply set to true on the caller's own object.
        if (CommonJsonCheckTools.isHasBarCode(jsonObject)) {
            ButtonDialog dialogTwo = new ButtonDialog(context.getResources().getString(R.string.msg_apply_hint), context.getResources().getString(R.string.msg_qr2), context.getResources().getString(R.string.search_scan), context.getResources().getString(R.string.menu_cancle), (dialog, which) -> {
                //小票直接应聘
                Intent intent = new Intent(context, WcsQrCodeActivity.class);
                intent.putExtra("barCode", CommonJsonCheckTools.getBarCode(jsonObject));
                // The callback is registered only when the hosting context implements
                // SetScanOverListener; with any other context the scan screen still opens, but no
                // apply follows it.
                if (context instanceof SetScanOverListener) {
                    ((SetScanOverListener) context).setScanOverListener(() -> {
                        jsonObject.addProperty("isDirectApply", true);
                        checkIsNewQuestionAndExecuteApplyTask(context, button, jsonObject);
                    });
                }

                ((Activity) context).startActivityForResult(intent, 7);

            }, (dialog, which) -> {

            });
            // The cancel handler is empty, so dismissing this dialog starts no apply and leaves
            // the task object unchanged.
            new CommonDialog(context, dialogTwo, 2).show();
        } else {
            // Without a bar code the apply goes straight to the resource check, with no scan and
            // no isDirectApply flag.
            checkIsNewQuestionAndExecuteApplyTask(context, button, jsonObject);
        }
    }

    /**
     * 检查题目版本并执行应聘
     *
     * @param context
     * @param button
     * @param jsonObject
     */
    public static void checkIsNewQuestionAndExecuteApplyTask(final Context context, Button button, JsonObject jsonObject) {
        // Only a task with a dataSource key and an engine URL ending in offline.json waits for the
        // resource check; every other task goes straight to executeApplyTask.
        if (jsonObject.has("dataSource")) {
            JsonElement element = jsonObject.get("engine");
            String KayleUrl = JsonUtil.jsonElementToString(element);
            if (KayleUrl.endsWith("offline.json")) {
                String remoteUrl = StringUtils.isEmpty(KayleUrl) ? WcsUtil.getKayleUrl() : KayleUrl;
                // onSuccess posts executeApplyTask back through runOnUiThread because that method
                // shows toasts and dialogs and changes the button; onProgress is ignored.
                CheckKayleUtils.checkKayleIsNewVersionValid(remoteUrl, context, new CheckKayleUtils.DownLoadKayleCallBack() {
                    @Override
                    public void onSuccess() {
                        ((Activity) context).runOnUiThread(() -> executeApplyTask(context, jsonObject, button));
                    }

                    @Override
                    public void onFailed() {
                        // A failed check only shows a toast; the apply is not attempted, and the
                        // user has to tap again.
                        Toast.makeText(context, context.getResources().getString(R.string.message_type_update), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onProgress(int count, int readyCount) {

                    }
                });
            } else {
                executeApplyTask(context, jsonObject, button);
            }
        } else {
            executeApplyTask(context, jsonObject, button);
        }
    }
    /**
     * Last gate shared by the apply paths: the network is checked first, then the login, and then
     * approvalQuestionFlag chooses between answering questions and applying directly.
     */
    private static void executeApplyTask(Context context, JsonObject jsonObject, Button button) {

        //检查网络
        if (!LabaNetWorkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
            return;
        }

        int assignmentStatus = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus"));
        //检查登录
        if (!UserService.getInstance().isLogin()) {
            // A user who is not logged in is sent to LoginActivity and this apply is dropped, so
            // nothing resumes after the login.
            ActivityUtility.switchTo(context, LoginActivity.class);
        } else {
            //检查是否需要答题
            int approvalFlag = JsonUtil.jsonElementToInteger(jsonObject.get("approvalQuestionFlag"));
            // A flag of 1 or 4 opens AnswerQuestionDialog with the whole task object, and 0
            // applies at once. Any other value makes the tap do nothing.
            if (approvalFlag == 1 || approvalFlag == 4) {
                new AnswerQuestionDialog(context, jsonObject).show();
            } else if (approvalFlag == 0) {
                // Disabled before the request so a second tap cannot send a duplicate apply.
                // ApplyTools receives the button, and nothing in this method enables it again.
                button.setEnabled(false);
                ApplyTools.applyForTask(context, button, jsonObject, "");
            }
        }
    }

    /**
     * restart  行为
     *
     * @param context
     * @param jsonObject
     * @param button
     */
    public static void executeRestartWorkingAction(final Context context, final JsonObject jsonObject, final Button button) {
        //检查网络状态
        if (!LabaNetWorkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
            return;
        }
        String rejectReason = JsonUtil.jsonElementToString(jsonObject.get("rejectReason"));
        // A non-empty rejectReason is shown first, and the restart goes on only from the confirm
        // handler of ConfirmRejectReasonDialog. An empty or missing reason skips the dialog.
        if (StringUtils.isNotEmpty(rejectReason)) {
            new ConfirmRejectReasonDialog((Activity) context, rejectReason, (dialog, which) -> {
                executeCheckKayleAndRestartWorking(context, button, jsonObject);

            }).show();
        } else {
            executeCheckKayleAndRestartWorking(context, button, jsonObject);
        }
    }
    /**
     * Uses the same resource gate as the apply path, but onFailed is empty, so a failed check ends
     * the restart with no message.
     */
    private static void executeCheckKayleAndRestartWorking(final Context context, final Button button, final JsonObject jsonObject) {
        if (jsonObject.has("dataSource")) {
            JsonElement element = jsonObject.get("engine");
            String KayleUrl = JsonUtil.jsonElementToString(element);
            if (KayleUrl.endsWith("offline.json")) {
                String remoteUrl = StringUtils.isEmpty(KayleUrl) ? WcsUtil.getKayleUrl() : KayleUrl;
                CheckKayleUtils.checkKayleIsNewVersionValid(remoteUrl, context, new CheckKayleUtils.DownLoadKayleCallBack() {
                    @Override
                    public void onSuccess() {
                        ((Activity) context).runOnUiThread(() -> executeReStartWorking(button, context, jsonObject));
                    }

                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onProgress(int count, int readyCount) {

                    }
                });
            } else {
                executeReStartWorking(button, context, jsonObject);
            }
        } else {
            executeReStartWorking(button, context, jsonObject);
        }
    }

    /**
     * The network is checked again because this step can run later than the first check, after the
     * confirm dialog or the resource download.
     */
    private static void executeReStartWorking(final Button button, final Context context, final JsonObject jsonObject) {

        //检查网络状态
        if (!LabaNetWorkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
            return;
        }

        // An assignmentId of 0 sends no request at all. The "id" key must be present, since
        // getAsLong is called straight on the result of get, which is null for a missing key.
        final long assigmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
        final long taskId = jsonObject.get("id").getAsLong();
        if (assigmentId != 0) {
            // Disabled for the request and enabled again in either case: by doOnError on failure,
            // or at the start of success.
            button.setEnabled(false);

            // The restart call runs on the io scheduler and delivers on the main thread, so the
            // success handler can change the button and start screens.
            ApplyTools.restartWorking(context, assigmentId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnError(e -> button.setEnabled(true))
                    .subscribe(new WcsSubscriber(context) {

                        @Override
                        public void success(JsonObject object) {
                            if (button != null) {
                                button.setEnabled(true);
                            }

                            if (StringUtils.isNotEmpty(object.toString())) {
                                JsonObject j = new JsonParser().parse(object.toString()).getAsJsonObject();
                                final int assignmentStatus = JsonUtil.jsonElementToInteger(j.get("assignmentStatus"));

                                JsonObject asnwerChangeInfoOBJ = JsonUtil.jsonElementToJsonObject(j.get("answerChangeInfo"));
                                // changeFlag is read from the nested answerChangeInfo object of
                                // the reply. When it is true, the server's answers are fetched and
                                // rebuilt locally before the next screen opens.
                                boolean changeFlag = JsonUtil.jsonElementToBoolean(asnwerChangeInfoOBJ.get("changeFlag"));
                                String comments = JsonUtil.jsonElementToString(asnwerChangeInfoOBJ.get("comments"));
                                //可修改 ，带入答案数据

                                jsonObject.addProperty("assignmentStatus", assignmentStatus);
                                // The new status is written into the caller's object and posted on
                                // EventBus with the task and assignment ids, so ApplyTaskEvent
                                // subscribers see the restart.
                                EventBus.getDefault().post(new ApplyTaskEvent(taskId, assigmentId, assignmentStatus));
                                // offlineFlag comes from the original task object, not from the
                                // reply. A value of 3 shows the action sheet, and any other value
                                // opens the answer screen directly.
                                final int offlineFlag = JsonUtil.jsonElementToInteger(jsonObject.get("offlineFlag"));
                                if (changeFlag) {
                                    // The progress dialog stays up across two chained requests:
                                    // fetching the assignment response, then generating local
                                    // answers from it.
                                    showPDialog(context);
                                    //通知后台获取答案数据
                                    TaskService.getInstance()
                                            .getAssignmentResponseV2(assigmentId)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeOn(Schedulers.io())
                                            .doOnError(e -> dismissPDialog())
                                            .subscribe(new WcsSubscriber(context) {
                                                @Override
                                                public void success(JsonObject object) {
                                                    // generationRestartLocalAnswer builds local answer
                                                    // data for this assignment from the fetched
                                                    // response. The next screen opens only after its
                                                    // Consumer receives the AnswerV2.
                                                    AnswerService.getInstance().
                                                            generationRestartLocalAnswer(assigmentId, object)
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribeOn(Schedulers.io())
                                                            .doOnError(e -> dismissPDialog())
                                                            .subscribe(new Consumer<AnswerV2>() {
                                                                @Override
                                                                public void accept(AnswerV2 answerV2) throws Exception {
                                                                    // dismissPDialog can run several times for one chain
                                                                    // (doOnError, the error consumer, the completion
                                                                    // action and here). Its null and isShowing checks
                                                                    // make the repeats harmless.
                                                                    dismissPDialog();
                                                                    if (offlineFlag == 3) {
                                                                        showActionSheetDialog(context, jsonObject);
                                                                    } else {
                                                                        CommonSwitch.switchToAQActivity(context, jsonObject);
                                                                    }
                                                                }
                                                            }, new Consumer<Throwable>() {
                                                                @Override
                                                                public void accept(Throwable throwable) throws Exception {
                                                                    dismissPDialog();
                                                                }
                                                            }, new Action() {
                                                                @Override
                                                                public void run() throws Exception {
                                                                    dismissPDialog();
                                                                }
                                                            });
                                                }

                                                // On a failed fetch, the doOnError above closes the
                                                // progress dialog and the default handling reports it.
                                                @Override
                                                public void onError(Throwable throwable) {
                                                    super.onError(throwable);
                                                }
                                            });
                                } else {
                                    // When no answers changed, the next screen opens at once with
                                    // the same offlineFlag rule, and no progress dialog is shown.
                                    if (offlineFlag == 3) {
                                        showActionSheetDialog(context, jsonObject);
                                    } else {
                                        CommonSwitch.switchToAQActivity(context, jsonObject);
                                    }
                                }


                            }
                        }
                    });
        }
    }


    /**
     * continue work 行为
     *
     * @param context
     * @param jsonObject
     */
    public static void executeContinueWorkingAction(Context context, Button button, JsonObject jsonObject) {

        //检查网络状态
        if (!LabaNetWorkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_network_exception, Toast.LENGTH_SHORT).show();
            return;
        }

        // Continue uses the same resource gate, but it disables the button while the check runs
        // and enables it again in both onSuccess and onFailed. It never applies; it only routes
        // through checkCacheAnswer.
        if (jsonObject.has("dataSource")) {
            JsonElement element = jsonObject.get("engine");
            String KayleUrl = JsonUtil.jsonElementToString(element);
            if (KayleUrl.endsWith("offline.json")) {
                String remoteUrl = StringUtils.isEmpty(KayleUrl) ? WcsUtil.getKayleUrl() : KayleUrl;
                button.setEnabled(false);
                CheckKayleUtils.checkKayleIsNewVersionValid(remoteUrl, context, new CheckKayleUtils.DownLoadKayleCallBack() {
                    @Override
                    public void onSuccess() {
                        ((Activity) context).runOnUiThread(() -> {
                            button.setEnabled(true);
                            checkCacheAnswer(context, jsonObject);
                        });

                    }

                    @Override
                    public void onFailed() {
                        ((Activity) context).runOnUiThread(() -> {
                            button.setEnabled(true);
                        });

                    }

                    @Override
                    public void onProgress(int i, int i1) {

                    }
                });
            } else {
                checkCacheAnswer(context, jsonObject);
            }
        } else {
            checkCacheAnswer(context, jsonObject);
        }
    }

    public static void executeHasSubmitedAction(Context context, Button button, JsonObject jsonObject) {
        int multipleAssignmentAllow = JsonUtil.jsonElementToInteger(jsonObject.get("multipleAssignmentAllow"));
        boolean multipleSubmit = (multipleAssignmentAllow == 1) ? true : false;   //是否支持多次提交
        // 是否可以全职再次提交
        long assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
        // A resubmit happens only when multipleAssignmentAllow is 1. With any other value, or a
        // missing one, the tap does nothing.
        if (multipleSubmit) {
            // With a dataSource the apply goes through the resource gate and then
            // executeApplyTask. Without one, the login and approvalQuestionFlag rules are applied
            // inline here, and the button is not disabled.
            if (jsonObject.has("dataSource")) {
                JsonElement element = jsonObject.get("engine");
                String kayleUrl = JsonUtil.jsonElementToString(element);
                if (kayleUrl.endsWith("offline.json")) {
                    final String remoteUrl = StringUtils.isEmpty(kayleUrl) ? WcsUtil.getKayleUrl() : kayleUrl;
                    CheckKayleUtils.checkKayleIsNewVersionValid(remoteUrl, context, new CheckKayleUtils.DownLoadKayleCallBack() {
                        @Override
                        public void onSuccess() {
                            ((Activity) context).runOnUiThread(() -> executeApplyTask(context, jsonObject, button));
                        }

                        @Override
                        public void onFailed() {
                            Toast.makeText(context, context.getResources().getString(R.string.message_type_update), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onProgress(int total, int current) {

                        }
                    });
                } else {
                    executeApplyTask(context, jsonObject, button);
                }
            } else {
                //检查登录
                if (!UserService.getInstance().isLogin()) {
                    ActivityUtility.switchTo(context, LoginActivity.class);
                } else {
                    //检查是否需要答题
                    int approvalFlag = JsonUtil.jsonElementToInteger(jsonObject.get("approvalQuestionFlag"));
                    if (approvalFlag == 1 || approvalFlag == 4) {

                        new AnswerQuestionDialog(context, jsonObject).show();

                    } else if (approvalFlag == 0) {

                        ApplyTools.applyForTask(context, button, jsonObject, "");

                    }
                }
            }
        }
    }

    /**
     * wifi  提交行为
     *
     * @param context
     * @param jsonObject
     * @param button
     */
    public static void executeWifiSubmitAction(Context context, Button button, JsonObject jsonObject) {

        int multipleAssignmentAllow = JsonUtil.jsonElementToInteger(jsonObject.get("multipleAssignmentAllow"));
        boolean multipleSubmit = (multipleAssignmentAllow == 1) ? true : false;   //是否支持多次提交
        // 是否可以全职再次提交
        long assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));

        // Outside an assignment screen, a task that allows multiple submissions starts a new
        // apply. Inside a BaseAssignmentActivity the tap submits or cancels the current assignment
        // instead.
        if (multipleSubmit && !(context instanceof BaseAssignmentActivity)) {   //如果支持多次提交，并且不是在aq界面中点击按钮触发的事件

            //检查登录
            if (!UserService.getInstance().isLogin()) {
                ActivityUtility.switchTo(context, LoginActivity.class);
            } else {
                //检查是否需要答题
                int approvalFlag = JsonUtil.jsonElementToInteger(jsonObject.get("approvalQuestionFlag"));
                if (approvalFlag == 1 || approvalFlag == 4) {
                    new AnswerQuestionDialog(context, jsonObject).show();
                } else if (approvalFlag == 0) {

                    ApplyTools.applyForTask(context, button, jsonObject, "");

                }
            }
        } else {

            // submit action

            if (context instanceof BaseAssignmentActivity) {
                BaseAssignmentActivity notifyInterface = (BaseAssignmentActivity) context;
                int assignmentStatus = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus"));
                // -1 is the default when submittingStatus is absent. A missing value counts as not
                // submitting, so it leads to a submit.
                int submittingStatus = JsonUtil.jsonElementToInteger(jsonObject.get("submittingStatus"), -1);//1,2正在提交，其他状态可点击

                // Submit and cancel happen only at assignmentStatus 8; every other status is
                // ignored by this branch.
                if (assignmentStatus == 8) {

                    // While a submission is in progress, the tap cancels it. Auto-submit is
                    // switched off when it applies, a CancelEvent with the assignment id is
                    // posted, and the activity cancels its own submit.
                    if (submittingStatus == 1 || submittingStatus == 2) {
                        cancelAutoSubmitting(notifyInterface);

                        EventBus.getDefault().post(new CancelEvent(assignmentId));
                        notifyInterface.cancelSubmit(assignmentId);

                        // The button stays disabled after either action; this method never enables
                        // it again.
                        button.setEnabled(false);
                    } else {
                        if (StringUtils.isNotEmpty(assignmentId + "")) {
                            notifyInterface.submit(assignmentId);
                            button.setEnabled(false);
                        } else {
                            Toast.makeText(context, assignmentId + " ", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }


    /**
     * 根据离线标志进入答题或选择门店
     *
     * @param context
     * @param jsonObject
     */
    private static void checkCacheAnswer(Context context, JsonObject jsonObject) {
        // A Task is built from the object so the Task-taking overloads of showActionSheetDialog
        // and switchToAQActivity can be used. The restart path uses the JsonObject-only ones
        // instead.
        Task task = JsonObjToEntityUtils.getTask(jsonObject);
        int offlineFlag = JsonUtil.jsonElementToInteger(jsonObject.get("offlineFlag"));
        if (offlineFlag == 3) {
            showActionSheetDialog(context, task, jsonObject);
        } else {
            CommonSwitch.switchToAQActivity(context, task, jsonObject);
        }
    }

    /**
     * 点击提交是，如果当前自动提交正在进行，则取消自动提交
     *
     * @param notifyInterface
     */
    private static void cancelAutoSubmitting(BaseAssignmentActivity notifyInterface) {
        //这里判断自动提交开关和当前是否在wifi网络下
        if (SharedPrefsUtils.getBooleanPreference(notifyInterface, "isAutoSubmit", true) && Connectivity.isWifiEnabled(notifyInterface)) {
            // isAutoSubmit defaults to true when it is unset, so it is turned off only when it is
            // on and Wi-Fi is enabled. The false value is kept in shared preferences, so
            // auto-submit stays off until something sets it true again.
            SharedPrefsUtils.setBooleanPreference(notifyInterface, "isAutoSubmit", false);
            //提示自动提交已取消
            Toast.makeText(notifyInterface, notifyInterface.getResources().getString(R.string.msg_toast4), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 记录位置信息，用于回到指定位置
     */
    public static void recordPositionInfo(Button button) {
        // The button's tag must be a PositionInfo, or this cast throws. A null tag skips the
        // event.
        PositionInfo position = ((PositionInfo) button.getTag());
        if (position != null) {

            // Pages hold 8 items and are numbered from 1. Positions 0 to 7 go to page 1, 8 to 15
            // to page 2, and 16 to page 3.
            int targetPage = (position.getPosition() + 1) / 8;
            // Worked cases: position 7 gives 8 / 8 = 1 and 8 % 8 = 0, so it stays on page 1.
            // Position 8 gives 9 / 8 = 1 and 9 % 8 = 1, so it moves to page 2. Position 0 gives 0
            // and then 1.
            targetPage = (position.getPosition() == 0 || (position.getPosition() + 1) % 8 > 0) ? targetPage + 1 : targetPage;
            EventBus.getDefault().post(new PagePositionEvent(targetPage, position.getPosition(), true));
        }
    }

    /**
     * Offers continue (which 1) and change store (which 2). Change store opens
     * LocalChangeStoreActivity with the task serialized into the jsonObject extra and netFlag set
     * to 1.
     */
    public static void showActionSheetDialog(final Context context, final Task task, final JsonObject jsonObject) {
        IosDialog actionSheetDialog = new IosDialog(context);

        ArrayList<SheetItem> items = new ArrayList<>();

        items.clear();
        items.add(new SheetItem(context.getResources().getString(R.string.task_status_continue_work), 1));
        items.add(new SheetItem(context.getResources().getString(R.string.change_store), 2));

        actionSheetDialog.setSheetItems(items, which -> {
            switch (which) {
                case 1:
                    CommonSwitch.switchToAQActivity(context, task, jsonObject);
                    break;
                case 2:
                    Intent intent = new Intent(context, LocalChangeStoreActivity.class);
                    intent.putExtra("jsonObject", jsonObject.toString());
                    intent.putExtra("netFlag", 1);
                    context.startActivity(intent);
                    break;
            }

        });

        actionSheetDialog.show();
    }


    /**
     * Same sheet as the Task overload, but continue calls the JsonObject-only switchToAQActivity.
     * The restart path uses this overload because it has no Task.
     */
    public static void showActionSheetDialog(final Context context, final JsonObject jsonObject) {
        IosDialog actionSheetDialog = new IosDialog(context);

        ArrayList<SheetItem> items = new ArrayList<>();

        items.clear();
        items.add(new SheetItem(context.getResources().getString(R.string.task_status_continue_work), 1));
        items.add(new SheetItem(context.getResources().getString(R.string.change_store), 2));

        actionSheetDialog.setSheetItems(items, which -> {
            switch (which) {
                case 1:
                    CommonSwitch.switchToAQActivity(context, jsonObject);
                    break;
                case 2:
                    Intent intent = new Intent(context, LocalChangeStoreActivity.class);
                    intent.putExtra("jsonObject", jsonObject.toString());
                    intent.putExtra("netFlag", 1);
                    context.startActivity(intent);
                    break;
            }

        });

        actionSheetDialog.show();
    }

    private <T> List<T> safe(List<T> other) {
        return other == null ? Collections.<T>emptyList() : other;
    }

    /**
     * Creates a new spinner dialog on every call and stores it in mpDialog. The back key can
     * cancel it, but a touch outside cannot.
     */
    public static void showPDialog(Context context) {
        mpDialog = new ProgressDialog(context);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setMessage(context.getResources().getString(R.string.loading_offline));

        mpDialog.setIndeterminate(false);
        mpDialog.setCancelable(true);//是否可以取消
        mpDialog.setCanceledOnTouchOutside(false);
        mpDialog.show();
    }

    public static void dismissPDialog() {
        if (mpDialog != null && mpDialog.isShowing()) {
            mpDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later dismiss never acts on a stale
        // dialog.
        mpDialog = null;
    }
}
