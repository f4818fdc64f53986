/*
 * Handles app-level commands from web page messages: finishing the hosting activity, opening a URL
 * in an external viewer, configuring or showing and hiding the action bar, and opening a task
 * detail page in WebActivity. Each handler takes a JsonObject message and acts on the activity
 * returned by mMundoWebView.getMundoActivity().
 */
package com.brarara.wcs.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.ActionBar;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.mundo.MundoActivity;
import com.brarara.mundo.controller.MundoController;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.util.system.ActivityUtility;

public class AppController extends MundoController {


    public void exit(JsonObject message) {

    }

    public void back(JsonObject message) {

        mMundoWebView.getMundoActivity().finish();
    }

    public void openUrl(JsonObject message) {
        String url = JsonUtil.jsonElementToString(message.get("url"));
        // ACTION_VIEW lets the system choose the app that handles the URL, usually a browser for
        // web links.
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mMundoWebView.getMundoActivity().startActivity(webIntent);
    }

    /**
     * 配置ActionBar或Toolbar
     *
     * @param message
     */
    public void config(JsonObject message) {
        // Only BaseWebViewActivity hosts have configActionBar, so other hosts ignore the message.
        if (mMundoWebView.getMundoActivity() instanceof BaseWebViewActivity) {
            BaseWebViewActivity activity = (BaseWebViewActivity) mMundoWebView.getMundoActivity();
            JsonObject navBar = JsonUtils.jsonElementToJsonObject(message
                    .get("navBar"));
            activity.configActionBar(navBar);
        }
    }

    public void style(JsonObject message) {
        JsonObject navBar = JsonUtil.jsonElementToJsonObject(message.get("navBar"));

        // For example, navBar {"hidden":true} hides the bar and {"hidden":false} shows it.
        boolean hidden = JsonUtil.jsonElementToBoolean(navBar.get("hidden"));
        showOrHideActionBar(hidden);
    }

    /**
     * 显示ActionBar
     */
    private void showActionBar() {
        showOrHideActionBar(false);
    }

    /**
     * 隐藏ActionBar
     */
    private void hideActionBar() {
        showOrHideActionBar(true);
    }

    /**
     * Does nothing unless the host is a MundoActivity with a support action bar. It posts a change
     * only when the current visibility differs from the requested one.
     */
    private void showOrHideActionBar(boolean hidden) {
        Activity activity = mMundoWebView.getMundoActivity();
        if (!(activity instanceof MundoActivity)) {
            return;
        }
        MundoActivity mmActivity = (MundoActivity) activity;
        final ActionBar actionBar = mmActivity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // Posting through runOnUiThread keeps the hide and show calls on the main thread, whatever
        // thread calls this method.
        if (hidden && actionBar.isShowing()) {
            // 隐藏
            mmActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    actionBar.hide();
                }
            });
        } else if (!hidden && !actionBar.isShowing()) {
            // 显示
            mmActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    actionBar.show();
                }
            });
        }
    }

	public void execExtra(JsonObject message) {
		String taskDetailUrl = JsonUtil.jsonElementToString(message.get("taskDetailUrl"));
		Params params=new Params();
		params.put("url", taskDetailUrl);
		// The taskDetailUrl from the message is passed to WebActivity under the key url.
		ActivityUtility.switchTo(mMundoWebView.getMundoActivity(), WebActivity.class,params);
	}
}
