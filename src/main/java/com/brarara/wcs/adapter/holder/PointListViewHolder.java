/*
 * Binds one point-history row: the comment, the time, the points earned and the resulting balance,
 * with the localized point label after the points and the balance.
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

@LayoutId(R.layout.activity_point_detail_list_item)
public class PointListViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.actCommentsTextView)
    TextView txtVComments;

    @ViewId(R.id.actPointTextView)
    TextView txtVPoint;

    @ViewId(R.id.actTimeTextView)
    TextView txtVTime;

    @ViewId(R.id.actPointBalanceTextView)
    TextView txtPointBalance;

    public PointListViewHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        String comments = JsonUtil.jsonElementToString(item.get("actComments"));
        // Unlike actComments, these three fields are read with Gson's getAsString directly, so
        // each must be present and non-null or the bind throws.
        String time = item.get("actTime").getAsString();
        String point = item.get("actPoint").getAsString();

        String pointBalance = item.get("actPointBalance").getAsString();

        txtVComments.setText(comments);
        // Points always get a leading plus sign; for example, "15" shows as "+15" followed by the
        // point label.
        txtVPoint.setText("+" + point + getContext().getResources().getString(R.string.userinfo_point));
        txtVTime.setText(time);
        txtPointBalance.setText(pointBalance + getContext().getResources().getString(R.string.userinfo_point));

    }

}
