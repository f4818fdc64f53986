/*
 * Static overloads that turn a string resource ID or a URI into a full HTTP URL. Every overload
 * ends in the Context, boolean, String variant, which hands the work to the WcsNetworkService
 * singleton. Overloads without a Context take the application context from
 * ApplicationContextManager. Overloads without the isLocalized flag pass false. Resource IDs are
 * first resolved to their text with ResourceReader.
 */
package com.brarara.wcs.util;

import android.content.Context;

import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.WcsNetworkService;
import com.brarara.service.utils.ApplicationContextManager;

@SuppressWarnings ({"SameParameterValue", "UnusedDeclaration"})
public class UrlUtil {

    private static final String ENV_TYPE_DEV = "dev";
    private static final String ENV_TYPE_STAGE = "stage";
    private static final String ENV_TYPE_PRD = "prd_keys";

    // isLocalized is passed through unchanged, so the network service alone decides what a
    // localized URL looks like.
    public static String getHttpUrl(boolean isLocalized, int stringResourceId) {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        return getHttpUrl(context, isLocalized, stringResourceId);
    }

    public static String getHttpUrl(Context context, boolean isLocalized, int stringResourceId) {
        String url = ResourceReader.readString(context, stringResourceId);
        return getHttpUrl(context, isLocalized, url);
    }

    // Same as the three-argument resource overload with isLocalized fixed to false.
    public static String getHttpUrl(Context context, int stringResourceId) {
        String url = ResourceReader.readString(context, stringResourceId);
        return getHttpUrl(context, false, url);
    }

    public static String getHttpUrl(int stringResourceId) {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        String url = ResourceReader.readString(context, stringResourceId);

        return getHttpUrl(ApplicationContextManager.getApplicationContextInstance(), false, url);
    }

    public static String getHttpUrl(boolean isLocalized, String uri) {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        return getHttpUrl(context, isLocalized, uri);
    }

    public static String getHttpUrl(Context context, boolean isLocalized, String uri) {
        // The context argument is not read here; the result depends only on the flag and uri given
        // to the network service.
        return WcsNetworkService.getInstance().getHttpUrl(isLocalized, uri);
    }

    public static String getHttpUrl(String uri) {
        Context context = ApplicationContextManager.getApplicationContextInstance();
        return getHttpUrl(context, uri);
    }

    public static String getHttpUrl(Context context, String uri) {
        return getHttpUrl(context, false, uri);
    }

}
