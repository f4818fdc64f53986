/*
 * Binds one category JSON object into a grid cell: the name goes to the text view, and a non-empty
 * icon URL is loaded into the image view by ImageLoader.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.box_view)
public class TopCategoryGridViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.imgView_icon)
    ImageView imgViewIcon;

    @ViewId(R.id.txt_name)
    TextView txtName;

    public TopCategoryGridViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onSetValues(JsonObject jsonObject, PositionInfo positionInfo) {
        String name = JsonUtil.jsonElementToString(jsonObject.get("name"));
        String icon = JsonUtil.jsonElementToString(jsonObject.get("icon"));

        // An empty icon starts no image load, so the ImageView keeps whatever drawable it already
        // holds.
        if (StringUtils.isNotEmpty(icon)) {
            ImageLoader.getInstance().displayImage(icon, imgViewIcon);
        }
        txtName.setText(name);
    }
}
