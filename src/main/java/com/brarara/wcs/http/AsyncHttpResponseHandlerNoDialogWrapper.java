/*
 * Base async HTTP response handler that adds shared failure handling and a stack-trace error
 * report to BaseAsyncHttpResponseHandler, while subclasses supply their own result handling.
 */
package com.brarara.wcs.http;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.webkit.URLUtil;

import com.brarara.service.http.asynchttp.BaseAsyncHttpResponseHandler;
import com.brarara.service.utils.ReportErrorUtil;
import com.brarara.wcs.common.CommonException;

import org.apache.http.Header;

public abstract class AsyncHttpResponseHandlerNoDialogWrapper extends BaseAsyncHttpResponseHandler {
    public AsyncHttpResponseHandlerNoDialogWrapper(Context context) {
        super(context);
    }

    public AsyncHttpResponseHandlerNoDialogWrapper(Context context, Looper looper) {
        super(context,looper);
    }

    /**
     * Every failure, whatever its status code, is wrapped in a CommonException together with the
     * request URL and parameters before handle() runs, so the handling can refer to the request
     * that failed.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable e) {
        CommonException commonException = new CommonException(mContext, statusCode, data, e);
        commonException.setUrl(getHttpUrl());
        commonException.setParams(getHttpParams());
        commonException.handle();
    }

    /**
     * Left empty, so a result passed here is dropped unless a subclass overrides this method.
     */
    @Override
    public void onSuccessHandledException(String resultData) {

    }

    /**
     * Builds one report from the request URL, then the parameters (only when URLUtil.isHttpUrl
     * accepts the URL, which means plain http and not https), then the stack trace, and sends it
     * as a single Exception through ReportErrorUtil.
     */
    protected void reportErrorToUmeng(Throwable e){
        String url = getHttpUrl();
        String error = Log.getStackTraceString(e);
        StringBuilder errorLog = new StringBuilder();

        errorLog.append("request url:" + url + "\n");
        if (URLUtil.isHttpUrl(url))
            errorLog.append("request params:" + getHttpParams() + "\n");
        
        errorLog.append(error);
        ReportErrorUtil.reportError(mContext, new Exception(errorLog.toString()));
    }
}
