/*
 * Fills one wage-history row from a JSON record, copying four string fields into four text views
 * with no other logic.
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

@LayoutId(R.layout.activity_wage_item_income)
public class WageDetailViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.txtV_taskTitle )
    TextView txtVtitle;
    @ViewId(R.id.txtV_total)
    TextView txtVTotal;
    @ViewId(R.id.txtV_time)
    TextView txtVtime;
    @ViewId(R.id.txtV_increased)
    TextView txtVIncreased;


    public WageDetailViewHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        // Each field is read as a string through JsonUtil, so reward and status reach the views
        // exactly as the record holds them.
        String actComments = JsonUtil.jsonElementToString(item.get("actComments"));
        String actTime = JsonUtil.jsonElementToString(item.get("actTime"));
        String actReward = JsonUtil.jsonElementToString(item.get("actReward"));
        String actStatus = JsonUtil.jsonElementToString(item.get("actStatus"));
        JsonUtil.jsonElementToInteger(item.get("actDeferFlag"));

        // Each ":" becomes ":" plus a newline so every labelled part starts a new line; "A:B:C"
        // shows as "A:", "B:" and "C". Only the ASCII colon is matched.
        String replace = actComments.replace(":", ":\n");
        txtVtitle.setText(replace);
        txtVIncreased.setText(actReward);
        txtVtime.setText(actTime);
        // The status string goes into the view bound to txtV_total.
        txtVTotal.setText(actStatus);
    }
}
