/*
 * Fills one row of a task list from a JSON object and wires the row's taps, long presses and
 * checkbox. onSetValues first resets views that an earlier bind may have changed, then derives the
 * displayed status. It then sets price, score, distance, status badge, buttons, countdown and
 * edit-mode checkbox, using setGroupStatus for task groups. The checkbox state lives in the
 * hosting activity's checked array, keyed by list position, so it is read on bind and written from
 * the listener. Listeners are attached once per holder and read getItem() when they fire, so they
 * act on whatever item is bound at that moment.
 */
package com.brarara.wcs.adapter.holder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.SuperToast;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.LabaActivity;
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
import com.brarara.wcs.entity.TaskStatus;
import com.brarara.wcs.receiver.eventbus.MenuCommandEvent;
import com.brarara.wcs.ui.BaseAssignmentActivity;
import com.brarara.wcs.ui.BaseEditActivity;
import com.brarara.wcs.ui.BaseFitlerEditActivity;
import com.brarara.wcs.ui.mine.MyTaskGroupsActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.util.WcsNetSpeed;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_simple_tasklist_item)
public class LiteStatusTaskListViewHolder extends ItemViewHolder<JsonObject> {
	private final static String TAG = "StatusTaskList";
	@ViewId(R.id.btn_apply) Button btnApply;// button
	@ViewId(R.id.btn_appeal) Button btnAppeal;// button
	@ViewId(R.id.iv_recommend) ImageView imgVRecommend;// img
	@ViewId(R.id.img_badge) ImageView imgBadge;// img
	@ViewId(R.id.txtV_speed) TextView txtVSpeed;// txt
	@ViewId(R.id.txt_name) TextView txtVTitle;// txt
	@ViewId(R.id.txt_goods) TextView txtVSubject;// txt
	@ViewId(R.id.borderTxtV_status) BorderTextView brdTxtV;// txt
	@ViewId(R.id.txtV_price) TextView txtVPrice;// txt；报酬
	@ViewId(R.id.txt_distance) TextView txtVDistance;// txt
	@ViewId(R.id.txt_taskCount) TextView txt_taskCount;// 分组任务总数量
	@ViewId(R.id.cb_task) CheckBox cbTask;
	@ViewId(R.id.txtV_score) TextView txtVRewardPoint;// 奖励元宝；积分
	/**
	 * Bound to the same view id as txtVRewardPoint, so writes through either field land in one
	 * TextView and the later write wins.
	 */
	@ViewId(R.id.txtV_score) TextView txtVScore;// 奖励元宝；积分
	@ViewId(R.id.layout_status) RelativeLayout layoutStatus;
	@ViewId(R.id.divider_solid) View bottomDivider;
	@ViewId(R.id.txt_filesize) TextView txtVFileSize;
	@ViewId(R.id.txtV_countdown) TextView txtVcountDownTimer;// count down timer
	@ViewId(R.id.layout_content) RelativeLayout layoutContent;
	@ViewId(R.id.layout_loadMore) FrameLayout layoutLoadMore;
	/**
	 * The holder's context, cast once in the constructor. The instanceof checks below use it
	 * interchangeably with getContext().
	 */
	private LabaActivity activity;
	BaseApplication wcsApp;
	/**
	 * The callback writes each reported speed string into txtVSpeed. It is started only for status
	 * 8 with submittingStatus 2, and stopped on every other bind.
	 */
	WcsNetSpeed wcsNetSpeed = new WcsNetSpeed(new WcsNetSpeed.ShowNetSpeedListener() {
		@Override
		public void getSpeed(String speed) {
			txtVSpeed.setText(speed);
		}
	});
	@Override
	public  void onSetValues(final JsonObject jsonObj, final PositionInfo positionInfo) {
		Log.wtf("param:jsonObj", jsonObj.toString());
		// Reset file size, apply button and badge drawable/click, since an earlier bind may have
		// disabled, hidden or decorated them.
		txtVFileSize.setVisibility(View.VISIBLE);
		txtVFileSize.setText("");
		btnApply.setEnabled(true);
		btnApply.setVisibility(View.VISIBLE);
		brdTxtV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		brdTxtV.setOnClickListener(null);
		brdTxtV.setClickable(false);
		// Edit mode comes from whichever of the two edit-capable activity types hosts the list;
		// any other host means not editing.
		boolean isEditMode = false;
		if(activity instanceof BaseEditActivity) {
			isEditMode =((BaseEditActivity) getContext()).isEditMode();
		} else if(activity instanceof BaseFitlerEditActivity){
			isEditMode =((BaseFitlerEditActivity) getContext()).isEditMode();
		}

		layoutLoadMore.setVisibility(View.GONE);
		bottomDivider.setVisibility(View.VISIBLE);
		long assignmentId = JsonUtil.jsonElementToLong(jsonObj.get("assignmentId"));
		int assignmentStatus = JsonUtil.jsonElementToInteger(jsonObj.get("assignmentStatus"));
		// For a task group the group status replaces the assignment status, and the group value
		// drives every status check below.
		if(CommonJsonCheckTools.isGroup(jsonObj)) {
			assignmentStatus = JsonUtil.jsonElementToInteger(jsonObj.get("customerGroupStatus"));
		}
		int rejectTimes = JsonUtil.jsonElementToInteger(jsonObj.get("rejectTimes"));
		String rejectReason = JsonUtil.jsonElementToString(jsonObj.get("rejectReason"));
		String rewardValue = JsonUtil.jsonElementToString(jsonObj.get("rewardValue"));
		int rewardUnitValue = JsonUtil.jsonElementToInteger(jsonObj.get("rewardUnitValue"));
		String rewardPoint = JsonUtil.jsonElementToString(jsonObj.get("rewardPoint"));
		String applyBtnValue = JsonUtil.jsonElementToString(jsonObj.get("applyBtnValue"));
		boolean isImmediatelySubmit = JsonUtil.jsonElementToBoolean(jsonObj.get("isImmediatelySubmit"));
		String currentFileSize =JsonUtil.jsonElementToString(jsonObj.get("currentFileSize"));
		String currentFile =JsonUtil.jsonElementToString(jsonObj.get("currentFile"));
		// -1 is passed as the fallback; any other value, including 0, marks the item as
		// submitting.
		int submittingStatus = JsonUtil.jsonElementToInteger(jsonObj.get("submittingStatus"),-1);
		boolean isSubmitting = false;
		if(submittingStatus != -1){
			isSubmitting = true;
		}
		// The badge shows only when the key exists and its link is non-empty; both other cases
		// hide it.
		if(jsonObj.has("badgeImageLink")){
			String badgeImgLink = JsonUtil.jsonElementToString(jsonObj.get("badgeImageLink"));
			if(!badgeImgLink.equals("")){
				imgBadge.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(badgeImgLink,imgBadge);
			}else {
				imgBadge.setVisibility(View.GONE);
			}
		}else {
			imgBadge.setVisibility(View.GONE);
		}
		if (JsonUtil.jsonElementToInteger(jsonObj.get("referrableFlag")) == 0) {
			imgVRecommend.setVisibility(View.GONE);
		} else {
			imgVRecommend.setVisibility(View.VISIBLE);
		}
		// 处理金额
		if(StringUtils.isNotEmpty(rewardValue) && !"0".equals(rewardValue)) {
			String fomatRewardValue = WcsConstants.getRewardValue(rewardUnitValue, rewardValue);
			txtVPrice.setText(fomatRewardValue);
		} else {
			txtVPrice.setText("");
		}
		// 处理分数
		if(StringUtils.isNotEmpty(rewardPoint) && !"0".equals(rewardPoint)) {
			// The score is the raw point string followed by the localized point label, e.g. "5"
			// plus that label.
			txtVScore.setText(rewardPoint + getContext().getResources().getString(R.string.userinfo_point));
		} else {
			txtVScore.setText("");
		}
		txtVTitle.setText(JsonUtil.jsonElementToString(jsonObj.get("title")));
		txtVSubject.setText(JsonUtil.jsonElementToString(jsonObj.get("subject")));
		// distance
		if (JsonUtil.jsonElementToInteger(jsonObj.get("locationFlag")) == 1) {
			float latitude = JsonUtil.jsonElementToFloat(jsonObj.get("latitude"));
			float longitude = JsonUtil.jsonElementToFloat(jsonObj.get("longitude"));
			txtVDistance.setText(LocationService.getInstance().calculateDualDistance(latitude, longitude));
		} else {
			txtVDistance.setText("");
			if(getContext() instanceof MyTaskGroupsActivity){
				txtVDistance.setVisibility(View.GONE);
			}
		}
		// Statuses without an entry give null, and then the whole badge and button block below is
		// skipped.
		StatusDesc statusDesc = SystemService.getInstance().getStatusDesc().get(assignmentStatus, null);
		if(statusDesc != null) {
			Log.wtf("param:jsonObj", "123" + statusDesc.assignmentStatusText);
			// The badge prefers the status text and falls back to the button text when that text
			// is empty.
			if (StringUtils.isNotEmpty(statusDesc.assignmentStatusText)) {
				brdTxtV.setText(statusDesc.assignmentStatusText);
			} else {
				brdTxtV.setText(statusDesc.buttonText);
			}

			// A configured colour string is parsed with Color.parseColor; without one the badge
			// uses the global red, and the my-task-groups screen hides it instead.
			if (StringUtils.isNotEmpty(statusDesc.assignmentStatusColor)) {
				brdTxtV.setBorderTextColor(Color.parseColor(statusDesc.assignmentStatusColor));
			} else {
				brdTxtV.setBorderTextColor(getContext().getResources().getColor(R.color.global_red));
				// 我的任务里修改UI
				if(getContext() instanceof MyTaskGroupsActivity){
					brdTxtV.setVisibility(View.GONE);
				}
			}
			// The apply button is made visible again first, then hidden on the my-task-groups
			// screen or styled by status on assignment screens.
			btnApply.setVisibility(View.VISIBLE);
				if (getContext() instanceof MyTaskGroupsActivity) {
					btnApply.setVisibility(View.GONE);
				}else if (getContext() instanceof BaseAssignmentActivity) {
					TaskStatusControl.setButtonStatusByTaskStatus(getContext(),
							assignmentStatus, btnApply, false, isSubmitting);
				}
			// In offline task mode on an assignment screen, edit mode disables the apply button
			// after the status styling above.
			if(isEditMode){
				if (getContext() instanceof BaseAssignmentActivity) {
					if(((BaseAssignmentActivity)getContext()).isOffLineTaskMode()){
						btnApply.setEnabled(false);
					}
				}
			}
		}


		// 设置onclick
		TaskStatusControl.setTaskItemBtnOnClickListener(getContext(), btnApply, jsonObj);

		// 设置申诉按钮
        if(JsonUtil.jsonElementToInteger(jsonObj.get("complainFlag")) == 1 && getContext() instanceof BaseAssignmentActivity
				&& ((BaseAssignmentActivity) getContext()).isBtnAppealVisible()) {
			btnAppeal.setVisibility(View.VISIBLE);
			btnAppeal.setEnabled(true);
			btnAppeal.setText(getContext().getResources().getString(R.string.msg_com));
			// The text colour comes from the theme's actionbar_color attribute. With reference
			// resolving on, typedValue.data holds the final colour value.
			Resources.Theme theme = getContext().getTheme();
			TypedValue typedValue = new TypedValue();
			theme.resolveAttribute(R.attr.actionbar_color, typedValue, true);
			int textColor = typedValue.data;
			btnAppeal.setTextColor(textColor);
			btnAppeal.setBackgroundResource(R.drawable.selector_task_shensuitem_btn);
			Drawable drawableLeft = getContext().getResources()
					.getDrawable(R.drawable.icon_task_shensu);
			// The icon goes in the end (right) slot of the compound drawables, despite the
			// variable name.
			btnAppeal.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableLeft,
					null);
			// 判断任务是否可以申诉
			Common.setRejectedTasksStatus(getContext(), btnAppeal, jsonObj);
			Log.wtf("param:jsonObj", "123");
		} else {
			btnAppeal.setVisibility(View.GONE);
		}
		// Statuses 3 and 4 get a submit countdown and reject handling.
		if(assignmentStatus == 4 || assignmentStatus == 3) {
			int submitDuration = JsonUtil.jsonElementToInteger(jsonObj.get("submitDuration"));
			// A submitDuration of -1 means no deadline, so the timer is hidden; an empty left-time
			// string also hides it.
			if(submitDuration == -1){
				txtVcountDownTimer.setVisibility(View.GONE);
			}else{
				String assingmentUpdateTime = JsonUtil.jsonElementToString(jsonObj.get("assignmentUpdateTime"));
				String leftTime = DateUtil.getLeftTime((LabaActivity)getContext(),submitDuration,assingmentUpdateTime);
				if (StringUtils.isNotEmpty(leftTime)){
					txtVcountDownTimer.setText(leftTime);
					txtVcountDownTimer.setVisibility(View.VISIBLE);
				}else{
					txtVcountDownTimer.setVisibility(View.GONE);
				}
			}
			// 任务被拒绝的时候设置状态
			if(StringUtils.isNotEmpty(rejectReason)) {
				brdTxtV.setVisibility(View.VISIBLE);
				brdTxtV.setText(getContext().getResources().getString(R.string.msg_reject_detail));
				brdTxtV.setBorderTextColor(getContext().getResources().getColor(R.color.global_red));
				Drawable drawableLeft = getContext().getResources()
						.getDrawable(R.drawable.icon_task_shensu);
				brdTxtV.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableLeft,
						null);
			}else{
				brdTxtV.setVisibility(View.GONE);
			}
			// 任务被拒绝的时候显示驳回原因的弹框
			brdTxtV.setOnClickListener(view -> {
				// The reject-times template has its "_" replaced by the count, e.g. rejectTimes 2
				// puts "2" there, followed by a newline and the reason.
				showReasonDialog(getContext().getResources().getString(R.string.msg_reject_times).replace("_", "" + rejectTimes) + "\n" + rejectReason);
			});
		} else if(assignmentStatus != TaskStatus.TASK_STATUS_SUBMITTING.ordinal() && assignmentStatus != TaskStatus.TASK_STATUS_WAITING_SUBMIT.ordinal()) {
			txtVSpeed.setVisibility(View.VISIBLE);
			// Status 8 keeps the speed text visible; every other status in this branch hides it.
			// Both hide the countdown.
			if(assignmentStatus == 8){
				brdTxtV.setVisibility(View.VISIBLE);
				txtVcountDownTimer.setVisibility(View.GONE);
			}else{
				brdTxtV.setVisibility(View.VISIBLE);
				txtVcountDownTimer.setVisibility(View.GONE);
				txtVSpeed.setVisibility(View.GONE);
			}
		}
		// Groups get group styling; single tasks get a price symbol only when they belong to a
		// group, and no drawable otherwise.
		if(CommonJsonCheckTools.isGroup(jsonObj)){
			setGroupStatus(jsonObj,statusDesc);
		}else{

			if(CommonJsonCheckTools.isGroupTask(jsonObj)){
				txtVPrice.setCompoundDrawablesWithIntrinsicBounds(null,null, ResourceReader.readDrawable(getContext(), R.drawable.iv_price_symbol),null);
			}else{
				txtVPrice.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
			}
			// Non-group rows show distance and hide the group task count, undoing what
			// setGroupStatus does for group rows.
			txtVDistance.setVisibility(View.VISIBLE);
			txt_taskCount.setVisibility(View.GONE);
			Log.wtf("param:TaskStatusControl", "status:" + assignmentStatus + "isMultiSubmit:false" + "isSubmitting:" +  isSubmitting);
			Log.wtf("param:jsonObj", "1234");
			// Called after the status-description styling, with the same status, button and
			// submitting flag.
			TaskStatusControl.setLiteButtonStatusByTaskStatus(getContext(),
					assignmentStatus, btnApply, false, isSubmitting);
		}
		if(isEditMode){
			cbTask.setVisibility(View.VISIBLE);
			// The position info is stored on the checkbox so its change listener can find which
			// array slot to update.
			cbTask.setTag(positionInfo);
			boolean isChecked = false;
			if(activity instanceof  BaseEditActivity) {
				// Rows with no entry in the checked array show unchecked.
				isChecked = ((BaseEditActivity) activity).getCbCheckedArr().get(positionInfo.getPosition(), false);
			} else if(activity instanceof  BaseFitlerEditActivity){
				isChecked = ((BaseFitlerEditActivity) activity).getCbCheckedArr().get(positionInfo.getPosition(), false);
			}
			// If this changes the state, the change listener fires and writes the same value back
			// to the array, so the array stays consistent.
			cbTask.setChecked(isChecked);
		}else{
			cbTask.setVisibility(View.GONE);
		}

		// This block runs last, so for status 8 its badge text and colour override any set earlier
		// in this method.
		if (assignmentStatus == 8) {
			if(isImmediatelySubmit){
				brdTxtV.setText(activity.getResources().getString(R.string.task_hint_submit_now));
				brdTxtV.setBorderTextColor(getContext().getResources().getColor(R.color.now_submit));
			}else{
				brdTxtV.setText(activity.getResources().getString(R.string.task_hint_submit_wifi));
				brdTxtV.setBorderTextColor(getContext().getResources().getColor(R.color.wifi_submit));
			}
			// Submitting status 1 shows the waiting label and stops the speed meter; 2 starts the
			// meter and shows applyBtnValue as the file size; any other value shows the upload
			// label.
			if (submittingStatus == 1) {
				txtVSpeed.setVisibility(View.GONE);
				wcsNetSpeed.stopTask();
				btnApply.setText(getContext().getResources().getString(R.string.submit_waiting));
			}else if (submittingStatus == 2) {
				txtVFileSize.setText(applyBtnValue);
				wcsNetSpeed.speed();
				txtVSpeed.setVisibility(View.VISIBLE);
				btnApply.setText(getContext().getResources().getString(R.string.submit_pause));
			}else{
				txtVSpeed.setVisibility(View.GONE);
				wcsNetSpeed.stopTask();
				btnApply.setText(getContext().getResources().getString(R.string.submit_upload));
			}
		} else {
			// Stopping on every non-8 bind keeps a reused holder from showing another item's
			// upload speed.
			wcsNetSpeed.stopTask();
		}

	}

	/**
	 * Group styling: reward icon on the price's left side with 5dp padding, task count instead of
	 * distance, and a point value. Badge text follows the same fallback as onSetValues, but the
	 * default colour here is white.
	 */
	private void setGroupStatus(JsonObject jsonObject,StatusDesc statusDesc){
		// Runs first, so the price, count and badge settings below come after it.
		Common.setGroupStatus(jsonObject, btnApply);
		txtVPrice.setCompoundDrawablesWithIntrinsicBounds(ResourceReader.readDrawable(getContext(),R.drawable.iv_reward),null,null,null);
		txtVPrice.setCompoundDrawablePadding(DensityUtils.dipTopx(getContext(),5));
		txtVDistance.setVisibility(View.GONE);
		txt_taskCount.setVisibility(View.VISIBLE);
		int completeCount = JsonUtil.jsonElementToInteger(jsonObject.get("completeCount"));
		int taskCount = JsonUtil.jsonElementToInteger(jsonObject.get("taskCount"));
		// 设置任务组总任务数量
		txt_taskCount.setText(completeCount + "/" + taskCount);
		// 设置元宝数值
		if (JsonUtil.jsonElementToInteger(jsonObject.get("pointValue")) > 0) {
			txtVRewardPoint.setText(JsonUtil.jsonElementToInteger(jsonObject.get("pointValue")) + getContext().getResources().getString(R.string.userinfo_point));
		} else {
			txtVRewardPoint.setText("");
		}
		// status badge
		int customerGroupStatus = JsonUtil.jsonElementToInteger(jsonObject.get("customerGroupStatus"));
		if (StringUtils.isNotEmpty(statusDesc.assignmentStatusText)) {
			brdTxtV.setText(statusDesc.assignmentStatusText);
		} else {
			brdTxtV.setText(statusDesc.buttonText);
		}
		if (StringUtils.isNotEmpty(statusDesc.assignmentStatusColor)) {
			brdTxtV.setBorderTextColor(Color.parseColor(statusDesc.assignmentStatusColor));
		} else {
			brdTxtV.setBorderTextColor(Color.WHITE);
		}
		// Group status 4 shows a countdown computed from submitDuration and updateTime. Statuses
		// 1, 5, 6, 7 and 9 hide it. Any other value leaves the visibility set earlier in
		// onSetValues.
		switch (customerGroupStatus) {
			case 4:
				int submitDuration = JsonUtil.jsonElementToInteger(jsonObject.get("submitDuration"));
				String fileName = JsonUtil.jsonElementToString(jsonObject.get("beginTime"));
				String updateTime = JsonUtil.jsonElementToString(jsonObject.get("updateTime"));
				String leftTimeForGroup = DateUtil.getLeftTimeForGroup(getContext(),submitDuration,updateTime);
				if (StringUtils.isNotEmpty(leftTimeForGroup)){
					txtVcountDownTimer.setText(leftTimeForGroup);
					txtVcountDownTimer.setVisibility(View.VISIBLE);
				}else{
					txtVcountDownTimer.setVisibility(View.GONE);
				}
				break;
			case 1:
				txtVcountDownTimer.setVisibility(View.GONE);
				break;
			case 9:
				txtVcountDownTimer.setVisibility(View.GONE);
				break;
			case 5:
				txtVcountDownTimer.setVisibility(View.GONE);
				break;
			case 6:
				txtVcountDownTimer.setVisibility(View.GONE);
				break;
			case 7:
				txtVcountDownTimer.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * The view's context must be a LabaActivity, and its application context a BaseApplication, or
	 * the casts throw ClassCastException.
	 */
	public LiteStatusTaskListViewHolder(android.view.View itemView) {
		super(itemView);
		activity = (LabaActivity) getContext();
		wcsApp = ((BaseApplication)activity.getApplicationContext());
	}

	@Override
	public void onSetListeners() {
		super.onSetListeners();
		txtVPrice.setOnClickListener(view -> {
            // Tapping the price shows a centered toast for 2000 ms, but only for group items.
            if(CommonJsonCheckTools.isGroup(getItem())) {
                SuperToast.create(getContext(),  getContext().getResources().getString(R.string.msg_toast1), 2000).setGravity(Gravity.CENTER)
                        .show();
            }
        });
		// Edit-capable activities ignore content taps while in edit mode. Any other host always
		// opens the task detail.
		layoutContent.setOnClickListener(view -> {
            if (activity instanceof BaseEditActivity) {
                if (!((BaseEditActivity) getContext()).isEditMode()) {
                    if (activity instanceof MyTaskGroupsActivity) {
                        // Adds taskGroupFlag 1 to the bound JsonObject itself before opening the
                        // detail, so the flag stays on that item afterward.
                        getItem().addProperty("taskGroupFlag", 1);
                        CommonSwitch.switchToTaskDetail(getContext(), getItem());
                    } else {
                        if(((BaseAssignmentActivity) activity).isOffLineTaskMode()){
                            BaseAssignmentActivity baseAssignmentActivity = (BaseAssignmentActivity) getContext();
                        }else{
                            CommonSwitch.switchToTaskDetail(getContext(), getItem());
                        }
                    }
                }
            } else {
                CommonSwitch.switchToTaskDetail(getContext(), getItem());
            }
		});
		layoutContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if(getContext() instanceof BaseAssignmentActivity){
					BaseAssignmentActivity baseAssignmentActivity = (BaseAssignmentActivity) getContext();
					// On an assignment screen of type 2 a long press only shows a toast, and
					// returning true consumes the event.
					if(baseAssignmentActivity.getType() == 2){
						Toast.makeText(baseAssignmentActivity,getContext().getResources().getString(R.string.msg_toast2),Toast.LENGTH_SHORT).show();
						return true;
					}
				}

				// A long press posts menu command 100 only when the checkbox is hidden, i.e. not
				// already in edit mode. Assignment screens also require isCanCheck().
				if(cbTask.getVisibility() == View.GONE) {
					if(activity instanceof BaseAssignmentActivity) {

						if (((BaseAssignmentActivity) activity).isCanCheck()) {
							EventBus.getDefault().post(new MenuCommandEvent(100));
						}
					} else {
						EventBus.getDefault().post(new MenuCommandEvent(100));
					}
				}

				// Returning false leaves the long press unconsumed, so the click listener above
				// can still run when the touch is released.
				return false;
			}
		});
		cbTask.setOnCheckedChangeListener((button, isChecked) -> {
            // The position comes from the tag set in onSetValues, so this reflects the row bound
            // most recently.
            int position = ((PositionInfo)cbTask.getTag()).getPosition();
            if (activity instanceof BaseEditActivity) {
                // A checked row is stored as true; an unchecked row is deleted from the array
                // rather than stored as false, so only checked positions are kept.
                if (isChecked) {
                    ((BaseEditActivity) activity).getCbCheckedArr().put(position, true);
                } else {
                    ((BaseEditActivity) activity).getCbCheckedArr().delete(position);
                }
            } else if(activity instanceof  BaseFitlerEditActivity){
                if (isChecked) {
                    ((BaseFitlerEditActivity) activity).getCbCheckedArr().put(position, true);
                } else {
                    ((BaseFitlerEditActivity) activity).getCbCheckedArr().delete(position);
                }
            }
        });

	}

	/**
	 * Shows a titled dialog with the given message and one OK button that only dismisses it.
	 */
	private void showReasonDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getContext().getResources().getString(R.string.msg_reject_reason));
		builder.setMessage(msg);
		builder.setPositiveButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
