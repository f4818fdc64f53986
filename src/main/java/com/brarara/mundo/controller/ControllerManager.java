/*
 * Singleton that resolves page calls to controllers and runs them. A service name becomes a class
 * name in each registered package, is loaded by reflection and cached per name, so later calls
 * reuse the same instance; the name "context" instead uses the web view's own context controller.
 * exec binds the controller to the web view and a fresh CallbackContext, runs the action while the
 * native-to-JS queue is paused, reports failures as ControllerResult statuses, and returns the
 * encoded queued messages.
 */
package com.brarara.mundo.controller;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.brarara.mundo.core.CallbackContext;
import com.brarara.mundo.core.ControllerResult;
import com.brarara.mundo.core.MundoWebView;
import com.brarara.mundo.core.NativeToJsMessageQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class ControllerManager {
    private static String TAG = "ControllerManager";
    /**
     * Keyed by the name exactly as given, so "code" and "Code" resolve to the same class but load
     * two separate instances.
     */
    private final HashMap<String, MundoController> controllerMap = new HashMap<>();
    /**
     * Searched in insertion order; the first package holding a matching controller class wins.
     */
    private List<String> packages = new ArrayList<>();

    /**
     * Holder
     */
    static class ControllerManagerHolder {
        /**
         * The instance is created when getInstance first touches this holder class.
         */
        static ControllerManager instance = new ControllerManager();
    }

    private ControllerManager() {
        // The own package goes first, so controllers here, such as CodeController, resolve without
        // registration.
        packages.add(getClass().getPackage().getName());
    }

    public static ControllerManager getInstance() {
        return ControllerManagerHolder.instance;
    }

    /**
     * 初始化
     */
    public void init() {
        // Empties only the cache; packages stay, and the next call per name creates a fresh
        // controller.
        controllerMap.clear();
    }

    /**
     * 查找Controller全类名
     */
    private String findFullControllerClassNameByActionName(String packageName, String actionName) {
        // For example, ("com.brarara.mundo.controller", "code") gives
        // "com.brarara.mundo.controller.CodeController".
        StringBuilder sb = new StringBuilder();
        sb.append(packageName);
        sb.append(".");
        sb.append(StringUtils.capitalize(actionName));
        sb.append("Controller");
        return sb.toString();
    }

    /**
     * 获得MundoController
     */
    public MundoController getController(String actionName) {
        // A cached instance is returned even if its package was removed afterwards.
        MundoController controller = this.controllerMap.get(actionName);
        if (controller != null) {
            return controller;
        }
        for (String packageName : packages) {
            String fullClassName = findFullControllerClassNameByActionName(packageName, actionName);
            // A missing class or one that is not a MundoController gives null and the search moves
            // on; misses are not cached, so they are retried on each call.
            controller = instantiateController(fullClassName);
            if (controller != null) {
                controllerMap.put(actionName, controller);
                return controller;
            }
        }
        return null;
    }

    /**
     * Any failure, from an empty name or unknown class to a failing constructor, ends in null
     * rather than an exception.
     */
    private MundoController instantiateController(String className) {
        Class<?> c = null;
        try {
            if (className != null && !"".equals(className)) {
                c = Class.forName(className);
            }
            boolean isMundoControlle = c != null & MundoController.class.isAssignableFrom(c);
            if (isMundoControlle) {
                // newInstance needs an accessible no-argument constructor.
                return (MundoController) c.newInstance();
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String exec(final String service, final String action, final String callbackId, final String jsonArgsString, MundoWebView webView)
            throws JSONException, IllegalAccessException {
        String result = "";
        // Null arguments return this marker text before any callback is created or the queue is
        // touched.
        if (jsonArgsString == null) {
            return "@Null arguments.";
        }
        final CallbackContext callbackContext = new CallbackContext(webView, callbackId);
        final NativeToJsMessageQueue jsMessageQueue = webView.jsMessageQueue;
        // Paused for the whole call and always resumed in the finally block, even if the body
        // throws.
        jsMessageQueue.setPaused(true);
        try {
            ControllerManager controllerManager = getInstance();
            // 同步
            MundoController controller = null;
            if (service != null && "context".equals(service.toLowerCase())) {
                controller = webView.getContextController();
            } else {
                controller = controllerManager.getController(service);
            }
            // An unknown service reports CLASS_NOT_FOUND_EXCEPTION through the callback and
            // returns null without popping the queue.
            if (controller == null) {
                Log.d(TAG, "exec() call to unknown plugin: " + service);
                ControllerResult cr = new ControllerResult(ControllerResult.Status.CLASS_NOT_FOUND_EXCEPTION);
                callbackContext.sendControllerResult(cr);
                result = null;
            } else {
                // The cached controller is rebound on every call, so its callback context from an
                // earlier call is replaced.
                controller.setMundoWebView(webView);
                controller.setCallbackContext(callbackContext);
                webView.registerController(controller);
                try {
                    boolean ret = controller.execute(action, jsonArgsString);
                    // false means the controller does not handle this action, reported as
                    // INVALID_ACTION.
                    if (!ret) {
                        ControllerResult cr = new ControllerResult(ControllerResult.Status.INVALID_ACTION);
                        callbackContext.sendControllerResult(cr);
                    }
                } catch (JSONException e) {
                    ControllerResult cr = new ControllerResult(ControllerResult.Status.JSON_EXCEPTION);
                    callbackContext.sendControllerResult(cr);
                } catch (Exception e) {
                    ControllerResult cr = new ControllerResult(ControllerResult.Status.ERROR, e.getMessage());
                    callbackContext.sendControllerResult(cr);
                }
                // Whatever the queue holds after execute, including any failure status sent above,
                // becomes the return value.
                result = jsMessageQueue.popAndEncode();
            }
        } catch (Throwable ex) {
            // Errors escaping the handlers above are only printed; the call returns the result set
            // so far, normally the empty string.
            ex.printStackTrace();
        } finally {
            jsMessageQueue.setPaused(false);
        }
        return result;
    }

    @JavascriptInterface
    public String retrieveJsMessages(NativeToJsMessageQueue jsMessageQueue) throws IllegalAccessException {
        return jsMessageQueue.popAndEncode();
    }

    /**
     * 添加插件包
     */
    public void registerControllerPackage(String pkgName) {
        // Duplicates are allowed; later packages only supply names not found in earlier ones.
        packages.add(pkgName);
    }

    /**
     * 删除插件包
     */
    public void removeControllerPackage(String pkgName) {
        // Removes the first matching entry; controllers already cached from that package stay in
        // the map.
        packages.remove(pkgName);
    }

}
