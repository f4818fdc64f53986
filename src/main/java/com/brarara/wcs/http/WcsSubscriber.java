package com.brarara.wcs.http;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.service.http.Response;
import com.brarara.service.service.UserService;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public abstract class WcsSubscriber extends DefaultSubscriber {
    private Context mContext;
    /**
     * Static, so one value is shared by every instance in the process. The first 20102 response,
     * or 10004/10005 with an Activity context, sets it to true, and after that those cases return
     * without acting.
     */
    private static boolean alreadyGotoLoginPage;

    /**
     * Registers through addSubscribe only when the context is a BaseWebViewActivity; other
     * contexts register nothing.
     */
    public WcsSubscriber(Context context) {
        mContext = context;
        if(this.mContext instanceof BaseWebViewActivity){
            ((BaseWebViewActivity)mContext).addSubscribe(this);
        }
    }

    /**
     * Runs the base error handling first, then prints the trace, and posts the message on EventBus
     * only when it is non-empty.
     */
    @Override
    public void onError(Throwable e) {
        super.onError(e);
        String errorMsg = e.getMessage();
        e.printStackTrace();
        if (StringUtils.isNotEmpty(errorMsg)) {
            EventBus.getDefault().post(new MessageEvent(errorMsg));
        }
    }

    @Override
    public void onNext(Response response) {
        super.onNext(response);
    }

    /**
     * Dispatches on the "type" field: "toast", "LAlertAndRedirection", "confirm" and "alert" each
     * get their own handling, and any other value goes straight to the first location.
     */
    @Override
    public void redirection(JsonObject jsonObj) {

        String actionType = JsonUtil.jsonElementToString(jsonObj.get("type"));
        final String info = JsonUtil.jsonElementToString(jsonObj.get("message"));
        final String title = JsonUtil.jsonElementToString(jsonObj.get("title"));
        final JsonArray buttons = JsonUtil.jsonElementToArray(jsonObj.get("buttons"));

        switch (actionType) {
            // The message is posted and the activity released only for an Activity context, but
            // switchTo with index 0 runs for any context.
            case "toast":
                if (mContext instanceof Activity) {
                    EventBus.getDefault().post(new MessageEvent(info));
                    releaseAssignmentResource(mContext);
                }
                switchTo(jsonObj, 0);
                break;
            // Login-related error codes; each branch uses the "error" field as its text rather
            // than "message".
            case "LAlertAndRedirection": {
                String error=JsonUtil.jsonElementToString(jsonObj.get("error"));
                int errorCode=JsonUtil.jsonElementToInteger(jsonObj.get("errorCode"));
                switch (errorCode) {
                    // If the flag is already set, returns. Otherwise it posts and toasts the
                    // error, clears the stored user, and opens LoginActivity with CLEAR_TOP and
                    // SINGLE_TOP, so an existing login screen on the back stack is reused. This
                    // branch does not check for an Activity context.
                    case 20102://退出登录，再次登录
                        if (alreadyGotoLoginPage) {
                            return;
                        }
                        alreadyGotoLoginPage = true;

                        EventBus.getDefault().post(new MessageEvent(error));

                        Toast.makeText(mContext,error,Toast.LENGTH_SHORT).show();
                        UserService.getInstance().removeUser();
                        Intent intentAnti = new Intent(mContext, LoginActivity.class);
                        Params params = Params.build();
                        intentAnti.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ActivityUtility.switchTo(mContext, intentAnti , params);
                        break;

                    // Opens the login screen without clearing the user or touching the flag.
                    case 10003:
                        ActivityUtility.switchTo(mContext, LoginActivity.class);
                        break;
                    case 10004:
                    // The same logout as 20102 but without a toast, and it runs only when the
                    // context is an Activity.
                    case 10005:
                        //退出登录并跳转登录页
                        if (mContext instanceof Activity) {
                            if(alreadyGotoLoginPage){
                                return;
                            }
                            alreadyGotoLoginPage=true;
                            UserService.getInstance().removeUser();
                            EventBus.getDefault().post(new MessageEvent(error));
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            Params params2 = Params.build();

                            ActivityUtility.switchTo(mContext, intent, params2);
                        }
                        break;
                    // Unknown codes only post the error text, and no navigation happens.
                    default:
                        EventBus.getDefault().post(new MessageEvent(error));
                        return;
                }

                break;
            }
            // Builds one dialog button for each entry in "buttons", and button i follows location
            // i. For example, with two buttons and one location, pressing the second button calls
            // switchTo with index 1, which is out of range and does nothing.
            case "confirm": {
                int buttonCount = buttons.size();

                if (buttonCount < 1) {
                    return;
                }

                final String[] btnText = new String[buttonCount];
                final DialogInterface.OnClickListener[] btnClickListener = new
                        DialogInterface.OnClickListener[buttonCount];

                for (int i = 0; i <buttonCount;i++)
                {
                    btnText[i] = JsonUtil.jsonElementToString(buttons.get(i));
                    // Copied into an effectively final local so that each listener captures its
                    // own index instead of the changing loop variable.
                    final int buttonIndex = i;
                    btnClickListener[i] = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switchTo(jsonObj, buttonIndex);
                        }
                    };
                }

                // runOnUiThread shows the dialog on the UI thread, running it at once if the
                // callback is already on that thread.
                if (mContext instanceof Activity) {

                    ((Activity) mContext).runOnUiThread(() -> AppDialog.show(mContext, title, info, btnText, btnClickListener));

                }
                break;
            }
            // Shows one button labelled with the first entry of "buttons", and pressing it
            // dismisses the dialog and follows location 0.
            case "alert":
                if (mContext instanceof Activity) {
                    ((Activity) mContext).runOnUiThread(() -> {

                        String btnText = buttons.size() > 0 ? JsonUtil.jsonElementToString(buttons.get(0)) : "";
                        AppDialog.show(mContext, title, info, btnText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                switchTo(jsonObj, 0);
                            }
                        });

                    });
                }
                break;
            default:
                switchTo(jsonObj, 0);
                break;
        }
    }

    final void switchTo(JsonObject jsonObj, int index) {
        JsonArray locations = JsonUtil.jsonElementToArray(jsonObj.get("locations"));

        if (locations.size() > 0 && locations.size() - 1 >= index) {
            JsonObject jsonRe = locations.get(index).getAsJsonObject();

            String methodName = JsonUtil.jsonElementToString(jsonRe.get("url"));

            JsonElement paramObj = jsonRe.get("params");

            // When params are present, each value is converted to a string and passed to
            // ActivityUtility as Params; the params are not added to the URI itself.
            if (paramObj != null) {
                Params params = new Params();

                JsonObject parameter = jsonRe.get("params").getAsJsonObject();

                Set<Map.Entry<String,JsonElement>> set = parameter.entrySet();

                StringBuilder url = new StringBuilder("wcs://").append(methodName);

                for (Map.Entry<String,JsonElement> entry: set) {
                    params.put(entry.getKey(), JsonUtil.jsonElementToString(entry.getValue()));
                }

                Intent intent = new Intent();

                intent.setData(Uri.parse(url.toString()));
                ActivityUtility.switchTo(mContext, intent, params);
                releaseAssignmentResource(mContext);

            } else {
                Intent intent = new Intent();
                StringBuilder u = new StringBuilder();
                u.append("wcs://").append(methodName);
                if (u.toString().length() < 8) {
                    return;
                }
                intent.setData(Uri.parse(u.toString()));
                ActivityUtility.switchTo(mContext, intent);
                releaseAssignmentResource(mContext);
            }
        }
    }

    /**
     * A SuperTaskWorkingActivity is asked to releaseSource and stays open, any other Activity is
     * finished, and a context that is not an Activity is left alone.
     */
    private void releaseAssignmentResource(Context context) {
        if(context instanceof SuperTaskWorkingActivity){
            ((SuperTaskWorkingActivity) context).releaseSource();
        }else if (context instanceof Activity){
            ((Activity) mContext).finish();
        }
    }

}
