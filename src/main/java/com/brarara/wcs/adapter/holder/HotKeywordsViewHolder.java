/*
 * Binds a hot-keyword JSON object to a row. It reuses the hot-city item layout and puts the
 * keyword text on that layout's btn_cityname button.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

/**
 * 热门关键字
 *
 */
@LayoutId(R.layout.item_city_hot)
public class HotKeywordsViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.btn_cityname)
    Button btnKeyword;

    public HotKeywordsViewHolder(View view) {
        super(view);
    }

    /**
     * This constructor passes an initial item through to the base holder together with the view.
     */
    public HotKeywordsViewHolder(View itemView, JsonObject item) {
        super(itemView, item);
    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        // The button shows whatever the keyword field converts to through JsonUtil.
        String keyword = JsonUtil.jsonElementToString(item.get("keyword"));
        btnKeyword.setText(keyword);
    }

}
