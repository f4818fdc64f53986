/*
 * Shows an advert page in a web view from the "url" extra, and closes at once when that extra is
 * empty. Links that LabaURLUtil recognises as app URLs are handed to ActivityUtility.switchTo as
 * an intent; any other link loads in place. After each page load, the screen title follows the
 * page's own title. Both the back key and onBackPressed simply finish the screen.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarara.common.LabaURLUtil;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import org.apache.commons.lang3.StringUtils;

/**
 * 广告页面
 */

public class AdWebActivity extends BaseWebViewActivity {

    private int action = 0;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {

        String title = getStringExtra("title", "");
        setTitle(title);
        showProgressView();
        targetUrl = getStringExtra("url", "");
        action = getIntegerExtra("action", 0);

        if (StringUtils.isEmpty(targetUrl)) {
            // Nothing to show without a URL, so the screen closes.
            finish();
        } else {
            // The base setup is called directly because initWebView is overridden empty here.
            super.initWebView();
            settingWebView();
            setContentView(webView);
            webView.loadUrl(targetUrl);
        }
    }

    @Override
    protected void initWebView() {

    }

    private void settingWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // App links open the matching screen through an intent that carries the URL, and
                // returning true stops the web view from loading them itself.
                if (LabaURLUtil.isWCSUrl(url) || LabaURLUtil.isWeiChaiShiUrl(url)) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    ActivityUtility.switchTo(view.getContext(), intent);
                    return true;
                }
                // Hides the spinner once an ordinary link is left to the web view.
                hideProgressView();
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgressView();
                // Replaces the title from the extras with the loaded page's title.
                setTitle(view.getTitle());
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String id = getStringExtra("adId", "");
        if (SystemService.getInstance().isChinaEdition() && StringUtils.isNotEmpty(id)) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated back key press on versions above Eclair is handled here,
        // and it is routed to onBackPressed.
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen at once; the web page history is not navigated.
        finish();
    }

    @Override
    protected void initEnvVar() {
        super.initEnvVar();
    }
}
