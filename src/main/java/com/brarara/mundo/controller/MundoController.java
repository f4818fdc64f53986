/*
 * Base for controllers whose public methods are called from the web page by name. execute parses
 * the JSON argument array and reflectively invokes the public method whose name equals the action
 * and whose parameters fit the arguments. Before any action runs, setMundoWebView must supply the
 * view and activity, and setCallbackContext the callback that the subclass answers through.
 * onDestroy clears all three, after which getString returns "".
 */
package com.brarara.mundo.controller;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.brarara.mundo.MundoActivity;
import com.brarara.mundo.core.CallbackContext;
import com.brarara.mundo.core.MundoArgs;
import com.brarara.mundo.core.MundoWebView;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.json.JSONException;

public class MundoController {
    private static final String TAG = "MundoController";

    protected MundoWebView mMundoWebView;
    //    activity 实体
    protected MundoActivity mMundoActivity;

    // 回调实体
    protected CallbackContext jsCallbackContext;


    public boolean execute(String action, String rawArgs) throws JSONException {
        // rawArgs must be a JSON array, and anything else throws from getAsJsonArray.
        JsonArray argsJson = new JsonParser().parse(rawArgs).getAsJsonArray();
        return execute(action, argsJson);
    }

    public boolean execute(String action, JsonArray argsJson) throws JSONException {
        return execute(action, new MundoArgs(argsJson));
    }

    public boolean execute(String action, MundoArgs args) throws JSONException {
        return dynamicInvokeMethod(action, args);
    }


    private boolean dynamicInvokeMethod(String action, MundoArgs args)
            throws JSONException {
        int methodArgLength = args.length();
        // Each argument is taken from MundoArgs in order, so their count and runtime types decide
        // which overload matches.
        Object[] arguments = new Object[methodArgLength];
        for (int i = 0; i < methodArgLength; i++) {
            arguments[i] = args.get(i);
        }
        try {
            // MethodUtils picks a method by name and assignable argument types, so one action name
            // can reach different overloads depending on the arguments. A missing method, an
            // inaccessible one, or one that throws makes execute return false, with the cause only
            // logged.
            MethodUtils.invokeMethod(this, action, arguments);
            return true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void controllerInitialize() {
    }

    /**
     * 销毁当前的资源
     */
    public void onDestroy() {
        // Subclasses that need these fields during cleanup must call this last.
        mMundoWebView = null;
        mMundoActivity = null;
        jsCallbackContext = null;
    }


    /**
     * onActivityResult回调
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    /**
     * 暂停方法调用时触发
     *
     * @param multitasking
     */
    public void onPause(boolean multitasking) {

    }

    /**
     * 恢复方法调用时触发
     *
     * @param multitasking
     */
    public void onResume(boolean multitasking) {

    }

    /**
     * 设置 webview
     *
     * @param webview
     */
    public void setMundoWebView(MundoWebView webview) {
        mMundoWebView = webview;
        // The webview's activity is cast, so it must be a MundoActivity or this throws
        // ClassCastException.
        mMundoActivity = (MundoActivity) webview.getMundoActivity();
    }

    /**
     * 设置 当前消息
     *
     * @param context
     */
    public void setCallbackContext(CallbackContext context) {
        jsCallbackContext = context;
    }

    protected String getString(int resId) {
        // Falls back to "" once onDestroy has cleared the activity, so error messages turn empty
        // instead of throwing.
        if (mMundoActivity != null) {
            return mMundoActivity.getString(resId);
        }
        return "";
    }

    protected String getString(int resId, Object formatArg) {
        if (mMundoActivity != null) {
            return mMundoActivity.getString(resId, formatArg);
        }
        return "";
    }
}
