/*
 * Sets a task button's enabled state and label from an assignment status code, and installs its
 * click listener. Each method looks up the TaskStatus for the code and lets it handle enabling or
 * clicks; the label text comes from the StatusDesc for the same code. In the button-setting
 * methods, an unknown code leaves the button untouched.
 */
package com.brarara.wcs.controller;

import android.content.Context;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.entity.StatusDesc;
import com.brarara.wcs.entity.StatusDescUtils;
import com.brarara.wcs.entity.TaskStatus;

import org.apache.commons.lang3.StringUtils;

public class TaskStatusControl {

    /**
     * 根据状态设置按钮 方法一
     */
    public static void setButtonStatusByTaskStatus(Context mContext, int status, Button assignmentStatusButton, boolean multiSubmit) {
        // Passes showTaskItemLabel as false, so the label is always set whenever a StatusDesc
        // exists.
        setButtonStatusByTaskStatus(mContext, status, assignmentStatusButton, multiSubmit, false);
    }

    /**
     * 根据状态设置按钮 方法二
     */
    public static void setButtonStatusByTaskStatus(Context mContext, int status, Button assignmentStatusButton, boolean multiSubmit, boolean showTaskItemLabel) {
        TaskStatus taskStatus = TaskStatus.getTaskStatusByStatus(status);
        if (taskStatus == null) return;
        //设置是否可以点击
        taskStatus.setButtonEnableByStatus(mContext, status, assignmentStatusButton, multiSubmit);

        StatusDesc desc = StatusDescUtils.getStatusDescByStatus(mContext, status);
        // When showTaskItemLabel is true, the button keeps its current text and only its enabled
        // state changes. multiSubmit picks multiSubmitButtonText over buttonText.
        if (desc != null && !showTaskItemLabel) {
            //设置显示文字
            if (!multiSubmit) {
                assignmentStatusButton.setText(desc.buttonText);
            } else {
                assignmentStatusButton.setText(desc.multiSubmitButtonText);
            }
        }
    }

    /**
     * 根据状态设置按钮
     */
    public static void setLiteButtonStatusByTaskStatus(Context mContext, int status, Button assignmentStatusButton, boolean multiSubmit, boolean showTaskItemLabel) {
        TaskStatus taskStatus = TaskStatus.getTaskStatusByStatus(status);
        if (taskStatus == null) return;
        //设置是否可以点击
        taskStatus.setButtonEnableByStatus(mContext, status, assignmentStatusButton, multiSubmit);

        StatusDesc desc = StatusDescUtils.getStatusDescByStatus(mContext, status);
        if (desc != null && !showTaskItemLabel) {
            //设置显示文字
            if (!multiSubmit) {
                // The lite variant prefers assignmentStatusText and falls back to buttonText when
                // that text is empty or null. The multi-submit text is used as it is.
                if (StringUtils.isNotEmpty(desc.assignmentStatusText)) {
                    assignmentStatusButton.setText(desc.assignmentStatusText);
                } else {
                    assignmentStatusButton.setText(desc.buttonText);
                }
            } else {
                assignmentStatusButton.setText(desc.multiSubmitButtonText);
            }
        }
    }

    /**
     * 任务item的 按钮点击监听
     *
     * @param mContext
     * @param btn
     * @param jsonObject
     */
    public static void setTaskItemBtnOnClickListener(Context mContext, Button btn, JsonObject jsonObject) {
        int status = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus"));
        TaskStatus taskStatus = TaskStatus.getTaskStatusByStatus(status);
        // The status read from assignmentStatus must map to a TaskStatus. With no match,
        // taskStatus is null and this call throws.
        taskStatus.setTaskItemBtnOnClickListener(mContext, btn, jsonObject);
    }
}
