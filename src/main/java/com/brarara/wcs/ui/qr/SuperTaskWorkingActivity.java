/*
 * Base screen for working on an assignment inside a web view, and the place where its answer is
 * submitted. Creation registers with EventBus, reads the mode and ids from the intent, clears
 * memory and takes a partial wake lock; onDestroy undoes each of these and calls the subclass's
 * releaseSource. The two confirm dialogs route an AnswerV2 to crowdSourcing, delayed submit,
 * immediate submit or offline save. The three network routes all call delaySubmitAssignmentV2,
 * differing in the immediately flag and in what runs on success. Upload progress events for the
 * current assignment drive progressDialog, and back presses go to the subclass's
 * backPressedPerformAction.
 */
package com.brarara.wcs.ui.qr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.birbit.android.jobqueue.TagConstraint;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brarara.common.Connectivity;
import com.brarara.core.common.Params;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.job.JobManagerUtils;
import com.brarara.job.PostAnswerJob;
import com.brarara.job.Priority;
import com.brarara.service.entity.AnswerV2;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.service.task.event.SubmitProgressEvent;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.CrowdSourcing;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.AssignmentRefreshEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.FinishedPageActivity;
import com.brarara.wcs.upgrade.UpdateOfflineData;
import com.brarara.wcs.util.system.ActivityUtility;
import com.pixplicity.easyprefs.library.Prefs;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public abstract class SuperTaskWorkingActivity extends BaseWebViewActivity {

    private static final String TAG = "SuperTaskWorking";
    protected long assignmentId;
    protected long taskId;
    /**
     * Together with supportDeviceType == 7, a value of 2 sends the answer straight to
     * crowdSourcing instead of showing a confirm dialog.
     */
    protected int taskType;
    protected int supportDeviceType;
    /**
     * Shared by the submit dialogs, showSubmitProgressDialog and onEventMainThread; progress
     * events are ignored while it is null.
     */
    protected ProgressDialog progressDialog;
    protected JsonObject detailJsonObj;
    private String lastMsg = "";
    protected String subject;
    protected String title;
    protected String engine;
    /**
     * Created and acquired in onCreateHandledException and released in onDestroy, which
     * dereferences it, so onDestroy relies on creation having run.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Replaced by each delayed or immediate submit; crowdSourcing only dismisses whatever HUD is
     * current, if there is one.
     */
    protected KProgressHUD mKProgressHUD;
    /**
     * Set from the QAType extra; null when that extra is outside 0 to 3.
     */
    protected AQType aqType;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // Registering here is what delivers SubmitProgressEvent to onEventMainThread; onDestroy
        // unregisters as its first step.
        EventBus.getDefault().register(this);
        getExtraData();
        if (aqType == AQType.PREVIEW || aqType == AQType.LOOK_BACK || aqType == AQType.DO_ASSIGNMENT) {

        } else if (aqType == AQType.EDIT) {

        }
        SystemService.getInstance().clearMemory();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
        Log.d(TAG, "Acquire wake lock");
        // Acquired without a timeout, so the CPU stays on for as long as this screen lives, until
        // onDestroy releases it.
        wakeLock.acquire();
    }

    /**
     * 获取跳转带过来的参数
     */
    private void getExtraData() {
        // A missing QAType extra defaults to ordinal 3, DO_ASSIGNMENT; a missing id or
        // assignmentId defaults to -1.
        aqType = AQType.fromInteger(getIntegerExtra("QAType", AQType.DO_ASSIGNMENT.ordinal()));
        taskId = getLongExtra("id", -1);
        assignmentId = getLongExtra("assignmentId", -1);
    }

    /**
     * Delay Submit Assignment
     */
    public void delaySubmitAssignment(AnswerV2 answer) {
        // The spinner covers the screen while the request runs and is dismissed on both success
        // and error; setCancellable(true) lets the user close it early.
        mKProgressHUD = KProgressHUD.create(SuperTaskWorkingActivity.this)
                .setSize(110, 110)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.msg_submit))
                .setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f).show();
        answer.setTaskName(title);
        answer.setImmediately(false);
        // The first-time hint is shown once: the flag defaults to true and is stored as false
        // right after the toast.
        boolean isFirst = Prefs.getBoolean("isFirstDelaySubmitAssignment", true);
        StatusDesc statusDesc = SystemService.getInstance().getStatusDesc().get(8, null);
        String[] hints = {getResources().getString(R.string.task_hint1), getResources().getString(R.string.task_hint2)};
        // A server-provided status text that contains a '|' overrides both default hints.
        if (statusDesc != null && StringUtils.isNotEmpty(statusDesc.assignmentStatusMsg) && statusDesc.assignmentStatusMsg.contains("|")) {
            // Splits at the last '|', keeping the bar in the first part: "A|B|%s" gives pos 3,
            // hints[0] "A|B|" and hints[1] "%s".
            int pos = statusDesc.assignmentStatusMsg.lastIndexOf("|");
            hints[0] = statusDesc.assignmentStatusMsg.substring(0, pos + 1);
            hints[1] = statusDesc.assignmentStatusMsg.substring(pos + 1);
        }
        if (isFirst) {
            Toast.makeText(SuperTaskWorkingActivity.this, hints[0], Toast.LENGTH_LONG).show();
            Prefs.putBoolean("isFirstDelaySubmitAssignment", false);
        }
        // hints[1] is used as a format string for the delay in the reply, e.g. "%s min" with
        // delayDuration "30" gives "30 min".
        final String tipMsg = hints[1];
        // Same endpoint as immediate submit, here with immediately false; the success reply is
        // read for delayDuration.
        TaskService.getInstance().delaySubmitAssignmentV2(answer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> mKProgressHUD.dismiss())
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        mKProgressHUD.dismiss();
                        String delayDuration = JsonUtils.jsonElementToString(jsonObject.get("delayDuration"));
                        String msg = String.format(tipMsg, String.valueOf(delayDuration));
                        // The tip and both refresh events are posted for subscribers elsewhere
                        // before this screen finishes.
                        EventBus.getDefault().post(new MessageEvent(msg));
                        EventBus.getDefault().post(new SubmitBackRefresh());
                        EventBus.getDefault().post(new AssignmentRefreshEvent(true));
                        SuperTaskWorkingActivity.this.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mKProgressHUD.dismiss();
                    }
                });
    }

    /**
     * Submits with immediately true; on success the answer is uploaded by a PostAnswerJob queued
     * at high priority, and this screen is replaced by the finished page.
     */
    public void immediateSubmitAssignment(AnswerV2 answer) {
        mKProgressHUD = KProgressHUD.create(SuperTaskWorkingActivity.this)
                .setSize(110, 110)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.msg_submit))
                .setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f).show();
        answer.setTaskName(title);
        answer.setImmediately(true);
        TaskService.getInstance().delaySubmitAssignmentV2(answer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> mKProgressHUD.dismiss())
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        mKProgressHUD.dismiss();
                        if (answer != null) {
                            // addJobInBackground queues the job without blocking the main thread;
                            // the job is given this activity as its context.
                            JobManagerUtils.getInstance().getJobManager().addJobInBackground(new PostAnswerJob(SuperTaskWorkingActivity.this, answer, Priority.HIGH));
                        }
                        EventBus.getDefault().post(new SubmitBackRefresh());
                        EventBus.getDefault().post(new AssignmentRefreshEvent(true));
                        switchToFinishedPage();
                    }
                });
    }

    /**
     * Submits with immediately false and, on success, hands taskId and detailJsonObj to
     * CrowdSourcing instead of finishing; no HUD is created here and errors are left to
     * WcsSubscriber.
     */
    public void crowdSourcing(AnswerV2 answer) {
        answer.setTaskName(title);
        answer.setImmediately(false);
        TaskService.getInstance().delaySubmitAssignmentV2(answer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).doOnError(e -> {
        }).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject jsonObject) {
                // The null check is needed because this route never creates a HUD; a HUD left from
                // an earlier submit is dismissed.
                if (mKProgressHUD != null) {
                    mKProgressHUD.dismiss();
                }
                CrowdSourcing.crowdSourcing(SuperTaskWorkingActivity.this, taskId, detailJsonObj);
            }
        });
    }

    /**
     * Submit answer confirmation
     */
    public void showSubmitConfirmDialog(final AnswerV2 answer) {
        // Without a connection this method does nothing; offline submission goes through
        // showOfflineSubmitConfirmDialog.
        if (Connectivity.isConnected(SuperTaskWorkingActivity.this)) {
            answer.setTaskName(title);
            if (supportDeviceType == 7 && taskType == 2) {
                crowdSourcing(answer);
            } else {
                String message = getResources().getString(R.string.task_hint_submit);
                // Buttons: the positive one only cancels, the neutral one exists only on mobile
                // data and submits delayed, and the negative one submits now.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.msg_apply_hint));    //dialog title
                builder.setCancelable(true);
                // cancel
                builder.setPositiveButton(getResources().getString(R.string.menu_cancle), (dialog, which) -> dialog.cancel());

                String btnText = getResources().getString(R.string.task_hint_submit_now);
                // wifi submit
                if (Connectivity.isConnectedMobile(SuperTaskWorkingActivity.this)) {
                    builder.setNeutralButton(getResources().getString(R.string.task_hint_submit_wifi), (dialog, which) -> {
                        delaySubmitAssignment(answer);
                        dialog.cancel();
                    });
                    btnText = getResources().getString(R.string.task_hint_submit_mobile);
                }
                // submit now
                builder.setNegativeButton(btnText, (dialog, which) -> {
                    // Assigns a new, unshown ProgressDialog; a non-null progressDialog is what
                    // lets onEventMainThread apply progress events for this assignment.
                    progressDialog = new ProgressDialog(SuperTaskWorkingActivity.this);
                    // On mobile data a second confirmation appears before the immediate upload;
                    // otherwise the upload starts at once.
                    if (Connectivity.isConnectedMobile(SuperTaskWorkingActivity.this)) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(SuperTaskWorkingActivity.this);
                        builder1.setTitle(getResources().getString(R.string.confirmation)).setMessage(getResources().getString(R.string.hint_wifi))
                                .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        immediateSubmitAssignment(answer);
                                    }
                                })
                                .setPositiveButton(getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();

                                    }
                                }).create().show();
                    } else {
                        immediateSubmitAssignment(answer);
                    }
                    // The outer dialog closes straight away, while the inner confirmation, if any,
                    // stays up on its own.
                    dialog.cancel();
                });

                builder.setMessage(message);
                builder.show();
            }
        }

    }

    /**
     * Show submit confirmation dialog (offline status)
     */
    public void showOfflineSubmitConfirmDialog(final AnswerV2 answer) {
        // Unlike the online dialog, this one is shown whatever the connection state.
        answer.setTaskName(title);
        if (supportDeviceType == 7 && taskType == 2) {
            crowdSourcing(answer);
        } else {
            String message = getResources().getString(R.string.task_hint_submit);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            //dialog title
            builder.setTitle(getResources().getString(R.string.msg_apply_hint));
            builder.setCancelable(true);
            // cancel
            builder.setPositiveButton(getResources().getString(R.string.menu_cancle), (dialog, which) -> dialog.cancel());

            String btnText = getResources().getString(R.string.no_net_submit);
            if (!Connectivity.isConnected(SuperTaskWorkingActivity.this)) {
                btnText = getResources().getString(R.string.no_net_submit);
            }
            // offline submit
            builder.setNegativeButton(btnText, (dialog, which) -> {
                progressDialog = new ProgressDialog(SuperTaskWorkingActivity.this);
                // Saves only when there is still no connection at click time; if the network came
                // back, the click just closes the dialog and nothing is saved.
                if (!Connectivity.isConnected(SuperTaskWorkingActivity.this)) {
                    changAndSaveStatus(answer);
                }
                dialog.cancel();
            });
            builder.setMessage(message);
            builder.show();
        }
    }

    /**
     * Acts only after saveOfflineAnswer returns true: it records offlineSubmitStatus 1 for this
     * assignment with the local time as "yyyy-MM-dd HH:mm:ss", posts SubmitBackRefresh, tells the
     * user and finishes. On a failed save nothing happens and the screen stays open.
     */
    private void changAndSaveStatus(AnswerV2 answerV2) {
        boolean save = AnswerService.getInstance().saveOfflineAnswer(answerV2);
        if (save) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String createAt = sdf.format(new Date());
            UpdateOfflineData.changAndSaveStatus(assignmentId, "offlineSubmitStatus", 1L, createAt);
            EventBus.getDefault().post(new SubmitBackRefresh());
            Toast.makeText(SuperTaskWorkingActivity.this, getResources().getString(R.string.msg_offline_submit), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Builds a non-cancellable horizontal progress dialog whose "0/0" counter is replaced by the
     * scale text from progress events.
     */
    private void showSubmitProgressDialog(final AnswerV2 answer) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.msg_submit));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressNumberFormat("0/0");
        // The cancel button removes queued jobs by tag; the tag is the assignment id as a decimal
        // string, e.g. assignment 42 gives "42".
        progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, getResources().getString(R.string.cancel_submit), (dialog, which) ->
                JobManagerUtils.getInstance().getJobManager().cancelJobs(TagConstraint.ANY, answer.getAssignmentId() + "")
        );
        showProgressDialog();
    }

    @Override
    protected void showProgressDialog() {
        // Guards against a null dialog and against showing one already on screen.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens FinishedPageActivity with the taskId and finishes this screen, so back does not return
     * here.
     */
    private void switchToFinishedPage() {
        Params params = new Params();
        params.put("taskId", taskId);
        ActivityUtility.switchTo(this, FinishedPageActivity.class, params);
        finish();
    }

    /**
     * Upload progress synchronization data
     */
    public void onEventMainThread(SubmitProgressEvent obj) {
        // Events for other assignments, or any arriving while progressDialog is null, are ignored.
        if (obj.getAnswer().getAssignmentId() == assignmentId && progressDialog != null) {
            obj.getPercentage();
            String scale = obj.getScale();
            String fileName = obj.getFileName();
            final long totalSize = obj.getTotalSize();
            long currentSize = obj.getCurrentSize();
            long currPer = 0;
            // The scale string from the event replaces the number label, such as the initial
            // "0/0".
            progressDialog.setProgressNumberFormat(scale);
            String msg;
            if (StringUtils.isNotEmpty(fileName)) {
                msg = getResources().getString(R.string.msg_submit) + "(" + fileName + ")";
            } else {
                msg = getResources().getString(R.string.msg_submit);
            }
            if (lastMsg == null || !msg.equals(lastMsg)) {
                progressDialog.setMessage(msg);
            }
            // The percentage uses integer division on longs, so 350 of 1000 gives 35. A total of 0
            // is treated as done and closes the dialog, which also avoids dividing by zero.
            if (totalSize != 0) {
                currPer = currentSize * 100 / totalSize;
                progressDialog.setProgress((int) currPer);
            } else {
                dismissProgressDialog();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops progress events from reaching a screen that is being torn
        // down.
        EventBus.getDefault().unregister(this);
        releaseSource();
        // Dismissing here keeps the dialog window from outliving the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Releasing a reference-counted wake lock that is not held throws, hence the isHeld check.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        } else {
            Log.i(TAG, "Wake lock is already released, doing nothing");
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        backPressedPerformAction();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        // Consumes every key-up event, so none reach the default handling.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The subclass returns true when it handled the back action; otherwise the item goes to
        // default handling.
        if (backPressedPerformAction()) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is the API level as a string. Only the first back event of a press is
        // routed, and repeats fall through to super. The back key is consumed even when isInit()
        // is false, so it does nothing before init.
        if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isInit()) {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The implementation layer calls the release resource
     */
    public abstract void releaseSource();

    protected abstract boolean backPressedPerformAction();

    public enum AQType {
        PREVIEW, EDIT, LOOK_BACK, DO_ASSIGNMENT;

        /**
         * The numbers match the ordinals 0 to 3; any other value returns null rather than
         * throwing.
         */
        public static AQType fromInteger(int x) {
            switch (x) {
                case 0:
                    return PREVIEW;
                case 1:
                    return EDIT;
                case 2:
                    return LOOK_BACK;
                case 3:
                    return DO_ASSIGNMENT;
            }
            return null;
        }
    }
}
