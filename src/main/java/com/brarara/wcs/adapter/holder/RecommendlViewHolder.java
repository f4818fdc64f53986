/*
 * Binds one earnings row: title, time, running point total and reward amount, each read from the
 * act* fields of a JsonObject. In the China edition the currency label comes after the reward
 * number; otherwise it comes before it.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_wage_item_income) public class RecommendlViewHolder
        extends ItemViewHolder<JsonObject> {

  @ViewId(R.id.txtV_total) TextView txtVTotal;
  @ViewId(R.id.txtV_time) TextView txtVtime;
  @ViewId(R.id.txtV_taskTitle) TextView txtVtitle;

  @ViewId(R.id.txtV_increased) TextView txtVIncreased;  //任务奖励：+金额

  public RecommendlViewHolder(View view) {
    super(view);
  }

  @Override public void onSetValues(JsonObject actJson, PositionInfo positionInfo) {

    String title = JsonUtil.jsonElementToString(actJson.get("actComments"));
    String time = JsonUtil.jsonElementToString(actJson.get("actTime"));
    // The total is the actPoint value followed by the localized points suffix; for example, "120"
    // is shown as "120" plus that suffix.
    String total = JsonUtil.jsonElementToString(actJson.get("actPoint"))
            +getContext().getResources().getString(R.string.userinfo_point);
    String increased;
    // With a reward of "5", the China edition shows "+5" followed by the money string. Other
    // editions show "+", then the money string, then "5".
    if(SystemService.getInstance().isChinaEdition()) {
      increased ="+"+JsonUtil.jsonElementToString(actJson.get("actReward"))+ getContext().getResources().getString(R.string.msg_money);
    }else {
      increased = "+"+getContext().getResources().getString(R.string.msg_money)+ JsonUtil.jsonElementToString(actJson.get("actReward"));
    }

    txtVtitle.setText(title);
    txtVIncreased.setText(increased);
    txtVtime.setText(time);
    txtVTotal.setText(total);
  }

}
