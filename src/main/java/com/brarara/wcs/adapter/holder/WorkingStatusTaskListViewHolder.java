/*
 * Binds one task assignment, held as a Gson JsonObject, to a list row showing reward, points,
 * title, subject, badge, recommend icon, distance, an action button and an optional countdown.
 * onSetValues resets the recycled row's views and reads the status from the JSON. It then lets
 * TaskStatusControl style the button and wire its click, and calls setContentText to fill the text
 * and image views. onSetListeners makes the content area open the task detail for the item
 * currently bound. Because rows are reused, most conditional views are set explicitly in both
 * branches of each check.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.LabaActivity;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.service.LocationService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.ui.mine.MyTaskGroupsActivity;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_simple_tasklist_item)
public class WorkingStatusTaskListViewHolder extends ItemViewHolder<JsonObject>{
	private static final String TAG = WorkingStatusTaskListViewHolder.class.getSimpleName();
	@ViewId(R.id.divider_solid)
	View bottomDivider;
	@ViewId(R.id.txt_goods)
	TextView txtVSubject;
	@ViewId(R.id.txt_distance)
	TextView txtVDistance;
	@ViewId(R.id.txtV_price)
	TextView txtVPrice;
	@ViewId(R.id.txtV_score)
	TextView txtVScore;
	@ViewId(R.id.txtV_countdown)
	TextView txtVcountDownTimer;
	@ViewId(R.id.layout_loadMore)
	FrameLayout layoutLoadMore;
	@ViewId(R.id.txt_name)
	TextView txtVTitle;
	@ViewId(R.id.img_badge)
	ImageView imgBadge;
	@ViewId(R.id.layout_content)
	RelativeLayout layoutContent;
	@ViewId(R.id.layout_status)
	RelativeLayout layoutStatus;
	@ViewId(R.id.btn_apply)
	Button btnApply;
	@ViewId(R.id.iv_recommend)
	ImageView imgVRecommend;

	/**
	 * The host context is cast to LabaActivity, so using this holder inside any other kind of
	 * context fails with a ClassCastException when the holder is created.
	 */
	private LabaActivity activity = (LabaActivity) this.getContext();
	BaseApplication wcsApp = (BaseApplication) activity.getApplicationContext();

	public WorkingStatusTaskListViewHolder(View view) {
		super(view);
	}

	@Override
	public void onSetValues(JsonObject jsonObject,
			PositionInfo positionInfo) { 
		// These reset to defaults before TaskStatusControl and the branches below adjust them,
		// because a recycled row may still carry the previous item's disabled button or hidden
		// divider.
		btnApply.setEnabled(true);
		layoutLoadMore.setVisibility(View.GONE);
		bottomDivider.setVisibility(View.VISIBLE);
		long assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
		int taskStatus = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus"));
		setContentText(jsonObject);
		// The button's look is derived from the numeric status alone, while its click handler
		// receives the whole JSON item.
		TaskStatusControl.setButtonStatusByTaskStatus(getContext(), taskStatus, btnApply,false,false);
		TaskStatusControl.setTaskItemBtnOnClickListener(getContext(),btnApply, jsonObject);
		// Only statuses 4 and 3 can show a countdown, and any other status hides it. For those
		// two, a submitDuration of -1 hides the timer outright. Otherwise DateUtil builds the
		// remaining-time text from the duration and the assignment's last update time, and an
		// empty result also hides the timer.
		if(taskStatus == 4 || taskStatus == 3){
			int submitDuration = JsonUtil.jsonElementToInteger(jsonObject.get("submitDuration"));
			if(submitDuration == -1){
				txtVcountDownTimer.setVisibility(View.GONE);
			}else{
				String assignmentUpdateTime = JsonUtil.jsonElementToString(jsonObject.get("assignmentUpdateTime"));
				String leftCountDownTip = DateUtil.getLeftTime(activity, submitDuration,assignmentUpdateTime);
				if(StringUtils.isNotEmpty(leftCountDownTip)){
				txtVcountDownTimer.setText(leftCountDownTip);
				txtVcountDownTimer.setVisibility(View.VISIBLE);
				}else{
					txtVcountDownTimer.setVisibility(View.GONE);
				}
			}
		}else{
			txtVcountDownTimer.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the row's text and image views from the reward, badge, referral, title, subject and
	 * location fields, blanking text for empty or "0" values so old content from a previous item
	 * does not remain.
	 */
	private void setContentText(JsonObject jsonObject) {
		String rewardValue = JsonUtil.jsonElementToString(jsonObject.get("rewardValue"));
		int rewardUnitValue = JsonUtil.jsonElementToInteger(jsonObject.get("rewardUnitValue"));
		String rewardPoint = JsonUtil.jsonElementToString(jsonObject.get("rewardPoint"));

		// The badge shows only when the key is present and its value is non-empty. Universal Image
		// Loader then loads the image asynchronously into imgBadge.
		boolean hasBadgeImageLink = jsonObject.has("badgeImageLink");
		if(hasBadgeImageLink){
			String badgeImageLink = JsonUtil.jsonElementToString(jsonObject.get("badgeImageLink"));
			if (!badgeImageLink.equals("")) {
				imgBadge.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(badgeImageLink,imgBadge);
			} else {
				imgBadge.setVisibility(View.GONE);
			}
		}else{
			imgBadge.setVisibility(View.GONE);
		}

		// Any non-zero referrableFlag shows the recommend icon; only exactly 0 hides it.
		int referrableFlag = JsonUtil.jsonElementToInteger(jsonObject.get("referrableFlag"));
		if(referrableFlag == 0)
			imgVRecommend.setVisibility(View.GONE);
		else
			imgVRecommend.setVisibility(View.VISIBLE);


		// An empty reward or one equal to "0" clears the price. Any other value, such as "5", is
		// formatted by WcsConstants together with its unit code.
		if (StringUtils.isNotEmpty(rewardValue) && !"0".equals(rewardValue))
			txtVPrice.setText(WcsConstants.getRewardValue(rewardUnitValue, rewardValue));
		else
			txtVPrice.setText("");

		// Points get the localized suffix from R.string.userinfo_point appended, so "20" is shown
		// as 20 followed by that string.
		if (StringUtils.isNotEmpty(rewardPoint) && !"0".equals(rewardPoint)) {
			txtVScore.setText(rewardPoint + getContext().getResources().getString(R.string.userinfo_point));
		} else {
			txtVScore.setText("");
		}
		txtVTitle.setText(JsonUtil.jsonElementToString(jsonObject.get("title")));
		txtVSubject.setText(JsonUtil.jsonElementToString(jsonObject.get("subject")));
		int locationFlag = JsonUtil.jsonElementToInteger(jsonObject.get("locationFlag"));
		// Only a locationFlag of 1 shows a distance, which LocationService computes from the
		// target coordinates. Otherwise the text is cleared, and the view is hidden only inside
		// MyTaskGroupsActivity; in other screens its visibility is left as it was.
		if (locationFlag == 1) {
			float targetLatitude = JsonUtil.jsonElementToFloat(jsonObject.get("latitude"));
			float targetLongitude = JsonUtil.jsonElementToFloat(jsonObject.get("longitude"));
			txtVDistance.setText(LocationService.getInstance().calculateDualDistance(targetLatitude,targetLongitude));
			txtVDistance.setVisibility(View.VISIBLE);
		} else {
			txtVDistance.setText("");
			if (getContext() instanceof MyTaskGroupsActivity) {
				txtVDistance.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onSetListeners() {
		super.onSetListeners();
		// The listener is set once, but getItem() is read at click time, so the click opens the
		// detail of whichever item the row holds at that moment.
		layoutContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonSwitch.switchToTaskDetail(getContext(), getItem());
			}
		});
	}

}
