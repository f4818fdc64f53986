package com.brarara.android.persistent.http;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking GET and POST over one shared OkHttpClient. A GET carries the params in the query
 * string, a POST as a form body. Params and headers may be null, and entries with a null value are
 * left out. Each exchange is logged through HttpLoggingInterceptor. The caller reads and closes
 * the returned response.
 */
public class DefaultOkHttp3 {

    private static final int CONNECT_TIME_OUT = 20;
    private static final int READ_TIME_OUT = 30;
    private static final int WRITE_TIME_OUT = 30;

    private final OkHttpClient mOkHttpClient;

    public DefaultOkHttp3(Context context) {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT, context))
                .build();
    }

    /**
     * For example get("https://host/2/tasks/x", {page=1}, headers) requests
     * "https://host/2/tasks/x?page=1". Throws IOException when the exchange fails; an HTTP error
     * status is returned as a response.
     */
    public Response get(String url, Map<String, Object> params, Map<String, String> headers) throws IOException {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() != null) {
                    urlBuilder.addQueryParameter(param.getKey(), param.getValue().toString());
                }
            }
        }
        Request.Builder requestBuilder = new Request.Builder().url(urlBuilder.build()).get();
        addHeaders(requestBuilder, headers);
        return mOkHttpClient.newCall(requestBuilder.build()).execute();
    }

    /**
     * Sends the params as application/x-www-form-urlencoded.
     */
    public Response post(String url, Map<String, Object> params, Map<String, String> headers) throws IOException {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() != null) {
                    formBuilder.add(param.getKey(), param.getValue().toString());
                }
            }
        }
        Request.Builder requestBuilder = new Request.Builder().url(url).post(formBuilder.build());
        addHeaders(requestBuilder, headers);
        return mOkHttpClient.newCall(requestBuilder.build()).execute();
    }

    private void addHeaders(Request.Builder requestBuilder, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) {
                requestBuilder.header(header.getKey(), header.getValue());
            }
        }
    }
}
