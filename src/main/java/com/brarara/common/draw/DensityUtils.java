package com.brarara.common.draw;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Unit conversions and screen size, in pixels.
 */
public class DensityUtils {

    /**
     * dp to px, rounded: 10dp at density 2.0 gives 20.
     */
    public static int dipTopx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * sp to px for the given font scale, rounded: 16sp at scale 1 gives 16.
     */
    public static int spTopx(float spValue, float fontScale) {
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Index 0 is the screen width and index 1 the height, both in pixels.
     */
    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
