/*
 * Binds a recommended-task JSON object into a row that shows its title and reward, formatted with
 * its reward unit by WcsConstants.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.common.WcsConstants;
import com.brarara.wcs.R;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

/**
 * 推薦任務列表
 */
@LayoutId(R.layout.activity_recommend_task_item)
public class TaskRecommendViewHolder extends ItemViewHolder<JsonObject> {

    // 标题
    @ViewId(R.id.txtV_task_title)
    TextView txtVName;
    // 报酬
    @ViewId(R.id.txtV_task_rewardvale)
    TextView txtVRewardValue;


    public TaskRecommendViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onSetValues(JsonObject jsonObject, PositionInfo positionInfo) {

        long id = JsonUtil.jsonElementToLong(jsonObject.get("id"));
        // 标题
        String title = JsonUtil.jsonElementToString(jsonObject.get("title"));
        String rewardValue = JsonUtil.jsonElementToString(jsonObject.get("rewardValue"));
        int rewardUnitValue = JsonUtil.jsonElementToInteger(jsonObject.get("rewardUnitValue"));

        // 赏金
        if (StringUtils.isEmpty(rewardValue) || "0".equals(rewardValue)) {
            // An empty reward or exactly "0" blanks the text but keeps the view visible, unlike
            // the task list row, which hides its price view.
            txtVRewardValue.setText("");
        } else {
            // Combines the reward amount with its unit through the two-argument getRewardValue.
            txtVRewardValue.setText(WcsConstants.getRewardValue(rewardUnitValue, rewardValue));
        }

        // 标题
        txtVName.setText(title);

    }
}
