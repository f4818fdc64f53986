/*
 * Shows an activity page in a web view, using one of two paths. If targetUrl is already set, the
 * page's environment object is built from the intent extras and the URL loads at once. If
 * targetUrl is empty, the activity detail is fetched by its "id" extra, and the web view is set up
 * and loaded only when that response arrives. initWebView is overridden as a no-op, so setup
 * happens only through the explicit super.initWebView() calls. The environment object is exposed
 * to the page under the "activity" key.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.ActivityService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

/**
 * 活动页面
 */

public class ActivityActivity extends BaseWebViewActivity {

    private String name;
    private long activityId;
    /**
     * Taken either from the extras or from the detail response, and read by initEnvVar.
     */
    private JsonObject activityEnvVar;
    private MenuItem shareItem;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        String title = getStringExtra("title", "");
        setTitle(title);
        showProgressView();

        // With no URL given, the page address has to be fetched first; otherwise the extras
        // already hold the id, title and URL.
        if(StringUtils.isEmpty(targetUrl)) {
            getActivityDetail();
        } else {
            activityEnvVar = generateActivityEvnVar(title);
            // Calls the base setup directly because this class's own initWebView override does
            // nothing.
            super.initWebView();
            setContentView(webView);
            webView.loadUrl(targetUrl);
        }
    }

    /**
     * Left empty so the web view is built only after the URL and environment object are known.
     */
    @Override
    protected void initWebView() {

    }

    @Override
    protected void initEnvVar() {
        // Publishes activityEnvVar under "activity" in addition to whatever the base class adds.
        addEnvVar("activity", activityEnvVar);
        super.initEnvVar();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_activity, menu);
        MenuItem item = menu.findItem(R.id.action_msg);
        // Consuming the click makes the message action do nothing on this screen.
        item.setOnMenuItemClickListener(menuItem -> {
            //不允许通过toolbar查看消息
            return true;
        });
        shareItem = menu.findItem(R.id.menu_item_share);
        shareItem.setOnMenuItemClickListener(item1 -> {
            executeShare();
            return true;
        });
        // Sharing is offered only in the China edition.
        if (!SystemService.getInstance().isChinaEdition()) {
            shareItem.setVisible(false);
        }
        return true;
    }

    private void executeShare() {
    }

    /**
     * Uses the "id" extra (0 when absent), the title and targetUrl. For example, id 7 and title
     * "Sale" give {"id":7,"name":"Sale","url":targetUrl}.
     */
    private JsonObject generateActivityEvnVar(String title) {
        activityId = getLongExtra("id", 0L);
        JsonObject activityEnvVar = new JsonObject();
        activityEnvVar.addProperty("id", activityId);
        activityEnvVar.addProperty("name", title);
        activityEnvVar.addProperty("url", targetUrl);
        return activityEnvVar;
    }

    private void getActivityDetail() {
        activityId = getLongExtra("id", 0L);
        // The request runs on the IO scheduler and the callback runs on the main thread, because
        // the callback touches views.
        ActivityService.getInstance().getActivityDetailV2(activityId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {

                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject activity) {
                        String url = JsonUtil.jsonElementToString(activity.get("url"));
                        name = JsonUtil.jsonElementToString(activity.get("name"));
                        // Overwrites id and name in the response, so the page sees the intent's id
                        // and the resolved name.
                        activity.addProperty("id", activityId);
                        activity.addProperty("name", name);
                        activityEnvVar = activity;
                        setTitle(name);
                        ActivityActivity.super.initWebView();
                        setContentView(webView);
                        webView.loadUrl(url);
                    }
                });

    }



}
