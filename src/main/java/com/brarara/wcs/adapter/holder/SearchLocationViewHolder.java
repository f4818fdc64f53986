/*
 * Binds one location search result from a JsonObject: name, distance, and an address line that
 * starts with the city name when one is present.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.wcs.R;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

/**
 * Description:搜索位置列表数据封装
 */
@LayoutId(R.layout.activity_search_location_item)
public class SearchLocationViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.textview_locationName)
    TextView txtLocationName;
    @ViewId(R.id.textview_distance)
    TextView txtDistance;
    @ViewId(R.id.textview_location_address)
    TextView txtAddress;

    public SearchLocationViewHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(JsonObject jsonItem, PositionInfo positionInfo) {
        // Each field is read with get(...).getAsString(). A missing key makes get return null,
        // which throws NullPointerException here, and a JSON null value makes getAsString throw.
        String name = jsonItem.get("name").getAsString();
        txtLocationName.setText(name);
        // The distance is shown as the raw string, with no unit added here.
        txtDistance.setText(jsonItem.get("distance").getAsString());
        // An empty cityName shows only the address; otherwise the line reads
        // "<cityName>-<address>".
        if ("".equals(jsonItem.get("cityName").getAsString())) {
            txtAddress.setText(jsonItem.get("address").getAsString());
        } else
            txtAddress.setText(jsonItem.get("cityName").getAsString() + "-" + jsonItem.get("address").getAsString());
    }


}
