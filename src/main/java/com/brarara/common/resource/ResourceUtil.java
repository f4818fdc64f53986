package com.brarara.common.resource;

import android.content.Context;

/**
 * Looks resource ids up by name in the app's own package. A name that is not there gives 0.
 */
public class ResourceUtil {

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
