/*
 * Binds a JSON task record to a project-list row, showing title, subject, reward, points,
 * recommend icon and distance. Tapping the content area opens the task's detail view through
 * CommonSwitch.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.service.LocationService;
import com.brarara.wcs.R;
import com.brarara.wcs.common.CommonSwitch;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_projectlist_task_item)
public class TaskItemViewHolder extends ItemViewHolder<JsonObject> {
	
	@ViewId(R.id.txtV_task_name)
	TextView txtVTaskTitle;
	@ViewId(R.id.txtV_reward)
	TextView txtVRewardValue;
	@ViewId(R.id.txtV_score)
	TextView txtVRewardPoint;
	@ViewId(R.id.iv_recommend)
	ImageView imgVRecommend;
	@ViewId(R.id.txtV_subject)
	TextView txtVSubject;
	@ViewId(R.id.txtV_distance)
	TextView txtVDistance;
	@ViewId(R.id.imgView_icon)
	ImageView imgIcon;
	@ViewId(R.id.layout_content)
	RelativeLayout layoutContent;
	
	public TaskItemViewHolder(View view) {
		super(view);
	}

	@Override
	public void onSetValues(final JsonObject taskInfo, final PositionInfo pos) {
		final String title = JsonUtil.jsonElementToString(taskInfo.get("title"));
		final String subject = JsonUtil.jsonElementToString(taskInfo.get("subject"));
		
		int locationFlag = JsonUtil.jsonElementToInteger(taskInfo.get("locationFlag"));

		String rewardValue = JsonUtil.jsonElementToString(taskInfo.get("rewardValue"));
		int rewardUnitValue = JsonUtil.jsonElementToInteger(taskInfo.get("rewardUnitValue"));
		String rewardPoint = JsonUtil.jsonElementToString(taskInfo.get("rewardPoint"));
		
		
		// Reward and points are blanked when empty or exactly "0", so a recycled row doesn't keep
		// a previous value; "0.0" would still be shown.
		if (StringUtils.isNotEmpty(rewardValue) && !"0".equals(rewardValue))
			txtVRewardValue.setText(WcsConstants.getRewardValue(rewardUnitValue, rewardValue));
		else 
			txtVRewardValue.setText("");
		
		if (StringUtils.isNotEmpty(rewardPoint) && !"0".equals(rewardPoint))
			txtVRewardPoint.setText(rewardPoint+getContext().getResources().getString(R.string.userinfo_point));
		else 
			txtVRewardPoint.setText("");
		
		// The recommend icon is hidden only when referrableFlag is 0; any other value shows it.
		if (JsonUtil.jsonElementToInteger(taskInfo.get("referrableFlag")) == 0) {
			imgVRecommend.setVisibility(View.GONE);
		} else {
			imgVRecommend.setVisibility(View.VISIBLE);
		}
		
		txtVTaskTitle.setText(title);
		txtVSubject.setText(subject);
		
		// 获取经度和纬度
		txtVDistance.setVisibility(View.VISIBLE);
		// Distance is computed only when locationFlag is 1, from the record's latitude and
		// longitude via LocationService. Otherwise the view stays visible but blank.
		if (locationFlag == 1) {
			
			float lat = JsonUtil.jsonElementToFloat(taskInfo.get("latitude"));
			float lon = JsonUtil.jsonElementToFloat(taskInfo.get("longitude"));
			txtVDistance.setText(LocationService.getInstance().calculateDualDistance(lat,lon));
		} else {
			txtVDistance.setText("");
		}
	}
	
	
	@Override
	public void onSetListeners() {
		super.onSetListeners();
		
		// Set once per holder; getItem() is read at click time, so a recycled row opens the record
		// it currently shows.
		layoutContent.setOnClickListener(new View.OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
				
				CommonSwitch.switchToTaskDetail(getContext(), getItem());
				
			}
			
		});
	}

}
