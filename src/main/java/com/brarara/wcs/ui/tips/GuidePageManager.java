package com.brarara.wcs.ui.tips;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Shows the one-time guide overlays of GuidePageTipsView (types 1 to 18); each overlay uses its
 * guide type as its display-once id, so a type is shown once per install.
 */
public class GuidePageManager {

    /**
     * Shows the overlay for currentType over the activity's decor view after delayTime ms,
     * cutting its holes over categoryView and tagView (either may be null for the types that
     * draw full-screen images).
     */
    public static void showGuideView(Activity activity, View categoryView, View tagView,
                                     int delayTime, int currentType) {
        GuidePageTipsView tipsView = new GuidePageTipsView(activity);
        tipsView.setTargetCategoryView(categoryView);
        tipsView.setTargetTagView(tagView);
        tipsView.setCurrentGuideType(currentType);
        tipsView.setStatusBarHeight(getStatusBarHeight(activity));
        tipsView.setActionBarHeight(getActionBarHeight(activity));
        tipsView.setDisplayOneTimeID(currentType);
        tipsView.setDelay(delayTime);
        tipsView.setDisplayOneTime(true);
        tipsView.show(activity);
    }

    /**
     * Action bar height in pixels from the theme's actionBarSize, or 0 when it does not resolve.
     */
    private static int getActionBarHeight(Activity activity) {
        TypedValue typedValue = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    // The platform's status_bar_height dimension; 0 if unavailable.
    private static int getStatusBarHeight(Context context) {
        int heightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (heightId > 0) {
            return context.getResources().getDimensionPixelSize(heightId);
        }
        return 0;
    }
}
