/*
 * Builds a profile photo URL from a base URL and the stored path's text after a marker.
 */
package com.brarara.wcs.util.view;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;

public class UserInfoUtil {

    public static void removeAccount(Context context) {
    }

    public static String processUserProfile(String defaultUrl, String userProfile) {
        String userPhoto = "";
        if (StringUtils.isNotEmpty(userProfile)) {
            // E.g. "x/wcs_customer_profile/a.jpg" yields defaultUrl + "/a.jpg"; no marker yields
            // "".
            String[] userImgs = userProfile.split("wcs_customer_profile");
            if (userImgs.length >= 2) {
                userPhoto = defaultUrl + userImgs[1];
            }
        }
        return userPhoto;

    }

}
