/*
 * Sends task and group application requests to the server and handles the replies on the main
 * thread. applyForTask is the entry point. It either applies at once through directApplyTask, or
 * asks the user to confirm and then runs an edition-specific pre-check. After that, applyTask asks
 * checkTaskGroup whether the task can be taken alone, so the flow ends in applyForGroup,
 * applyForGroupAndTask or directApplyTask. Requests build a parameter map from ids, cid, location
 * and district, and run on the io scheduler. Replies re-enable the passed button, show toasts or
 * dialogs, and post EventBus events. restartWorking and recoveryAssignment only build and return
 * requests that have not been subscribed.
 */
package com.brarara.wcs.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.http.Response;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.common.dialog.StartWorkDialog;
import com.brarara.wcs.entity.SheetItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.GroupListApplyGroupEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.receiver.eventbus.TaskListApplyTaskEvent;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.mine.ReStartTaskActivity;
import com.brarara.wcs.ui.widget.Dialog.IosDialog;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no fields and has only static methods. All state lives in the passed Context, Button and
 * JsonObject, and some handlers write into the JsonObject or into a TaskActivity's cached task
 * status.
 */
public class ApplyTools {

    /**
     * 接单
     * @param context
     * @param btn 申请按钮
     * @param jsonObject json数据
     */
    public static void applyForGroup(Context context, Button btn,  JsonObject jsonObject) {
        // Only the group id is sent, and it is read from the json's "id" field. So the object
        // passed in must be the group record itself.
        Map params = new HashMap();
        final long groupId = JsonUtil.jsonElementToLong(jsonObject.get("id"));
        params.put("groupId", groupId);
        // subscribeOn puts the request on the io scheduler wherever it sits in the chain.
        // observeOn makes doOnError and the subscriber run on the main thread, which the Button
        // and Toast calls need. doOnError re-enables the button when the request fails, because
        // success() is then not called.
        TaskService.getInstance().applyGroupV2_2(context, params)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnError(t -> btn.setEnabled(true))
            .subscribe(new WcsSubscriber(context) {

                @Override
                public void success(JsonObject response) {

                    // The button is re-enabled for every reply that reaches success, whatever its
                    // returnStatus.
                    btn.setEnabled(true);

                    String message = JsonUtil.jsonElementToString(response.get("returnMsg"));

                    int returnStatus = JsonUtil.jsonElementToInteger(response.get("returnStatus"));
                    // Only returnStatus 0 posts GroupListApplyGroupEvent with the group id and the
                    // full reply. The returnMsg toast below is shown for every reply.
                    if (returnStatus == 0) {
                        EventBus.getDefault().post(new GroupListApplyGroupEvent(groupId, response));
                    }

                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * 接单
     * @param context
     * @param btn 申请按钮
     * @param jsonObject json数据
     */
    public static void applyForGroupAndTask(Context context, Button btn,  JsonObject jsonObject,
                                            final long sendGroupId,final long sendTaskId) {
        // "title" must be present: Gson's get returns null for a missing member, and getAsString
        // would then throw before any request is built.
        final String taskName = jsonObject.get("title").getAsString();
        Map params = new HashMap();

        // The group and task ids come from the caller, not from jsonObject. jsonObject supplies
        // only title, assignmentId and cid here, and is later handed to StartWorkDialog.
        params.put("groupId", sendGroupId);
        params.put("taskId", sendTaskId);
        // An existing assignment is forwarded only when the field exists and is non-zero. For
        // example, assignmentId 0 leaves the parameter out, so 0 means there is no assignment.
        if (jsonObject.get("assignmentId") != null) {
            long assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
            if (0 != assignmentId) {
                params.put("assignmentId", assignmentId);
            }
        }

        // CID
        final String cid = JsonUtil.jsonElementToString(jsonObject.get("cid"));
        if (StringUtils.isNotEmpty(cid)) {
            params.put("cid", cid);
        }

        // 位置信息
        double[] location = LocationService.getInstance().getLocation();
        // When getLocation returns null, both coordinates are left out. Index 0 is sent as
        // longitude and index 1 as latitude.
        if (location != null) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }

        // 增加区域
        final String district = LocationService.getInstance().getDistrict();
        // isNotEmpty is false for both null and "", so either value leaves district out of the
        // request.
        if (StringUtils.isNotEmpty(district)) {
            params.put("district", district);
        }

        TaskService.getInstance().applyGroupAndTaskV2_2(context, params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(t -> btn.setEnabled(true))
                .subscribe(new WcsSubscriber(context) {

                    @Override
                    public void success(JsonObject response) {

                        btn.setEnabled(true);

                        String message =  JsonUtil.jsonElementToString(response.get("returnMsg"));

                        int returnStatus = JsonUtil.jsonElementToInteger(response.get("returnStatus"));
                        // A returnStatus of 0 posts both the group event and SubmitBackRefresh.
                        // The toast and the assignment handling below run for any returnStatus.
                        if (returnStatus == 0) {

                            EventBus.getDefault().post(new GroupListApplyGroupEvent(sendGroupId, response));
                            EventBus.getDefault().post(new SubmitBackRefresh());
                        }

                        if (StringUtils.isNotEmpty(message)) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }

                        // These three reply values drive the switch. Status 2 only shows a hint
                        // toast, status 4 opens the start dialog, and any other value shows
                        // nothing. ApplyTaskEvent is still posted after the switch in every case.
                        int assignmentStatus = JsonUtil.jsonElementToInteger(response.get("assignmentStatus"));
                        int assignmentId = JsonUtil.jsonElementToInteger(response.get("assignmentId"));
                        int submitDuration = JsonUtil.jsonElementToInteger(response.get("submitDuration"));

                        switch (assignmentStatus) {
                            case 2:
                                Toast.makeText(context, context.getResources().getString(R.string.msg_apply_hint1), Toast.LENGTH_SHORT).show();
                                break;
                            case 4:
                                // 立即做单
                                if (context instanceof TaskActivity) {
                                    TaskActivity activity = (TaskActivity) context;
                                    activity.setAssignmentId(assignmentId);
                                    assignmentId = JsonUtil.jsonElementToInteger(response.get("assignmentId"));
                                    // 添加修改时间
                                    String updatetime = JsonUtil.jsonElementToString(response.get("assignmentUpdateTime"));
                                    JsonObject json = new JsonObject();
                                    json.addProperty("updateTime", updatetime);
                                    json.addProperty("id", assignmentId);
                                    json.addProperty("status", assignmentStatus);
                                    activity.getTaskStatusJsonObj().add("assignment", json);
                                }

                                EventBus.getDefault().post(new TaskListApplyTaskEvent(sendTaskId, response));
                                // The dialog receives submitDuration from the reply together with
                                // the original jsonObject and the caller's task id.
                                new StartWorkDialog(context, assignmentId, sendTaskId, taskName, jsonObject, submitDuration, assignmentStatus).show();
                                break;
                        }

                        // Posted for every assignmentStatus, after the switch has run.
                        EventBus.getDefault().post(new ApplyTaskEvent(sendTaskId, assignmentId, assignmentStatus));
                    }
                });
    }

    /**
     * 申请任务
     * @param context
     * @param taskObj
     * @param comment
     */
    public static void applyForTask(final Context context, final Button btn, final JsonObject taskObj, final String comment){

        // The status from before this application is captured now. A later reply of 4 opens the
        // work screen directly only when this captured value was already 4; otherwise a
        // StartWorkDialog is shown.
        int previousAssignmentStatus = JsonUtil.jsonElementToInteger(taskObj.get("assignmentStatus"));

        // 免点
        if (CommonJsonCheckTools.isDirectApply(taskObj)) {
            // Direct-apply records skip the confirmation dialog and both pre-checks. They call the
            // task apply endpoint at once with the same button and comment. Because btn is not
            // touched before this branch, a null button works here.
            directApplyTask(context, btn, previousAssignmentStatus, taskObj, comment);
            return;
        }

        final int postion = JsonUtil.jsonElementToInteger(taskObj.get("position"));
        final int clickPage = JsonUtil.jsonElementToInteger(taskObj.get("clickPage"));

        String msg = context.getResources().getString(R.string.msg_apply_task);

        // Group records get a different confirmation message; the rest of the dialog flow is the
        // same.
        if(CommonJsonCheckTools.isGroup(taskObj)) {
            msg = context.getResources().getString(R.string.msg_apply_pack);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.msg_apply_hint));

        // 选项编号
        final int APPLY_GROUP_AND_TASK = 1;
        // Option ids start at 1 and double as list positions. Id 1 reads buttons index 0, id 2
        // reads index 1, and the sheet callback gets the id back as which.
        final int APPLY_TASK = 2;
        final int CANCEL = 3;

        // Everything up to the neutral button lives inside this anonymous listener. So
        // showCompanySelectDialog and applyTask are its private helpers, and they see context,
        // btn, taskObj, comment and the option ids as captured finals.
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
                // The button stays disabled while requests run. The handlers below set it enabled
                // again on errors, on replies and on most dialog choices.
                btn.setEnabled(false);

                // The edition picks the pre-check. The China edition asks for recoverable
                // assignments of this task id; other editions call checkAssignmentTimeout for it.
                if (SystemService.getInstance().isChinaEdition()) {
                    // 获取是否恢复可能的assignment
                    TaskService.getInstance().getRecoverableAssignments(JsonUtil.jsonElementToLong(taskObj.get("id")))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .doOnError(t -> btn.setEnabled(true))
                            .subscribe(new WcsSubscriber(context){
                                @Override
                                public void success(JsonObject result) {
                                    super.success(result);
                                    JsonArray assignments = JsonUtil.jsonElementToArray(result.get("assignments"));

                                    // The edition is checked again when the reply arrives. Outside
                                    // the China edition the reply is ignored and the application
                                    // goes ahead.
                                    if (!SystemService.getInstance().isChinaEdition()) {
                                        applyTask();
                                        return;
                                    }

                                    // An empty list applies at once. Otherwise the user chooses
                                    // between a fresh application and opening ReStartTaskActivity
                                    // for this task.
                                    if (assignments.size() == 0) {
                                        applyTask();
                                    } else {
                                        long taskId = JsonUtil.jsonElementToLong(taskObj.get("id"));
                                        showCompanySelectDialog(taskId, taskObj);
                                    }
                                }
                            });
                } else {
                    // 判断是否已经超答
                    TaskService.getInstance().checkAssignmentTimeout(context, JsonUtil.jsonElementToLong(taskObj.get("id")))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .doOnError(t -> btn.setEnabled(true))
                            .subscribe(new WcsSubscriber(context){
                                @Override
                                public void success(JsonObject result) {
                                    super.success(result);
                                    int status = JsonUtil.jsonElementToInteger(result.get("status"));

                                    // This checks the edition again when the reply arrives. In the
                                    // China edition, the reply's status is not read at all.
                                    if (SystemService.getInstance().isChinaEdition()) {
                                        applyTask();
                                        return;
                                    }

                                    // 报名
                                    if (status == 0) {
                                        applyTask();
                                        return;
                                    } else {
                                        String messge = JsonUtil.jsonElementToString(result.get("msg"));
                                        if (StringUtils.isEmpty(messge)) {
                                            messge = context.getResources().getString(R.string.wcs_overanswer_contract);
                                        }

                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle(R.string.confirmation);
                                        builder.setMessage(messge);

                                        // This button only re-enables the trigger button and does
                                        // not apply.
                                        builder.setPositiveButton(context.getResources().getString(R.string.setting_contact), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                btn.setEnabled(true);
                                            }
                                        });

                                        // This button, labelled with menu_cancle, is the one that
                                        // goes on to applyTask.
                                        builder.setNegativeButton(context.getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                applyTask();
                                            }
                                        });
                                        builder.show();
                                    }
                                }
                            });

                }
            }

            /**
             * 提示存在未完成的任务
             * @param taskId
             */
            private void showCompanySelectDialog(long taskId, JsonObject taskObj) {
                // The dialog is built from layout_dialog_apply. Its task_apply_btn and
                // task_continue_btn are wired up after show().
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.msg_apply_hint));

                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.layout_dialog_apply, null);
                builder.setView(view);
                builder.setCancelable(true);
                builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        btn.setEnabled(true);;
                    }
                });
                // Android calls the dismiss listener however the dialog closes, including cancel()
                // from the two layout buttons. So the trigger button is re-enabled on each path,
                // and the negative button's own enable call repeats this.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        btn.setEnabled(true);;
                    }
                });
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                // alertDialog must exist before these listeners are attached, because each of them
                // cancels it.
                Button buttonApply = (Button)view.findViewById(R.id.task_apply_btn);
                buttonApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                        applyTask();
                    }
                });

                Button buttonContinue = (Button)view.findViewById(R.id.task_continue_btn);
                buttonContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                        // Continue hands the task id and the whole task JSON, as a string, to
                        // ReStartTaskActivity; no application request is sent on this path.
                        Params params = new Params();
                        params.put("taskId", taskId);
                        params.put("taskObj", taskObj.toString());
                        ActivityUtility.switchTo(context, ReStartTaskActivity.class, params);
                    }
                });

                // getButton is read after show(), when the dialog's buttons exist. The cast
                // assumes the button's parent is a LinearLayout. The negative button is then
                // widened to full width and centred.
                Button button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;

                layoutParams.gravity = Gravity.CENTER;
                button.setLayoutParams(layoutParams);
            }

            /**
             * 申请任务
             */
            private void applyTask() {
                // Group records go straight to applyForGroup. Single tasks first ask
                // checkTaskGroup whether the task can be taken on its own.
                if (CommonJsonCheckTools.isGroup(taskObj)) {
                    // 接单
                    applyForGroup(context, btn, taskObj);
                } else {
                    // "id" must be present, because getAsLong is called on whatever get returns.
                    final long taskId = taskObj.get("id").getAsLong();
                    checkTaskGroup(context, taskObj)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .doOnError(t -> btn.setEnabled(true))
                            .subscribe(new WcsSubscriber(context) {

                                @Override
                                public void success(JsonObject response) {
                                    if (btn != null) {
                                        btn.setEnabled(true);
                                    }

                                    // 需要判断 checktaskvgroup 的返回类型
                                    if (response.has("assignmentStatus")) {

                                        final String taskName = taskObj.get("title").getAsString();
                                        int assignmentStatus = JsonUtil.jsonElementToInteger(response.get("assignmentStatus"));
                                        int assignmentId = JsonUtil.jsonElementToInteger(response.get("assignmentId"));
                                        final int submitDuration = JsonUtil.jsonElementToInteger(response.get("submitDuration"));
                                        // This writes submitDuration into the caller's taskObj as
                                        // delayDuration, so StartWorkDialog or the work screen
                                        // receive it along with the task.
                                        taskObj.addProperty("delayDuration", submitDuration);
                                        switch (assignmentStatus) {
                                            case 2:
                                                Toast.makeText(context, context.getResources().getString(R.string.msg_apply_hint1), Toast.LENGTH_SHORT).show();
                                                break;
                                            case 4:
                                                // 立即做单
                                                if (context instanceof TaskActivity) {
                                                    TaskActivity activity = (TaskActivity) context;
                                                    activity.setAssignmentId(assignmentId);
                                                    assignmentId = JsonUtil.jsonElementToInteger(response.get("assignmentId"));
                                                    // 添加修改时间
                                                    String updatetime = JsonUtil.jsonElementToString(response.get("assignmentUpdateTime"));
                                                    JsonObject json = new JsonObject();
                                                    json.addProperty("updateTime", updatetime);
                                                    json.addProperty("id", assignmentId);
                                                    json.addProperty("status", assignmentStatus);
                                                    activity.getTaskStatusJsonObj().add("assignment", json);
                                                }

                                                // Example: if taskObj had assignmentStatus 4 and the
                                                // reply is 4, the work screen opens directly and no
                                                // TaskListApplyTaskEvent is posted. If taskObj had
                                                // 0, the event is posted and StartWorkDialog is
                                                // shown.
                                                if (previousAssignmentStatus == 4) {
                                                    // 直接进入工作界面
                                                    CommonSwitch.switchToAQActivity(context, assignmentId, taskId, taskName, taskObj, assignmentStatus);
                                                } else {
                                                    EventBus.getDefault().post(new TaskListApplyTaskEvent(taskId, response));
                                                    new StartWorkDialog(context, assignmentId, taskId, taskName, taskObj, submitDuration, assignmentStatus).show();
                                                }

                                                break;
                                        }
                                        // Posted for every assignmentStatus, after the switch has
                                        // run.
                                        EventBus.getDefault().post(new ApplyTaskEvent(taskId, assignmentId, assignmentStatus));
                                    } else if (response.has("status")) {
                                        int status = JsonUtil.jsonElementToInteger(response.get("status"));
                                        // buttons supplies the option labels in order. Status 1
                                        // reads two entries and status 2 reads one, so buttons.get
                                        // fails with fewer.
                                        final List<String> buttons = JsonUtil.jsonElemenToListString(response.get("buttons"));
                                        final String title = JsonUtil.jsonElementToString(response.get("title"));
                                        final long groupId = JsonUtil.jsonElementToLong(response.get("groupId"));
                                        // Status 1 offers "group and task" or "task alone". Status
                                        // 2 offers only "group and task". Any other value shows
                                        // nothing, and the button is already enabled.
                                        switch (status) {

                                            case 1:
                                                // 提示接单
                                                IosDialog sheetDialog = new IosDialog(context);
                                                sheetDialog.setTitle(title);

                                                List<SheetItem> sheetItems = new ArrayList<SheetItem>();
                                                SheetItem sheetItemApplyGroupAndTask = new SheetItem(buttons.get(APPLY_GROUP_AND_TASK - 1), APPLY_GROUP_AND_TASK);

                                                sheetItems.add(sheetItemApplyGroupAndTask);

                                                SheetItem sheetItemApplyTask = new SheetItem(buttons.get(APPLY_TASK - 1), APPLY_TASK);
                                                sheetItems.add(sheetItemApplyTask);

                                                // Choosing "group and task" sends the group id from
                                                // this reply with the task id. Choosing "task alone"
                                                // calls directApplyTask with the captured status and
                                                // comment.
                                                sheetDialog.setSheetItems(sheetItems, which -> {

                                                    if (APPLY_GROUP_AND_TASK == which) { //接单并接任务
                                                        applyForGroupAndTask(context, btn, taskObj, groupId, taskId);
                                                    } else if (APPLY_TASK == which) { //接任务
                                                        directApplyTask(context, btn, previousAssignmentStatus, taskObj, comment);
                                                    }
                                                });
                                                sheetDialog.show();
                                                break;
                                            case 2:

                                                // 只有接单
                                                IosDialog sheetDialogDanOnly = new IosDialog(context);
                                                String titlel = JsonUtil.jsonElementToString(response.get("title"));
                                                sheetDialogDanOnly.setTitle(titlel);

                                                List<SheetItem> sheetItemsDanOnly = new ArrayList<SheetItem>();
                                                SheetItem sheetItemApply = new SheetItem(buttons.get(APPLY_GROUP_AND_TASK - 1), APPLY_GROUP_AND_TASK);

                                                sheetItemsDanOnly.add(sheetItemApply);


                                                // This list holds a single item, so which can only
                                                // be the group-and-task id.
                                                sheetDialogDanOnly.setSheetItems(sheetItemsDanOnly, which -> {

                                                    if (APPLY_GROUP_AND_TASK == which) { //接单并接任务
                                                        applyForGroupAndTask(context, btn, taskObj, groupId, taskId);
                                                    }
                                                });
                                                sheetDialogDanOnly.show();
                                                break;
                                        }
                                    }
                                }
                            });
                }
            }
        });

        // The neutral button closes the dialog and re-enables the trigger button.
        // setCancelable(false) below stops back presses and outside taps from closing the dialog,
        // so one of its two buttons must be pressed.
        builder.setNeutralButton(context.getResources().getString(R.string.menu_cancle),

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                        btn.setEnabled(true);
                    }
                });

        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.show();
    }


    private static void directApplyTask(final Context context, final Button btn, final int previousAssignmentStatus, final JsonObject taskObj, final String comment){

        // "id" and "title" must both be present; both are read before the request is built.
        final long taskId = taskObj.get("id").getAsLong();
        final String taskName = taskObj.get("title").getAsString();
        Map params = new HashMap();
        // Unlike applyForGroupAndTask, this sends no group id. It adds the free-text comment as
        // "comments" when it is non-empty.
        params.put("taskId", taskId);

        if (StringUtils.isNotEmpty(comment)) {
            params.put("comments", comment);
        }

        if (taskObj.get("assignmentId") != null) {
            long assignmentId = JsonUtil.jsonElementToLong(taskObj.get("assignmentId"));

            if (0 != assignmentId) {
                params.put("assignmentId", assignmentId);
            }
        }

        // CID
        final String cid = JsonUtil.jsonElementToString(taskObj.get("cid"));
        if (StringUtils.isNotEmpty(cid)) {
            params.put("cid", cid);
        }

        // 位置信息
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }

        // 增加区域
        final String district = LocationService.getInstance().getDistrict();
        if (StringUtils.isNotEmpty(district)) {
            params.put("district", district);
        }

        // Both doOnError and success check btn for null, so this path works without a button.
        TaskService.getInstance().applyForTaskV2(context, params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(t -> {
                    if (btn != null) {
                        btn.setEnabled(true);
                    }
                })
               .subscribe(new WcsSubscriber(context) {

                    @Override
                    public void success(JsonObject response) {
                        if (btn != null) {
                            btn.setEnabled(true);
                        }

                        int assignmentStatus = JsonUtil.jsonElementToInteger(response.get("assignmentStatus"));
                        int assignmentId = JsonUtil.jsonElementToInteger(response.get("assignmentId"));

                        int submitDuration = JsonUtil.jsonElementToInteger(response.get("submitDuration"));
                        // The same status handling as applyTask's assignment branch: 2 shows a
                        // toast, 4 opens work, and other values only post the event.
                        switch (assignmentStatus) {
                            case 2:
                                Toast.makeText(context, context.getResources().getString(R.string.msg_apply_hint1), Toast.LENGTH_SHORT).show();
                                break;
                            case 4:
                                // 立即做单
                                if (context instanceof TaskActivity) {
                                    TaskActivity activity = (TaskActivity) context;
                                    activity.setAssignmentId(assignmentId);
                                    assignmentId = JsonUtil.jsonElementToInteger(response.get("assignmentId"));
                                    // 添加修改时间
                                    String updatetime = JsonUtil.jsonElementToString(response.get("assignmentUpdateTime"));
                                    JsonObject json = new JsonObject();
                                    json.addProperty("updateTime", updatetime);
                                    json.addProperty("id", assignmentId);
                                    json.addProperty("status", assignmentStatus);
                                    activity.getTaskStatusJsonObj().add("assignment", json);
                                }

                                // previousAssignmentStatus is the value the caller captured before
                                // applying, not the one in this reply.
                                if (previousAssignmentStatus == 4) {
                                    // 直接进入工作界面
                                    CommonSwitch.switchToAQActivity(context, assignmentId, taskId, taskName, taskObj, assignmentStatus);
                                } else {
                                    EventBus.getDefault().post(new TaskListApplyTaskEvent(taskId, response));
                                    new StartWorkDialog(context, assignmentId, taskId, taskName, taskObj, submitDuration, assignmentStatus).show();
                                }
                                break;
                        }
                        EventBus.getDefault().post(new ApplyTaskEvent(taskId, assignmentId, assignmentStatus));
                    }
                });
    }

    /**
     * 判断是sigle任务还是group任务
     * @param context
     * @param taskObj
     * @return
     */
    private static Observable<Response> checkTaskGroup(Context context, JsonObject taskObj) {

        // Builds the same task id, cid, location and district parameters as directApplyTask, but
        // with no assignmentId or comment. The request is returned unsubscribed, so the caller
        // chooses schedulers and handlers.
        Map<String, Object> params = new HashMap();
        params.put("taskId", taskObj.get("id").getAsLong());

        String cid = JsonUtil.jsonElementToString(taskObj.get("cid"));
        if (StringUtils.isNotEmpty(cid)) {
            params.put("cid", cid);
        }

        // 位置信息
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }

        // 增加区域
        String district = LocationService.getInstance().getDistrict();
        if (StringUtils.isNotEmpty(district)) {
            params.put("district", district);
        }

        return TaskService.getInstance().checkTaskVGroup2_2(context, params);
    }

    /**
     * 继续接单
     * @param assignmentId
     */
    public static Observable<Response> restartWorking(Context context, long assignmentId) {
        Map<String, Object> params = new HashMap();
        // An id of 0 is treated as absent, and the request is then sent with an empty map.
        if (assignmentId != 0) {
            params.put("assignmentId", assignmentId);
        }

        return TaskService.getInstance().restartWorkingV2(context, params);
    }

    /**
     * 恢复assignment
     * @param assignmentId
     */
    public static Observable<Response> recoveryAssignment(long assignmentId) {
        // As in restartWorking, an id of 0 sends an empty map. No Context is passed to this
        // service call.
        Map<String, Object> params = new HashMap();
        if (assignmentId != 0) {
            params.put("assignmentId", assignmentId);
        }

        return TaskService.getInstance().recoveryAssignment(params);
    }

}
