/*
 * Shows a rules page in the inherited web view. It hides the action bar's home icon, sets the
 * title, and loads the URL from the rulesUrl extra, falling back to a fixed default address.
 */
package com.brarara.wcs.ui.mine;

import android.os.Bundle;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.WebActivity;

public class PunishmentRuleActivity extends WebActivity {

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setTitle(getResources().getString(R.string.msg_reward));
        targetUrl = getStringExtra("rulesUrl", "https://m.rules-portal.example/help/");
        showProgressView();
        setContentView(webView);
        webView.loadUrl(targetUrl);

    }
}
