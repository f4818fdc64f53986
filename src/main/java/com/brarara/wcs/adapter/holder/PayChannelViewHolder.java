/*
 * Binds one payment-channel row from a JSON object, showing the channel's name and loading its
 * icon link through the shared ImageLoader.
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

@LayoutId(R.layout.activity_pay_channels_item)
public class PayChannelViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.imgV_channel_icon)
    ImageView imgVChannel;

    @ViewId(R.id.txtV_channel_name)
    TextView txtVChannelName;



    public PayChannelViewHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        String iconLink = JsonUtil.jsonElementToString(item.get("icon"));
        long payID = JsonUtil.jsonElementToLong(item.get("id"));
        String name = JsonUtil.jsonElementToString(item.get("name"));

        // With no icon link, the pending load is cancelled and the image is cleared. A reused row
        // therefore neither keeps the previous channel's icon nor receives it later from a load
        // started in an earlier bind.
        if(StringUtils.isNotEmpty(iconLink)) {
            ImageLoader.getInstance().displayImage(iconLink, imgVChannel);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(imgVChannel);
            imgVChannel.setImageDrawable(null);
        }
        txtVChannelName.setText(name);
    }


}
