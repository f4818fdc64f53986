/*
 * Shows a short message in the center of the screen. The constructor creates the Toast and stores
 * it in a shared static field, and showToast builds one and shows it, so the field holds the
 * latest toast.
 */
package com.brarara.service.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

public class WcsToast {
    static Toast toast;

    public WcsToast(Context context, CharSequence text, int duration) {
        toast = Toast.makeText(context, text, duration);
        // A 0 dp offset converts to 0 px; the conversion is dp times densityDpi / 160, so 10 dp at
        // 480 dpi is 30 px.
        toast.setGravity(Gravity.CENTER, 0, (int) convertDpToPixel(0, context));
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        new WcsToast(context, text, duration);
        if (null != toast) {
            toast.show();
        }
    }


    private static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    private static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }
}
