/*
 * Builds folder paths under the context's private files directory and forwards URL building to
 * UrlUtil, with isLocalized defaulting to false where it is omitted. The Kayle URLs and the map
 * API key are read from the system config of the MundoService singleton.
 */
package com.brarara.wcs.util;

import android.content.Context;

import com.brarara.mundo.service.MundoService;
import com.brarara.service.common.LabaConstants;

import java.io.File;

@SuppressWarnings({"SameParameterValue", "UnusedDeclaration"})
public class WcsUtil {

    public static String getWcsSubmitImageFolder(Context context) {
        // The result is nested inside the local folder:
        // filesDir/WCS_LOCAL_FOLDER/WCS_SUBMIT_IMAGE_FOLDER. Only the path string is built; no
        // directory is created.
        return getWcsLocalFolder(context) + File.separator + LabaConstants.WCS_SUBMIT_IMAGE_FOLDER;
    }

    public static String getWcsLocalFolder(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + LabaConstants.WCS_LOCAL_FOLDER;
    }

    public static String getHttpUrl(Context context, boolean isLocalized, int resourceId) {
        return UrlUtil.getHttpUrl(context, isLocalized, resourceId);
    }

    public static String getHttpUrl(Context context, boolean isLocalized, String ulr) {
        return UrlUtil.getHttpUrl(context, isLocalized, ulr);

    }

    public static String getHttpUrl(Context context, String uri) {
        return UrlUtil.getHttpUrl(context, false, uri);
    }


    public static String getHttpUrl(Context context, int resourceId) {
        return UrlUtil.getHttpUrl(context, false, resourceId);
    }

    // Read from the config on every call, with no caching in this class.
    public static String getKayleUrl() {
        return  MundoService.getInstance().getSysConfig().kayleUrl;
    }

    public static String getKayleV2Url() {
        return MundoService.getInstance().getSysConfig().kayleV2Url;
    }

    public static String getGoogleMapApiKry(){
        return MundoService.getInstance().getSysConfig().googleMapApiKey;
    }
}
