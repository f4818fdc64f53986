/*
 * Reads values from the app's manifest meta-data bundle by key; each typed getter delegates to one
 * lookup and converts its result.
 */
package com.brarara.wcs.util.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestMetaDataUtils {
    /**
     * Returns null when the package manager cannot find this app's own package.
     */
    private static Object readKey(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getInt(Context context, String key) {
        return (Integer) readKey(context, key);
    }

    /**
     * String.valueOf turns a missing value into the text "null" rather than null.
     */
    public static String getString(Context context, String key) {
        return String.valueOf(readKey(context, key));
    }

    public static Boolean getBoolean(Context context, String key) {
        return (Boolean) readKey(context, key);
    }

    public static Object get(Context context, String key) {
        return readKey(context, key);
    }
}
