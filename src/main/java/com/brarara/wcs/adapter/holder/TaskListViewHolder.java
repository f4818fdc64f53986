/*
 * Binds one task or task-group JSON object into a list row. onSetValues reads the title, reward,
 * location, status, badge and group fields and sets the text and visibility of the row's widgets.
 * Group rows are handed to setGroupStatus, while other rows get their apply button state from
 * TaskStatusControl. The row's PositionInfo is stored as a tag on the content layout, so the click
 * listener from onSetListeners can work out the page and position. A tap on a type 8 row opens its
 * webUrl in WebActivity; any other type opens task detail and posts a PagePositionEvent.
 */
package com.brarara.wcs.adapter.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.library.SuperToast;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.receiver.eventbus.PagePositionEvent;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_simple_tasklist_item)
public class TaskListViewHolder extends ItemViewHolder<JsonObject> {

	// 标题
	@ViewId(R.id.txt_name)
	TextView txtVName;
	// 推荐
	@ViewId(R.id.iv_recommend)
	ImageView imgVRecommend;
	// 报酬
	@ViewId(R.id.txtV_price)
	TextView txtV_price;
	// 报酬积分
	@ViewId(R.id.txtV_score)
	TextView txtVRewardPoint;
	// 距离
	@ViewId(R.id.txt_distance)
	TextView txtVDistance;


	// 任务执行条件
	@ViewId(R.id.txt_goods)
	TextView txtVSubject;
	// 申请
	@ViewId(R.id.btn_apply)
	Button btnApply;

	@ViewId(R.id.img_badge)
	ImageView imgBadge;

	// 加载更多
	@ViewId(R.id.layout_loadMore)
	FrameLayout layoutLoadMore;


	@ViewId(R.id.layout_content)
	RelativeLayout layoutContent;



	@ViewId(R.id.txtV_countdown)
	TextView txtVcountDownTimer;


	@ViewId(R.id.borderTxtV_status)
	BorderTextView brdTxtV;

	@ViewId(R.id.txt_taskCount)
	TextView txt_taskCount;


	@ViewId(R.id.cb_task)
	CheckBox cbTask;

	@ViewId(R.id.divider_solid)
	View divider;

	/**
	 * Cast from the context's application context in the constructor; the cast throws
	 * ClassCastException if the application is not a BaseApplication.
	 */
	BaseApplication wcsApp;

	public TaskListViewHolder(View itemView) {
		super(itemView);
		wcsApp = (BaseApplication) getContext().getApplicationContext();
	}

	/**
	 * Reads every field from the item first, then sets the widgets in order. Group rows are
	 * handled last, so setGroupStatus can overwrite the price icon, distance, points and countdown
	 * set earlier.
	 */
	@Override
	public void onSetValues(JsonObject jsonObject, PositionInfo positionInfo) {
		// 隐藏加载更多
		layoutLoadMore.setVisibility(View.GONE);
		//隐藏复选框
		cbTask.setVisibility(View.GONE);
		//柬埔寨编辑
		if (SystemService.getInstance().isCambodiaEdition()) {
			// Only the Cambodia and Malaysia editions swap the checkbox drawable; other editions
			// keep the one given in the layout.
			cbTask.setButtonDrawable(R.drawable.checkbox_selector_km);
		} else if (SystemService.getInstance().isMalaysiaEdition()) {
			cbTask.setButtonDrawable(R.drawable.checkbox_selector_ms);
		}

		// 显示间隔线
		divider.setVisibility(View.VISIBLE);

		//标题
		String title = JsonUtil.jsonElementToString(jsonObject.get("title"));
		String subject = JsonUtil.jsonElementToString(jsonObject.get("subject"));

		String rewardValue = JsonUtil.jsonElementToString(jsonObject.get("rewardValue"));
		int rewardUnitValue = JsonUtil.jsonElementToInteger(jsonObject.get("rewardUnitValue"));

		String rewardPoint = JsonUtil.jsonElementToString(jsonObject.get("rewardPoint"));
		String taskRewardMin = JsonUtil.jsonElementToString(jsonObject.get("taskRewardMin"));

		// 状态
		int assignmentStatus = JsonUtil.jsonElementToInteger(jsonObject.get("assignmentStatus"));

		// 控制申请显示与隐藏
		int type = JsonUtil.jsonElementToInteger(jsonObject.get("type"));

		int locationFlag = JsonUtil.jsonElementToInteger(jsonObject.get("locationFlag"));

		int selectPositionFlag = JsonUtil.jsonElementToInteger(jsonObject.get("selectPositionFlag"));

		// Type 8 rows open a web page when tapped (see onSetListeners), so they have no apply
		// button.
		if (type == 8) { //跳转到网页
			btnApply.setVisibility(View.GONE);// 按钮消失
		} else {
			btnApply.setVisibility(View.VISIBLE); // 按钮出现
		}


		//擧薦任務
		int referrableFlag = JsonUtil.jsonElementToInteger(jsonObject.get("referrableFlag"));
		if (referrableFlag == 0) {//非推薦的任務
			imgVRecommend.setVisibility(View.GONE);// 按钮消失
		} else {
			imgVRecommend.setVisibility(View.VISIBLE); // 按钮出现
		}

		//徽壇
		if (isHasBage(jsonObject)) {
			imgBadge.setVisibility(View.VISIBLE);
			String badgeImageLink = JsonUtil.jsonElementToString(jsonObject.get("badgeImageLink"));
			ImageLoader.getInstance().displayImage(badgeImageLink, imgBadge);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so the title does not shift
			// between rows with and without a badge.
			imgBadge.setVisibility(View.INVISIBLE);
		}

		// Only a value of exactly 1 allows multiple assignments; any other value, 0 included,
		// leaves this false.
		boolean multipleAssignmentAllowed = false;
		int multiple_assignment_allow = JsonUtil.jsonElementToInteger(jsonObject.get("multipleAssignmentAllow"));
		if (multiple_assignment_allow == 1) {
			multipleAssignmentAllowed = true;
		}


		// 标题
		txtVName.setText(title);

		// 卖点
		txtVSubject.setText(subject);

		// 赏金
		if (StringUtils.isEmpty(rewardValue) || "0".equals(rewardValue)) {
			// The check compares strings, so only an empty value or exactly "0" hides the price; a
			// value such as "0.00" is still shown.
			txtV_price.setVisibility(View.INVISIBLE);
		} else {
			// When a minimum reward is given, the three-argument overload is used so the minimum
			// is part of the shown text.
			if (taskRewardMin != null && taskRewardMin.length() > 0) {
				txtV_price.setVisibility(View.VISIBLE);
				txtV_price.setText(WcsConstants.getRewardValue(rewardUnitValue, taskRewardMin, rewardValue));
			} else {
				txtV_price.setVisibility(View.VISIBLE);
				txtV_price.setText(WcsConstants.getRewardValue(rewardUnitValue, rewardValue));
			}

		}
		// 积分
		if (StringUtils.isEmpty(rewardPoint) || "0".equals(rewardPoint)) {
			// With no points the text is cleared, but the view stays visible.
			txtVRewardPoint.setText("");
		} else {
			txtVRewardPoint.setText(rewardPoint + getContext().getResources().getString(R.string.userinfo_point));
		}

		//计算距离
		if (locationFlag == 1) {
			// The row's own coordinates are read as float, while the target coordinates are read
			// as double.
			float latitude = JsonUtil.jsonElementToFloat(jsonObject.get("latitude"));
			float longitude = JsonUtil.jsonElementToFloat(jsonObject.get("longitude"));
			// With flag 1 the distance is between the two stored points; otherwise it is from the
			// row's point to the user's current location through LocationService.
			if (selectPositionFlag == 1) {//离开目标距离
				double taskLatitude = JsonUtil.jsonElementToDouble(jsonObject.get("tolatitude"));
				double taskLongitude = JsonUtil.jsonElementToDouble(jsonObject.get("tolongitude"));
				String distanceStr = calculateDualDistance(latitude, longitude, taskLatitude, taskLongitude);
				txtVDistance.setText(distanceStr);
			} else {//任務地點和当前用户位置距离
				txtVDistance.setText(
						LocationService.getInstance().calculateDualDistance(latitude, longitude));
			}

		} else {
			txtVDistance.setText("");
		}

		// A countdown is only shown for statuses 3 and 4, and a submitDuration of -1 means there
		// is no time limit to show.
		if (assignmentStatus == 4 || assignmentStatus == 3) {

			// 剩余时间表示
			int submitDuration = JsonUtil.jsonElementToInteger(jsonObject.get("submitDuration"));
			if (submitDuration == -1) {
				txtVcountDownTimer.setVisibility(View.GONE);
			} else {
				String assignmentUpdateTime = JsonUtil.jsonElementToString(jsonObject.get("assignmentUpdateTime"));
				String strTime = "";
				// Group items compute the remaining time with the group variant; both results are
				// shown only when they are non-empty.
				if (CommonJsonCheckTools.isGroup(jsonObject)) {
					strTime = DateUtil.getLeftTimeForGroup(getContext(), submitDuration, assignmentUpdateTime);
				} else {
					strTime = DateUtil.getLeftTime(getContext(), submitDuration, assignmentUpdateTime);
				}

				if (StringUtils.isNotEmpty(strTime)) {
					txtVcountDownTimer.setText(strTime);
					txtVcountDownTimer.setVisibility(View.VISIBLE);
				} else {
					txtVcountDownTimer.setVisibility(View.GONE);
				}
			}
		} else {
			txtVcountDownTimer.setVisibility(View.GONE);
		}
		// 其他状态的表示
		SparseArray<StatusDesc> sds = SystemService.getInstance().getStatusDesc();

		// With no status table, or no entry for this status, the tag stays hidden.
		brdTxtV.setVisibility(View.GONE);
		if (sds != null) {
			StatusDesc sd = sds.get(assignmentStatus, null);

			if (sd != null) {
				// A status tag needs both a non-empty text and one of statuses 5 to 7
				// (isTagVisible).
				if (StringUtils.isNotEmpty(sd.assignmentStatusText) && isTagVisible(assignmentStatus)) {
					// 显示
					brdTxtV.setText(sd.assignmentStatusText);
					brdTxtV.setVisibility(View.VISIBLE);
					// 颜色
					if (StringUtils.isNotEmpty(sd.assignmentStatusColor)) {
						// Color.parseColor throws IllegalArgumentException if the colour string
						// cannot be parsed.
						brdTxtV.setBorderTextColor(Color.parseColor(sd.assignmentStatusColor));
					} else {
						brdTxtV.setBorderTextColor(Color.BLACK);
					}
				} else {
					brdTxtV.setVisibility(View.GONE);
				}

			}
		}
		// Set on every bind so the click listener reads this row's current position, not the
		// position of an earlier item.
		layoutContent.setTag(positionInfo);
		btnApply.setTag(positionInfo);

		if (CommonJsonCheckTools.isGroup(jsonObject)) {
			setGroupStatus(jsonObject);
		} else {
			// Non-group rows undo what setGroupStatus may have changed: the distance is shown
			// again, the task count is hidden, and the price icon is either the price symbol
			// (group tasks) or removed.
			if (CommonJsonCheckTools.isGroupTask(jsonObject)) {
				Drawable drawable = ResourceReader.readDrawable(getContext(), R.drawable.iv_price_symbol);
				txtV_price.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			} else {
				txtV_price.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			txtVDistance.setVisibility(View.VISIBLE);
			txt_taskCount.setVisibility(View.GONE);
			TaskStatusControl.setButtonStatusByTaskStatus(getContext(), assignmentStatus, btnApply, multipleAssignmentAllowed);
		}
		// The apply button's listener is set again on each bind with the current item.
		TaskStatusControl.setTaskItemBtnOnClickListener(getContext(), btnApply, getItem());
	}


	/**
	 * True only for statuses 5, 6 and 7.
	 */
	private boolean isTagVisible(int assignmentStatus) {
		return assignmentStatus == 5 || assignmentStatus == 6
				|| assignmentStatus == 7;
	}


	/**
	 * Shows a group row: the reward icon goes to the left of the price, and a task count replaces
	 * the distance. Points come from pointValue instead of rewardPoint. The countdown uses
	 * updateTime and is shown only when isGroupHasApply holds.
	 */
	private void setGroupStatus(JsonObject jsonObject) {
		Common.setGroupStatus(jsonObject, btnApply);

		//报酬积分
		Drawable drawable = ResourceReader.readDrawable(getContext(), R.drawable.iv_reward);
		txtV_price.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		// Converts a 5 dp gap between the icon and the price text to pixels for this screen
		// density.
		txtV_price.setCompoundDrawablePadding(DensityUtils.dipTopx(getContext(), 5));
		//距离
		txtVDistance.setVisibility(View.GONE);
		txt_taskCount.setVisibility(View.VISIBLE);
		txt_taskCount.setText(JsonUtil.jsonElementToInteger(jsonObject.get("taskCount")) + getContext().getResources().getString(R.string.msg_task));

		int pointValue = JsonUtil.jsonElementToInteger(jsonObject.get("pointValue"));
		if (pointValue > 0) {
			// Only a positive pointValue is shown; zero or a negative value clears the text.
			txtVRewardPoint.setText(JsonUtil.jsonElementToInteger(jsonObject.get("pointValue")) + getContext().getResources().getString(R.string.userinfo_point));
		} else {
			txtVRewardPoint.setText("");
		}
		//时间
		int submitDuration = JsonUtil.jsonElementToInteger(jsonObject.get("submitDuration"));
		String beginTime = JsonUtil.jsonElementToString(jsonObject.get("beginTime"));
		String updateTime = JsonUtil.jsonElementToString(jsonObject.get("updateTime"));
		// The countdown is computed even when it will not be shown; the condition below decides
		// visibility.
		String leftTempTime = DateUtil.getLeftTimeForGroup(getContext(), submitDuration, updateTime);
		if (StringUtils.isNotEmpty(leftTempTime) && CommonJsonCheckTools.isGroupHasApply(jsonObject)) {
			txtVcountDownTimer.setText(leftTempTime);
			txtVcountDownTimer.setVisibility(View.VISIBLE);
		} else {
			txtVcountDownTimer.setVisibility(View.GONE);
		}


	}

	@Override
	public void onSetListeners() {
		super.onSetListeners();

		// Pages hold 8 items and start at 1. Positions 0 through 7 give page 1, 8 through 15 give
		// page 2, and 16 gives page 3: position 7 is row 8 and 8/8 is 1 with no remainder, so it
		// stays 1, while position 8 is row 9 and 9/8 is 1 with remainder 1, so it becomes 2.
		layoutContent.setOnClickListener(v -> {
			// 获得item位置
			final PositionInfo tag = (PositionInfo) layoutContent.getTag();
			// Integer division of the 1-based row number by 8; the remainder test below rounds it
			// up.
			int page = (tag.getPosition() + 1) / 8;
			if (tag.getPosition() == 0 ||
					((tag.getPosition() + 1) % 8 > 0)) {
				page += 1;
			}
			final JsonObject taskObject = getItem();

			int type = JsonUtil.jsonElementToInteger(taskObject.get("type"));
			// Type 8 rows open webUrl in WebActivity instead of task detail, and post no page
			// event.
			if (8 == type) {
				String webUrl = JsonUtil.jsonElementToString(taskObject.get("webUrl"));
				Params params = new Params();
				params.put("url", webUrl);
				ActivityUtility.switchTo(getContext(), WebActivity.class, params);
			} else {
				// Writes position and clickPage into the item object itself, so the detail screen
				// receives them with the task data.
				taskObject.addProperty("position", tag.getPosition());//记录在列表中的位置
				taskObject.addProperty("clickPage", page);
				CommonSwitch.switchToTaskDetail(getContext(), taskObject);
				// The event carries the computed page and the list position, so subscribers can
				// restore that page.
				EventBus.getDefault().post(new PagePositionEvent(page, tag.getPosition(), true));
			}

		});


		// Tapping the title shows a toast only for rows that have a badge.
		txtVName.setOnClickListener(view -> {
			if (isHasBage(getItem())) {
				SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_toast3), 2000)
						.setGravity(Gravity.CENTER).show();
			}
		});

		//徽壇點擊事件
		imgBadge.setOnClickListener(view ->
				SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_toast3), 2000)
						.setGravity(Gravity.CENTER).show()
		);

		// The two checks are independent, so a group item whose taskGroupFlag is 1 shows both
		// toasts.
		txtV_price.setOnClickListener(view -> {
			if (CommonJsonCheckTools.isGroup(getItem())) {//任務夾
				SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_toast1), 2000)
						.setGravity(Gravity.CENTER).show();
			}

			if (JsonUtil.jsonElementToInteger((getItem()).get("taskGroupFlag")) == 1) {
				SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_apply_toast), 2000)
						.setGravity(Gravity.CENTER).show();
			}

		});

	}


	/**
	 * True only when the key is present and its string value is not exactly "".
	 */
	private boolean isHasBage(JsonObject jsonObject) {
		return (jsonObject.has("badgeImageLink") && !JsonUtil.jsonElementToString(jsonObject.get("badgeImageLink")).equals(""));
	}

	/**
	 * 两点之间计算距离
	 */
	public String calculateDualDistance(double aLatitude, double aLongitude, double bLatitude, double bLongitude) {
		// Location.distanceBetween writes the distance in metres into distance[0]. The division by
		// 1000 gives kilometres, and "#0.00" keeps a leading zero and two decimals: 1500 m becomes
		// "1.50km" and 80 m becomes "0.08km".
		float[] distance = new float[1];
		Location.distanceBetween(bLatitude, bLongitude,
				aLatitude, aLongitude, distance);
		double kmdis = distance[0] / 1000;
		DecimalFormat df = new DecimalFormat("#0.00");
		return df.format(kmdis) + "km";
	}
}
