/*
 * Marks one button of a tab group as selected and draws an edition-specific underline indicator
 * beneath it, clearing selection and indicator from every other child.
 */
package com.brarara.wcs.util.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;

import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.ApplicationContextManager;
import com.brarara.wcs.R;
import com.brarara.wcs.util.system.DeviceInfoUtil;

public class TabViewBoardUtils {

    public static void setTabSelected(Context context, Button button, ViewGroup viewGroup, int divisor) {
        TypedValue attr = new TypedValue();
        ApplicationContextManager.getApplicationContextInstance().getTheme().resolveAttribute(R.attr.custom_shape_nav_indicator, attr, true);
        Drawable indicatorDrawable = null;
        // China and Malaysia editions each get their own indicator shape; every other edition
        // falls back to the _km shape.
        if (SystemService.getInstance().isChinaEdition()) {
            indicatorDrawable = ResourceReader.readDrawable(context, R.drawable.shape_nav_indicator);

        } else if (SystemService.getInstance().isMalaysiaEdition()) {
            indicatorDrawable = ResourceReader.readDrawable(context, R.drawable.shape_nav_indicator_ms);
        } else {
            indicatorDrawable = ResourceReader.readDrawable(context, R.drawable.shape_nav_indicator_km);
        }
        // The indicator spans screen width divided by divisor, e.g. 1080 px / 4 = 270 px, and is 3
        // dp tall converted to pixels.
        indicatorDrawable.setBounds(0, 0, DeviceInfoUtil.getScreenWidth(context) / divisor, DensityUtils.dipTopx(context, 3.0F));
        button.setSelected(true);
        button.setCompoundDrawables(null, null, null, indicatorDrawable);
        int childCount = viewGroup.getChildCount();
        // Any child whose id differs from the selected button's is cast to Button, so such
        // children must be buttons; a child sharing that id is left unchanged.
        for (int i = 0; i < childCount; i++) {
            int id = button.getId();
            int id2 = viewGroup.getChildAt(i).getId();
            if (id != id2) {
                viewGroup.getChildAt(i).setSelected(false);
                ((Button) viewGroup.getChildAt(i)).setCompoundDrawables(null, null, null, null);
            }
        }

    }
}
