/*
 * Binds one store row, a JsonObject with storeId, storeName and storeAddress, to local_store_item:
 * the name goes to the title view, and the ID with the address goes to the subject view.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.local_store_item)
public class LocalchangeStoreViewHolder extends ItemViewHolder<JsonObject> {
    private static final String TAG = "LocalchangeStoreViewHolder";

    @ViewId(R.id.txt_name)
    TextView txtVTitle; // storeName

    @ViewId(R.id.txt_goods)
    TextView txtVSubject; // storeAddress


    public LocalchangeStoreViewHolder(View v) {
        super(v);
    }

    @Override
    public void onSetValues(JsonObject object, PositionInfo positionInfo) {
        // The ID is read as a long and joined into the text as digits; the other two fields are
        // shown as read.
        long storeId = JsonUtil.jsonElementToLong(object.get("storeId"));
        String storeAddress = JsonUtil.jsonElementToString(object.get("storeAddress"));
        String storeName = JsonUtil.jsonElementToString(object.get("storeName"));

        txtVTitle.setText(storeName);
        // A line break is added. With storeId 12 and address "Main St", the text is "ID: 12" with
        // "Main St" on the next line.
        txtVSubject.setText("ID: "+storeId+ "\n" + storeAddress);
    }
}
