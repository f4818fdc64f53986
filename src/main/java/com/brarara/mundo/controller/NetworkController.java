/*
 * Answers the page's Wi-Fi query with {"isWifiEnabled": true|false} through the current JS
 * callback.
 */
package com.brarara.mundo.controller;

import com.google.gson.JsonObject;
import com.brarara.common.Connectivity;

public class NetworkController extends MundoController {
    protected static final String TAG = "NetworkController";

    public void isWifiEnabled(JsonObject param) {
        boolean isWifiEnabled = Connectivity.isWifiEnabled(mMundoWebView.getMundoActivity());
        JsonObject result = new JsonObject();
        result.addProperty("isWifiEnabled", isWifiEnabled);
        jsCallbackContext.success(result);
    }
}
