/*
 * Hosts a MundoWebView inside an activity. onCreate builds the web view, publishes a "device"
 * environment variable describing the handset, and then initializes the view; later lifecycle
 * callbacks are forwarded to it. Controllers launch other activities through
 * startActivityForResult, which records the controller so onActivityResult can hand the result
 * back, and clears keepRunning until onResume restores it. Most public methods just delegate to
 * the web view, so they need initWebView to have run first.
 */
package com.brarara.mundo;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.brarara.common.DeviceUtil;
import com.brarara.core.LabaActivity;
import com.brarara.mundo.controller.MundoController;
import com.brarara.mundo.core.MundoWebView;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MundoActivity extends LabaActivity {
    protected MundoWebView webView;

    /**
     * The one controller waiting for onActivityResult; set by startActivityForResult or
     * setActivityResultCallback and not cleared after a result is delivered.
     */
    protected MundoController activityResultCallback = null;
    /**
     * Passed to the web view on pause and resume; true by default and false while a
     * controller-launched activity is in front.
     */
    protected boolean keepRunning = true;
    /**
     * The keepRunning value saved when a controller launches an activity, so onResume can put it
     * back.
     */
    protected boolean activityResultKeepRunning;
    private boolean needWebPageTitle = false;

    /**
     * Handed out through getThreadPool for work off the main thread.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, so each new activity instance gets its own MundoWebView.
        initWebView();
    }

    /**
     * Builds the object published as the "device" variable. The four identifier reads share one
     * try block: if one throws, it and the reads after it keep the empty default while earlier
     * values stay. The remaining reads sit outside the try, so their exceptions propagate.
     */
    private JsonObject getDeviceEnv() {
        String deviceId = "";
        String subscriberId = "";
        String simSerialNumber = "";
        String androidID = "";

        try {
            deviceId = DeviceUtil.getDeviceId(MundoActivity.this);
            subscriberId = DeviceUtil.getSubscriberId(MundoActivity.this);
            simSerialNumber = DeviceUtil.getSimSerialNumber(MundoActivity.this);
            // This result goes out under the key "serial".
            androidID = DeviceUtil.getHardwareSerialNumbe(MundoActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObject deviceJson = new JsonObject();
        String version = DeviceUtil.getOSVersion();
        String platform = DeviceUtil.getPlatform();
        String model = DeviceUtil.getModel();
        String mac = DeviceUtil.getMacAddress(this);
        String product = DeviceUtil.getProductName();
        Locale locale = getResources().getConfiguration().locale;
        deviceJson.addProperty("model", model);
        deviceJson.addProperty("platform", platform);
        deviceJson.addProperty("version", version);
        deviceJson.addProperty("mac", mac);
        deviceJson.addProperty("product", product);
        deviceJson.addProperty("imei", deviceId);
        deviceJson.addProperty("imsi", subscriberId);
        deviceJson.addProperty("simsn", simSerialNumber);
        deviceJson.addProperty("serial", androidID);
        // The locale's text form is lowercased, so en_US becomes en_us.
        deviceJson.addProperty("language", locale.toString().toLowerCase());
        return deviceJson;
    }

    /**
     * addEnvVar writes to this.webView, so the view must exist before initEnvVar, and the device
     * entry is in place before webView.init runs.
     */
    protected void initWebView() {
        this.webView = new MundoWebView(this);
        this.initEnvVar();
        this.webView.init(this);
    }

    /**
     * Subclasses can override this to publish more variables; calling super keeps the "device"
     * entry.
     */
    protected void initEnvVar() {
        addEnvVar("device", getDeviceEnv());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results for every request code go to the single recorded controller.
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView stays null if initWebView never completed, so the destroy, pause and resume
        // hooks skip it.
        if (this.webView != null) {
            this.webView.handleDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.webView == null) {
            return;
        }
        // The view receives the current flag and the value saved at launch before the flag is
        // restored below.
        this.webView.handleResume(this.keepRunning, this.activityResultKeepRunning);
        // Only a saved true value restores keepRunning. Example: keepRunning true, a controller
        // launches, so saved becomes true and keepRunning false; pause passes false; resume passes
        // (false, true), then sets keepRunning true and saved false.
        if (!this.keepRunning || this.activityResultKeepRunning) {
            // Restore multitasking state
            if (this.activityResultKeepRunning) {
                this.keepRunning = this.activityResultKeepRunning;
                this.activityResultKeepRunning = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.webView == null) {
            return;
        }
        // False here while a controller-launched activity is in front.
        this.webView.handlePause(this.keepRunning);
    }

    /**
     * With a null controller the flag is saved but not cleared, and any previous receiver is
     * dropped.
     */
    public void startActivityForResult(MundoController controller, Intent intent, int requestCode) {
        this.activityResultCallback = controller;
        this.activityResultKeepRunning = this.keepRunning;
        if (controller != null) {
            this.keepRunning = false;
        }
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Replaces the result receiver without launching anything or touching keepRunning.
     */
    public void setActivityResultCallback(MundoController plugin) {
        this.activityResultCallback = plugin;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * This and the delegating methods below need webView set by initWebView.
     */
    protected void addEnvVar(String name, Object val) {
        this.webView.addEnvVar(name, val);
    }

    protected void removeEnvVar(String name) {
        this.webView.removeEnvVar(name);
    }

    public Map<String, Object> getEnvVar() {
        return this.webView.getEnvVar();
    }

    public void setNeedDetectBackEvent(boolean flag) {
        this.webView.setNeedDetectBackEvent(flag);
    }

    public boolean isLoadingError() {
        return this.webView.isLoadingError();
    }

    public String getAnswer() {
        return this.webView.getAnswer();
    }

    public void performBackEvent() {
        this.webView.performBackEvent();
    }

    public void onAudioKeyDown(int keyCode, int soundLevel) {
        this.webView.onAudioKeyDown(keyCode, soundLevel);
    }

    public void fireDocumentEvent(String eventName) {
        this.webView.fireDocumentEvent(eventName);
    }

    public void fireDocumentEvent(String eventName, int soundLevel) {
        this.webView.fireDocumentEvent(eventName, soundLevel);
    }

    public boolean isNeedWebPageTitle() {
        return needWebPageTitle;
    }

    public void setNeedWebPageTitle(boolean needWebPageTitle) {
        this.needWebPageTitle = needWebPageTitle;
    }
}
