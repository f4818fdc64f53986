/*
 * A small stand-in written for this project. It replaces the Prefs class of the EasyPrefs library
 * (com.pixplicity.easyprefs), which no package registry serves. Only the static getters and setters
 * the app calls are here.
 */
package com.pixplicity.easyprefs.library;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brarara.service.utils.ApplicationContextManager;

/**
 * Static access to the app's default SharedPreferences, the same file SharedPrefsUtils uses, so a
 * key written through one is read back through the other. No builder is needed: the context comes
 * from ApplicationContextManager, which the Application class initialises first. Writes use
 * apply().
 */
public final class Prefs {

    private Prefs() {
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(
                ApplicationContextManager.getApplicationContextInstance());
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
