/*
 * Full-screen splash advert backed by a locally stored page. It reads a cached JSON from shared
 * preferences holding "filePath" and "duration", loads that file in the web view, and dismisses at
 * once when nothing is cached. When the page finishes loading, the web view and skip button are
 * shown and a one-second interval timer starts; the tick equal to the duration dismisses the
 * screen. Dismissing finishes the screen and posts AdvertDismissEvent on EventBus. The skip button
 * dismisses early, and onDestroy disposes the timer.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.common.LabaURLUtil;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.service.common.WcsConstants;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.receiver.eventbus.AdvertDismissEvent;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * Function: 广告页面
 */

public class AdvertActivity extends BaseWebViewActivity {

    /**
     * Bound by ButterKnife; this field hides the base class's webView field inside this class.
     */
    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.skip_button)
    ImageButton skipButton;
    /**
     * Number of seconds the advert stays up, taken from the cached "duration" value.
     */
    private int adDuration;
    /**
     * The running countdown, replaced on each page load and disposed in onDestroy.
     */
    private Disposable timerDisposable;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // The full-screen flag is set before the layout is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_advert);
        // Binding must come before init, because settingWebView and getAdvert use webView and
        // skipButton.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        settingWebView();
        getAdvert();
    }

    private void getAdvert() {
        String adJson = SharedPrefsUtils.getStringPreference(this, WcsConstants.AD_JSON);
        if (StringUtils.isNotEmpty(adJson)) {
            // Expects the cached string to be a JSON object.
            JsonObject jsonObject = new JsonParser().parse(adJson).getAsJsonObject();
            String filePath = JsonUtil.jsonElementToString(jsonObject.get("filePath"));
            adDuration = JsonUtil.jsonElementToInteger(jsonObject.get("duration"));
            webView.loadUrl("file://" + filePath);

            skipButton.setOnClickListener(view -> {
                dismiss();
            });
        } else {
            // With no cached advert, the screen leaves at once so the app can continue.
            dismiss();
        }
    }

    private void settingWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (LabaURLUtil.isWCSUrl(url) || LabaURLUtil.isWeiChaiShiUrl(url)) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    ActivityUtility.switchTo(view.getContext(), intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The views are revealed only after the page has finished loading.
                webView.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
                // Disposing first keeps a single countdown running if the page finishes loading
                // more than once.
                if (timerDisposable != null) {
                    timerDisposable.dispose();
                }
                // Ticks 0, 1, 2 and so on arrive one second apart, starting immediately. With a
                // duration of 3, tick 3 comes about three seconds after load and dismisses the
                // screen.
                timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .observeOn(Schedulers.io())
                        .subscribe(aLong -> {
                            if (aLong == adDuration) {
                                dismiss();
                            }
                        });
            }
        });
    }

    private void dismiss() {
        finish();
        // Posted after finish so that subscribers can carry on once the advert is gone.
        EventBus.getDefault().post(new AdvertDismissEvent());
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it cannot dismiss again after the screen is destroyed.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        super.onDestroy();
    }

}
