/*
 * Looks up a string resource by id through WcsService's context; the constructor is private, so
 * this class is used only statically.
 */
package com.brarara.service.utils;

import com.brarara.service.WcsService;

public class ResourcesUtils {

    private ResourcesUtils() {
    }

    public static String getResourceString(int id) {
        return WcsService.getContext().getResources().getString(id);
    }
}
