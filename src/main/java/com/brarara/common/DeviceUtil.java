package com.brarara.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device identifiers and properties. The telephony reads need READ_PHONE_STATE and throw a
 * SecurityException without it (and, from Android 10, for any app that is not privileged); callers
 * catch it.
 */
public class DeviceUtil {

    private static final String ANDROID_PLATFORM = "Android";
    private static final String AMAZON_PLATFORM = "amazon-fireos";
    private static final String AMAZON_DEVICE = "Amazon";

    /**
     * The IMEI (MEID on CDMA phones), or null when the device has none.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * The IMSI of the SIM, or null without a SIM.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }

    /**
     * The SIM serial number, or null without a SIM.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSimSerialNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimSerialNumber();
    }

    /**
     * The device's ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    public static String getHardwareSerialNumbe(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "amazon-fireos" on Amazon devices (manufacturer exactly "Amazon"), "Android" otherwise.
     */
    public static String getPlatform() {
        if (AMAZON_DEVICE.equals(Build.MANUFACTURER)) {
            return AMAZON_PLATFORM;
        }
        return ANDROID_PLATFORM;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The Wi-Fi MAC address (a fixed placeholder on Android 6 and later).
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    public static String getProductName() {
        return Build.PRODUCT;
    }
}
