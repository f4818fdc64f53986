package com.brarara.common.resource;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Reads resources by id through the given context (its theme applies to colours and drawables).
 */
public class ResourceReader {

    public static String readString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static Drawable readDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static int readColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static ColorStateList readColorStateList(Context context, int id) {
        return ContextCompat.getColorStateList(context, id);
    }

    /**
     * The dimension in whole pixels.
     */
    public static int readDimen(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }
}
