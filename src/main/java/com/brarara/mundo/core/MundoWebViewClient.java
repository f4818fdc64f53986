/*
 * Page-lifecycle client for MundoWebView: it decides which URLs stay in the WebView, serves
 * barcode images and offline JSON from local code, and keeps the view's loading and error flags in
 * step with page loads. On each page start and finish it writes the view's env map into the page
 * as window.mundo. URLs with other schemes are handed to other apps and remembered, and a later
 * page start for such a URL is stopped.
 */
package com.brarara.mundo.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.Connectivity;
import com.brarara.mundo.util.OfflineUrl;
import com.brarara.wcs.scan.common.BarcodeUtil;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MundoWebViewClient extends WebViewClient {

    private static final String TAG = "MundoWebViewClient";
    /**
     * Set in onPageStarted and cleared in onPageFinished; a finish with no start seen since the
     * last finish does nothing.
     */
    boolean isCurrentlyLoading;
    private MundoWebView mMundoWebView;
    /**
     * URLs already handed to other apps by shouldOverrideUrlLoading; a page start for any of them
     * is stopped. Entries are not removed.
     */
    private ArrayList<String> urlList = null;

    public MundoWebViewClient(MundoWebView mMundoWebView) {
        this.mMundoWebView = mMundoWebView;
        urlList = new ArrayList<>();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (urlList.contains(url)) {
            mMundoWebView.stopLoading();
            return;
        }
        super.onPageStarted(view, url, favicon);
        // Injected at start so early page scripts see window.mundo; onPageFinished injects it
        // again for the loaded document.
        setJsContext(view);
        mMundoWebView.setCurrentlyLoading(true);
        isCurrentlyLoading = true;
    }

    private void loadErrorPage(WebView webView) {
        if (!mMundoWebView.isDebugger()) {
            webView.loadUrl(MundoWebView.ERROR_URL);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // http, https and file URLs go through MundoWebView.loadUrl so its offline handling
        // applies; returning true stops the WebView's own navigation.
        if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url) || URLUtil.isFileUrl(url)) {
            view.loadUrl(url);
            return true;
        }
        // Other schemes such as tel: are recorded first; if no activity takes the intent,
        // returning false lets the WebView handle the URL itself.
        urlList.add(url);
        Activity activity = mMundoWebView.getMundoActivity();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        view.reload();
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
        if (request.getUrl().toString().startsWith("wcs://barcode")) {
            return new WebResourceResponse("image/png",
                                           "UTF-8",
                                           BarcodeUtil.injectIsParams(request.getUrl().toString()));
        } else if (!Connectivity.isConnected(view.getContext())
                && request.getUrl().toString().endsWith(".json")
                && request.getUrl().toString().contains(OfflineUrl.getKayleV2Url().substring(0, OfflineUrl.getKayleV2Url().length() - 13))) {
            return new WebResourceResponse("json", "UTF-8", OfflineUrl.injectIsParams(request.getUrl().toString()));
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (url.startsWith("wcs://barcode")) {
            return new WebResourceResponse("image/png", "UTF-8", BarcodeUtil.injectIsParams(url));
        } else if (!Connectivity.isConnected(view.getContext())
                && url
                .toString()
                .endsWith(".json")
                && url
                .toString()
                .contains(OfflineUrl.getKayleV2Url().substring(0, OfflineUrl.getKayleV2Url().length() - 13))) {
            return new WebResourceResponse("json", "UTF-8", OfflineUrl.injectIsParams(url.toString()));
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (!isCurrentlyLoading) {
            return;
        }
        mMundoWebView.setCurrentlyLoading(false);
        isCurrentlyLoading = false;
        // Clears the WebView cache, disk files included, after every tracked load.
        view.clearCache(true);

        // The error flag follows whether the finished page is the error asset; MundoWebView uses
        // it for tap-to-retry and back-key handling.
        if (MundoWebView.ERROR_URL.equals(url)) {
            mMundoWebView.setLoadingError(true);
        } else {
            mMundoWebView.setLoadingError(false);
        }
        setJsContext(view);
        String title = view.getTitle();
        Activity activity = mMundoWebView.getMundoActivity();
        // The page title is copied only when the activity asks for it and has no title of its own
        // yet.
        if (mMundoWebView.isNeedWebPageTitle()) {
            if (StringUtils.isEmpty(activity.getTitle()) && StringUtils.isNotEmpty(title)) {
                activity.setTitle(title);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (failingUrl.startsWith("mailto:")) {
            return;
        } else if (failingUrl.startsWith("tel:")) {
            return;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Activity kakuActivity = mMundoWebView.getMundoActivity();
        String packageName = kakuActivity.getPackageName();
        PackageManager pm = kakuActivity.getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // A debuggable build cancels the request on an SSL error; other builds, and a failed
            // package lookup, use WebViewClient's default handling.
            if ((0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                handler.cancel();
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        } catch (PackageManager.NameNotFoundException e) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    private void setJsContext(WebView webView) {
        JsonObject mundoJo = new JsonObject();
        Map<String, Object> tempEnvVar = mMundoWebView.getEnvVar();
        for (String key : tempEnvVar.keySet()) {
            addValueToMundoJsonObject(key, tempEnvVar.get(key), mundoJo);
        }

        final String jsSetEnvVarFuncName = "jsSetEnvVariableFunc";
        // Wraps the env JSON in a function that sets window.mundo and then calls it, e.g. env
        // {debug=true} gives var mundo = {"debug":true}.
        String js = "function " + jsSetEnvVarFuncName + "(){ var mundo = " + mundoJo.toString() + "; window.mundo = mundo; };";
        final String jsStatement = "javascript:" + js + "; " + jsSetEnvVarFuncName + "();";

        // KitKat and newer run the script with evaluateJavascript; older versions send a
        // javascript: URL through MundoWebView.loadUrl, whose setCurrentUrl ignores it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js + "; " + jsSetEnvVarFuncName + "();", null);
        } else {
            webView.loadUrl(jsStatement);
        }
    }


    private void addValueToMundoJsonObject(String key, Object value, JsonObject jsonOBj) {

        // Null values and types not listed are left out of window.mundo; each number keeps its own
        // JSON number type, and JsonElement values are added as they are.
        if (value == null) {
            return;
        }
        if (value instanceof String) {
            jsonOBj.addProperty(key, value.toString());
        } else if (value instanceof Boolean) {
            jsonOBj.addProperty(key, Boolean.valueOf(value.toString()));
        } else if (value instanceof Double) {
            jsonOBj.addProperty(key, Double.valueOf(value.toString()));
        } else if (value instanceof Float) {
            jsonOBj.addProperty(key, Float.valueOf(value.toString()));
        } else if (value instanceof Integer) {
            jsonOBj.addProperty(key, Integer.valueOf(value.toString()));
        } else if (value instanceof Long) {
            jsonOBj.addProperty(key, Long.valueOf(value.toString()));
        } else if (value instanceof Short) {
            jsonOBj.addProperty(key, Short.valueOf(value.toString()));
        } else if (value instanceof JsonElement) {
            jsonOBj.add(key, (JsonElement) value);
        }
    }
}
