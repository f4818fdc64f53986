package com.brarara.common;

/**
 * Recognises the app's own links, which open screens inside the app instead of loading in a
 * web view: wcs://host[?params] and the older weichaishi://host[?params].
 */
public class LabaURLUtil {

    private static final String WCS_SCHEME = "wcs:";
    private static final String WEICHAISHI_SCHEME = "weichaishi:";

    public static boolean isWCSUrl(String url) {
        return url.startsWith(WCS_SCHEME);
    }

    public static boolean isWeiChaiShiUrl(String url) {
        return url.startsWith(WEICHAISHI_SCHEME);
    }
}
