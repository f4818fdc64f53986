/*
 * Gathers device identifiers, connection type, operator name and screen size into request
 * parameters, a JSON string or single values. The two putDeviceInfo overloads add the same keys.
 * They call getIMEIDeviceId only after the phone-state permission check, and on Android 10 and
 * later that method returns the settings ANDROID_ID. Screen width and height are measured once and
 * then kept in shared preferences. Several methods catch exceptions and fall back to a default
 * value.
 */
package com.brarara.wcs.util.system;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.brarara.service.cache.SharedPrefsUtils;
import com.brarara.common.draw.DensityUtils;
import com.brarara.service.service.UserService;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class DeviceInfoUtil {
    /**
     * Returns the id held by the UserService singleton.
     */
    public static long getDeviceId(Application application) {
        return UserService.getInstance().getJPushDeviceId();
    }

    public static String getAndroidDeviceId(Context context){
        return UserService.getInstance().getAndroidDeviceId();
    }

    /**
     * androidId is always put first, imei only when READ_PHONE_STATE is granted, and deviceBrand
     * last. An exception keeps the keys already put, so the params can end up partly filled.
     */
    public static void putDeviceInfo(Context context, RequestParams requestParams) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            requestParams.put("androidId", androidId);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                requestParams.put("imei", getIMEIDeviceId(context));
            }
            requestParams.put("deviceBrand",Build.BRAND);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On Android 10 and later returns ANDROID_ID. Below that, on 6.0 and later without phone-state
     * permission it returns "". Otherwise it uses getImei on 8.0 and later or getDeviceId before,
     * and falls back to ANDROID_ID when the telephony id is null.
     */
    public static String getIMEIDeviceId(Context context) {

        String deviceId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return "";
            if (telephony.getDeviceId() != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    deviceId = telephony.getImei();
                } else {
                    deviceId = telephony.getDeviceId();
                }
            } else {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return deviceId;
    }
    /**
     * Same keys and permission rule as the RequestParams overload, written into a plain map.
     */
    public static void putDeviceInfo(Context context, Map<String, Object> requestParams) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            requestParams.put("androidId", androidId);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                requestParams.put("imei", getIMEIDeviceId(context));
            }
            requestParams.put("deviceBrand",Build.BRAND);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getMacAddress(Context context) {
        String macAddress = "";
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        macAddress = wifiInfo.getMacAddress();
        return macAddress;
    }

    /**
     * Only element 0 is ever set; element 1 stays "Unknown". Wi-Fi is checked before mobile, and
     * mobile reports the network subtype name. A missing permission, no manager, no connection or
     * any exception leaves "Unknown".
     */
    public static String[] getNetworkStatus(Context context) {
        String network[]={"Unknown","Unknown"};
        try {
            boolean setPermission = (context.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
            if (!setPermission) {
                network[0]="Unknown";
                return network;
            }
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan == null) {
                network[0]="Unknown";
                return network;
            }
            NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (wifi == NetworkInfo.State.CONNECTED) {
                network[0]="WiFi";
                return network;
            }
            NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State mobile = info.getState();
            if (mobile == NetworkInfo.State.CONNECTED) {
                network[0] = info.getSubtypeName();
                return network;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return network;
    }
    /**
     * Any exception, such as one from a missing telephony service, yields "Unknown".
     */
    public static String getNetworkOperatorName(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }catch(Exception e){
            return "Unknown";
        }
    }
    /**
     * Builds a JSON object with "mac" and "device_id". device_id is the telephony id (read only
     * with phone-state permission), then the Wi-Fi MAC when that is empty, then ANDROID_ID.
     * Returns null if any step throws.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = null;
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                device_id = tm.getDeviceId();
            }
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            String macAddress = wifiInfo.getMacAddress();
            json.put("mac", macAddress);
            if (StringUtils.isEmpty(device_id)) {
                device_id = macAddress;
            }

            if (StringUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 0 marks a width not yet cached. The first call measures it with DensityUtils and stores it
     * under "screen_width", and later calls reuse the stored value. A measured 0 is re-measured on
     * every call.
     */
    public static int getScreenWidth(Context context){
        int deviceWidth = SharedPrefsUtils.getIntegerPreference(context,"screen_width",0);
        if(deviceWidth==0){
            int[] screenSize = DensityUtils.getScreenSize(context);
            deviceWidth = screenSize[0];
            SharedPrefsUtils.setIntegerPreference(context,"screen_width",deviceWidth);
        }
        return deviceWidth;
    }

    /**
     * Same caching as getScreenWidth, using index 1 and the key "screen_height".
     */
    public static  int getScreenHeight(Context context){
        int deviceHeight = SharedPrefsUtils.getIntegerPreference(context,"screen_height",0);
        if(deviceHeight==0){
            int[] screenSize = DensityUtils.getScreenSize(context);
            deviceHeight = screenSize[1];
            SharedPrefsUtils.setIntegerPreference(context,"screen_height",deviceHeight);
        }
        return deviceHeight;
    }
}
