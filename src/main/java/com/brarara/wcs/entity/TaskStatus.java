/*
 * Maps the numeric task status codes in task data to enum constants, each of which decides whether
 * a task item's apply button is enabled and what a click on it does. A caller looks up a constant
 * with getTaskStatusByStatus, then calls setButtonEnableByStatus and setTaskItemBtnOnClickListener
 * on it for the same button. Every click listener first calls ApplyTaskControl.recordPositionInfo
 * with the button. In most states it then hands the context, button and task JSON to one
 * ApplyTaskControl action. The index field holds the numeric code, but the lookup switches on
 * literal values and does not read it.
 */
package com.brarara.wcs.entity;

import android.content.Context;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.brarara.wcs.controller.ApplyTaskControl;
import com.brarara.wcs.ui.BaseAssignmentActivity;

public enum TaskStatus {

    /**
     * Expired: the button is always disabled and its listener only records the position, so no
     * task action is reachable from this state.
     */
    TASK_STATUS_EXPIRED(-1) {//已超期

        @Override
        public void setButtonEnableByStatus(Context context, int taskStatus, Button btnApply, boolean canRestartWorking) {
            btnApply.setEnabled(false);
        }

        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button btnApply, final JsonObject taskObject) {
            // The listener is still attached, so if the button is later enabled, a click records
            // the position and does nothing more.
            btnApply.setOnClickListener(v -> ApplyTaskControl.recordPositionInfo(btnApply));
        }
    },// 已超期

    /**
     * Open: always enabled, and a click runs the apply action. This is also the constant returned
     * for codes the lookup does not know.
     */
    TASK_STATUS_OPEN(0) { //可以申请,或者重做

        @Override
        public void setButtonEnableByStatus(Context context, int taskStatus, Button btnApply, boolean canRestartWorking) {
            btnApply.setEnabled(true);
        }

        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button btnApply, final JsonObject taskObject) {
            btnApply.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(btnApply);
                ApplyTaskControl.executeApplyAction(context, btnApply, taskObject);
            });
        }

    },// 可以申请,或者重做

    /**
     * Timed out: enabled only when the caller passes canRestartWorking as true, and a click then
     * runs the same apply action as the open state.
     */
    TASK_STATUS_TIME_OUT(1) {//已过期

        @Override
        public void setButtonEnableByStatus(Context context, int taskStatus, Button btnApply, boolean canRestartWorking) {
            btnApply.setEnabled(canRestartWorking);
        }

        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button btnApply, final JsonObject taskObject) {
            btnApply.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(btnApply);
                ApplyTaskControl.executeApplyAction(context, btnApply, taskObject);
            });
        }
    },//已过期

    /**
     * Applied: disabled, and a click only records the position, as in the expired state.
     */
    TASK_STATUS_APPLIED(2) {//已申请

        @Override
        public void setButtonEnableByStatus(Context context, int taskStatus, Button btnApply, boolean canRestartWorking) {
            btnApply.setEnabled(false);
        }

        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button btnApply, final
        JsonObject taskObject) {
            btnApply.setOnClickListener(v -> ApplyTaskControl.recordPositionInfo(btnApply));
        }
    },//已申请
    /**
     * Rejected: always enabled, and a click runs the restart-working action, which takes the task
     * JSON before the button, unlike the other actions.
     */
    TASK_STATUS_REJECTED(3) { //被拒绝
        @Override
        public void setButtonEnableByStatus(Context context, int taskStatus, Button btnApply, boolean canRestartWorking) {
            btnApply.setEnabled(true);
        }

        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button btnApply, final
        JsonObject taskObject) {
            btnApply.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(btnApply);
                ApplyTaskControl.executeRestartWorkingAction(context, taskObject,btnApply);
            });
        }

    },//被拒绝

    /**
     * Working: always enabled, and a click runs the continue-working action.
     */
    TASK_STATUS_WORKING(4) {//工作中

        @Override
        public void setButtonEnableByStatus(Context context, int taskStatus, Button btnApply, boolean canRestartWorking) {
            btnApply.setEnabled(true);
        }

        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button btnApply, final
        JsonObject taskObject) {
            btnApply.setOnClickListener(v -> {

                ApplyTaskControl.recordPositionInfo(btnApply);
                ApplyTaskControl.executeContinueWorkingAction(context, btnApply, taskObject);
            });
        }

    },//工作中

    /**
     * Submitted, refused (127) and complete (146) share one pattern: enabled only when
     * canRestartWorking is true, and a click runs executeHasSubmitedAction.
     */
    TASK_STATUS_SUBMITTED(5) {//已提交

        @Override
        public void setButtonEnableByStatus(Context context, int taskStatus, Button btnApply, boolean canRestartWorking) {
            btnApply.setEnabled(canRestartWorking);
        }

        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button btnApply, final
        JsonObject taskObject) {
            btnApply.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(btnApply);
                ApplyTaskControl.executeHasSubmitedAction(context, btnApply, taskObject);
            });

        }

    },//已提交

    TASK_STATUS_REFUSED(6) {//被驳回

        @Override
        public void setButtonEnableByStatus(Context context, int taskStatus, Button btnApply, boolean canRestartWorking) {
            btnApply.setEnabled(canRestartWorking);
        }

        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button btnApply, final
        JsonObject taskObject) {
            btnApply.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(btnApply);
                ApplyTaskControl.executeHasSubmitedAction(context, btnApply, taskObject);
            });

        }

    },//被驳回

    TASK_STATUS_COMPLETE(7) {//已完成

        @Override
        public void setButtonEnableByStatus(Context context, int taskStatus, Button btnApply, boolean canRestartWorking) {
            btnApply.setEnabled(canRestartWorking);
        }

        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button btnApply, final
        JsonObject taskObject) {
            btnApply.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(btnApply);
                ApplyTaskControl.executeHasSubmitedAction(context, btnApply, taskObject);
            });

        }

    },//已完成

    /**
     * Delayed submit: inside a BaseAssignmentActivity or subclass the button is always enabled,
     * and elsewhere it follows canRestartWorking. A click runs the Wi-Fi submit action, as in the
     * submitting and waiting-submit states.
     */
    TASK_STATUS_DELAY_SUBMIT(8) {

        @Override
        public void setButtonEnableByStatus(Context context, int taskStatus, Button btnApply, boolean canRestartWorking) {
            if (context instanceof BaseAssignmentActivity) {
                btnApply.setEnabled(true);
            } else {
                btnApply.setEnabled(canRestartWorking);
            }
        }

        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button btnApply, final
        JsonObject taskObject) {

            btnApply.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(btnApply);
                ApplyTaskControl.executeWifiSubmitAction(context, btnApply, taskObject);
            });

        }
    },//离线提交

    /**
     * Abandoned: always enabled, and a click applies again through the same apply action as the
     * open state.
     */
    TASK_STATUS_ABANDONED(9) {//已放弃

        @Override
        public void setButtonEnableByStatus(Context context, int taskStatus, Button btnApply, boolean canRestartWorking) {
            btnApply.setEnabled(true);
        }

        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button btnApply, final
        JsonObject taskObject) {
            btnApply.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(btnApply);
                ApplyTaskControl.executeApplyAction(context, btnApply, taskObject);
            });
        }

    },//已放弃

    /**
     * Sold out: disabled, and a click only records the position.
     */
    TASK_STATUS_SELL_OUT(10) {//已售馨

        @Override
        public void setButtonEnableByStatus(Context context, int taskStatus, Button btnApply, boolean canRestartWorking) {
            btnApply.setEnabled(false);
        }

        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button btnApply, final
        JsonObject taskObject) {
            btnApply.setOnClickListener(v -> ApplyTaskControl.recordPositionInfo(btnApply));
        }

    },//已售馨

    TASK_STATUS_SUBMITTING(11) {//提交中

        // Does not touch the enabled state, so the button keeps whatever enabled value it already
        // had; the waiting-submit state at 240 behaves the same way.
        @Override
        public void setButtonEnableByStatus(Context context, int taskStatus, Button btnApply, boolean canRestartWorking) {
        }

        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button btnApply, final
        JsonObject taskObject) {
            btnApply.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(btnApply);
                ApplyTaskControl.executeWifiSubmitAction(context, btnApply, taskObject);
            });
        }

    },//任务在提交过程中

    TASK_STATUS_WAITING_SUBMIT(12) {//待提交

        @Override
        public void setButtonEnableByStatus(Context context, int taskStatus, Button btnApply, boolean canRestartWorking) {
        }

        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button btnApply, final
        JsonObject taskObject) {
            btnApply.setOnClickListener(v -> {

                ApplyTaskControl.recordPositionInfo(btnApply);
                ApplyTaskControl.executeWifiSubmitAction(context, btnApply, taskObject);
            });
        }

    };//待提交

    /**
     * Every constant implements this. A disabled Android Button delivers no clicks, so this method
     * decides whether the listener set by the other method can fire.
     */
    abstract public void setButtonEnableByStatus(Context content, int taskStatus, Button btnApply, boolean
            canRestartWorking);

    /**
     * setOnClickListener keeps only one listener, so each call replaces whatever listener the
     * button had before.
     */
    abstract public void setTaskItemBtnOnClickListener(final Context content, final Button btnApply, final
    JsonObject taskObject);

    /**
     * The numeric status code set by the constructor. An enum constant is a single shared
     * instance, so setIndex changes the value every user of that constant sees for the rest of the
     * process.
     */
    private int index;

    TaskStatus(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Converts a numeric status code to its constant: each code from -1 through 12 maps to the
     * constant built with that number. Because the lookup does not read index, these case literals
     * must stay in step with the constructor arguments.
     */
    public static TaskStatus getTaskStatusByStatus(int status) {

        switch (status) {
            case -1:
                return TASK_STATUS_EXPIRED;
            case 0:
                return TASK_STATUS_OPEN;
            case 1:
                return TASK_STATUS_TIME_OUT;
            case 2:
                return TASK_STATUS_APPLIED;
            case 3:
                return TASK_STATUS_REJECTED;
            case 4:
                return TASK_STATUS_WORKING;
            case 5:
                return TASK_STATUS_SUBMITTED;
            case 6:
                return TASK_STATUS_REFUSED;
            case 7:
                return TASK_STATUS_COMPLETE;
            case 8:
                return TASK_STATUS_DELAY_SUBMIT;
            case 9:
                return TASK_STATUS_ABANDONED;
            case 10:
                return TASK_STATUS_SELL_OUT;
            case 11:
                return TASK_STATUS_SUBMITTING;
            case 12:
                return TASK_STATUS_WAITING_SUBMIT;
            // Any other code, for example 13 or -2, yields TASK_STATUS_OPEN, so callers never get
            // null and an unknown status shows an enabled apply button.
            default:
                return TASK_STATUS_OPEN;
        }
    }
}
