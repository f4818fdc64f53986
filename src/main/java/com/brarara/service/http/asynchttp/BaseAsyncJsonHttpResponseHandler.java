/*
 * Wraps the android-async-http response handler with a progress dialog that is shown in onStart
 * and dismissed in onFinish, and turns the raw body into a String for one abstract callback. A
 * successful body goes from the byte-array onSuccess through onSuccess(String) into
 * onSuccessHandledException. The cancelable flag and the cancel listener are read only when the
 * dialog is created, so they must be set before the request starts.
 */
package com.brarara.service.http.asynchttp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 封装一下AsynJsonHttpResponseHandler
 */
public abstract class BaseAsyncJsonHttpResponseHandler extends AsyncHttpResponseHandler {
    private Context mContext;

    private boolean isCancelable = false;
    private String message;
    private DialogInterface.OnCancelListener listener;
    private ProgressDialog dialog;

    public BaseAsyncJsonHttpResponseHandler(Context mContext) {
        super();
        this.mContext = mContext;
    }


    public BaseAsyncJsonHttpResponseHandler(Context mContext, String message) {
        super();
        this.mContext = mContext;
        this.message = message;
    }

    @Override
    public void onStart() {
        if (StringUtils.isEmpty(message)) {
            dialog = ProgressDialog.show(mContext, "", "加载中...");
        } else {
            dialog = ProgressDialog.show(mContext, "", message);
        }
        dialog.setCancelable(isCancelable);

        if (listener != null) {
            dialog.setOnCancelListener(listener);
        }
        super.onStart();
    }


    @Override
    public void onFinish() {
        // The dialog is null if onStart never ran; the catch covers dismissing a dialog whose
        // window has already been detached.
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

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public ProgressDialog getProgressDialog() {
        return dialog;
    }

    /**
     * 成功的回调函数
     */
    public abstract void onSuccessHandledException(String content);

    public void onSuccess(String content) {
        // Any exception thrown by the subclass is caught and discarded here, so it never reaches
        // the library or the caller and nothing is logged.
        try {
            onSuccessHandledException(content);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // An empty body gives null rather than an empty string, so implementations must handle
        // null. A non-empty body is decoded with the platform default charset.
        if (responseBody.length > 0) {//有数据
            onSuccess(new String(responseBody));
        } else {
            onSuccess(null);
        }
    }
}
