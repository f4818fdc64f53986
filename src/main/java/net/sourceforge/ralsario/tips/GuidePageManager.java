/*
 * Shows one-time guide tips over an activity, each built with GuidePageTipsBuilder from the target
 * views, a delay, and status-bar and action-bar heights measured from the activity. showGuideView
 * shows the tip for the given type. For the take-picture-setting type it chains a second tip from
 * the first tip's got-it callback. On the China edition, when a scroll view is given, it chains a
 * third tip from the second tip's callback and scrolls the strip fully right. Status bar height
 * comes from the platform's internal dimension by reflection, action bar height from the theme's
 * actionBarSize attribute, and each falls back to 0 when it cannot be read.
 */
package net.sourceforge.ralsario.tips;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.brarara.service.service.SystemService;

import net.sourceforge.ralsario.R;

import java.lang.reflect.Field;

public class GuidePageManager {

    /**
     * delayTime goes unchanged to every tip in the chain, and currentType is passed as both the
     * guide type and the display-once id of the first tip.
     */
    public static void showGuideView(final Activity activity, View categoryView, final View tagsView,
                                     final HorizontalScrollView scrollView, int delayTime, final int currentType) {
        final GuidePageTipsView tipsView = new GuidePageTipsBuilder(activity)
                .setTargetCategoryView(categoryView)
                .setTargetTagView(tagsView)
                .setCurrentGuideType(currentType)
                .setStatusBarHeight(getStatusBarHeight(activity))
                .setDisplayOneTimeID(currentType)
                .setDelay(delayTime)
                .setActionBarHeight(getActionBarHeight(activity, currentType))
                .build();
        tipsView.setDisplayOneTime(true);
        tipsView.show(activity);

        // Only this type chains further tips; every other type shows a single tip and registers no
        // callback.
        if (currentType == GuidePageTipsView.GUIDE_TYPE_TAKE_PICTURE_SETTING){
            tipsView.setCallback(new ShowTipsViewInterface() {
                @Override
                public void gotItClicked() {
                    // Built only after the first tip's got-it is clicked, with SETTING1 as both
                    // type and display-once id, while the action bar height is still measured for
                    // the original currentType.
                    final GuidePageTipsView secondTipsView = new GuidePageTipsBuilder(activity)
                            .setTargetCategoryView(categoryView)
                            .setTargetTagView(tagsView)
                            .setCurrentGuideType(GuidePageTipsView.GUIDE_TYPE_TAKE_PICTURE_SETTING1)
                            .setStatusBarHeight(getStatusBarHeight(activity))
                            .setDisplayOneTimeID(GuidePageTipsView.GUIDE_TYPE_TAKE_PICTURE_SETTING1)
                            .setDelay(delayTime)
                            .setActionBarHeight(getActionBarHeight(activity, currentType))
                            .build();
                    secondTipsView.setDisplayOneTime(true);
                    secondTipsView.show(activity);
                    // On other editions the chain ends after the second tip, because no callback
                    // is set on it.
                    if(SystemService.getInstance().isChinaEdition()) {
                        secondTipsView.setCallback(new ShowTipsViewInterface() {
                            @Override
                            public void gotItClicked() {
                                // A null scroll view skips the third tip entirely, even on the
                                // China edition.
                                if (scrollView != null) {
                                    // The scroll runs 100 ms later, but the third tip is built and
                                    // shown at once without waiting for it.
                                    scrollView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.fullScroll(View.FOCUS_RIGHT);
                                        }
                                    }, 100);
                                    GuidePageTipsView thirdTipsView = new GuidePageTipsBuilder(activity)
                                            .setTargetCategoryView(categoryView)
                                            .setTargetTagView(tagsView)
                                            .setCurrentGuideType(GuidePageTipsView.GUIDE_TYPE_TAKE_PICTURE_SETTING2)
                                            .setStatusBarHeight(getStatusBarHeight(activity))
                                            .setDisplayOneTimeID(GuidePageTipsView.GUIDE_TYPE_TAKE_PICTURE_SETTING2)
                                            .setDelay(delayTime)
                                            .setActionBarHeight(getActionBarHeight(activity, currentType))
                                            .build();
                                    thirdTipsView.setDisplayOneTime(true);
                                    thirdTipsView.show(activity);
                                }
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Returns the theme's action bar size in pixels, or 0 when the theme does not resolve it,
     * whatever the guide type.
     */
    private static int getActionBarHeight(Activity activity, int guideType) {
        int actionBarHeight;
        if (guideType == GuidePageTipsView.GUIDE_TYPE_TAKE_PICTURE || guideType == GuidePageTipsView.GUIDE_TYPE_TAKE_PICTURE_MS) {
            actionBarHeight = reCalculateActionBarHeight(activity);
        } else {
            actionBarHeight = reCalculateActionBarHeight(activity);
        }
        if (actionBarHeight == 0) {
            actionBarHeight = reCalculateActionBarHeight(activity);
        }
        return actionBarHeight;
    }

    private static int reCalculateActionBarHeight(Activity activity) {
        TypedValue typedValue = new TypedValue();
        // From HONEYCOMB on, the platform's actionBarSize attribute is read; older versions use
        // the app's own R.attr.actionBarSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                // Converts the resolved dimension to whole pixels for the current display; for
                // example 56dp at density 3.0 gives 168 px.
                return TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
            }
        } else {
            if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
                return TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
            }
        }
        // Reached only when the attribute is not resolved, so callers get 0 as the height.
        return 0;
    }

    // Reads the platform's internal status_bar_height dimension by reflection; 0 if unavailable.
    private static int getStatusBarHeight(Context context) {
        int height = 0;
        try {
            Class<?> C = Class.forName("com.android.internal.R$dimen");
            Object obj = C.newInstance();
            Field fId = C.getField("status_bar_height");
            // The reflected field holds an int resource id, which is turned into a string and
            // parsed back before the dimension is looked up.
            int heightId = Integer.parseInt(fId.get(obj).toString());
            height = context.getResources().getDimensionPixelSize(heightId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }
}
