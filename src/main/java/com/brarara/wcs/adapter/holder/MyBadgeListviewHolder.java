/*
 * Binds one badge row from a JsonObject: it loads the image from imageLink, sets the name as title
 * and subject as description, and shows the begin and end times only when present. The separator
 * line depends on the two times, so that a row with neither time shows no separator.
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

@LayoutId(R.layout.activity_badge_item)
public class MyBadgeListviewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.badge_item_img)
    ImageView imgLogo;

    @ViewId(R.id.badge_item_title)
    TextView tvTitle;

    @ViewId(R.id.tvDescription)
    TextView tvDescription;

   @ViewId(R.id.tvBadgeBeginTime)
    TextView tvBadgeBeginTime;

    @ViewId(R.id.tvBadgeEndTime)
    TextView tvBadgeEndTime;

    @ViewId(R.id.seperate_line)
    View seperate_line;

    public MyBadgeListviewHolder(View v) {
        super(v);
    }

    @Override
    public void onSetValues(JsonObject object, PositionInfo positionInfo) {

        String imageLink = JsonUtil.jsonElementToString(object.get("imageLink"));
        String name = JsonUtil.jsonElementToString(object.get("name"));
        String subject  = JsonUtil.jsonElementToString(object.get("subject"));

        // ImageLoader loads the image into the view from the link as given; the link is not
        // checked for emptiness first.
        ImageLoader.getInstance().displayImage(imageLink, imgLogo);
        tvTitle.setText(name);

        String beginTime = JsonUtil.jsonElementToString(object.get("beginTime"));
        String endTime = JsonUtil.jsonElementToString(object.get("endTime"));

        // Each time is shown after its label string, so a beginTime of "2020-01-01" reads as the
        // msg_begintime text followed directly by that value; an empty time hides its view.
        if(StringUtils.isNotEmpty(beginTime)) {
            tvBadgeBeginTime.setVisibility(View.VISIBLE);
            tvBadgeBeginTime.setText(getContext().getResources().getString(R.string.msg_begintime)+ beginTime);
        } else {
            tvBadgeBeginTime.setVisibility(View.GONE);
        }

        if(StringUtils.isNotEmpty(endTime)) {
            tvBadgeEndTime.setVisibility(View.VISIBLE);
            tvBadgeEndTime.setText(getContext().getResources().getString(R.string.msg_endtime)+endTime);
        } else {
            tvBadgeEndTime.setVisibility(View.GONE);
        }

        // The description is set from subject when non-empty, and cleared otherwise.
        if(StringUtils.isNotEmpty(subject)) {
            tvDescription.setText(subject);
        } else {
            tvDescription.setText("");
        }

        // The separator is hidden only when both times are empty. If either time is present, it is
        // shown.
        if(StringUtils.isEmpty(beginTime) && StringUtils.isEmpty(endTime)) {
            seperate_line.setVisibility(View.GONE);
        } else {
            seperate_line.setVisibility(View.VISIBLE);
        }
    }
}
