/*
 * A small stand-in written for this project. It replaces LanguageSetting of the
 * LocalizationActivity library (com.akexorcist.localizationactivity), which no package registry
 * serves. It keeps the chosen language code in its own SharedPreferences file.
 */
package com.akexorcist.localizationactivity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The app's chosen UI language as a code such as "en" or "zh". Until one is set, the device
 * language (Locale.getDefault().getLanguage()) is returned.
 */
public class LanguageSetting {

    private static final String PREFERENCE_NAME = "language_setting";
    private static final String KEY_LANGUAGE = "language";

    public static String getLanguage(Context context) {
        return getPreferences(context).getString(KEY_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static void setLanguage(Context context, String language) {
        getPreferences(context).edit().putString(KEY_LANGUAGE, language).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
