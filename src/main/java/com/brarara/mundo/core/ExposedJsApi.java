/*
 * Bridge object exposed to page JavaScript. exec and retrieveJsMessages forward to the
 * ControllerManager singleton with this view and its message queue. The native-side getters
 * (getJSValue, performBackEvent, getAnswer) load a javascript: URL that passes a result to
 * window._mundoNative.setValue. Each getter then blocks on a one-count latch for up to one second
 * while setValue stores the value and counts the latch down. mReturnValue and latch are shared by
 * these getters, so one request should finish before the next starts. env is set from native code
 * and read by the page as JSON.
 */
package com.brarara.mundo.core;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.brarara.mundo.controller.ControllerManager;
import com.brarara.service.utils.JsonUtils;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class ExposedJsApi {
    private MundoWebView mWebView;
    private NativeToJsMessageQueue jsMessageQueue;
    private CountDownLatch latch = null;
    private String mReturnValue;
    private Map<String, Object> env;

    public ExposedJsApi(MundoWebView webView) {
        this.mWebView = webView;
        // The queue is captured once at construction, so later replacement of the view's queue is
        // not seen here.
        this.jsMessageQueue = webView.jsMessageQueue;
    }

    @JavascriptInterface
    public String exec(String service, String action, String callbackId, String argsJson) throws JSONException, IllegalAccessException
    {
        return ControllerManager.getInstance().exec(service, action, callbackId, argsJson, mWebView);
    }

    @JavascriptInterface
    public String retrieveJsMessages() throws IllegalAccessException {
        return ControllerManager.getInstance().retrieveJsMessages(jsMessageQueue);
    }

    /**
     * Evaluates clazz.name in the page and waits up to one second for the value.
     */
    public String getJSValue(String clazz, String name) {
        // Clearing the old value and making a new latch first means a reply to this request cannot
        // be confused with a stale one.
        mReturnValue = null;
        latch = new CountDownLatch(1);
        // For example, clazz "app" and name "version" evaluate the expression app.version in the
        // page.
        clazz += "." + name;
        mWebView.loadUrl("javascript:try{ var result = " + clazz + ";window._mundoNative.setValue(result);}catch(js_eval_err){window._mundoNative.setValue('');}");
        try {
            // The boolean from await is ignored, so on timeout the method returns whatever
            // mReturnValue holds, which is null if setValue has not run yet.
            latch.await(1, TimeUnit.SECONDS);
            return mReturnValue;
        } catch (InterruptedException e) {
            Log.e("BaseWebAppInterface", "Interrupted", e);
            return null;
        }
    }

    /**
     * 执行返回事件
     */
    public String performBackEvent() {
        mReturnValue = null;
        latch = new CountDownLatch(1);
        // The script stringifies the back event's result and reports 'true' if firing it throws.
        mWebView.loadUrl("javascript:try{var result = require('mundo/event').fireDocumentEvent('back', null, true);window._mundoNative.setValue(result + '');}catch(e){console.log('exception firing back event from native');window._mundoNative.setValue('true');};");
        try {
            latch.await(1, TimeUnit.SECONDS);
            return mReturnValue;
        } catch (InterruptedException e) {
            Log.e("BaseWebAppInterface", "Interrupted", e);
            return null;
        }
    }

    /*获取kayle的选择的答案*/
    public String getAnswer(){
        mReturnValue = null;
        latch = new CountDownLatch(1);
        mWebView.loadUrl("javascript:try{var result = window.kayle.answers;console.log(result);window._mundoNative.setValue(result);}catch(e){console.log('exception get answer');window._mundoNative.setValue('');};");
        try {
            latch.await(1, TimeUnit.SECONDS);
            return mReturnValue;
        } catch (InterruptedException e) {
            Log.e("BaseWebAppInterface", "Interrupted", e);
            return null;
        }
    }

    public void setEnv(Map<String, Object> env) {
        this.env = env;
    }

    @JavascriptInterface
    public String getEnv() {
        return JsonUtils.toJson(env);
    }
    @JavascriptInterface
    public void setValue(String value) {
        // The string "undefined" maps to null. For example, result + '' in performBackEvent turns
        // an undefined result into that string.
        mReturnValue = "undefined".equals(value)? null: value;

        try {
            // Counting down releases the thread waiting in one of the getter methods.
            this.latch.countDown();
        } catch (Exception e) {
            // latch is null when no value has been requested yet
        }
    }

    /*跳转浏览器*/
    @JavascriptInterface
    public void openUrl(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mWebView.getMundoActivity().startActivity(intent);
    }

    /* 关闭当前的Activity*/
    @JavascriptInterface
    public void closeActivity() {
        // The activity may be absent, so finish is called only when one exists.
        if (mWebView.getMundoActivity() != null) {
            mWebView.getMundoActivity().finish();
        }
    }
}
