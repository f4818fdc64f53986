/*
 * Reacts to network change broadcasts by submitting cached delayed tasks through the TaskService
 * singleton once Wi-Fi is connected.
 */
package com.brarara.wcs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.brarara.common.Connectivity;
import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.service.service.TaskService;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    private final static String TAG = "ConnectionChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "网络状态改变");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network's state is read, so any broadcast arriving while Wi-Fi is not
        // CONNECTED does nothing.
        NetworkInfo.State state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (NetworkInfo.State.CONNECTED == state) {// wifi连接上了
            // A missing isAutoSubmit preference counts as enabled, so submission goes ahead unless
            // the stored value is false.
            boolean isAutoSubmit = SharedPrefsUtils.getBooleanPreference(context, "isAutoSubmit", true);
            if (isAutoSubmit) {
                // Submission is skipped while Connectivity reports a mobile connection, even with
                // Wi-Fi connected.
                boolean connectedMobile = Connectivity.isConnectedMobile(context);
                if (!connectedMobile) {
                    //判断是否有缓存的任务
                    TaskService.getInstance().submitDelayTasks();
                }
            }
        }
    }
}
