/*
 * Binds one child entry of a filter popup and highlights it when it is the selected choice. The
 * constructor resolves the highlight color from the theme and keeps the host screen when it is a
 * BaseFilterActivity or a BaseFilterFragmentActivity. Each bind then asks that host for its
 * current tab and for the per-tab shown group, selected group and selected child. A row gets the
 * highlight color only when the shown group is the selected group and the row's position equals
 * the selected child index.
 */
package com.brarara.wcs.adapter.holder;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.BaseFilterActivity;
import com.brarara.wcs.ui.BaseFilterFragmentActivity;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.popup_child_item)
public class PopUpChildrenItemViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.txtV_subTitle)
    TextView txtV;

    @ViewId(R.id.txtV_count)
    TextView txtVCount;

    private BaseFilterActivity filterActivity;

    private BaseFilterFragmentActivity filterFrgmentActivity;

    private int selectedChildIndex;

    private int selectedGroupIndex;

    private int currentTabIndex;

    private int curGroupIndex;


    private static final String TAG = "PopUpChildren";

    /**
     * Field initializers run after super(view) returns, so getContext() is already available here.
     */
    private int defaultTextColor = ResourceReader.readColor(getContext(), R.color.black);
    private int selectedTextColor;

    public PopUpChildrenItemViewHolder(View view) {
        super(view);


        Resources.Theme theme = getContext().getTheme();
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true the attribute is followed to its final value, and that value's
        // data field becomes the selected text color.
        theme.resolveAttribute(R.attr.actionbar_color, typedValue, true);
        int actionBarColor = typedValue.data;
        selectedTextColor = typedValue.data;

        // If the context is neither host type, both references stay null and no selection is read.
        // The index fields then keep their previous values, which are 0 on the first bind.
        if (getContext() instanceof BaseFilterActivity) {
            filterActivity = (BaseFilterActivity) getContext();
        } else if (getContext() instanceof BaseFilterFragmentActivity) {
            filterFrgmentActivity = (BaseFilterFragmentActivity) getContext();
        }
    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        String subTitle = JsonUtil.jsonElementToString(item.get("name"));
        String count = JsonUtil.jsonElementToString(item.get("count"));

        txtV.setText(subTitle);
        txtVCount.setText(count);


        int index = positionInfo.getPosition();
        if (filterActivity != null) {
            currentTabIndex = filterActivity.getCurrentTab();
        } else if (filterFrgmentActivity != null) {
            currentTabIndex = filterFrgmentActivity.getCurrentTab();
        }

        if (currentTabIndex != -1 && filterActivity != null) {
            // A missing entry for the tab gives -1 for the shown group and the selected child;
            // since positions start at 0, a tab with no selected child highlights no row.
            curGroupIndex = filterActivity.getCurGroupIndexArray().get(currentTabIndex, -1);
            selectedGroupIndex = filterActivity.getGroupSelectedArray().get(currentTabIndex);

            selectedChildIndex = filterActivity.getChildSelectedArray().get(currentTabIndex, -1);
        } else if (currentTabIndex != -1 && filterFrgmentActivity != null) {
            curGroupIndex = filterFrgmentActivity.getCurGroupIndexArray().get(currentTabIndex, -1);
            selectedGroupIndex = filterFrgmentActivity.getGroupSelectedArray().get(currentTabIndex);

            selectedChildIndex = filterFrgmentActivity.getChildSelectedArray().get(currentTabIndex, -1);
        }

        // With a current tab of -1 the color is left untouched, so a reused row keeps the color
        // from its last bind.
        if (currentTabIndex != -1) {
            // For example, on tab 2 showing group 1, with group 1 selected and child 3 selected,
            // only the row at position 3 gets the theme color. If group 0 were shown instead,
            // every row would stay black.
            if (curGroupIndex != selectedGroupIndex) {
                txtV.setTextColor(defaultTextColor);
            } else {
                if (selectedChildIndex != index) {
                    txtV.setTextColor(defaultTextColor);
                } else {
                    txtV.setTextColor(selectedTextColor);
                }
            }
        }
    }


}
