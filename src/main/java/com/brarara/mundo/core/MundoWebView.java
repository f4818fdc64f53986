/*
 * Hosts a hybrid web page in an Android WebView and bridges it to native code. One of the init
 * methods must be called once with the activity before use: it configures settings, installs the
 * chrome and page clients, creates the native-to-JS message queue and exposes the _mundoNative
 * interface. Native events such as hardware keys, pause, resume and back reach the page as
 * javascript: URLs that call the page's event module. loadUrl is the entry point for navigation:
 * online it turns offline.json URLs into a data update with a progress dialog, offline it swaps
 * the Kayle V2 URL for a local one, and it records the last real URL. The page client sets the
 * loading and error flags here, which the touch listener and back-key handling read.
 */
package com.brarara.mundo.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brarara.common.Connectivity;
import com.brarara.mundo.MundoActivity;
import com.brarara.mundo.R;
import com.brarara.mundo.controller.MundoController;
import com.brarara.mundo.service.MundoService;
import com.brarara.mundo.util.OfflineUrl;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MundoWebView extends WebView {

    public static final String TAG = "MundoWebView";

    /**
     * Key codes the page has claimed through setButtonPlumbedToJs; only back and the two volume
     * keys can ever be stored.
     */
    private HashSet<Integer> boundKeyCodes = new HashSet<Integer>();

    public NativeToJsMessageQueue jsMessageQueue;
    /**
     * Last real page URL, filtered by setCurrentUrl so that blank, about:, javascript: and
     * error-page URLs never replace it; the error-page tap reloads this value.
     */
    private String currentUrl;
    public ExposedJsApi exposedJsApi;

    private MundoActivity mMundoActivity;
    /**
     * The page client reads this map on each page start and finish to build window.mundo, and the
     * exposed JS API is given it in exposeJsInterface.
     */
    private Map<String, Object> env = new HashMap<String, Object>();
    private MundoController mContextController;

    /**
     * When true, back walks WebView history natively; when false, back is handed to the page as a
     * 'back' document event.
     */
    private boolean needDetectBackEvent = true;
    /**
     * Controllers told to clean up in handleDestroy; registerController keeps duplicates out.
     */
    private List<MundoController> constrollers;
    /**
     * Set by the page client when the error asset finishes loading; enables tap-to-retry and
     * native back handling.
     */
    private boolean isLoadingError = false;
    private boolean isDebugger = false;
    /**
     * True between the page client's onPageStarted and onPageFinished, so a tap during a load does
     * not start another one.
     */
    private boolean isCurrentlyLoading;
    private boolean paused;
    private BroadcastReceiver receiver;
    public static final int SOURCE_ANDROID = 2;
    public static final String ERROR_URL = "file:///android_asset/error.html";

    public MundoWebView(Context context) {
        this(context, null);
    }

    public MundoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init(MundoActivity mundoActivity) {
        // A second init on the same view throws, so settings, clients and the JS bridge are
        // installed once only.
        if (mMundoActivity != null) {
            throw new IllegalStateException();
        }
        constrollers = new ArrayList<>();
        mMundoActivity = mundoActivity;
        initWebViewSettings();
        super.setWebChromeClient(this.makeWebChromeClient());
        super.setWebViewClient(this.makeWebViewClient());
        // The queue is created before exposeJsInterface, so it already exists when the exposed API
        // is built from this view.
        jsMessageQueue = new NativeToJsMessageQueue(this);
        exposeJsInterface();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init(MundoActivity mundoActivity, MundoChromeClient mundoWebChromeClient, MundoWebViewClient mMundoWebViewClient) {
        if (mMundoActivity != null) {
            throw new IllegalStateException();
        }
        constrollers = new ArrayList<>();
        mMundoActivity = mundoActivity;
        initWebViewSettings();
        super.setWebChromeClient(mundoWebChromeClient);
        super.setWebViewClient(mMundoWebViewClient);
        jsMessageQueue = new NativeToJsMessageQueue(this);
        exposeJsInterface();
    }

    private void exposeJsInterface() {
        // Below API 17 no interface is added and exposedJsApi stays null, so callers of getAnswer
        // and getExposedJsApi get no bridge on those versions.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            Log.i(TAG, "Disabled addJavascriptInterface() bridge since Android version is old.");
            return;
        }
        exposedJsApi = new ExposedJsApi(this);
        exposedJsApi.setEnv(getEnvVar());
        // Page scripts reach the bridge as the global _mundoNative, which the back-event fallback
        // in performBackEvent also calls.
        addJavascriptInterface(exposedJsApi, "_mundoNative");
    }

    private void initWebViewSettings() {
        // Tapping the error page reloads the last real URL
        setOnTouchListener((view, e) -> {
            // Only ACTION_UP counts, so one tap triggers a single reload rather than one per touch
            // phase, and only while the error page is showing and nothing is loading.
            if (e.getAction() == MotionEvent.ACTION_UP && isLoadingError && !isCurrentlyLoading()) {
                Toast.makeText(getContext(), currentUrl, Toast.LENGTH_SHORT).show();
                loadUrl(currentUrl);
            }
            // Returning false leaves the touch to the WebView's own handling.
            return false;
        });
        setInitialScale(0);
        setVerticalScrollBarEnabled(false);
        setDownloadListener(new WebViewDownLoadListener());
        WebSettings s = getSettings();
        s.setJavaScriptEnabled(true);
        s.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            s.setAllowUniversalAccessFromFileURLs(true);
        }
        s.setLoadsImagesAutomatically(true);
        s.setAllowContentAccess(true);
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        s.setPluginState(WebSettings.PluginState.ON);
        s.setBuiltInZoomControls(true);
        if (hasHoneycomb()) {
            s.setDisplayZoomControls(false);
        }
        s.setSupportZoom(false);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(false);

        try {
            // setNavDump is looked up by reflection and invoked only on pre-Honeycomb devices
            // whose manufacturer contains HTC; where the method is absent the
            // NoSuchMethodException branch just logs.
            Method gingerbread_getMethod = WebSettings.class.getMethod("setNavDump", boolean.class);
            String manufacturer = Build.MANUFACTURER;
            Log.d(TAG, "WebView is running on device made by: " + manufacturer);
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) && Build.MANUFACTURER.contains("HTC")) {
                gingerbread_getMethod.invoke(s, true);
            }
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "We are on a modern version of Android, we will deprecate HTC 2.3 devices in 2.8");
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Doing the NavDump failed with bad arguments");
        } catch (IllegalAccessException e) {
            Log.d(TAG, "This should never happen: IllegalAccessException means this isn't Android anymore");
        } catch (InvocationTargetException e) {
            Log.d(TAG, "This should never happen: InvocationTargetException means this isn't Android anymore.");
        }

        s.setSaveFormData(false);
        s.setSavePassword(false);

        // On API 16 and newer, universal file-URL access is also set through Level16Apis.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Level16Apis.enableUniversalAccess(s);
        }
        // Web database and geolocation data share one private app directory named database.
        String dbPath = this.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        s.setDatabaseEnabled(true);
        s.setDatabasePath(dbPath);
        s.setGeolocationDatabasePath(dbPath);
        s.setDomStorageEnabled(true);
        s.setGeolocationEnabled(true);

        s.getUserAgentString();
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private class WebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        }
    }

    public MundoWebViewClient makeWebViewClient() {
        return new MundoWebViewClient(this);
    }

    public MundoChromeClient makeWebChromeClient() {
        return new MundoChromeClient(this);
    }

    /**
     * Volume keys become volumedownbutton and volumeupbutton document events; every key code
     * returns true, so the caller treats each key as consumed.
     */
    public boolean onMundoWebViewKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            loadUrl("javascript:require('mundo/event').fireDocumentEvent('volumedownbutton');");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            loadUrl("javascript:require('mundo/event').fireDocumentEvent('volumeupbutton');");
        }

        return true;
    }

    /**
     * The status is wrapped by Gson and single-quoted for JSON.parse, e.g. status 3 fires
     * audioarraystatus with JSON.parse('{"arrayStatus":3}').
     */
    public void onAudioKeyDown(int audioKeyCode, int audioArrayStatus) {
        JsonObject args = new JsonObject();
        args.addProperty("arrayStatus", audioArrayStatus);
        loadUrl("javascript:require('mundo/event').fireDocumentEvent('audioarraystatus',JSON.parse('" + args.toString() + "'));");
    }

    /**
     * Back: while needDetectBackEvent is set or the error page shows, one history step is taken,
     * or the activity finishes when there is none; otherwise the page gets a back event. Menu and
     * search become document events. Returns true for every key.
     */
    public boolean onMundoWebKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (needDetectBackEvent || isLoadingError()) {
                if (backHistory()) {
                    return true;
                }
                getMundoActivity().finish();
            } else {
                performBackEvent();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            loadUrl("javascript:require('mundo/event').fireDocumentEvent('menubutton');");
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            loadUrl("javascript:require('mundo/event').fireDocumentEvent('searchbutton');");
        }
        return true;
    }

    /**
     * Reports whether a history step was taken, so onMundoWebKeyUp can fall back to finishing the
     * activity.
     */
    public boolean backHistory() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * The try/catch runs in the page, so a page without the event module only logs to its console.
     */
    public void handlePause(boolean keepRunning) {
        // Send pause event to JavaScript
        loadUrl("javascript:try{require('mundo/event').fireDocumentEvent('pause');}catch(e){console.log('exception firing pause event from native');};");
    }

    public void handleResume(boolean keepRunning, boolean activityResultKeepRunning) {
        // Send resume event to JavaScript
        loadUrl("javascript:try{require('mundo/event').fireDocumentEvent('resume');}catch(e){console.log('exception firing resume event from native');};");
    }

    /**
     * If firing back throws in the page, the catch calls _mundoNative.closeActivity(), so a page
     * without the event module still lets the user leave.
     */
    public void performBackEvent(){
        loadUrl("javascript:try{require('mundo/event').fireDocumentEvent('back');}catch(e){console.log('exception firing back event from native');console.log(e);_mundoNative.closeActivity();};");
    }

    /**
     * The name is placed as-is inside a single-quoted JS string and inside the log message.
     */
    public void fireDocumentEvent(String name) {
        loadUrl("javascript:try{require('mundo/event').fireDocumentEvent('" + name + "');}catch(e){console.log('exception firing " + name + " event from native');console.log(e);};");
    }

    /**
     * The product id becomes the event's tag field, e.g. productId 5 fires the event with {tag:5}.
     */
    public void fireDocumentEvent(String name, int productId) {
        loadUrl("javascript:try{require('mundo/event').fireDocumentEvent('" + name + "', {tag:" + productId + "});}catch(e){console.log('exception firing " + name + " event from native');console.log(e);};");
    }

    /**
     * Blanks the page first, then calls onDestroy on each registered controller in registration
     * order, then unregisters the receiver if one is set; an unregister failure is logged, not
     * rethrown.
     */
    public void handleDestroy() {
        loadUrl("about:blank");
        int controllerSize = constrollers.size();
        for (int i = 0; i < controllerSize; i++) {
            constrollers.get(i).onDestroy();
        }
        if (receiver != null) {
            try {
                getContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.e(TAG, "Error unregistering configuration receiver: " + e.getMessage(), e);
            }
        }
    }

    /**
     * The contains check means a controller registered twice still gets onDestroy once.
     */
    public void registerController(MundoController contructroller) {
        if (!constrollers.contains(contructroller)) {
            constrollers.add(contructroller);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
    }


    /**
     * Only back and volume keys are accepted; any other key code throws IllegalArgumentException.
     * override true binds the key, false unbinds it.
     */
    public void setButtonPlumbedToJs(int keyCode, boolean override) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (override) {
                    boundKeyCodes.add(keyCode);
                } else {
                    boundKeyCodes.remove(keyCode);
                }
                return;
            default:
                throw new IllegalArgumentException("Unsupported keycode: " + keyCode);
        }
    }

    /**
     * Returns a boolean indicating whether the given keycode is to be
     * sent to the JavaScript layer.
     */
    public boolean isButtonPlumbedToJs(int keyCode) {
        return boundKeyCodes.contains(keyCode);
    }

    @Override
    public void loadUrl(String url) {
        // Online, a URL ending in offline.json starts a data update and the URL itself is not
        // loaded; other URLs load directly. Offline, the Kayle V2 URL is swapped for
        // MundoService's local URL and passed through this method again; other URLs load as given.
        if (Connectivity.isConnected(mMundoActivity)) {
            if (isOfflineData(url)) {
                ProgressDialog progressDialog = new ProgressDialog(mMundoActivity);
                progressDialog.setMessage(getContext().getResources().getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(false);

                // MundoService pushes progress strings into this subject; distinct drops values
                // already seen, so each count/total pair updates the dialog once.
                PublishSubject<String> publishSubject = PublishSubject.create();
                publishSubject
                        .distinct()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(error -> {

                        }).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String hit) {
                        // Progress arrives as "count/total"
                        final int count = Integer.parseInt(hit.split("/")[0]);
                        final int total = Integer.parseInt(hit.split("/")[1]);
                        // Computed before the zero check, e.g. "3/12" gives 3 / 12 * 100 = 25;
                        // with total 0 the early return below skips the update.
                        final int pass = (int) ((float) count / total * 100);
                        if (total == 0) {
                            return;
                        }
                        // The dialog is shown on the first progress value with a non-zero total,
                        // not when the update starts.
                        mMundoActivity.runOnUiThread(() -> {
                            if (progressDialog != null && !progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                            if (progressDialog != null) {
                                // Shows the raw counts next to the bar, e.g. count 3 and total 12
                                // display "3 /12 ".
                                progressDialog.setProgressNumberFormat(String.format("%1d /%2d ", count, total));
                                progressDialog.setProgress(pass);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                // The update emits the URL to show once the data is ready; on it the dialog is
                // dismissed and that URL goes through loadUrl again.
                MundoService.getInstance().updateKayle(url, publishSubject, () -> false)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(error -> {

                        })
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(String s) {
                                mMundoActivity.runOnUiThread(() -> {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                });
                                loadUrl(s);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "Offline data update failed", e);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // Loaded through super so it skips this method; setCurrentUrl
                                // below has already recorded the offline.json URL, so tapping this
                                // error page retries the update.
                                MundoWebView.super.loadUrl(ERROR_URL);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } else {
                super.loadUrl(url);
            }
        } else {
            if (OfflineUrl.getKayleV2Url().equals(url)) {
                loadUrl(MundoService.getInstance().getOfflineUrl(url));
            } else {
                super.loadUrl(url);
            }
        }
        // Runs on every branch right after the load or update is started.
        setCurrentUrl(url);
    }

    /**
     * Filters out empty, about:, javascript: and error-page URLs, so currentUrl keeps the last
     * page worth reloading.
     */
    public void setCurrentUrl(String currentUrl) {
        if (StringUtils.isEmpty(currentUrl)) {
            return;
        }
        if (currentUrl.startsWith("about:")) {
            return;
        }
        if (currentUrl.startsWith("javascript:")) {
            return;
        }
        if (currentUrl.equals("file:///android_asset/error.html")) {
            return;
        }
        this.currentUrl = currentUrl;
    }

    private static class Level16Apis {
        static void enableUniversalAccess(WebSettings s) {
            s.setAllowUniversalAccessFromFileURLs(true);
        }
    }

    public String getAnswer() {
        return exposedJsApi.getAnswer();
    }

    /**
     * Case-sensitive suffix check; null or empty URLs are never offline data.
     */
    private boolean isOfflineData(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        if (url.endsWith("offline.json")) {
            return true;
        }
        return false;
    }

    /**
     * Null or empty data is dropped, so nothing is queued for the page.
     */
    public void sendControllerResult(ControllerResult controllerResult, String data) {
        if (StringUtils.isNotEmpty(data)) {
            jsMessageQueue.addControllerResult(controllerResult, data);
        }
    }

    /**
     * Returns null until init has been called.
     */
    public Activity getMundoActivity() {
        if (mMundoActivity != null) {
            return mMundoActivity;
        }
        return null;
    }

    /**
     * False until init has been called; afterwards the activity decides.
     */
    public boolean isNeedWebPageTitle() {
        if (mMundoActivity == null) {
            return false;
        }
        return mMundoActivity.isNeedWebPageTitle();
    }

    public ExposedJsApi getExposedJsApi() {
        return exposedJsApi;
    }

    public Map<String, Object> getEnvVar() {
        return env;
    }

    public void addEnvVar(String key, Object value) {
        env.put(key, value);
    }

    public void removeEnvVar(String key) {
        env.remove(key);
    }

    public MundoController getContextController() {
        return mContextController;
    }

    public void setContextController(MundoController mContextController) {
        this.mContextController = mContextController;
    }

    public void setNeedDetectBackEvent(boolean needDetectBackEvent) {
        this.needDetectBackEvent = needDetectBackEvent;
    }

    public boolean isLoadingError() {
        return isLoadingError;
    }

    public void setLoadingError(boolean loadingError) {
        isLoadingError = loadingError;
    }

    public boolean isDebugger() {
        return isDebugger;
    }

    public void setDebugger(boolean debugger) {
        isDebugger = debugger;
    }

    public boolean isCurrentlyLoading() {
        return isCurrentlyLoading;
    }

    public void setCurrentlyLoading(boolean currentlyLoading) {
        isCurrentlyLoading = currentlyLoading;
    }
}
