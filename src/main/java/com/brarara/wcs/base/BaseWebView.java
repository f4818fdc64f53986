package com.brarara.wcs.base;

import android.content.Context;

import com.brarara.mundo.core.MundoWebView;

/**
 * The web view every BaseWebViewActivity screen hosts its page in.
 */
public class BaseWebView extends MundoWebView {

    public BaseWebView(Context context) {
        super(context);
    }
}
