/*
 * Binds one coupon JSON object to a list row. onSetValues reads the coupon fields, styles the row
 * as valid or invalid from the status field, and then fills in the reward value, subject, expiry
 * line and title. Row views are reused across coupons, so each styling branch sets the same five
 * text colours and the background.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_coupons_item)
public class CouponsViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.tv_value)
    TextView tv_value;
    @ViewId(R.id.tv_couponsTitle)
    TextView tv_couponsTitle;
    @ViewId(R.id.tv_valueLabel)
    TextView tv_valueLabel;
    @ViewId(R.id.tv_couponsDetail)
    TextView tv_couponsDetail;
    @ViewId(R.id.tv_couponsDate)
    TextView tv_couponsDate;
    @ViewId(R.id.layout_couponsBg)
    LinearLayout layout_couponsBg;

    public CouponsViewHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {

        // The fields are converted with JsonUtil helpers, and only status, rewardValue, title,
        // expiredTime and subject are used below.
        int status = JsonUtil.jsonElementToInteger(item.get("status"));
        String beginTime = JsonUtil.jsonElementToString(item.get("beginTime"));
        int pointValue = JsonUtil.jsonElementToInteger(item.get("pointValue"));
        int rewardValue = JsonUtil.jsonElementToInteger(item.get("rewardValue"));
        String title = JsonUtil.jsonElementToString(item.get("title"));
        String expiredTime = JsonUtil.jsonElementToString(item.get("expiredTime"));
        String subject = JsonUtil.jsonElementToString(item.get("subject"));
        String ruleDesc = JsonUtil.jsonElementToString(item.get("ruleDesc"));
        //status 1为有效  其他为无效
        if(status == 1){
            //有效
            layout_couponsBg.setBackgroundResource(R.drawable.bg_coupons_valid);
            // This branch and the else branch each set the background and all five text colours. A
            // reused row therefore never keeps a colour from a coupon in the other state.
            tv_couponsTitle.setTextColor(ResourceReader.readColor(getContext(),R.color.item_coupons_title));
            tv_valueLabel.setTextColor(ResourceReader.readColor(getContext(),R.color.item_coupons_title));

            tv_couponsDetail.setTextColor(ResourceReader.readColor(getContext(),R.color.item_coupons_subject));
            tv_couponsDate.setTextColor(ResourceReader.readColor(getContext(),R.color.item_coupons_subject));

            tv_value.setTextColor(ResourceReader.readColor(getContext(),R.color.item_coupons_title));
        }
        else{
            //无效
            tv_couponsTitle.setTextColor(ResourceReader.readColor(getContext(),R.color.item_coupons_invalid));

            tv_couponsDetail.setTextColor(ResourceReader.readColor(getContext(),R.color.item_coupons_invalid));
            tv_couponsDate.setTextColor(ResourceReader.readColor(getContext(),R.color.item_coupons_invalid));

            tv_value.setTextColor(ResourceReader.readColor(getContext(),R.color.item_coupons_invalid));
            tv_valueLabel.setTextColor(ResourceReader.readColor(getContext(),R.color.item_coupons_invalid));

            layout_couponsBg.setBackgroundResource(R.drawable.bg_coupons_invalid);
        }


        // Appending "" turns the int into its decimal text, so a rewardValue of 20 is shown as
        // "20".
        tv_value.setText(rewardValue+"");
        tv_couponsDetail.setText(subject);
        // The date line is the msg_to string, then expiredTime exactly as received, then the
        // msg_useful string. Nothing is inserted between them, so any spacing has to come from the
        // two resources.
        tv_couponsDate.setText(getContext().getResources().getString(R.string.msg_to) + expiredTime + getContext().getResources().getString(R.string.msg_useful));
        tv_couponsTitle.setText(title);
    }

    @Override
    public void onSetListeners() {
        // No listeners are added beyond what the base holder sets up.
        super.onSetListeners();
    }

}
