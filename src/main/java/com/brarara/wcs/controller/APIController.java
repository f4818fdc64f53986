/*
 * Serves HTTP get and post requests asked for by web page messages and returns the outcome through
 * the inherited jsCallbackContext. Each method reads url, data, secure and headers from the
 * message, turns data entries into request params and header values into strings, and resolves the
 * URL with getHttpUrl. It then sends the request through WcsHttpUtil with a response handler bound
 * to the hosting activity. Success bodies are parsed as a JSON object and passed to success, while
 * failures go through handlerFailureExcetion.
 */
package com.brarara.wcs.controller;

import android.app.Activity;
import android.webkit.URLUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.controller.MundoController;
import com.brarara.service.http.asynchttp.BaseAsyncHttpResponseHandler;
import com.brarara.service.http.asynchttp.WcsHttpUtil;
import com.brarara.wcs.util.UrlUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class APIController extends MundoController {

    public APIController() {

    }

    public void get(JsonObject message) {
        String url = JsonUtil.jsonElementToString(message.get("url"));
        JsonObject data = JsonUtil.jsonElementToJsonObject(message.get("data"));
        boolean secure = JsonUtil.jsonElementToBoolean(message.get("secure"));
        JsonObject headers = JsonUtil.jsonElementToJsonObject(message.get("headers"));
        url = getHttpUrl(secure, url);
        RequestParams params = new RequestParams();
        // Each data entry becomes a param keyed by its JSON name, with its value converted by
        // jsonElementToString.
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            params.put(entry.getKey(), JsonUtil.jsonElementToString(entry.getValue()));
        }

        Set<Map.Entry<String, JsonElement>> set = headers.entrySet();
        Map<String, Object> mapHeaders = new HashMap<String, Object>();
        // Header values are converted the same way. Since each JSON object key holds one value,
        // each header name is sent once.
        for (Map.Entry<String, JsonElement> entry : set) {
            mapHeaders.put(entry.getKey(), JsonUtil.jsonElementToString(entry.getValue()));
        }

        Activity activity = mMundoWebView.getMundoActivity();

        WcsHttpUtil.get(url, params, activity, mapHeaders, new BaseAsyncHttpResponseHandler(activity) {

            @Override
            public void onSuccessHandledException(String responseString) {
                // The body is parsed as a JSON object, and that object is handed to the page as
                // the success result.
                JsonObject response = new JsonParser().parse(responseString).getAsJsonObject();
                jsCallbackContext.success(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] byteResponse, Throwable t) {
                handlerFailureExcetion(statusCode, byteResponse);
            }
        });
    }

    public void post(JsonObject message) {
        String url = JsonUtil.jsonElementToString(message.get("url"));
        JsonObject data = JsonUtil.jsonElementToJsonObject(message.get("data"));
        boolean secure = JsonUtil.jsonElementToBoolean(message.get("secure"));
        JsonObject headers = JsonUtil.jsonElementToJsonObject(message.get("headers"));
        url = getHttpUrl(secure, url);

        RequestParams params = new RequestParams();
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            params.put(entry.getKey(), JsonUtil.jsonElementToString(entry.getValue()));
        }
        Set<Map.Entry<String, JsonElement>> set = headers.entrySet();
        Map<String, Object> mapHeaders = new HashMap<String, Object>();
        for (Map.Entry<String, JsonElement> entry : set) {
            mapHeaders.put(entry.getKey(), JsonUtil.jsonElementToString(entry.getValue()));
        }
        final Activity activity = mMundoWebView.getMundoActivity();
        // Follows the same flow as get, differing only in the HTTP method used by WcsHttpUtil.
        WcsHttpUtil.post(url, params, activity, mapHeaders, new BaseAsyncHttpResponseHandler(activity) {

            @Override
            public void onSuccessHandledException(String responseString) {
                JsonObject response = new JsonParser().parse(responseString).getAsJsonObject();
                jsCallbackContext.success(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] byteResponse, Throwable t) {
                handlerFailureExcetion(statusCode, byteResponse);
            }
        });
    }

    /**
     * Only a 400 reply whose non-empty body starts with a brace is forwarded as parsed JSON. Any
     * other status, or an empty or non-JSON body, yields {"errorCode":0}. For example, status 500
     * with body {"msg":"x"} still reports errorCode 0.
     */
    private void handlerFailureExcetion(int statusCode, byte[] byteResponse) {
        JsonObject response;
        String strResponse = "";
        if (byteResponse != null) {
            // A null body is treated as empty text.
            strResponse = new String(byteResponse);
        }
        if (statusCode == 400) {
            if (StringUtils.isNotEmpty(strResponse)
                    && strResponse.startsWith("{")) {
                response = new JsonParser().parse(strResponse).getAsJsonObject();
                jsCallbackContext.error(response);
                return;
            }
        }
        response = new JsonObject();
        response.addProperty("errorCode", 0);
        jsCallbackContext.error(response);
    }

    /**
     * 获取HTTP URL； 如果不是http/https开头的地址，交给UrlUtil补全
     *
     * @param secure
     * @param url
     *            url地址
     * @return
     */
    public String getHttpUrl(boolean secure, String url) {
        if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
            return url;
        }
        Activity activity = mMundoWebView.getMundoActivity();
        return UrlUtil.getHttpUrl(activity, secure, url);
    }
}
