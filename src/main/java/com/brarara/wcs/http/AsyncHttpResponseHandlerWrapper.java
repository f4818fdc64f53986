/*
 * Extends BaseAsyncHttpResponseHandlerWrapper with the same failure path and error report as
 * AsyncHttpResponseHandlerNoDialogWrapper: a failure becomes a CommonException carrying the URL
 * and parameters, and reports combine the URL, the parameters and the stack trace.
 */
package com.brarara.wcs.http;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import com.brarara.service.http.asynchttp.BaseAsyncHttpResponseHandlerWrapper;
import com.brarara.service.utils.ReportErrorUtil;
import com.brarara.wcs.common.CommonException;

import org.apache.http.Header;

public abstract class AsyncHttpResponseHandlerWrapper extends BaseAsyncHttpResponseHandlerWrapper {
    public AsyncHttpResponseHandlerWrapper(Context context) {
        super(context);
    }

    /**
     * Sets the inherited isCancelable field to false and stores the inherited message field; what
     * these two fields do is decided by the base class.
     */
    public AsyncHttpResponseHandlerWrapper(Context context, String message) {
        super(context);
        isCancelable = false;
        this.message = message;
    }

    /**
     * The status code, body and throwable go into a CommonException along with the URL and
     * parameters, and then handle() runs.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable e) {
        CommonException commonException = new CommonException(mContext, statusCode, data, e);
        commonException.setUrl(getHttpUrl());
        commonException.setParams(getHttpParams());
        commonException.handle();
    }

    /**
     * Parameters are added to the report only for URLs that URLUtil.isHttpUrl accepts, so for an
     * https URL the report holds just the URL and the stack trace.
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
