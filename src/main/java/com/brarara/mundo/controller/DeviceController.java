/*
 * Answers the page's getDeviceInfo call with uuid, version, platform and model, sent through
 * jsCallbackContext. The uuid there is the raw ANDROID_ID setting, while the static
 * getAndriodDeviceId builds a UUID from hash codes of ANDROID_ID, device ID and SIM serial. The
 * other methods are thin reads of Build fields, the default time zone and Wi-Fi connection info.
 */
package com.brarara.mundo.controller;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;

import java.util.TimeZone;
import java.util.UUID;

public class DeviceController extends MundoController {

    protected static final String TAG = "DeviceController";

    public static String platform;
    public static String uuid;

    private static final String ANDROID_PLATFORM = "Android";
    private static final String AMAZON_PLATFORM = "amazon-fireos";
    private static final String AMAZON_DEVICE = "Amazon";

    public void getDeviceInfo(JsonObject arguments) {
        JsonObject json = new JsonObject();
        json.addProperty("uuid", this.getUuid(mMundoWebView.getMundoActivity()));
        json.addProperty("version", this.getOSVersion());
        json.addProperty("platform", this.getPlatform());
        json.addProperty("model", this.getModel());
        jsCallbackContext.success(json);
    }

    /**
     * 由ANDROID_ID、设备号和SIM序列号的哈希值组成UUID
     */
    public static String getAndriodDeviceId(Context context) {
        String deviceId = "";
        String simSerialNumber = "";
        String androidID = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Appending "" turns a null result into the text "null". An exception leaves the
            // values not yet read as empty strings; ANDROID_ID is read first, as the telephony
            // reads throw without the phone-state permission.
            androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
            deviceId = tm.getDeviceId() + "";
            simSerialNumber = tm.getSimSerialNumber() + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The high 64 bits take the ANDROID_ID hash; the low 64 put the device ID hash in the
        // upper half and OR in the SIM serial hash. With hash codes 1, 2 and 3 the result is
        // 00000000-0000-0001-0000-000200000003.
        UUID deviceUuid = new UUID(androidID.hashCode(), ((long) deviceId.hashCode() << 32) | simSerialNumber.hashCode());
        return deviceUuid.toString();
    }

    /**
     * 获取硬件地址
     */
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Read from the current Wi-Fi connection info, so the value depends on its state.
        return info.getMacAddress();
    }

    /**
     * Chosen only by the manufacturer check in isAmazonDevice; every other device reports
     * ANDROID_PLATFORM.
     */
    public String getPlatform() {
        String platform;
        if (isAmazonDevice()) {
            platform = AMAZON_PLATFORM;
        } else {
            platform = ANDROID_PLATFORM;
        }
        return platform;
    }

    public String getUuid(Activity activity) {
        // Returned unhashed, unlike getAndriodDeviceId.
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getModel() {
        return android.os.Build.MODEL;
    }

    public String getProductName() {
        return android.os.Build.PRODUCT;
    }

    public String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getSDKVersion() {
        // The API level in its string form.
        return android.os.Build.VERSION.SDK;
    }

    public String getTimeZoneID() {
        TimeZone tz = TimeZone.getDefault();
        return (tz.getID());
    }

    public boolean isAmazonDevice() {
        // Exact, case-sensitive match of the manufacturer against AMAZON_DEVICE.
        if (android.os.Build.MANUFACTURER.equals(AMAZON_DEVICE))
            return true;
        return false;
    }
}
