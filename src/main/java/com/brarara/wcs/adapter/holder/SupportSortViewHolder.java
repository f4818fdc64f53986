/*
 * Fills one row of a popup list with the entry's name and highlights it when its position equals
 * the selected position reported by AggregationActivity. All four colors are read once in the
 * constructor and reused on every bind.
 */
package com.brarara.wcs.adapter.holder;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.AggregationActivity;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.popup_group_item)
public class SupportSortViewHolder extends ItemViewHolder<JsonObject> {
    @ViewId(R.id.layoutGroup)
    RelativeLayout layoutGroup;
    @ViewId(R.id.txtV_title)
    TextView txtVTitle;

    /**
     * Background and text colors are cached per holder, so theme or resource changes after
     * construction do not reach existing rows.
     */
    private int normalColor;
    private int selectedColor;
    private int defaultTextColor;
    private int selectedTextColor;

    public SupportSortViewHolder(View itemView) {
        super(itemView);
        normalColor = ResourceReader.readColor(getContext(), R.color.transparent);
        selectedColor = ResourceReader.readColor(getContext(), R.color.white);
        defaultTextColor = ResourceReader.readColor(getContext(), R.color.black);
        Resources.Theme theme = getContext().getTheme();
        TypedValue tv = new TypedValue();
        // The selected text color is taken from tv.data, the raw resolved value of
        // actionbar_color, which only works as a color when that attribute holds a direct color
        // value.
        theme.resolveAttribute(R.attr.actionbar_color, tv, true);
        int textColor = tv.data;
        selectedTextColor = tv.data;

    }

    /**
     * 设置值
     */
    @Override
    public void onSetValues(JsonObject jo_descendent, PositionInfo positionInfo) {
        String nameTxt = JsonUtil.jsonElementToString(jo_descendent.get("name"));
        txtVTitle.setText(nameTxt);

        // Highlighting applies only inside an AggregationActivity. In any other context the
        // background and text color stay as the layout or an earlier bind left them. The selected
        // row gets a white background with the action-bar text color, and other rows get a
        // transparent background with black text.
        if (getContext() instanceof AggregationActivity) {
            // 重置选中背景色
            if (positionInfo.getPosition() == ((AggregationActivity) getContext()).getSelectedPos()) {
                // 选中
                layoutGroup.setBackgroundColor(selectedColor);
                txtVTitle.setTextColor(selectedTextColor);
            } else {
                // 未选中
                txtVTitle.setTextColor(defaultTextColor);
                layoutGroup.setBackgroundColor(normalColor);
            }
        }
    }
}
