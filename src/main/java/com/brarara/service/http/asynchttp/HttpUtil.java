/*
 * Sends GET and POST requests through two shared static clients, one asynchronous and one
 * synchronous, and cancelAllRequest can stop both for a given Context. Each request method first
 * turns the header map into Header objects, then reconfigures the shared client (HTTPS socket
 * factory, timeout, retries, user agent), and then issues the call. Any exception along the way is
 * printed and returned as a null handle. Because the clients are shared, settings applied for one
 * request stay in place for later ones.
 */
package com.brarara.service.http.asynchttp;

import android.content.Context;
import android.webkit.URLUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.message.BasicHeader;

/**
 * 异步请求的工具类
 */
public class HttpUtil {
    public static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    public static SyncHttpClient syncHttpClient = new SyncHttpClient();
    /**
     * This is 20 * 1000 = 20000 milliseconds, used both as the request timeout and as the retry
     * timeout.
     */
    private static int TIME_OUT = 20 * 1000;

    public static RequestHandle get(String url, RequestParams requestParams, Map<String, Object> headerMap, String userAgent, Context context, AsyncHttpResponseHandler responseHandler) {
        RequestHandle requestHandle;
        try {

            Header[] headers = getHeaders(headerMap);

            configAsynHttpClient(asyncHttpClient, url, userAgent, responseHandler);

            // Callers must check for a null handle, because a failure while building headers or
            // configuring the client is returned as null, not thrown.
            requestHandle = asyncHttpClient.get(context, url, headers, requestParams, responseHandler);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return requestHandle;
    }

    public static RequestHandle post(String url, RequestParams requestParams, Map<String, Object> headerMap, String userAgent, Context context, AsyncHttpResponseHandler responseHandler) {
        RequestHandle requestHandle;
        try {
            Header[] headers = getHeaders(headerMap);

            configAsynHttpClient(asyncHttpClient, url, userAgent, responseHandler);
            // Works the same way as get; the extra null fills the content-type argument of the
            // library's post overload.
            requestHandle = asyncHttpClient.post(context, url, headers, requestParams, null, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return requestHandle;
    }


    public static RequestHandle syncGet(String url, RequestParams requestParams, Map<String, Object> headerMap, String userAgent, Context context, AsyncHttpResponseHandler responseHandler) {
        RequestHandle requestHandle;
        try {

            Header[] headers = getHeaders(headerMap);

            configAsynHttpClient(syncHttpClient, url, userAgent, responseHandler);


            // The synchronous client blocks the calling thread until the request and its handler
            // callbacks have finished.
            requestHandle = syncHttpClient.get(context, url, headers, requestParams, responseHandler);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return requestHandle;
    }

    public static RequestHandle syncPost(String url, RequestParams requestParams, Map<String, Object> headerMap, String userAgent, Context context, AsyncHttpResponseHandler responseHandler) {
        RequestHandle requestHandle;
        try {
            Header[] headers = getHeaders(headerMap);

            configAsynHttpClient(syncHttpClient, url, userAgent, responseHandler);

            requestHandle = syncHttpClient.post(context, url, headers, requestParams, null, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return requestHandle;
    }

    private static void configAsynHttpClient(AsyncHttpClient httpClient, String url, String userAgent, AsyncHttpResponseHandler responseHandler) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, KeyManagementException, UnrecoverableKeyException {
        // For HTTPS URLs the default Apache socket factory is installed before the request.
        if (URLUtil.isHttpsUrl(url)) {
            setSSLSocketFactory(responseHandler);
        }
        httpClient.setTimeout(TIME_OUT);
        // Allows up to 3 retries, with TIME_OUT passed as the retry timeout.
        httpClient.setMaxRetriesAndTimeout(3, TIME_OUT);

        // A null or empty agent leaves the shared client with whatever user agent an earlier call
        // set.
        if (StringUtils.isNotEmpty(userAgent)) {
            httpClient.setUserAgent(userAgent);
        }
    }

    private static Header[] getHeaders(Map<String, Object> headerMap) {
        Header[] headers = null;
        if (headerMap != null) {
            // A null map gives a null array, meaning no extra headers. A null value throws
            // NullPointerException, which the calling method turns into a null handle. Header
            // order follows the map's iteration order.
            headers = new Header[headerMap.size()];
            int i = 0;

            for (String key : headerMap.keySet()) {
                Object value = headerMap.get(key);
                headers[i] = new BasicHeader(key, value.toString());
                i++;
            }
        }

        return headers;
    }

    /**
     * 使用系统默认的证书及主机名校验配置https
     *
     * @param responseHandler
     */
    private static void setSSLSocketFactory(AsyncHttpResponseHandler responseHandler) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, KeyManagementException, UnrecoverableKeyException {
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

        // The factory is set on the shared asynchronous client.
        asyncHttpClient.setSSLSocketFactory(sf);
    }

    /**
     * 尝试停止所有请求
     * @param context 此相同上下文将会被用来取消
     */
    public static void cancelAllRequest(Context context){
        cancelAllRequest(context, true);
    }


    /**
     * 尝试停止所有请求
     * @param context                 此相同上下文将会被用来取消
     * @param mayInterruptIfRunning   是否中断正在执行的请求
     */
    public static void cancelAllRequest(Context context, boolean mayInterruptIfRunning) {
        // Both clients are cancelled for the same Context, so one call stops requests made through
        // all four request methods with that Context. The one-argument form passes true, so
        // requests that are already running are interrupted.
        asyncHttpClient.cancelRequests(context, mayInterruptIfRunning);

        syncHttpClient.cancelRequests(context, mayInterruptIfRunning);
    }
}
