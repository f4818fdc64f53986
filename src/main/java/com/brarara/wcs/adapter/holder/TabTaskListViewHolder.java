/*
 * Binds one JSON task record to a reusable list row, filling in reward, points, badge, recommend
 * icon, status label, countdown, appeal button and edit-mode checkbox. onSetValues first resets
 * views that earlier bindings may have changed. It then reads the record's fields and looks up
 * status text and colour in SystemService's status table. Button state is handed to
 * TaskStatusControl, and group records are finally reworked by setGroupStatus. The hosting
 * activity is captured when the holder is built. Its checked-position map is shared: onSetValues
 * reads it, and the checkbox listener set once in onSetListeners writes it, keyed by the
 * PositionInfo kept in the checkbox tag.
 */
package com.brarara.wcs.adapter.holder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.entity.TaskStatus;
import com.brarara.wcs.ui.BaseAssignmentActivity;
import com.brarara.wcs.ui.BaseEditActivity;
import com.brarara.wcs.ui.BaseFitlerEditActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.mine.MyTaskGroupsActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.util.WcsNetSpeed;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_simple_tasklist_item)
public class TabTaskListViewHolder extends ItemViewHolder<JsonObject> {

	@ViewId(R.id.cb_task)
	CheckBox cbTask;
	@ViewId(R.id.borderTxtV_status)
	BorderTextView brdTxtV;
	@ViewId(R.id.txtV_score)
	TextView txtVRewardPoint;
	@ViewId(R.id.txtV_price)
	TextView txtVPrice;

	@ViewId(R.id.txt_name)
	TextView txtVTitle;
	@ViewId(R.id.txt_distance)
	TextView txtVDistance;
	
	@ViewId(R.id.img_badge)
	ImageView imgBadge;
	@ViewId(R.id.iv_recommend)
	ImageView imgVRecommend;

	@ViewId(R.id.txt_goods)
	TextView txtVSubject;

	@ViewId(R.id.txtV_countdown)
	TextView txtVcountDownTimer;
	@ViewId(R.id.btn_apply)
	Button btnApply;

	@ViewId(R.id.txtV_speed)
	TextView txtVSpeed;

	@ViewId(R.id.txt_taskCount)
	TextView txt_taskCount;

	@ViewId(R.id.btn_appeal)
	Button btnAppeal;

	@ViewId(R.id.divider_solid)
	View bottomDivider;
	@ViewId(R.id.layout_loadMore)
	FrameLayout layoutLoadMore;

	@ViewId(R.id.txt_filesize)
	TextView txtVFileSize;

	@ViewId(R.id.layout_status)
	RelativeLayout layoutStatus;

	@ViewId(R.id.layout_content)
	RelativeLayout layoutContent;

	private static final String TAG = "StatusTaskList";
	/**
	 * Cast at field initialisation, so the holder requires a LabaActivity context; any other
	 * context fails with ClassCastException when the holder is constructed.
	 */
	private LabaActivity activity = (LabaActivity) getContext();
	BaseApplication wcsApp = (BaseApplication) activity.getApplicationContext();

	/**
	 * The speed callback writes straight into txtVSpeed, whose visibility is decided per status
	 * further down in onSetValues.
	 */
	WcsNetSpeed wcsNetSpeed = new WcsNetSpeed(new WcsNetSpeed.ShowNetSpeedListener() {

		@Override
		public void getSpeed(String speed) {
			txtVSpeed.setText(speed);

		}
	});

	public TabTaskListViewHolder(View view) {
		super(view);
	}

	@Override
	public void onSetValues(final JsonObject taskInfo, final PositionInfo pos) {
		// Holders are reused across rows, so state set for an earlier record is cleared first; the
		// reject icon and click listener added for statuses 3 and 4 would otherwise stay on
		// unrelated rows.
		txtVFileSize.setVisibility(View.VISIBLE);
		txtVFileSize.setText("");
		btnApply.setEnabled(true);
		brdTxtV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		brdTxtV.setOnClickListener(null);
		brdTxtV.setClickable(false);

		// Only the two edit activity types can switch edit mode on; under any other host it stays
		// false and the checkbox is hidden.
		boolean isEditMode = false;
		if (activity instanceof BaseEditActivity) {
			isEditMode = ((BaseEditActivity) getContext()).isEditMode();
		} else if (activity instanceof BaseFitlerEditActivity) {
			isEditMode = ((BaseFitlerEditActivity) getContext()).isEditMode();
		}

		layoutLoadMore.setVisibility(View.GONE);
		bottomDivider.setVisibility(View.VISIBLE);
		final long assignmentId = JsonUtil.jsonElementToLong(taskInfo.get("assignmentId"));
		int assignmentStatus = JsonUtil.jsonElementToInteger(taskInfo.get("assignmentStatus"));
		final int rejectTimes = JsonUtil.jsonElementToInteger(taskInfo.get("rejectTimes"));
		final String rejectReason = JsonUtil.jsonElementToString(taskInfo.get("rejectReason"));
		String rewardValue = JsonUtil.jsonElementToString(taskInfo.get("rewardValue"));
		String rewardPoint = JsonUtil.jsonElementToString(taskInfo.get("rewardPoint"));
		String applyBtnValue = JsonUtil.jsonElementToString(taskInfo.get("applyBtnValue"));
		boolean isImmediate = JsonUtil.jsonElementToBoolean(taskInfo.get("isImmediatelySubmit"));
		String currentFileSize = JsonUtil.jsonElementToString(taskInfo.get("currentFileSize"));

		// A missing field yields -1, and any other value, including 0, counts as a failed submit;
		// for example submittingStatus 0 gives isSubmitFailed true.
		int submittingStatus = JsonUtil.jsonElementToInteger(taskInfo.get("submittingStatus"), -1);
		boolean isSubmitFailed = (submittingStatus != -1 ? true : false);

		String fileName = JsonUtil.jsonElementToString(taskInfo.get("currentFile"));

		// The badge is shown only when the key exists and its link is non-empty; otherwise it is
		// hidden so a recycled row loses an old badge.
		if (taskInfo.has("badgeImageLink")) {
			String imageUrl = JsonUtil.jsonElementToString(taskInfo.get("badgeImageLink"));
			if (!imageUrl.equals("")) {
				imgBadge.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(imageUrl, imgBadge);
			} else {
				imgBadge.setVisibility(View.GONE);
			}
		} else {
			imgBadge.setVisibility(View.GONE);
		}

		if (JsonUtil.jsonElementToInteger(taskInfo.get("referrableFlag")) == 0) {
			imgVRecommend.setVisibility(View.GONE);
		} else {
			imgVRecommend.setVisibility(View.VISIBLE);
		}

		// The title view shows the assignment's update-time string, not a task title.
		txtVTitle.setText(JsonUtil.jsonElementToString(taskInfo.get("assignmentUpdateTime")));

		// The subject is followed directly by the summary AnswerService holds for this assignment
		// id.
		txtVSubject.setText(JsonUtil.jsonElementToString(taskInfo.get("subject"))
				+ AnswerService.getInstance().getAssignmentSummary(assignmentId));
		// Reward and points as the other task rows show them; a group row's setGroupStatus then
		// shows its own points.
		if (StringUtils.isNotEmpty(rewardValue) && !"0".equals(rewardValue)) {
			txtVPrice.setText(WcsConstants.getRewardValue(
					JsonUtil.jsonElementToInteger(taskInfo.get("rewardUnitValue")), rewardValue));
		} else {
			txtVPrice.setText("");
		}
		if (StringUtils.isNotEmpty(rewardPoint) && !"0".equals(rewardPoint)) {
			txtVRewardPoint.setText(rewardPoint + getContext().getResources().getString(R.string.userinfo_point));
		} else {
			txtVRewardPoint.setText("");
		}

        int locationFlag = JsonUtil.jsonElementToInteger(taskInfo.get("locationFlag"));

		// Statuses with no entry in the table give null. The label text, colour and button state
		// from this block are then skipped, but the click listener below is still attached.
		StatusDesc statusDesc = SystemService.getInstance().getStatusDesc().get(assignmentStatus, null);

		if (statusDesc != null) {
			brdTxtV.setText(statusDesc.assignmentStatusText);

			if (StringUtils.isNotEmpty(statusDesc.assignmentStatusColor)) {
				brdTxtV.setBorderTextColor(Color.parseColor(statusDesc.assignmentStatusColor));
			} else {
				brdTxtV.setBorderTextColor(Color.WHITE);
				// In MyTaskGroupsActivity a status with no colour hides the label, though the
				// status branches below may make it visible again.
				if (getContext() instanceof MyTaskGroupsActivity) {
					brdTxtV.setVisibility(View.GONE);
				}
			}

			TaskStatusControl.setButtonStatusByTaskStatus(getContext(), assignmentStatus, btnApply, false, isSubmitFailed);

		}
		TaskStatusControl.setTaskItemBtnOnClickListener(getContext(), btnApply, taskInfo);


		// The appeal button needs all three: complainFlag 1, a BaseAssignmentActivity host, and
		// that host reporting the button as visible.
		if (JsonUtil.jsonElementToInteger(taskInfo.get("complainFlag")) == (1)
				&& getContext() instanceof BaseAssignmentActivity
				&& (((BaseAssignmentActivity) getContext()).isBtnAppealVisible())) {
			btnAppeal.setVisibility(View.VISIBLE);
			btnAppeal.setEnabled(true);
			btnAppeal.setText(getContext().getResources().getString(R.string.msg_com));
			Resources.Theme theme = getContext().getTheme();
			TypedValue attr = new TypedValue();
			// The text colour comes from the theme's actionbar_color attribute, so it follows
			// whichever theme the activity uses.
			theme.resolveAttribute(R.attr.actionbar_color, attr, true);
			int color = attr.data;
			btnAppeal.setTextColor(color);
			btnAppeal.setBackgroundResource(R.drawable.selector_task_shensuitem_btn);
			Drawable shensu2 = getContext().getResources().getDrawable(R.drawable.icon_task_shensu);
			btnAppeal.setCompoundDrawablesWithIntrinsicBounds(null, null, shensu2, null);
			Common.setRejectedTasksStatus(getContext(), btnAppeal, taskInfo);
		}else{
			btnAppeal.setVisibility(View.GONE);
		}
		// Statuses 3 and 4 get the countdown and the reject-reason label.
		if (assignmentStatus == 4 || assignmentStatus == 3) {

			int submitDuration = JsonUtil.jsonElementToInteger(taskInfo
					.get("submitDuration"));
			// A submitDuration of -1 hides the countdown without calling DateUtil.
			if (submitDuration == -1) {
				txtVcountDownTimer.setVisibility(View.GONE);
			} else {
				String beginTimeStr;
				beginTimeStr = JsonUtil.jsonElementToString(taskInfo
						.get("assignmentUpdateTime"));
				String formateLeft = "";
				// DateUtil works out the remaining time from the duration and the update-time
				// string; a null or empty result hides the countdown.
				formateLeft = DateUtil.getLeftTime(activity, submitDuration,
						beginTimeStr);

				if (formateLeft != null && StringUtils.isNotEmpty(formateLeft)) {
					txtVcountDownTimer.setText(formateLeft);
					txtVcountDownTimer.setVisibility(View.VISIBLE);
				} else {
					txtVcountDownTimer.setVisibility(View.GONE);
				}

			}

			// With a reject reason, the status label becomes a red reject-detail label with the
			// appeal icon. Without one, the label is hidden for these statuses.
			if (StringUtils.isNotEmpty(rejectReason)) {
				brdTxtV.setVisibility(View.VISIBLE);
				brdTxtV.setText(getContext().getResources().getString(
						R.string.msg_reject_detail));
				brdTxtV.setBorderTextColor(getContext().getResources()
						.getColor(R.color.global_red));
				Drawable shensu = getContext().getResources().getDrawable(
						R.drawable.icon_task_shensu);
				brdTxtV.setCompoundDrawablesWithIntrinsicBounds(null, null,
						shensu, null);
			} else {
				brdTxtV.setVisibility(View.GONE);
			}

			// The listener is attached even while the label is hidden. Example: rejectTimes 2
			// turns each "_" in msg_reject_times into "2", followed by a newline and the reason.
			brdTxtV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showReasonDialog(getContext()
							.getResources()
							.getString(R.string.msg_reject_times)
							.replace("_", rejectTimes + "")
							+ "\n"
							+ rejectReason);

				}
			});

		} else if (assignmentStatus == TaskStatus.TASK_STATUS_SUBMITTING.ordinal()
				|| assignmentStatus == TaskStatus.TASK_STATUS_WAITING_SUBMIT.ordinal()) {
			// submitting items keep their current status views

		} else {

			// Speed text stays visible only for status 8; every other status here hides it and the
			// countdown.
			txtVSpeed.setVisibility(View.VISIBLE);
			if (assignmentStatus == 8) {
				brdTxtV.setVisibility(View.VISIBLE);
				brdTxtV.setClickable(false);
				txtVcountDownTimer.setVisibility(View.GONE);
			} else {
				brdTxtV.setVisibility(View.VISIBLE);
				txtVcountDownTimer.setVisibility(View.GONE);
				txtVSpeed.setVisibility(View.GONE);
			}

		}
		
		// Group records get their own button, price icon and counters; other records show
		// distance, hide the task count, and get the price symbol only when they are group tasks.
		if(CommonJsonCheckTools.isGroup(taskInfo)) {
        	setGroupStatus(taskInfo,statusDesc);
        	
        } else {
        	if (CommonJsonCheckTools.isGroupTask(taskInfo)) {
				txtVPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceReader.readDrawable(getContext(), R.drawable.iv_price_symbol), null);
        	} else {
        		txtVPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        	}
			txtVDistance.setVisibility(View.VISIBLE);
			txt_taskCount.setVisibility(View.GONE);
			TaskStatusControl.setButtonStatusByTaskStatus(getContext(), 
					assignmentStatus, btnApply, false, isSubmitFailed);
        }
		

		// The Cambodia and Malaysia editions swap in their own checkbox drawables; other editions
		// keep the layout default.
		if (isEditMode) {
			
			cbTask.setVisibility(View.VISIBLE);
			if(SystemService.getInstance().isCambodiaEdition()){
				cbTask.setButtonDrawable(R.drawable.checkbox_selector_km);
			}else if(SystemService.getInstance().isMalaysiaEdition()){
				cbTask.setButtonDrawable(R.drawable.checkbox_selector_ms);
			}

			
			
			// The tag must be set before setChecked below. setChecked fires the listener from
			// onSetListeners, which reads the tag, so an old tag would write the state under the
			// previous row's position.
			cbTask.setTag(pos);
			
			// Positions absent from the map read as unchecked.
			boolean checked = false;
			if (activity instanceof BaseEditActivity) {
				checked = ((BaseEditActivity) activity).getCbCheckedArr().get(pos.getPosition(), false);
			} else if (activity instanceof BaseFitlerEditActivity) {
				checked = ((BaseFitlerEditActivity) activity).getCbCheckedArr().get(pos.getPosition(), false);
			}

			cbTask.setChecked(checked);

		} else {
			cbTask.setVisibility(View.GONE);
		}

		// A long press on status 4 asks to give the task up; every other status only shows a
		// toast.
		layoutContent.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {

				DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Only a TaskActivity host deletes the assignment; under any other host,
						// OK closes the dialog without effect.
						if (getContext() instanceof TaskActivity) {
							((TaskActivity) getContext()).delTask(assignmentId);

						}
					}
				};
				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				if (assignmentStatus == 4) {
					AppDialog.show(
							getContext(),
							getContext().getResources().getString(
									R.string.msg_apply_hint),
							getContext().getResources().getString(
									R.string.msg_apply_giveup),
							new String[] {
									getContext().getResources().getString(
											R.string.ok),
									getContext().getResources().getString(
											R.string.menu_cancle) },
							okListener, cancelListener);

				} else {
					Toast.makeText(
							getContext(),
							getContext().getResources().getString(
									R.string.msg_toast2), Toast.LENGTH_SHORT)
							.show();
				}
				// Returning true consumes the long press so it is not handled further.
				return true;
			}
		});

	}
	
	 /**
	  * Applied after the common binding, so its values replace the reward icon, point text, status
	  * label and countdown for group rows.
	  */
	 private void setGroupStatus(JsonObject taskInfo,StatusDesc statusDesc) {

	        // Common sets the apply button from the group record, replacing the state
	        // TaskStatusControl set earlier.
	        Common.setGroupStatus(taskInfo,btnApply);

	        						
	        txtVPrice.setCompoundDrawablesWithIntrinsicBounds(ResourceReader.readDrawable(getContext(), R.drawable.iv_reward), null, null, null);
	        txtVPrice.setCompoundDrawablePadding(DensityUtils.dipTopx(getContext(), 5f));
	        txtVDistance.setVisibility(View.GONE);
	        txt_taskCount.setVisibility(View.VISIBLE);
	        
	        int completeCount = JsonUtil.jsonElementToInteger(taskInfo.get("completeCount"));
			int taskCount = JsonUtil.jsonElementToInteger(taskInfo.get("taskCount"));
			// Progress is shown as completed over total, for example completeCount 3 and taskCount
			// 10 give "3/10".
			txt_taskCount.setText(completeCount+"/"+taskCount );
			// Group points come from pointValue and are shown only when greater than 0; this
			// replaces the rewardPoint text set earlier.
			txtVRewardPoint.setText(JsonUtil.jsonElementToInteger(taskInfo.get("pointValue")) > 0 ? (JsonUtil.jsonElementToInteger(taskInfo.get("pointValue")) 
					+ getContext().getResources().getString(R.string.userinfo_point)) :"");
			int customerGroupStatus = JsonUtil.jsonElementToInteger(taskInfo.get("customerGroupStatus"));
			if( statusDesc!=null){
				brdTxtV.setText(statusDesc.assignmentStatusText);
				if (StringUtils.isNotEmpty(statusDesc.assignmentStatusColor)) {
					brdTxtV.setBorderTextColor(Color.parseColor(statusDesc.assignmentStatusColor));
				} else {
					brdTxtV.setBorderTextColor(Color.WHITE);
				}
			}
	        // Only group status 4 can show a countdown. Statuses 1, 5, 6, 7 and 9 hide it, and any
	        // other value leaves it as the earlier binding set it.
	        switch(customerGroupStatus) {
			case 1:
				
				txtVcountDownTimer.setVisibility(View.GONE);
				break;
			case 4:
				int submitDuration = JsonUtil.jsonElementToInteger(taskInfo.get("submitDuration"));
				String beginTimeStr = JsonUtil.jsonElementToString(taskInfo.get("beginTime"));
				// The countdown is measured from updateTime; the beginTime value read just before
				// is replaced.
				beginTimeStr = JsonUtil.jsonElementToString(taskInfo.get("updateTime"));
				
				
				String formateLeft = DateUtil.getLeftTimeForGroup(getContext(), submitDuration, beginTimeStr);
				if(formateLeft!=null && StringUtils.isNotEmpty(formateLeft)) {
					txtVcountDownTimer.setText(formateLeft);
					txtVcountDownTimer.setVisibility(View.VISIBLE);
				} else {
					txtVcountDownTimer.setVisibility(View.GONE);
				}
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
			case 9:
				txtVcountDownTimer.setVisibility(View.GONE);
				break;
			}
	    }
	 
	   

	@Override
	public void onSetListeners() {
		super.onSetListeners();

		txtVPrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only group rows react to a price tap, with a centred SuperToast shown for 2000
				// ms.
				if (CommonJsonCheckTools.isGroup(getItem())){
					SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_toast1),2000).setGravity(Gravity.CENTER).show();
				}
			}

		});

		cbTask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// The position comes from the tag set in onSetValues. Unchecking deletes the entry
				// rather than storing false, so the map holds only checked positions.
				int pos = ((PositionInfo) cbTask.getTag()).getPosition();
				if (activity instanceof BaseEditActivity) {
					if (isChecked) {
						((BaseEditActivity) activity).getCbCheckedArr().put(pos,
								true);
					} else {
						((BaseEditActivity) activity).getCbCheckedArr().delete(pos);
					}
				} else if (activity instanceof BaseFitlerEditActivity) {
					if (isChecked) {
						((BaseFitlerEditActivity) activity).getCbCheckedArr().put(pos,
								true);
					} else {
						((BaseFitlerEditActivity) activity).getCbCheckedArr().delete(pos);
					}
				}

			}
		});

	}

	/**
	 * Shows the reject count and reason in an alert whose only button dismisses it.
	 */
	private void showReasonDialog(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getContext().getResources().getString(
				R.string.msg_reject_reason));
		builder.setMessage(str);

		builder.setPositiveButton(getContext().getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

}
