/*
 * Web view client that, for URLs using either of two custom schemes, starts an activity through
 * ActivityUtility with the URL as intent data. It still passes every URL to the superclass, whose
 * return value decides whether the WebView loads it.
 */
package com.brarara.wcs.base;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.brarara.mundo.core.MundoWebView;
import com.brarara.mundo.core.MundoWebViewClient;
import com.brarara.wcs.util.system.ActivityUtility;

public class BaseWebViewClient extends MundoWebViewClient {
	
	public BaseWebViewClient(MundoWebView mundoWebView) {
		super(mundoWebView);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("wcs:")) {
			switchToAnotherActivity(view, url);
		} else if (url.startsWith("weichaishi:")) {
			switchToAnotherActivity(view, url);
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	private void switchToAnotherActivity(WebView view, String url) {
		// The intent has no action or component set, only the parsed URI as its data.
		Intent intent = new Intent();
		intent.setData(Uri.parse(url));
		ActivityUtility.switchTo(view.getContext(), intent);
	}
}
