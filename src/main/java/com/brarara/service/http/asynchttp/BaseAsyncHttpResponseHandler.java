package com.brarara.service.http.asynchttp;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URI;

import org.apache.http.Header;

/**
 * Base of the app's loopj handlers. A successful reply reaches onSuccessHandledException as text;
 * an exception thrown there is handed to onFailure with the reply's status, so the failure
 * handling of the subclasses deals with it.
 */
public abstract class BaseAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    /**
     * The screen the request was made for; the subclasses show dialogs and messages on it.
     */
    protected Context mContext;

    public BaseAsyncHttpResponseHandler() {
        super();
    }

    public BaseAsyncHttpResponseHandler(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Callbacks are delivered on the given looper.
     */
    public BaseAsyncHttpResponseHandler(Context context, Looper looper) {
        super(looper);
        this.mContext = context;
    }

    /**
     * The reply body as UTF-8 text, or null for an empty body.
     */
    public abstract void onSuccessHandledException(String content);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String content = null;
            if (responseBody != null && responseBody.length > 0) {
                content = new String(responseBody, "UTF-8");
            }
            onSuccessHandledException(content);
        } catch (Exception e) {
            onFailure(statusCode, headers, responseBody, e);
        }
    }

    /**
     * The requested URL without its query, or "" before the request has been sent.
     */
    public String getHttpUrl() {
        URI uri = getRequestURI();
        if (uri == null) {
            return "";
        }
        String url = uri.toString();
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }

    /**
     * The query of the requested URL, which holds the params of a GET; "" when there is none (a
     * POST sends its params in the body).
     */
    public String getHttpParams() {
        URI uri = getRequestURI();
        if (uri == null || uri.getRawQuery() == null) {
            return "";
        }
        return uri.getRawQuery();
    }
}
