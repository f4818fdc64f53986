/*
 * Handles text shared into the app. A plain-text send that has content opens a web page carrying
 * that text; other shares show a hint. Returning from that page, or pressing back, leads to the
 * main screen.
 */
package com.brarara.wcs.ui;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarara.core.common.Params;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.util.system.ActivityUtility;

public class ReceiveShareMessageActivity extends BaseWebViewActivity {
    
    @BindView(R.id.text_message)
    TextView textMessage;
    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_receive_share_meaasge);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        ClipData clipData = intent.getClipData();
        // Only ACTION_SEND with a MIME type is handled; any other intent leaves the layout's own
        // text unchanged.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type) && clipData != null && clipData.getItemCount() > 0) {
                intent.getClipData();
                Params params = new Params();
                params.put("title", getResources().getString(R.string.privacy_policy_hint4));
                // Only the first clip item's text is used. Uri.encode percent-encodes it so that
                // spaces, ampersands and similar characters stay inside the data query value.
                params.put("url", "http://m.app.example/activity/thirdPartyShare/index.html?data=" + Uri.encode(String.valueOf(clipData.getItemAt(0).getText())));
                ActivityUtility.switchTo(this, WebActivity.class, params, 1);
                return;
            }
            textMessage.setText(getResources().getString(R.string.privacy_policy_hint3));
        }
    }
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The 1 matches the last argument given to switchTo when the web page was opened.
        if (1 == requestCode) {
            ActivityUtility.switchTo(this, MainActivity.class, null);
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a switch to the main screen, without calling
        // super.
        ActivityUtility.switchTo(this, MainActivity.class, null);
    }
}
