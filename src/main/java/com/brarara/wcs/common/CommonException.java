package com.brarara.wcs.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.service.service.UserService;
import com.brarara.service.utils.ReportErrorUtil;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CommonException {
    /**
     * Every toast, dialog and navigation needs this context; handle does nothing when it is null.
     */
    private Context mContext;
    private int mStatusCode;
    /**
     * url and params stay null unless set through the setters, and they are read only by the error
     * report.
     */
    private String url;
    private String params;
    private String responseBodyStr;
    private Throwable error;

    /**
     * The body is decoded with the platform default charset. A null body leaves responseBodyStr
     * null: the 300 branch then does nothing and the 400 branch reports the error.
     */
    public CommonException(Context context, int statusCode, byte[] response, Throwable error) {
        mContext = context;
        mStatusCode = statusCode;
        this.error = error;

        if (response != null) {
            responseBodyStr = new String(response);
        }
    }

    public void handle() {
        if (mContext == null) {
            return;
        }
        handleFailureException(error);
    }

    private void handleFailureException(final Throwable error) {
        // This flag makes the logout branches act only once. They return early when it is set and
        // set it after redirecting, and nothing in this class clears it.
        final boolean isGoTologin = SharedPrefsUtils.getBooleanPreference("alreadyGoToLoginPage", false);
        // Only 300 and 400 are handled; any other status code ends with no effect.
        switch (mStatusCode) {
            case 300:
                redirection(responseBodyStr);
                break;
            case 400:
                // Only a body starting with "{" is parsed, and it must contain both "error" and
                // "errorCode" for the lookups below to succeed.
                if (StringUtils.isNotEmpty(responseBodyStr) && responseBodyStr.startsWith("{")) {

                    JsonObject response = new JsonParser().parse(responseBodyStr).getAsJsonObject();
                    final String message = response.get("error").getAsString();

                    switch (response.get("errorCode").getAsInt()) {
                        // 10003 opens LoginActivity without clearing the user or setting the flag.
                        case 10003:
                            ActivityUtility.switchTo(mContext, LoginActivity.class);
                            break;
                        case 10004:
                        // 10004 and 10005 clear the stored user and, for an Activity context,
                        // toast the server message on the UI thread. They then open LoginActivity
                        // with SINGLE_TOP | CLEAR_TOP, so an existing login screen is reused and
                        // the activities above it are closed.
                        case 10005: {
                            if (isGoTologin)
                                return;

                            UserService.getInstance().removeUser();

                            if (mContext instanceof Activity) {
                                final Activity activity = (Activity)mContext;
                                activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
                            }

                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityUtility.switchTo(mContext, intent);

                            SharedPrefsUtils.setBooleanPreference("alreadyGoToLoginPage", true);
                            break;
                        }
                        // Unlike 10004/10005, the toast is shown from the calling thread, and
                        // navigation is skipped when the context already is LoginActivity.
                        case 20102:
                            if (isGoTologin)
                                return;

                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            UserService.getInstance().removeUser();

                            if (!(mContext instanceof LoginActivity)) {
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ActivityUtility.switchTo(mContext, intent);
                            }

                            SharedPrefsUtils.setBooleanPreference("alreadyGoToLoginPage", true);
                            break;

                        // Other error codes only toast the server message, and nothing is shown
                        // for a non-Activity context.
                        default:
                            if (mContext instanceof Activity) {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            break;
                    }
                } else {
                    reportErrorToUmeng(error);
                }
                break;
        }
    }

    protected void reportErrorToUmeng(Throwable error) {
        String stackTrace = Log.getStackTraceString(error);

        StringBuilder builder = new StringBuilder();
        builder.append("request url:" + url + "\n");
        if (URLUtil.isHttpUrl(url))
            builder.append("request params:" + params + "\n");
        builder.append(stackTrace);

        ReportErrorUtil.reportError(mContext, new Exception(builder.toString()));
    }

    /**
     * Nothing happens unless the body is a JSON object with a "type". "buttons" holds the captions
     * and "locations" the targets, paired by index in switchTo.
     */
    private void redirection(String result) {

        if (StringUtils.isNotEmpty(result)) {
            final JsonObject jsonObj = new JsonParser().parse(result).getAsJsonObject();

            if (jsonObj.get("type") != null) {

                String type = JsonUtil.jsonElementToString(jsonObj.get("type"));
                final String message = JsonUtil.jsonElementToString(jsonObj.get("message"));
                final String title = JsonUtil.jsonElementToString(jsonObj.get("title"));

                final JsonArray btnArr = JsonUtil.jsonElementToArray(jsonObj.get("buttons"));

                switch (type) {
                    // The toast branch shows the message, releases the screen, and navigates to
                    // location 0 at once, without waiting for the user.
                    case "toast": {
                        if (mContext instanceof Activity) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                    releaseAssignmentResource(mContext);
                                }
                            });
                        }

                        // This navigation also runs for a non-Activity context, where no toast was
                        // shown.
                        switchTo(jsonObj, 0);
                        break;
                    }

                    // Alert uses only the first caption, or an empty one when none is given, and
                    // navigates to location 0 once the button is pressed.
                    case "alert": {
                        if (mContext instanceof Activity) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String btnTxt = btnArr.size() > 0 ? JsonUtil.jsonElementToString(btnArr.get(0)) : "";
                                    AppDialog.show(mContext, title, message, btnTxt, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            switchTo(jsonObj, 0);
                                        }
                                    });
                                }
                            });
                        }
                        break;
                    }

                    // Confirm needs at least one caption. Button i leads to location i, and a
                    // button with no matching location does nothing in switchTo.
                    case "confirm": {
                        int size = btnArr.size();
                        if (size < 1) {
                            return;
                        }

                        final String[] btnTxt = new String[size];
                        final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[size];
                        for (int i = 0; i < size; i++) {
                            btnTxt[i] = JsonUtil.jsonElementToString(btnArr.get(i));

                            // A fresh final copy per iteration gives each listener its own index.
                            final int btnIndex = i;
                            listeners[i] = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switchTo(jsonObj, btnIndex);
                                }
                            };
                        }

                        if (mContext instanceof Activity) {
                            ((Activity) mContext).runOnUiThread(() -> AppDialog.show(mContext, title, message, btnTxt, listeners));
                        }

                        break;
                    }
                    // Unknown types skip the UI and navigate straight to location 0.
                    default:
                        switchTo(jsonObj, 0);
                        break;
                }
            }
        }
    }

    private void switchTo(JsonObject jsonObj, int index) {
        JsonArray locationArray = JsonUtil.jsonElementToArray(jsonObj.get("locations"));

        if (locationArray.size() <= 0 || locationArray.size() - 1 < index) {
            return;
        }

        JsonObject location = locationArray.get(index).getAsJsonObject();
        String url = JsonUtil.jsonElementToString(location.get("url"));

        // Each params value is converted by jsonElementToString and passed as Params along with
        // the intent.
        if (location.get("params") != null) {
            JsonObject params = location.get("params").getAsJsonObject();

            Params p = new Params();
            Set<Map.Entry<String, JsonElement>> entrySet = params.entrySet();
            StringBuilder builder = new StringBuilder();
            builder.append("wcs://").append(url);

            for (Map.Entry<String, JsonElement> entry : entrySet) {
                p.put(entry.getKey(), JsonUtil.jsonElementToString(entry.getValue()));
            }

            Intent intent = new Intent();
            intent.setData(Uri.parse(builder.toString()));

            ActivityUtility.switchTo(mContext, intent, p);
            releaseAssignmentResource(mContext);
        } else {
            Intent intent = new Intent();
            StringBuilder builder = new StringBuilder();
            builder.append("wcs://");
            builder.append(url);
            if (builder.toString().length() < 8) {
                return;
            }
            intent.setData(Uri.parse(builder.toString()));
            ActivityUtility.switchTo(mContext, intent);
            releaseAssignmentResource(mContext);
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * A SuperTaskWorkingActivity stays open and only releases its source, any other Activity is
     * finished, and a non-Activity context is left alone.
     */
    private void releaseAssignmentResource(Context context) {
        if (context instanceof SuperTaskWorkingActivity) {
            ((SuperTaskWorkingActivity)context).releaseSource();
        } else if (context instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }
}
