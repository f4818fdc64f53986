/*
 * Adds a modal progress dialog to an asynchronous request handler. onStart shows the dialog with
 * the caller's message or a default loading text and applies the cancelable flag and cancel
 * listener, and onFinish dismisses it. The flag and the listener are read only in onStart, so
 * their setters must be called before the request starts to have any effect.
 */
package com.brarara.service.http.asynchttp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.apache.commons.lang3.StringUtils;

/**
 * 重构异步请求，使用ProgressDialog
 */
public abstract class BaseAsyncHttpResponseHandlerWrapper extends BaseAsyncHttpResponseHandler {
    /** 进度对话框 */
    protected ProgressDialog dialog;

    /** 对话框能否取消 */
    protected boolean isCancelable = false;

    /** 加载框的提示信息 */
    protected String message;

    /** 用来监听对话框取消的监听器 */
    private DialogInterface.OnCancelListener listener;

    public BaseAsyncHttpResponseHandlerWrapper(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    public BaseAsyncHttpResponseHandlerWrapper(Context mContext, String message) {
        super(mContext);
        this.message = message;
    }

    public BaseAsyncHttpResponseHandlerWrapper(Context mContext, boolean initDialog) {
        this.mContext = mContext;
    }

    @Override
    public void onStart() {
        if (StringUtils.isEmpty(message)) {
            dialog = ProgressDialog.show(mContext, "", "加载中...");
        } else {
            dialog = ProgressDialog.show(mContext, "", message);
        }
        // The flag defaults to false, so the back key cannot close the dialog unless
        // setDialogCancelable(true) was called earlier.
        dialog.setCancelable(isCancelable);

        if (listener != null) {
            dialog.setOnCancelListener(listener);
        }
        super.onStart();
    }


    @Override
    public void onFinish() {
        // Dismissing can throw IllegalArgumentException when the dialog's window is no longer
        // attached, for example after its activity has gone; catching it keeps super.onFinish
        // reachable.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onFinish();
    }

    /**
     * 对话框取消事件执行的事件
     * @param listener
     */
    public void setDialogCancelListener(DialogInterface.OnCancelListener listener) {
        this.listener = listener;
    }

    /**
     * 设置对话框是否可以取消，默认情况，对话框不可以取消
     * @param isCancelable
     */
    public void setDialogCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
    }

    /**
     * Shows the dialog created by the last onStart again, and does nothing before the first start.
     */
    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public ProgressDialog getProgressDialog() {
        return dialog;
    }

}
