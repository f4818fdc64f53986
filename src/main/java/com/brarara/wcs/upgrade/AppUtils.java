package com.brarara.wcs.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version of the installed app, as the web pages and the upgrade check see it.
 */
public class AppUtils {

    /**
     * The manifest's versionName, or "" if the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
