/*
 * Binds one task, task-group or assignment record, given as a JsonObject, to a row of a task list
 * and wires the row's actions. onSetValues reads the record's fields and sets every view from
 * scratch, because the views are recycled between items. It picks the status badge, buttons,
 * countdown and offline-download state from the numeric status. It can also expand into up to five
 * sub-assignment rows through setWorkingStatus. onSetListeners attaches row-level handlers that
 * read getItem() when tapped, so they always act on the item bound at that moment. Selection state
 * lives in the host activity's checked-position array, shared through the checkbox tag. Revoke and
 * abandon actions call TaskService and then post SubmitBackRefresh so the list reloads.
 */
package com.brarara.wcs.adapter.holder;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.SuperToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.LabaActivity;
import com.brarara.core.common.Params;
import com.brarara.mundo.util.OfflineUrl;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.FileService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.AnswerUtils;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.common.dialog.AppDialog;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.customize.RevokeCustomDialog;
import com.brarara.wcs.entity.TaskStatus;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.MenuCommandEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.BaseAssignmentActivity;
import com.brarara.wcs.ui.BaseEditActivity;
import com.brarara.wcs.ui.BaseFitlerEditActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.mine.AllMyTasksActivity;
import com.brarara.wcs.ui.mine.MyTaskGroupsActivity;
import com.brarara.wcs.ui.qr.SuperTaskWorkingActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.upgrade.UpdateOfflineData;
import com.brarara.wcs.util.WcsNetSpeed;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

/**
 * 按任务状态分组用ViewHolder
 * 
 */
@LayoutId(R.layout.activity_simple_tasklist_item)
public class StatusTaskListViewHolder extends ItemViewHolder<JsonObject> {

    private static final String TAG = "StatusTaskList";

    /**
     * Host screen, cast once in the constructor. Each instanceof test against it selects the
     * edit-mode, selection and navigation rules a row follows.
     */
    private LabaActivity activity;
    @ViewId(R.id.txt_name)
    TextView    txtVTitle;          // 标题
    @ViewId(R.id.txt_distance)
    TextView    txtVDistance;       // 距离...km
    @ViewId(R.id.txt_goods)
    TextView    txtVSubject;
    @ViewId(R.id.txt_taskCount)
    TextView    txt_taskCount;
    @ViewId(R.id.borderTxtV_status)
    BorderTextView brdTxtV;
    @ViewId(R.id.btn_apply)
    Button      btnApply;

    /**
     * Shared by the main-row countdown for statuses 3, 4 and 8 and by the group countdown in
     * setGroupStatus, so whichever branch runs last decides its text and visibility.
     */
    @ViewId(R.id.txtV_countdown)    // 倒计时显示
    TextView    txtVcountDownTimer;
    @ViewId(R.id.txtV_score)
    TextView    txtVScore;
    /**
     * Bound to the same view id as txtVScore, so text set through this field in setGroupStatus
     * replaces the points text onSetValues wrote through txtVScore.
     */
    @ViewId(R.id.txtV_score)
    TextView    txtVRewardPoint;
    @ViewId(R.id.txtV_price)
    TextView    txtVPrice;          // 价格
    /**
     * Shown whenever referrableFlag is non-zero and hidden when it is 0.
     */
    @ViewId(R.id.iv_recommend)
    ImageView   imgVRecommend;  // 推荐字样
    /**
     * Receives speed text from the wcsNetSpeed callback while a status-8 upload is running
     * (submittingStatus 2).
     */
    @ViewId(R.id.txtV_speed)
    TextView    txtVSpeed;          // 显示传输速度
    @ViewId(R.id.divider_solid)
    View        bottomDivider;

    /**
     * Settlement stamp, shown only for status 7 on the China edition.
     */
    @ViewId(R.id.img_settlementstatus)
    ImageView   imgSettlementstatus;

    /**
     * Appeal button, shown only when complainFlag is 1 and the host assignment screen allows it.
     */
    @ViewId(R.id.btn_appeal)
    Button      btnAppeal;

    /**
     * Offline-data button for statuses 3 and 4. Its label also decides whether the download click
     * listener is attached.
     */
    @ViewId(R.id.btn_offline)
    Button      btnOffline;

    /**
     * Action buttons of the first to fifth sub-assignment rows. setListener wires them the same
     * way as the main apply button.
     */
    @ViewId(R.id.btn_apply1)
    Button      btnApply1;
    @ViewId(R.id.btn_apply2)
    Button      btnApply2;
    @ViewId(R.id.btn_apply3)
    Button      btnApply3;
    @ViewId(R.id.btn_apply4)
    Button      btnApply4;
    @ViewId(R.id.btn_apply5)
    Button      btnApply5;
    /**
     * Revoke button used for status 5. btnRevoke serves status 8.
     */
    @ViewId(R.id.btn_revoke_5)
    Button      btnRevoke5;

    /**
     * Review button for status 6, shown only when taskReviewFlag is 1.
     */
    @ViewId(R.id.btn_check_6)
    Button btnCheck6;

    /**
     * Sub-assignment rows 1 to 5 inside layoutStatus0. Row k shows element k-1 of the assignments
     * array.
     */
    @ViewId(R.id.layout_status1)
    LinearLayout layoutStatus1;
    @ViewId(R.id.layout_status2)
    LinearLayout layoutStatus2;
    @ViewId(R.id.layout_status3)
    LinearLayout layoutStatus3;
    @ViewId(R.id.layout_status4)
    LinearLayout layoutStatus4;
    @ViewId(R.id.layout_status5)
    LinearLayout layoutStatus5;
    /**
     * Extra entry shown only when there are exactly five sub-assignments. Tapping it opens the
     * full list screen.
     */
    @ViewId(R.id.layout_status6)
    LinearLayout layoutStatus6;
    /**
     * Container of the sub-assignment summary. It is visible only when the row is in
     * multiple-assignment mode and is toggled by the footer.
     */
    @ViewId(R.id.layout_status0)
    LinearLayout layoutStatus0;
    /**
     * Normal single-assignment status area. It is hidden while the sub-assignment summary replaces
     * it.
     */
    @ViewId(R.id.layout_status)
    RelativeLayout layoutStatus;

    /**
     * Footer that toggles layoutStatus0 and carries the assignment count and arrow.
     */
    @ViewId(R.id.layout_loadMore_working)
    RelativeLayout layoutLoadMoreWorking;

    /**
     * Always hidden by onSetValues.
     */
    @ViewId(R.id.layout_loadMore)
    FrameLayout layoutLoadMore;

    /**
     * Main body of the row. Tapping it opens details and long-pressing it can start edit mode.
     */
    @ViewId(R.id.layout_content)
    RelativeLayout layoutContent;

    /**
     * Countdown, update time and subject-plus-summary views of sub-row 1. The groups after it
     * follow the same layout for rows 2 to 5.
     */
    @ViewId(R.id.txtV_countdown1)
    TextView    txtVCountdown1;
    @ViewId(R.id.txt_name1)
    TextView    txtName1;
    @ViewId(R.id.txt_goods1)
    TextView    txtGoods1;

    @ViewId(R.id.txtV_countdown2)
    TextView    txtVCountdown2;
    @ViewId(R.id.txt_name2)
    TextView    txtName2;
    @ViewId(R.id.txt_goods2)
    TextView    txtGoods2;

    @ViewId(R.id.txtV_countdown3)
    TextView    txtVCountdown3;
    @ViewId(R.id.txt_name3)
    TextView    txtName3;
    @ViewId(R.id.txt_goods3)
    TextView    txtGoods3;

    @ViewId(R.id.txtV_countdown4)
    TextView    txtVCountdown4;
    @ViewId(R.id.txt_name4)
    TextView    txtName4;
    @ViewId(R.id.txt_goods4)
    TextView    txtGoods4;

    @ViewId(R.id.txtV_countdown5)
    TextView    txtVCountdown5;
    @ViewId(R.id.txt_name5)
    TextView    txtName5;
    @ViewId(R.id.txt_goods5)
    TextView    txtGoods5;

    /**
     * Arrow on the footer: arrow_hide while the summary is open, arrow_loadmore while it is
     * collapsed.
     */
    @ViewId(R.id.imgV_arrow_working)
    ImageView   imgVArrowWorking;  // 箭头，控制显示影藏，

    /**
     * Badge image, loaded from badgeImageLink only when that field is present and non-empty.
     */
    @ViewId(R.id.img_badge)
    ImageView imgBadge;//徽章

    /**
     * Shows assignmentUpdateTime as raw text for statuses 5, 6 and 7.
     */
    @ViewId(R.id.txtV_updatetime)
    TextView    txtUpdateTime;  //最后修改时间

    /**
     * Selection box shown only in edit mode. Its tag carries the PositionInfo the change listener
     * needs.
     */
    @ViewId(R.id.cb_task)
    CheckBox    cbTask;

    /**
     * Application object, cast from the activity's application context.
     */
    BaseApplication wcsApp;

    /**
     * Displays assignmentCount from the record, not the size of the assignments array.
     */
    @ViewId(R.id.msg_count_working)
    TextView msgCountWorking;

    /**
     * Shows the applyBtnValue text while a status-8 upload is running. It is cleared on every
     * bind.
     */
    @ViewId(R.id.txt_filesize)
    TextView    txtVFileSize;



    /**
     * Revoke button for status 8, reached through the confirmation dialog flow.
     */
    @ViewId(R.id.btn_revoke)
    Button btnRevoke;

    /**
     * 初始化
     *
     * @param itemView
     */
    public StatusTaskListViewHolder(View itemView) {
        // ItemViewHolder keeps the item view. getContext() below comes from that view.
        super(itemView);
        // The context must be a LabaActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (LabaActivity) getContext();
        // The application context must be a BaseApplication for this cast to succeed.
        wcsApp = (BaseApplication)activity.getApplicationContext();
    }

    /**
     * Runs for every bind. It derives the row state from the record's fields, then applies
     * overrides in a fixed order: status badge and apply button first, then status-specific blocks
     * (3/4, 5, 6, 8), then group or task styling, edit checkbox, status-8 upload state, and
     * finally the sub-assignment summary. Later blocks deliberately overwrite earlier ones. For
     * example, status 8 rewrites the badge text chosen from the status table, so reordering these
     * blocks changes what is shown.
     */
    @Override
    public void onSetValues(final JsonObject jsonObj, PositionInfo positionInfo) {
        // Recycled views keep the previous item's state. These lines reset file-size text, apply
        // enablement and the badge icon and click handler before the new record is applied.
        txtVFileSize.setVisibility(View.VISIBLE);
        txtVFileSize.setText("");
        btnApply.setEnabled(true);
        brdTxtV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        brdTxtV.setOnClickListener(null);
        brdTxtV.setClickable(false);
        // Edit mode comes from whichever of the two edit-capable base screens hosts the list. Any
        // other host is never in edit mode.
        boolean isEdit = false;
        if (activity instanceof BaseEditActivity) {
            isEdit = ((BaseEditActivity) getContext()).isEditMode();
        } else if (activity instanceof BaseFitlerEditActivity) {
            isEdit = ((BaseFitlerEditActivity) getContext()).isEditMode();
        }
        layoutLoadMore.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.VISIBLE);
        // Captured as final locals because the revoke and review click listeners created below
        // close over them.
        final long assignmentId = JsonUtil.jsonElementToLong(jsonObj.get("assignmentId"));
        final String title = JsonUtil.jsonElementToString(jsonObj.get("title"));

        final long id = JsonUtil.jsonElementToLong(jsonObj.get("id"));
        // For records that CommonJsonCheckTools reports as groups, customerGroupStatus replaces
        // assignmentStatus. Every later status test then uses the group's status.
        int status = JsonUtil.jsonElementToInteger(jsonObj.get("assignmentStatus"));
        int taskReviewFlag = JsonUtil.jsonElementToInteger(jsonObj.get("taskReviewFlag"));
        if(CommonJsonCheckTools.isGroup(jsonObj)){
            status = JsonUtil.jsonElementToInteger(jsonObj.get("customerGroupStatus"));
        }

        int rejectTimes = JsonUtil.jsonElementToInteger(jsonObj.get("rejectTimes"));
        String rejectReason = JsonUtil.jsonElementToString(jsonObj.get("rejectReason"));

        String rewardValue = JsonUtil.jsonElementToString(jsonObj.get("rewardValue"));
        // Reward currency code passed to WcsConstants.getRewardValue to format the price.
        int currency=JsonUtil.jsonElementToInteger(jsonObj.get("rewardUnitValue"));
        String taskRewardMin = JsonUtil.jsonElementToString(jsonObj.get("taskRewardMin"));

        String rewardPoint = JsonUtil.jsonElementToString(jsonObj.get("rewardPoint"));
        String assignmentUpdateTime = JsonUtil.jsonElementToString(jsonObj.get("assignmentUpdateTime"));
        String fileStatus = JsonUtil.jsonElementToString(jsonObj.get("applyBtnValue"));
        boolean isImmediatelySubmit = JsonUtil.jsonElementToBoolean(jsonObj.get("isImmediatelySubmit"));
        JsonUtil.jsonElementToString(jsonObj.get("currentFileSize"));
        JsonUtil.jsonElementToString(jsonObj.get("currentFile"));
        // A missing field reads as -1, meaning not submitting. Every other value, including 0,
        // sets isSubmitting, which setButtonStatusByTaskStatus receives.
        int submittingStatus = JsonUtil.jsonElementToInteger(jsonObj.get("submittingStatus"),-1);
        boolean isSubmitting = false;
        if(submittingStatus != -1 ){
            isSubmitting = true;
        }
        // Read for the settlement stamp (status 7) and the revoke window (statuses 5 and 8).
        int settlementStatus = JsonUtil.jsonElementToInteger(jsonObj.get("settlementStatus"));
        int revokeFlag = JsonUtil.jsonElementToInteger(jsonObj.get("revokeFlag"));
        int revokeDuration = JsonUtil.jsonElementToInteger(jsonObj.get("revokeDuration"));
        // Hidden first so a recycled row never keeps the previous item's badge. The URL field must
        // be present and non-empty to show it.
        imgBadge.setVisibility(View.GONE);
        if(jsonObj.has("badgeImageLink")){
            String badgeImageUrl = JsonUtil.jsonElementToString(jsonObj.get("badgeImageLink"));
            if(!badgeImageUrl.equals("")){
                imgBadge.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(badgeImageUrl,imgBadge);
            }
        }else{
            imgBadge.setVisibility(View.GONE);
        }
        // The default icon and hidden state are reset on every bind. Only status 7 on the China
        // edition shows the stamp.
        imgSettlementstatus.setImageResource(R.drawable.ic_task_settled);
        imgSettlementstatus.setVisibility(View.GONE);
        if (status == 7 && SystemService.getInstance().isChinaEdition()) {
            // settlementStatus 1 selects the settled icon and 0 the pending-settlement icon, both
            // raised above sibling views. Any other value shows the empty icon without raising it.
            if(settlementStatus == 1){
                imgSettlementstatus.setVisibility(View.VISIBLE);
                imgSettlementstatus.bringToFront();
                imgSettlementstatus.setImageResource(R.drawable.ic_task_settled);
            }else if(settlementStatus == 0){
                imgSettlementstatus.setVisibility(View.VISIBLE);
                imgSettlementstatus.bringToFront();
                imgSettlementstatus.setImageResource(R.drawable.ic_task_settlement);
            }else{
                imgSettlementstatus.setVisibility(View.VISIBLE);
                imgSettlementstatus.setImageResource(R.drawable.ic_task_settled_empty);
            }
            
        }

        // A missing referrableFlag reads through jsonElementToInteger, and only a 0 result hides
        // the recommend mark.
        int referrableFlag = JsonUtil.jsonElementToInteger(jsonObj.get("referrableFlag"));
        if (referrableFlag == 0) {
            imgVRecommend.setVisibility(View.GONE);
        } else {
            imgVRecommend.setVisibility(View.VISIBLE);
        }
        // The price is INVISIBLE, keeping its space, when rewardValue is empty or exactly "0". A
        // value like "0.0" is not equal to "0" and is still shown.
        if (StringUtils.isEmpty(rewardValue) || "0".equals(rewardValue)) {
            txtVPrice.setVisibility(View.INVISIBLE);
        } else {
            // A non-empty taskRewardMin selects the three-argument formatter, which receives both
            // the minimum and the reward. Otherwise only the reward is formatted.
            if (null != taskRewardMin && taskRewardMin.length() > 0) {
                txtVPrice.setVisibility(View.VISIBLE);
                txtVPrice.setText(WcsConstants.getRewardValue(currency,taskRewardMin,rewardValue ));
            } else {
                txtVPrice.setVisibility(View.VISIBLE);
                txtVPrice.setText(WcsConstants.getRewardValue(currency,rewardValue ));
            }
        }
        // Points are shown with the localized unit suffix, e.g. "20" plus the unit string. Empty
        // or "0" clears the text.
        if (StringUtils.isNotEmpty(rewardPoint) && !"0".equals(rewardPoint)) {
            txtVScore.setText(rewardPoint + getContext().getResources().getString(R.string.userinfo_point));
        } else {
            txtVScore.setText("");
        }

        txtVTitle.setText(JsonUtil.jsonElementToString(jsonObj.get("title")));
        txtVSubject.setText(JsonUtil.jsonElementToString(jsonObj.get("subject")));
        JsonUtil.jsonElementToInteger(jsonObj.get("locationFlag"));

        // Looks up the status text and color for the effective status. A null result skips this
        // whole block, so the badge text and btnApply's visibility are not touched here.
        StatusDesc sd = SystemService.getInstance().getStatusDesc().get(status, null);
        if (null != sd) {
            brdTxtV.setText(sd.assignmentStatusText);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // the status table must hold valid color strings.
            if (StringUtils.isNotEmpty(sd.assignmentStatusColor)) {
                brdTxtV.setBorderTextColor(Color.parseColor(sd.assignmentStatusColor));
            } else {
                brdTxtV.setBorderTextColor(Color.WHITE);
                // On the task-group screen a status without a color hides the badge entirely.
                if (getContext() instanceof MyTaskGroupsActivity) {
                    brdTxtV.setVisibility(View.GONE);
                }
            }
            // MyTaskGroupsActivity always counts as able to check, but then hides btnApply just
            // below. Only assignment screens get status-driven apply buttons here.
            boolean canCheck = false;
            if (getContext() instanceof BaseAssignmentActivity) {
                canCheck = ((BaseAssignmentActivity) getContext()).isCanCheck();
            } else if(getContext() instanceof MyTaskGroupsActivity){
                canCheck = true;
            }
            if (canCheck) {
                btnApply.setVisibility(View.VISIBLE);
                if(getContext() instanceof MyTaskGroupsActivity){
                    btnApply.setVisibility(View.GONE);
                }else if(getContext() instanceof BaseAssignmentActivity){
                        TaskStatusControl.setButtonStatusByTaskStatus(getContext(), status, btnApply, false,isSubmitting);
                }
                // In offline task mode, edit mode disables the apply button. Later status-8 and
                // offline-file logic can still change enablement.
                if (isEdit && getContext() instanceof BaseAssignmentActivity
                        && ((BaseAssignmentActivity) getContext()).isOffLineTaskMode()) {
                    btnApply.setEnabled(false);
                }
            } else {
                btnApply.setVisibility(View.GONE);
            }

        }


        // The click handler is attached for every record, whether or not the button ended up
        // visible.
        TaskStatusControl.setTaskItemBtnOnClickListener(getContext(), btnApply, jsonObj);


        // complainFlag 1 shows the appeal button only on assignment screens that also report it as
        // visible.
        int isComplaint = JsonUtil.jsonElementToInteger(jsonObj.get("complainFlag"));
        if (isComplaint==1&&getContext() instanceof BaseAssignmentActivity) {
            if(((BaseAssignmentActivity) getContext()).isBtnAppealVisible()){
                btnAppeal.setVisibility(View.VISIBLE);
                btnAppeal.setEnabled(true);
                btnAppeal.setText(getContext().getResources().getString(R.string.msg_com));
                // Resolves the theme's actionbar_color attribute. typedValue.data holds the color
                // when the attribute resolves to a color value.
                Resources.Theme theme = getContext().getTheme();
                TypedValue typedValue = new TypedValue();
                theme.resolveAttribute(R.attr.actionbar_color, typedValue, true);
                int color = typedValue.data;
                btnAppeal.setTextColor(color);
                btnAppeal.setBackgroundResource(R.drawable.selector_task_shensuitem_btn);
                Drawable drawAppeal = getContext().getResources().getDrawable(R.drawable.icon_task_shensu);

                btnAppeal.setCompoundDrawablesWithIntrinsicBounds(null, null, drawAppeal, null);

                // Lets the shared helper adjust the appeal button from the record after the
                // default styling above.
                Common.setRejectedTasksStatus(getContext(),btnAppeal,jsonObj);
            }else{
                btnAppeal.setVisibility(View.GONE);
            }
        } else {
            btnAppeal.setVisibility(View.GONE);
        }

        // Both revoke buttons are hidden before the status branches, so only the status 8 and
        // status 5 blocks can show them.
        btnRevoke.setVisibility(View.GONE);
        btnRevoke5.setVisibility(View.GONE);
        // Statuses 3 and 4 get a countdown, the reject-details badge and offline-download
        // handling. Every other status takes the else branch.
        if (status == 4 || status == 3) {
            // submitDuration -1 means no time limit, so no countdown is shown.
            int submitDuration = JsonUtil.jsonElementToInteger(jsonObj.get("submitDuration"));
            if (submitDuration == -1) {
                txtVcountDownTimer.setVisibility(View.GONE);
            } else {
                String updateTime = assignmentUpdateTime;
                // DateUtil.getLeftTime builds the remaining-time text from the duration and last
                // update time. An empty result hides the countdown.
                String rescountDown = DateUtil.getLeftTime(activity, submitDuration, updateTime);
                if (StringUtils.isNotEmpty(rescountDown)) {
                    txtVcountDownTimer.setText(rescountDown);
                    txtVcountDownTimer.setVisibility(View.VISIBLE);
                } else {
                    txtVcountDownTimer.setVisibility(View.GONE);
                }
            }
            // A non-empty rejectReason turns the badge into a red reject-details label with the
            // appeal icon. Otherwise the badge is hidden for these statuses.
            if(StringUtils.isNotEmpty(rejectReason)){
                brdTxtV.setVisibility(View.VISIBLE);
                brdTxtV.setText(getContext().getResources().getString(R.string.msg_reject_detail));
                brdTxtV.setBorderTextColor(getContext().getResources().getColor(R.color.global_red));
                Drawable drawAppeal = getContext().getResources().getDrawable(R.drawable.icon_task_shensu);

                brdTxtV.setCompoundDrawablesWithIntrinsicBounds(null, null, drawAppeal, null);
            }else{
                brdTxtV.setVisibility(View.GONE);
            }

                final int rejectTimesCopy = rejectTimes;
                // setOnClickListener makes the badge clickable again despite setClickable(false)
                // above. The message replaces each underscore in the template with the count, e.g.
                // a template "Rejected _ times" and rejectTimes 2 give "Rejected 2 times", then a
                // newline and the reason.
                brdTxtV.setOnClickListener(view -> showReasonDialog(getContext().getResources().getString(R.string.msg_reject_times).replace("_",rejectTimesCopy+"") + "\n" + rejectReason));

            // offlineFlag 0 hides the offline button. Any non-zero value shows it with the
            // download label; the final state for 3 is set after the label is chosen below.
            int offlineFlag = JsonUtil.jsonElementToInteger(jsonObj.get("offlineFlag"));
            if (offlineFlag != 0) {
                if (offlineFlag == 3) {
                    btnOffline.setVisibility(View.GONE);
                }
                btnOffline.setVisibility(View.VISIBLE);
                btnOffline.setEnabled(true);
                btnOffline.setText(getContext().getResources().getString(R.string.download_offline_data));
            } else {
                btnOffline.setVisibility(View.GONE);
            }
            // The offline assignment file lists assignments saved for offline work. Its presence
            // decides whether the per-assignment lookup below runs.
            File offlineFileDir = FileService.getInstance().getOfflineFilesDir();
            String fname = FileService.getInstance().offlineAssignmentName();
            boolean flagOrOffline = false;
            // 判断本地是否存有离线任务文件
            File currentLocalAssignmentFile = new File(offlineFileDir, fname);
            if (currentLocalAssignmentFile.exists()) {
                // 读取该文件，找出该任务对应的数据，已提交过则提交按钮无法点击
                JsonArray jsonAs = UpdateOfflineData.readJsonList();
                for (JsonElement je : jsonAs) {
                    JsonObject jo = JsonUtils.jsonElementToJsonObject(je);
                    long assignmentIdTemp = JsonUtil.jsonElementToLong(jo.get("assignmentId"));
                    if (assignmentId == assignmentIdTemp) {

                        int offlineSubmitStatus = JsonUtil.jsonElementToInteger(jo
                                                                                        .get("offlineSubmitStatus"));
                        // offlineSubmitStatus 1 marks the offline answer as submitted: the apply
                        // button reads "submitted" and is disabled.
                        if (offlineSubmitStatus == 1) {

                            btnApply.setText(getContext().getResources().getString(R.string.have_submit));
                            btnApply.setEnabled(false);
                        } else {
                            btnApply.setEnabled(true);
                        }
                        // True only when this assignment appears in the offline file. It is the
                        // first of three conditions for the "already downloaded" label.
                        flagOrOffline = true;
                        break;
                    }
                }
            }
            // offlineFlag 1 always counts as having offline store data. Flag 2 needs a file named
            // "<projectId>_<cityId>.json" in the store source directory, e.g. project 12 in city 3
            // gives "12_3.json".
            boolean offlineMap = false;
            if (offlineFlag ==1) {
                offlineMap = true;
            } else if (offlineFlag == 2) {
                // 需要判断本地该城市是否有离线地图
                File offlineStoreDir = FileService.getInstance().getOfflineStoreSourceDir();
                String filename =
                        JsonUtil.jsonElementToLong(jsonObj.get("projectId")) + "_" + LocationService.getInstance()
                                .getSelectedCity().getCityId() + ".json";
                // OfflineUrl.getFileName decides whether the listing contains the expected name.
                if (OfflineUrl.getFileName(offlineStoreDir.list(), filename)) {
                    offlineMap = true;
                }
            }
            // 判断该项目是否有下载离线数据
            String dsource = JsonUtil.jsonElementToString(jsonObj.get("dataSource"));
            File file = new File(FileService.getInstance().getOfflineFilesDataSourceDir(), dsource);
            // The button shows "already downloaded" and is disabled only when the assignment is in
            // the offline file, the offline map condition holds, the data-source folder exists and
            // its final directory lists "<dataSource>.json", e.g. "ds1.json" for dataSource "ds1".
            // Every other path shows the download label.
            if (flagOrOffline) {
                if (offlineMap) {
                    if (file.exists()) {
                        String result = dsource + ".json";// dataSource
                        File fileFinal = FileService.getInstance().getOfflineFilesFinalDataSourceDir(dsource);
                        String[] datas = fileFinal.list();
                        for (String data : datas
                                ) {
                            if (result.equals(data)) {
                                btnOffline.setText(getContext().getResources().getString(R.string.have_download_offline_data));
                                btnOffline.setEnabled(false);
                                break;
                            }
                        }

                    } else {
                        btnOffline.setText(getContext().getResources().getString(R.string.download_offline_data));

                    }

                } else {
                    btnOffline.setText(getContext().getResources().getString(R.string.download_offline_data));
                }

            } else {
                btnOffline.setText(getContext().getResources().getString(R.string.download_offline_data));
            }
            // offlineFlag 3 hides the offline button regardless of the label chosen above.
            if(offlineFlag==3){
                btnOffline.setVisibility(View.GONE);
            }

            // The download handler is attached by comparing the displayed label. Any label change
            // above must keep the download string for this to fire.
            if (btnOffline.getText().toString().equals(getContext().getResources().getString(R.string.download_offline_data))) {
                btnOffline.setOnClickListener(view -> UpdateOfflineData.downloadOfflineData(getContext(), jsonObj));
            }
      }else {
          // Statuses other than submitting and waiting-to-submit (compared by TaskStatus ordinal)
          // show the badge and hide the countdown. Only status 8 keeps the speed view visible.
          if (status != TaskStatus.TASK_STATUS_SUBMITTING.ordinal() &&
                  status != TaskStatus.TASK_STATUS_WAITING_SUBMIT.ordinal()){
              txtVSpeed.setVisibility(View.VISIBLE);
              if(status == 8){
                  brdTxtV.setVisibility(View.VISIBLE);
                  txtVcountDownTimer.setVisibility(View.GONE);
              }else{
                  brdTxtV.setVisibility(View.VISIBLE);
                  txtVcountDownTimer.setVisibility(View.GONE);
                  txtVSpeed.setVisibility(View.GONE);
              }
          }
          // Status 8 offers revoke within revokeDuration minutes of the last update, when
          // revokeFlag is 1.
          if (status == 8) {

              // The current time is formatted and parsed with the same pattern, so both instants
              // are truncated to whole seconds in the same time zone before subtracting.
              try {
                  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                  Date date = new Date();
                  String timesnow = format.format(date);
                  Date d1 = format.parse(timesnow);
                  Date d2 = format.parse(assignmentUpdateTime);

                  // 距最后修改时间的分钟数
                  long diff = (d1.getTime() - d2.getTime()) / (1000*60);
                  // diff is in whole minutes and truncates toward zero, so 29 min 59 s counts as
                  // 29. With revokeDuration 30, revoke is offered up to 29 min 59 s after the last
                  // update and hidden from minute 30 on. If the update time cannot be parsed, the
                  // revoke button is hidden.
                  if (revokeFlag == 1 &&
                          revokeDuration > diff) {
                      // The listener captures the final id, assignmentId and title so the dialog
                      // revokes the record bound at this bind.
                      btnRevoke.setVisibility(View.VISIBLE);
                      btnRevoke.setText(getContext().getResources().getString(R.string.revoke_data));
                      btnRevoke.setOnClickListener(new OnClickListener() {

                          @Override
                          public void onClick(View v) {
                              showRevokeDialog(id,assignmentId,title);
                          }
                      });
                  } else {
                      btnRevoke.setVisibility(View.GONE);
                  }

              } catch (ParseException e) {
                  // On a parse failure the button stays hidden from the reset above.
                  e.printStackTrace();
              }
          }
          // Status 5 uses the same minute window on btnRevoke5. For example, revokeDuration 10
          // with an update 4 minutes ago gives diff 4, and 10 > 4 shows the button.
          if (status == 5) {

              try {
                  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                  Date date = new Date();
                  String timesnow = format.format(date);
                  Date d1 = format.parse(timesnow);
                  Date d2 = format.parse(assignmentUpdateTime);

                  long diff = (d1.getTime() - d2.getTime()) / (1000*60);
                  if (revokeFlag == 1 &&
                          revokeDuration > diff) {
                      btnRevoke5.setVisibility(View.VISIBLE);
                      btnRevoke5.setText(getContext().getResources().getString(R.string.revoke_data));
                      btnRevoke5.setOnClickListener(new OnClickListener() {

                          @Override
                          public void onClick(View v) {
                              showRevokeDialog(id,assignmentId,title);
                          }
                      });
                  } else {
                      // Hidden when revokeFlag is not 1 or the window has passed.
                      btnRevoke5.setVisibility(View.GONE);
                  }

              } catch (ParseException e) {
                  e.printStackTrace();
              }
          }
          // Status 6 offers a read-only review when taskReviewFlag is 1. Otherwise the button is
          // INVISIBLE, keeping its space.
          if (status ==6) {
              if (taskReviewFlag==1) {
                  btnCheck6.setVisibility(View.VISIBLE);
                  btnCheck6.setText(getContext().getResources().getString(R.string.check_data));
                  btnCheck6.setOnClickListener(new OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          // Returns without navigating when the record has no valid id.
                          if(id == -1 || jsonObj == null){
                              return;
                          }
                          Intent intent = new Intent();
                          Params params = new Params();
                          // Review opens TaskWorkingActivity in LOOK_BACK mode with the full
                          // record, assignmentId and id. A record without dataSource only shows an
                          // error toast.
                          String data = JsonUtil.jsonElementToString(jsonObj.get("dataSource"));
                          if (StringUtils.isNotEmpty(data)) {
                              params.put("taskDetail", jsonObj.toString());
                              intent.setComponent(new ComponentName(getContext(), TaskWorkingActivity.class));
                              params.put("assignmentId", assignmentId);
                              params.put("id", id);
                              // Passes the mode as the enum's ordinal, so the receiving screen
                              // must map the integer back with the same ordering.
                              params.put("QAType", SuperTaskWorkingActivity.AQType.LOOK_BACK.ordinal());
                              ActivityUtility.switchTo(getContext(), intent, params);
                          }else{
                              Toast.makeText(getContext(),getContext().getResources().getString(R.string.msg_task_datasource_err),Toast.LENGTH_SHORT).show();
                          }
                      }
                  });
              } else {
                  btnCheck6.setVisibility(View.INVISIBLE);
              }
          }
          // The raw update time is shown only for statuses 5, 6 and 7.
          if(status == 7 || status == 5 || status == 6){

              txtUpdateTime.setVisibility(View.VISIBLE);
              txtUpdateTime.setText(assignmentUpdateTime);
          }else{
              txtUpdateTime.setVisibility(View.GONE);
          }
      }


        // 任务分组的状态
        if(CommonJsonCheckTools.isGroup(jsonObj)){
            setGroupStatus(jsonObj,sd);
        }else{
            if(CommonJsonCheckTools.isGroupTask(jsonObj)){
                txtVPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceReader.readDrawable(getContext(), R.drawable.iv_price_symbol), null);
            }else{
                txtVPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            txtVDistance.setVisibility(View.VISIBLE);
            txt_taskCount.setVisibility(View.GONE);
            // For non-group rows this runs again after the status branches, so the apply button's
            // status-driven state is re-applied even when the status table had no entry.
            TaskStatusControl.setButtonStatusByTaskStatus(getContext(), status, btnApply, false,isSubmitting);
        }
        // 显示任务编辑
        if (isEdit) {
            cbTask.setVisibility(View.VISIBLE);
            if (SystemService.getInstance().isCambodiaEdition()) {
                cbTask.setButtonDrawable(R.drawable.checkbox_selector_km);
            } else if (SystemService.getInstance().isMalaysiaEdition()) {
                cbTask.setButtonDrawable(R.drawable.checkbox_selector_ms);
            }
            // The tag must be set before setChecked below, because the change listener reads the
            // position from it; the box takes this row's stored state.
            cbTask.setTag(positionInfo);
            // Positions absent from the activity's checked array read as unchecked, because the
            // listener deletes unchecked positions.
            boolean checked = false;
            if (activity instanceof BaseEditActivity) {
                checked = ((BaseEditActivity) activity).getCbCheckedArr().get(
                        positionInfo.getPosition(), false);
            } else if (activity instanceof BaseFitlerEditActivity) {
                checked = ((BaseFitlerEditActivity) activity).getCbCheckedArr().get(
                        positionInfo.getPosition(), false);
            }
            cbTask.setChecked(checked);
        } else {
            cbTask.setVisibility(View.GONE);
        }


        // Status 8 replaces the status-table badge with the submit mode: immediate submit or
        // submit on Wi-Fi, each with its own color.
        if(status == 8 ){

            if(isImmediatelySubmit){
                brdTxtV.setText(activity.getResources().getString(R.string.task_hint_submit_now));
                brdTxtV.setBorderTextColor(getContext().getResources().getColor(R.color.now_submit));
            }else{
                brdTxtV.setText(activity.getResources().getString(R.string.task_hint_submit_wifi));
                brdTxtV.setBorderTextColor(getContext().getResources().getColor(R.color.wifi_submit));
            }
            // submittingStatus 1 is waiting: the speed meter stops and the button reads "waiting".
            // Status 2 is uploading: the file status and a live speed are shown and the button
            // offers pause. Anything else stops the meter and offers upload.
            if(submittingStatus == 1){
                txtVSpeed.setVisibility(View.GONE);

               wcsNetSpeed.stopTask();
                btnApply.setText(getContext().getResources().getString(R.string.submit_waiting));
            }else if(submittingStatus == 2){
                txtVFileSize.setText(fileStatus);

                wcsNetSpeed.speed();
                txtVSpeed.setVisibility(View.VISIBLE);
                btnApply.setText(getContext().getResources().getString(R.string.submit_pause));
            }else{
                txtVSpeed.setVisibility(View.GONE);
                wcsNetSpeed.stopTask();
                btnApply.setText(getContext().getResources().getString(R.string.submit_upload));
            }
            // eFlag 0 disables the apply button and any other value enables it. For status 8 this
            // is the last word on enablement in this method.
            int isEflag = JsonUtil.jsonElementToInteger(jsonObj.get("eFlag"));
            if(isEflag == 0){
                btnApply.setEnabled(false);
            }else{
                btnApply.setEnabled(true);
            }


            // Same countdown rule as for statuses 3 and 4, applied to status 8.
            int submitDuration = JsonUtil.jsonElementToInteger(jsonObj.get("submitDuration"));
            if (submitDuration == -1) {
                txtVcountDownTimer.setVisibility(View.GONE);
            } else {
                String updateTime = assignmentUpdateTime;
                String rescountDown = DateUtil.getLeftTime(activity, submitDuration, updateTime);
                if (StringUtils.isNotEmpty(rescountDown)) {
                    txtVcountDownTimer.setText(rescountDown);
                    txtVcountDownTimer.setVisibility(View.VISIBLE);
                } else {
                    txtVcountDownTimer.setVisibility(View.GONE);
                }
            }
        } else {
            // Stops this holder's speed meter for non-upload statuses, so a recycled row does not
            // keep writing speeds into txtVSpeed.
            wcsNetSpeed.stopTask();
        }

        // multipleAssignmentAllow 2 on an assignment screen of type 1 turns the row into an
        // expandable summary. Sub-assignments come from the assignments array and the count from
        // assignmentCount.
        int multipleAssignmentAllow = JsonUtil.jsonElementToInteger(jsonObj.get("multipleAssignmentAllow"));
        int assignmentCount = JsonUtil.jsonElementToInteger(jsonObj.get("assignmentCount"));
        // The row becomes an expandable summary of sub-assignments only when
        // multipleAssignmentAllow is 2 and the host is an assignment screen of type 1.
        if(multipleAssignmentAllow == 2  && getContext() instanceof BaseAssignmentActivity
                && ((BaseAssignmentActivity) getContext()).getType() == 1){
            layoutStatus.setVisibility(View.GONE);
            layoutStatus0.setVisibility(View.VISIBLE);
            imgVArrowWorking.setImageResource(R.drawable.arrow_hide);
            // getAsJsonArray throws IllegalStateException if assignments is present but not an
            // array.
            if (jsonObj.get("assignments") != null) {
                JsonArray jsonArray = jsonObj.get("assignments").getAsJsonArray();
                if (jsonArray != null) {
                    layoutLoadMoreWorking.setVisibility(View.VISIBLE);
                    msgCountWorking.setText(assignmentCount+"");
                } else {
                    layoutLoadMoreWorking.setVisibility(View.GONE);
                }
                // Fills the sub-rows. It can hide the footer again when the array size is outside
                // 1 to 5.
                setWorkingStatus(jsonArray);
            }
            //底线按钮点击,控制汇总界面显示色隐藏
            layoutLoadMoreWorking.setOnClickListener(view -> {
                if (layoutStatus0.getVisibility()==View.VISIBLE) {
                    layoutStatus0.setVisibility(View.GONE);
                    imgVArrowWorking.setImageResource(R.drawable.arrow_loadmore);
                } else {
                    layoutStatus0.setVisibility(View.VISIBLE);
                    imgVArrowWorking.setImageResource(R.drawable.arrow_hide);
                }

            });
        }else{
            // Single-assignment layout: normal status area on, summary and footer off.
            layoutStatus.setVisibility(View.VISIBLE);
            layoutStatus0.setVisibility(View.GONE);
            layoutLoadMoreWorking.setVisibility(View.GONE);
        }

    }

    /**
     * Fills sub-rows from the assignments array. For size n from 1 to 5, rows 1 to n show elements
     * 0 to n-1, e.g. size 3 shows rows 1, 2 and 3. Each row shows the update time as its name, the
     * subject followed by AnswerService's summary for that assignmentId, a countdown (hidden for
     * submitDuration -1 or an empty result) and its own button handlers. Size 5 also shows the
     * overflow entry layoutStatus6. Sizes 0 or above 5 hide all rows and the footer.
     */
    private void setWorkingStatus(JsonArray jsonArray) {

        int size = jsonArray.size();
        // All six rows are hidden first, so each size case only turns on the rows it fills.
        layoutStatus1.setVisibility(View.GONE);
        layoutStatus2.setVisibility(View.GONE);
        layoutStatus3.setVisibility(View.GONE);
        layoutStatus4.setVisibility(View.GONE);
        layoutStatus5.setVisibility(View.GONE);
        layoutStatus6.setVisibility(View.GONE);
        switch (size) {
            case 1:
                layoutStatus1.setVisibility(View.VISIBLE);
                JsonObject subJsobj1 = jsonArray.get(0).getAsJsonObject();
                txtName1.setText(JsonUtil.jsonElementToString(subJsobj1.get("assignmentUpdateTime")));
                txtGoods1.setText(JsonUtil.jsonElementToString(subJsobj1.get("subject"))
                                          + AnswerService.getInstance().
                        getAssignmentSummary(JsonUtil.jsonElementToInteger(subJsobj1.get("assignmentId"))));

                int submitDuration = JsonUtil.jsonElementToInteger(subJsobj1.get("submitDuration"));
                if (submitDuration == -1) {
                    txtVCountdown1.setVisibility(View.GONE);
                } else {
                    String updateTime = JsonUtil.jsonElementToString(subJsobj1.get("assignmentUpdateTime"));
                    String rescountDown = DateUtil.getLeftTime(activity, submitDuration, updateTime);
                    if (StringUtils.isNotEmpty(rescountDown)) {
                        txtVCountdown1.setText(rescountDown);
                        txtVCountdown1.setVisibility(View.VISIBLE);
                    } else {
                        txtVCountdown1.setVisibility(View.GONE);
                    }
                }
                setListener(btnApply1, layoutStatus1, subJsobj1);
                break;
            case 2:
                layoutStatus2.setVisibility(View.VISIBLE);
                JsonObject subJsobj2 = jsonArray.get(1).getAsJsonObject();
                txtName2.setText(JsonUtil.jsonElementToString(subJsobj2.get("assignmentUpdateTime")));
                txtGoods2.setText(JsonUtil.jsonElementToString(subJsobj2.get("subject"))
                                          + AnswerService.getInstance().
                        getAssignmentSummary(JsonUtil.jsonElementToInteger(subJsobj2.get("assignmentId"))));

                int submitDuration2 = JsonUtil.jsonElementToInteger(subJsobj2.get("submitDuration"));
                if (submitDuration2 == -1) {
                    txtVCountdown2.setVisibility(View.GONE);
                } else {
                    String updateTime2 = JsonUtil.jsonElementToString(subJsobj2.get("assignmentUpdateTime"));
                    String rescountDown2 = DateUtil.getLeftTime(activity, submitDuration2, updateTime2);
                    if (StringUtils.isNotEmpty(rescountDown2)) {
                        txtVCountdown2.setText(rescountDown2);
                        txtVCountdown2.setVisibility(View.VISIBLE);
                    } else {
                        txtVCountdown2.setVisibility(View.GONE);
                    }
                }
                setListener(btnApply2, layoutStatus2, subJsobj2);
                layoutStatus1.setVisibility(View.VISIBLE);
                JsonObject subJsobj12 = jsonArray.get(0).getAsJsonObject();
                txtName1.setText(JsonUtil.jsonElementToString(subJsobj12.get("assignmentUpdateTime")));
                txtGoods1.setText(JsonUtil.jsonElementToString(subJsobj12.get("subject"))
                                          + AnswerService.getInstance().
                        getAssignmentSummary(JsonUtil.jsonElementToInteger(subJsobj12.get("assignmentId"))));

                int submitDuration12 = JsonUtil.jsonElementToInteger(subJsobj12.get("submitDuration"));
                if (submitDuration12 == -1) {
                    txtVCountdown1.setVisibility(View.GONE);
                } else {
                    String updateTime12 = JsonUtil.jsonElementToString(subJsobj12.get("assignmentUpdateTime"));
                    String rescountDown12 = DateUtil.getLeftTime(activity, submitDuration12, updateTime12);
                    if (StringUtils.isNotEmpty(rescountDown12)) {
                        txtVCountdown1.setText(rescountDown12);
                        txtVCountdown1.setVisibility(View.VISIBLE);
                    } else {
                        txtVCountdown1.setVisibility(View.GONE);
                    }
                }
                setListener(btnApply1, layoutStatus1, subJsobj12);
                break;
            case 3:
                layoutStatus3.setVisibility(View.VISIBLE);
                JsonObject subJsobj3 = jsonArray.get(2).getAsJsonObject();
                txtName3.setText(JsonUtil.jsonElementToString(subJsobj3.get("assignmentUpdateTime")));
                txtGoods3.setText(JsonUtil.jsonElementToString(subJsobj3.get("subject"))
                                          + AnswerService.getInstance().
                        getAssignmentSummary(JsonUtil.jsonElementToInteger(subJsobj3.get("assignmentId"))));

                int submitDuration3 = JsonUtil.jsonElementToInteger(subJsobj3.get("submitDuration"));
                if (submitDuration3 == -1) {
                    txtVCountdown3.setVisibility(View.GONE);
                } else {
                    String updateTime3 = JsonUtil.jsonElementToString(subJsobj3.get("assignmentUpdateTime"));
                    String rescountDown3 = DateUtil.getLeftTime(activity, submitDuration3, updateTime3);
                    if (StringUtils.isNotEmpty(rescountDown3)) {
                        txtVCountdown3.setText(rescountDown3);
                        txtVCountdown3.setVisibility(View.VISIBLE);
                    } else {
                        txtVCountdown3.setVisibility(View.GONE);
                    }
                }
                setListener(btnApply3, layoutStatus3, subJsobj3);
                layoutStatus2.setVisibility(View.VISIBLE);
                JsonObject subJsobj22 = jsonArray.get(1).getAsJsonObject();
                txtName2.setText(JsonUtil.jsonElementToString(subJsobj22.get("assignmentUpdateTime")));
                txtGoods2.setText(JsonUtil.jsonElementToString(subJsobj22.get("subject"))
                                          + AnswerService.getInstance().
                        getAssignmentSummary(JsonUtil.jsonElementToInteger(subJsobj22.get("assignmentId"))));

                int submitDuration22 = JsonUtil.jsonElementToInteger(subJsobj22.get("submitDuration"));
                if (submitDuration22 == -1) {
                    txtVCountdown2.setVisibility(View.GONE);
                } else {
                    String updateTime22 = JsonUtil.jsonElementToString(subJsobj22.get("assignmentUpdateTime"));
                    String rescountDown22 = DateUtil.getLeftTime(activity, submitDuration22, updateTime22);
                    if (StringUtils.isNotEmpty(rescountDown22)) {
                        txtVCountdown2.setText(rescountDown22);
                        txtVCountdown2.setVisibility(View.VISIBLE);
                    } else {
                        txtVCountdown2.setVisibility(View.GONE);
                    }
                }
                setListener(btnApply2, layoutStatus2, subJsobj22);
                layoutStatus1.setVisibility(View.VISIBLE);
                JsonObject subJsobj123 = jsonArray.get(0).getAsJsonObject();
                txtName1.setText(JsonUtil.jsonElementToString(subJsobj123.get("assignmentUpdateTime")));
                txtGoods1.setText(JsonUtil.jsonElementToString(subJsobj123.get("subject"))
                                          + AnswerService.getInstance().
                        getAssignmentSummary(JsonUtil.jsonElementToInteger(subJsobj123.get("assignmentId"))));

                int submitDuration123 = JsonUtil.jsonElementToInteger(subJsobj123.get("submitDuration"));
                if (submitDuration123 == -1) {
                    txtVCountdown1.setVisibility(View.GONE);
                } else {
                    String updateTime123 = JsonUtil.jsonElementToString(subJsobj123.get("assignmentUpdateTime"));
                    String rescountDown123 = DateUtil.getLeftTime(activity, submitDuration123, updateTime123);
                    if (StringUtils.isNotEmpty(rescountDown123)) {
                        txtVCountdown1.setText(rescountDown123);
                        txtVCountdown1.setVisibility(View.VISIBLE);
                    } else {
                        txtVCountdown1.setVisibility(View.GONE);
                    }
                }
                setListener(btnApply1, layoutStatus1, subJsobj123);
                break;
            case 4:
                layoutStatus4.setVisibility(View.VISIBLE);
                JsonObject subJsobj4 = jsonArray.get(3).getAsJsonObject();
                txtName4.setText(JsonUtil.jsonElementToString(subJsobj4.get("assignmentUpdateTime")));
                txtGoods4.setText(JsonUtil.jsonElementToString(subJsobj4.get("subject"))
                                          + AnswerService.getInstance().
                        getAssignmentSummary(JsonUtil.jsonElementToInteger(subJsobj4.get("assignmentId"))));

                int submitDuration4 = JsonUtil.jsonElementToInteger(subJsobj4.get("submitDuration"));
                if (submitDuration4 == -1) {
                    txtVCountdown4.setVisibility(View.GONE);
                } else {
                    String updateTime4 = JsonUtil.jsonElementToString(subJsobj4.get("assignmentUpdateTime"));
                    String rescountDown4 = DateUtil.getLeftTime(activity, submitDuration4, updateTime4);
                    if (StringUtils.isNotEmpty(rescountDown4)) {
                        txtVCountdown4.setText(rescountDown4);
                        txtVCountdown4.setVisibility(View.VISIBLE);
                    } else {
                        txtVCountdown4.setVisibility(View.GONE);
                    }
                }
                setListener(btnApply4, layoutStatus4, subJsobj4);
                layoutStatus3.setVisibility(View.VISIBLE);
                JsonObject subJsobj32 = jsonArray.get(2).getAsJsonObject();
                txtName3.setText(JsonUtil.jsonElementToString(subJsobj32.get("assignmentUpdateTime")));
                txtGoods3.setText(JsonUtil.jsonElementToString(subJsobj32.get("subject"))
                                          + AnswerService.getInstance().
                        getAssignmentSummary(JsonUtil.jsonElementToInteger(subJsobj32.get("assignmentId"))));

                int submitDuration32 = JsonUtil.jsonElementToInteger(subJsobj32.get("submitDuration"));
                if (submitDuration32 == -1) {
                    txtVCountdown3.setVisibility(View.GONE);
                } else {
                    String updateTime32 = JsonUtil.jsonElementToString(subJsobj32.get("assignmentUpdateTime"));
                    String rescountDown32 = DateUtil.getLeftTime(activity, submitDuration32, updateTime32);
                    if (StringUtils.isNotEmpty(rescountDown32)) {
                        txtVCountdown3.setText(rescountDown32);
                        txtVCountdown3.setVisibility(View.VISIBLE);
                    } else {
                        txtVCountdown3.setVisibility(View.GONE);
                    }
                }
                setListener(btnApply3, layoutStatus3, subJsobj32);
                layoutStatus2.setVisibility(View.VISIBLE);
                JsonObject subJsobj224 = jsonArray.get(1).getAsJsonObject();
                txtName2.setText(JsonUtil.jsonElementToString(subJsobj224.get("assignmentUpdateTime")));
                txtGoods2.setText(JsonUtil.jsonElementToString(subJsobj224.get("subject"))
                                          + AnswerService.getInstance().
                        getAssignmentSummary(JsonUtil.jsonElementToInteger(subJsobj224.get("assignmentId"))));

                int submitDuration224 = JsonUtil.jsonElementToInteger(subJsobj224.get("submitDuration"));
                if (submitDuration224 == -1) {
                    txtVCountdown2.setVisibility(View.GONE);
                } else {
                    String updateTime224 = JsonUtil.jsonElementToString(subJsobj224.get("assignmentUpdateTime"));
                    String rescountDown224 = DateUtil.getLeftTime(activity, submitDuration224, updateTime224);
                    if (StringUtils.isNotEmpty(rescountDown224)) {
                        txtVCountdown2.setText(rescountDown224);
                        txtVCountdown2.setVisibility(View.VISIBLE);
                    } else {
                        txtVCountdown2.setVisibility(View.GONE);
                    }
                }
                setListener(btnApply2, layoutStatus2, subJsobj224);
                layoutStatus1.setVisibility(View.VISIBLE);
                JsonObject subJsobj1234 = jsonArray.get(0).getAsJsonObject();
                txtName1.setText(JsonUtil.jsonElementToString(subJsobj1234.get("assignmentUpdateTime")));
                txtGoods1.setText(JsonUtil.jsonElementToString(subJsobj1234.get("subject"))
                                          + AnswerService.getInstance().
                        getAssignmentSummary(JsonUtil.jsonElementToInteger(subJsobj1234.get("assignmentId"))));

                int submitDuration1234 = JsonUtil.jsonElementToInteger(subJsobj1234.get("submitDuration"));
                if (submitDuration1234 == -1) {
                    txtVCountdown1.setVisibility(View.GONE);
                } else {
                    String updateTime1234 = JsonUtil.jsonElementToString(subJsobj1234.get("assignmentUpdateTime"));
                    String rescountDown1234 = DateUtil.getLeftTime(activity, submitDuration1234, updateTime1234);
                    if (StringUtils.isNotEmpty(rescountDown1234)) {
                        txtVCountdown1.setText(rescountDown1234);
                        txtVCountdown1.setVisibility(View.VISIBLE);
                    } else {
                        txtVCountdown1.setVisibility(View.GONE);
                    }
                }
                setListener(btnApply1, layoutStatus1, subJsobj1234);
                break;
            case 5:
                // Only the five-item case shows the overflow entry that leads to the full list.
                layoutStatus6.setVisibility(View.VISIBLE);
                layoutStatus5.setVisibility(View.VISIBLE);
                JsonObject subJsobj5 = jsonArray.get(4).getAsJsonObject();
                txtName5.setText(JsonUtil.jsonElementToString(subJsobj5.get("assignmentUpdateTime")));
                txtGoods5.setText(JsonUtil.jsonElementToString(subJsobj5.get("subject"))
                                          + AnswerService.getInstance().
                        getAssignmentSummary(JsonUtil.jsonElementToInteger(subJsobj5.get("assignmentId"))));

                int submitDuration5 = JsonUtil.jsonElementToInteger(subJsobj5.get("submitDuration"));
                if (submitDuration5 == -1) {
                    txtVCountdown5.setVisibility(View.GONE);
                } else {
                    String updateTime5 = JsonUtil.jsonElementToString(subJsobj5.get("assignmentUpdateTime"));
                    String rescountDown5 = DateUtil.getLeftTime(activity, submitDuration5, updateTime5);
                    if (StringUtils.isNotEmpty(rescountDown5)) {
                        txtVCountdown5.setText(rescountDown5);
                        txtVCountdown5.setVisibility(View.VISIBLE);
                    } else {
                        txtVCountdown5.setVisibility(View.GONE);
                    }
                }
                setListener(btnApply5, layoutStatus5, subJsobj5);
                layoutStatus4.setVisibility(View.VISIBLE);
                JsonObject subJsobj42 = jsonArray.get(3).getAsJsonObject();
                txtName4.setText(JsonUtil.jsonElementToString(subJsobj42.get("assignmentUpdateTime")));
                txtGoods4.setText(JsonUtil.jsonElementToString(subJsobj42.get("subject"))
                                          + AnswerService.getInstance().
                        getAssignmentSummary(JsonUtil.jsonElementToInteger(subJsobj42.get("assignmentId"))));

                int submitDuration42 = JsonUtil.jsonElementToInteger(subJsobj42.get("submitDuration"));
                if (submitDuration42 == -1) {
                    txtVCountdown4.setVisibility(View.GONE);
                } else {
                    String updateTime42 = JsonUtil.jsonElementToString(subJsobj42.get("assignmentUpdateTime"));
                    String rescountDown42 = DateUtil.getLeftTime(activity, submitDuration42, updateTime42);
                    if (StringUtils.isNotEmpty(rescountDown42)) {
                        txtVCountdown4.setText(rescountDown42);
                        txtVCountdown4.setVisibility(View.VISIBLE);
                    } else {
                        txtVCountdown4.setVisibility(View.GONE);
                    }
                }
                setListener(btnApply4, layoutStatus4, subJsobj42);
                layoutStatus3.setVisibility(View.VISIBLE);
                JsonObject subJsobj325 = jsonArray.get(2).getAsJsonObject();
                txtName3.setText(JsonUtil.jsonElementToString(subJsobj325.get("assignmentUpdateTime")));
                txtGoods3.setText(JsonUtil.jsonElementToString(subJsobj325.get("subject"))
                                          + AnswerService.getInstance().
                        getAssignmentSummary(JsonUtil.jsonElementToInteger(subJsobj325.get("assignmentId"))));

                int submitDuration325 = JsonUtil.jsonElementToInteger(subJsobj325.get("submitDuration"));
                if (submitDuration325 == -1) {
                    txtVCountdown3.setVisibility(View.GONE);
                } else {
                    String updateTime325 = JsonUtil.jsonElementToString(subJsobj325.get("assignmentUpdateTime"));
                    String rescountDown325 = DateUtil.getLeftTime(activity, submitDuration325, updateTime325);
                    if (StringUtils.isNotEmpty(rescountDown325)) {
                        txtVCountdown3.setText(rescountDown325);
                        txtVCountdown3.setVisibility(View.VISIBLE);
                    } else {
                        txtVCountdown3.setVisibility(View.GONE);
                    }
                }
                setListener(btnApply3, layoutStatus3, subJsobj325);
                layoutStatus2.setVisibility(View.VISIBLE);
                JsonObject subJsobj2245 = jsonArray.get(1).getAsJsonObject();
                txtName2.setText(JsonUtil.jsonElementToString(subJsobj2245.get("assignmentUpdateTime")));
                txtGoods2.setText(JsonUtil.jsonElementToString(subJsobj2245.get("subject"))
                                          + AnswerService.getInstance().
                        getAssignmentSummary(JsonUtil.jsonElementToInteger(subJsobj2245.get("assignmentId"))));

                int submitDuration2245 = JsonUtil.jsonElementToInteger(subJsobj2245.get("submitDuration"));
                if (submitDuration2245 == -1) {
                    txtVCountdown2.setVisibility(View.GONE);
                } else {
                    String updateTime2245 = JsonUtil.jsonElementToString(subJsobj2245.get("assignmentUpdateTime"));
                    String rescountDown2245 = DateUtil.getLeftTime(activity, submitDuration2245, updateTime2245);
                    if (StringUtils.isNotEmpty(rescountDown2245)) {
                        txtVCountdown2.setText(rescountDown2245);
                        txtVCountdown2.setVisibility(View.VISIBLE);
                    } else {
                        txtVCountdown2.setVisibility(View.GONE);
                    }
                }
                setListener(btnApply2, layoutStatus2, subJsobj2245);
                layoutStatus1.setVisibility(View.VISIBLE);
                JsonObject subJsobj12345 = jsonArray.get(0).getAsJsonObject();
                txtName1.setText(JsonUtil.jsonElementToString(subJsobj12345.get("assignmentUpdateTime")));
                txtGoods1.setText(JsonUtil.jsonElementToString(subJsobj12345.get("subject"))
                                          + AnswerService.getInstance().
                        getAssignmentSummary(JsonUtil.jsonElementToInteger(subJsobj12345.get("assignmentId"))));

                int submitDuration12345 = JsonUtil.jsonElementToInteger(subJsobj12345.get("submitDuration"));
                if (submitDuration12345 == -1) {
                    txtVCountdown1.setVisibility(View.GONE);
                } else {
                    String updateTime12345 = JsonUtil.jsonElementToString(subJsobj12345.get("assignmentUpdateTime"));
                    String rescountDown12345 = DateUtil.getLeftTime(activity, submitDuration12345, updateTime12345);
                    if (StringUtils.isNotEmpty(rescountDown12345)) {
                        txtVCountdown1.setText(rescountDown12345);
                        txtVCountdown1.setVisibility(View.VISIBLE);
                    } else {
                        txtVCountdown1.setVisibility(View.GONE);
                    }
                }
                setListener(btnApply1, layoutStatus1, subJsobj12345);
                break;
            // Sizes 0 or above 5 hide the overflow entry and the footer. The rows are already
            // hidden above.
            default:
                layoutStatus6.setVisibility(View.GONE);
                layoutLoadMoreWorking.setVisibility(View.GONE);
                break;
        }
        // Attached for every size. At tap time it passes the row title and the first
        // sub-assignment's id to the full list screen.
        layoutStatus6.setOnClickListener(view -> {
            Params params = new Params();
            params.put("title", txtVTitle.getText().toString());
            params.put("taskId", JsonUtil.jsonElementToLong(jsonArray.get(0).getAsJsonObject().get("id")));
            ActivityUtility.switchTo(getContext(), AllMyTasksActivity.class, params);

        });
    }
    /**
     * Abandons one assignment on the server by sending its id as a one-element JSON array string,
     * e.g. 42 becomes "[42]". On success it posts SubmitBackRefresh, shows a toast and removes the
     * assignment from the local offline file so the offline lookup in onSetValues no longer finds
     * it.
     */
    private void delTask(JsonObject jsonObj, LinearLayout linear) {
        final long assignmentId = JsonUtil.jsonElementToLong(jsonObj.get("assignmentId"));
        String assignmentIds = "[" + assignmentId + "]";

        // subscribeOn runs the request on the IO scheduler, and observeOn delivers success to the
        // main thread, where toasts and EventBus posts are made.
        TaskService.getInstance().abandonAssignmentV2(getContext(), assignmentIds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(getContext()) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        // Listeners of SubmitBackRefresh reload the list, which rebinds the rows.
                        EventBus.getDefault().post(new SubmitBackRefresh());
                        Toast.makeText(StatusTaskListViewHolder.this.getContext(), StatusTaskListViewHolder.this.getContext().getResources().getString(R.string.msg_apply_giveup1), Toast.LENGTH_SHORT).show();
                        File fileDir;
                        try {
                            fileDir = FileService.getInstance().getOfflineFilesDir();
                            String offlineFileName = FileService.getInstance().offlineAssignmentName();
                            File currentLocalAssignmentFile = new File(fileDir, offlineFileName);
                            if (currentLocalAssignmentFile.exists()) {
                                JsonArray jsonAs = UpdateOfflineData.readJsonList();
                                // The copy is scanned while the original is edited. Removal stops
                                // at the first match, so the index found in the copy still matches
                                // the original.
                                JsonArray jsonAsTemp = AnswerUtils.cloneThroughJson(jsonAs);
                                for (int i = 0; i < jsonAsTemp.size(); i++) {
                                    JsonObject jo = JsonUtils.jsonElementToJsonObject(jsonAsTemp.get(i));
                                    long assignmentIdTemp = JsonUtil.jsonElementToLong(jo.get("assignmentId"));
                                    if (assignmentId == assignmentIdTemp) {
                                        jsonAs.remove(i);
                                        break;
                                    }
                                }
                                // 写回离线任务文件
                                FileUtils.writeStringToFile(currentLocalAssignmentFile, jsonAs.toString(), false);
                            }
                        } catch (IOException e) {

                            // An IOException on the file step leaves the offline file as it was.
                            // The toast and refresh have already happened.
                            return;
                        }
                    }

                });

    }

    /**
     * Wires a sub-row like the main row: the shared click handler, then a button state from the
     * sub-assignment's own assignmentStatus with isSubmitting false. Long-pressing the sub-row
     * asks for confirmation before delTask abandons that sub-assignment.
     */
    private void setListener(final Button btnApply, final LinearLayout linear, final JsonObject jsonObj) {
        TaskStatusControl.setTaskItemBtnOnClickListener(getContext(), btnApply, jsonObj);
        int taskStatus = JsonUtil.jsonElementToInteger(jsonObj.get("assignmentStatus"));
        TaskStatusControl.setButtonStatusByTaskStatus(getContext(), taskStatus, btnApply, false,false);
        linear.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the sub-assignment's record, not the parent row's record.
                        delTask(jsonObj, linear);

                    }
                };
                DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                };
                // Confirmation dialog with OK and Cancel buttons. OK abandons and Cancel
                // dismisses.
                AppDialog.show(
                        getContext(),
                        getContext().getResources().getString(R.string.msg_apply_hint),
                        getContext().getResources().getString(R.string.msg_apply_giveup),
                        new String[] {
                                getContext().getResources().getString(R.string.ok),
                                getContext().getResources().getString(R.string.menu_cancle) }, ok, cancel);
                // Returning true consumes the long press, so the row's other handlers do not run
                // for it.
                return true;
            }
        });
    }

    /**
     * Styles a group row: Common.setGroupStatus sets the apply button, the price gets a reward
     * icon on the left with 5 dp padding, and distance is replaced by a "completed/total" count,
     * e.g. 3 of 10 shows "3/10". sd must be non-null because its text and color are read directly.
     */
    private void setGroupStatus(JsonObject jsonObject, StatusDesc sd) {
        Common.setGroupStatus(jsonObject,btnApply);
        txtVPrice.setCompoundDrawablesWithIntrinsicBounds(ResourceReader.readDrawable(getContext(),R.drawable.iv_reward), null, null, null);
        txtVPrice.setCompoundDrawablePadding(DensityUtils.dipTopx(getContext(),5));

        txtVDistance.setVisibility(View.GONE);
        txt_taskCount.setVisibility(View.VISIBLE);
        int completeCount = JsonUtil.jsonElementToInteger(jsonObject.get("completeCount"));
        int taskCount = JsonUtil.jsonElementToInteger(jsonObject.get("taskCount"));
        txt_taskCount.setText(completeCount + "/" + taskCount);

        // Points above 0 are shown with the unit suffix. Zero or negative clears the text.
        int point = JsonUtil.jsonElementToInteger(jsonObject.get("pointValue"));
        if(point > 0){
            txtVRewardPoint.setText(JsonUtil.jsonElementToInteger(jsonObject.get("pointValue")) + getContext().getResources().getString(R.string.userinfo_point));
        }else {
            txtVRewardPoint.setText("");
        }


        // The countdown rule uses the group's own status field, which matches the status
        // onSetValues used for group records.
        int status = JsonUtil.jsonElementToInteger(jsonObject.get("customerGroupStatus"));
        //状态值
        brdTxtV.setText(sd.assignmentStatusText);
        //状态颜色
        if (StringUtils.isNotEmpty(sd.assignmentStatusColor)) {
            brdTxtV.setBorderTextColor(Color.parseColor(sd.assignmentStatusColor));
        } else {
            brdTxtV.setBorderTextColor(Color.WHITE);
        }

        //倒计时
        switch (status) {
            case 1:
                txtVcountDownTimer.setVisibility(View.GONE);
                break;
            case 4:
                int submitDuration = JsonUtil.jsonElementToInteger(jsonObject.get("submitDuration"));
                String updateTime = JsonUtil.jsonElementToString(jsonObject.get("beginTime"));
                // The countdown is computed from the group's updateTime with the group-specific
                // DateUtil helper.
                updateTime = JsonUtil.jsonElementToString(jsonObject.get("updateTime"));
                String rescountDown = DateUtil.getLeftTimeForGroup(getContext(), submitDuration, updateTime);
                if (StringUtils.isNotEmpty(rescountDown)) {
                    txtVcountDownTimer.setText(rescountDown);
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
            default:
                break;
        }

    }

    /**
     * Attaches row-level handlers. Each reads getItem() when triggered, so it acts on the record
     * currently bound to this holder rather than one captured at setup.
     */
    @Override
    public void onSetListeners() {
        super.onSetListeners();

        // Tapping the price on a group row shows a centered toast for 3500 ms. On other rows the
        // tap does nothing.
        txtVPrice.setOnClickListener(view -> {
            if(CommonJsonCheckTools.isGroup(getItem())){
                SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_toast1),
                        3500).setGravity(Gravity.CENTER).show();
            }
        });


        // On edit-capable screens a tap opens details only outside edit mode. Task-group screens
        // first add taskGroupFlag 1 to the bound record, and offline task mode does not navigate.
        // Other screens always open details.
        layoutContent.setOnClickListener(view -> {

            if (activity instanceof BaseEditActivity) {
                    if(!((BaseEditActivity) getContext()).isEditMode()){
                        if(activity instanceof MyTaskGroupsActivity){
                         // addProperty changes the bound JsonObject itself, so the flag stays on
                         // the item after navigation.
                         getItem().addProperty("taskGroupFlag", 1);
                            CommonSwitch.switchToTaskDetail(getContext(),getItem());
                            return;
                        }

                        if(!((BaseAssignmentActivity) activity).isOffLineTaskMode()){
                            CommonSwitch.switchToTaskDetail(getContext(), getItem());
                        }else{
                            BaseAssignmentActivity baseAssignmentActivity = (BaseAssignmentActivity)getContext();
                        }
                    }
            } else {
                CommonSwitch.switchToTaskDetail(getContext(), getItem());
            }
        });


        // Long-press starts edit mode by posting MenuCommandEvent(100) when the checkbox is
        // hidden, i.e. not already editing. On assignment screens this also requires isCanCheck,
        // and type 2 screens only show a toast.
        layoutContent.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if(getContext() instanceof BaseAssignmentActivity){
                    BaseAssignmentActivity baseAssignmentActivity = (BaseAssignmentActivity)getContext();
                    if(baseAssignmentActivity.getType() == 2){
                        Toast.makeText(baseAssignmentActivity,getContext().getResources().getString(R.string.msg_toast2),Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }

                if (cbTask.getVisibility() == View.GONE) {
                    if (activity instanceof BaseAssignmentActivity) {
                        if (((BaseAssignmentActivity) activity).isCanCheck()) {
                            EventBus.getDefault().post(new MenuCommandEvent(100));
                        }
                    } else {
                        EventBus.getDefault().post(new MenuCommandEvent(100));
                    }
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // Keeps the host's checked array in step with the box: checked stores true at the row's
        // position and unchecked deletes the entry, matching the default-false read in
        // onSetValues.
        cbTask.setOnCheckedChangeListener(( v, isChecked) -> {
            PositionInfo pi = (PositionInfo) cbTask.getTag();

            int position = pi.getPosition();

            if (activity instanceof BaseEditActivity) {
                if (isChecked) {
                    ((BaseEditActivity) activity).getCbCheckedArr().put(position, true);
                } else {
                    ((BaseEditActivity) activity).getCbCheckedArr().delete(position);
                }
            } else if (activity instanceof BaseFitlerEditActivity) {
                if (isChecked) {
                    ((BaseFitlerEditActivity) activity).getCbCheckedArr().put(position, true);
                } else {
                    ((BaseFitlerEditActivity) activity).getCbCheckedArr().delete(position);
                }
            }
        });

    }

    /**
     * Simple alert with the reject reason text and a single OK button that closes it.
     */
    private void showReasonDialog(String lastReason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(R.string.msg_reject_reason));
        builder.setMessage(lastReason);
        builder.setPositiveButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Per-holder speed meter, created before the constructor body runs. Its callback writes each
     * reading into txtVSpeed. onSetValues starts it only while a status-8 upload is in progress
     * and stops it otherwise.
     */
    WcsNetSpeed wcsNetSpeed = new WcsNetSpeed(new WcsNetSpeed.ShowNetSpeedListener() {
        @Override
        public void getSpeed(String speed) {
            txtVSpeed.setText(speed);
        }
    });



    /**
     * Asks for confirmation. Only OK continues to revokeAssignment, after dismissing this dialog.
     * Cancel just dismisses.
     */
    private void showRevokeDialog(long id, long assignmentId, String title ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(R.string.confirmation));
        builder.setMessage(getContext().getResources().getString(R.string.revoke_dconfirm_message));
        builder.setPositiveButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 从服务器撤回
                revokeAssignment(id,assignmentId,title);
            }
        });
        builder.setNegativeButton(getContext().getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Calls the revoke service on the IO scheduler. On success, on the main thread, it posts
     * SubmitBackRefresh so the list reloads, then offers to stay or edit the task.
     */
    private void revokeAssignment(long id, long assignmentId,String title){

        TaskService.getInstance().revokeAssignment(assignmentId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {

                })
                .subscribe(new WcsSubscriber(getContext()){
                    @Override
                    public void success(JsonObject jsonObject) {
                        EventBus.getDefault().post(new SubmitBackRefresh());
                        showRevokeMsgDialog(id,title);

                    }
                });
    }
    /**
     * The hint and both buttons are set after show(). Left dismisses. Right dismisses and opens
     * TaskActivity with the record id and its title as taskTitle.
     */
    private void showRevokeMsgDialog(final long id, final String title) {
        final RevokeCustomDialog dialog = new RevokeCustomDialog(getContext());
        dialog.show();
        dialog.setHintText(getContext().getResources().getString(R.string.revoke_data_message));
        OnClickListener back = new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.setLeftButton(getContext().getResources().getString(R.string.revoke_data_stay), back);
        OnClickListener enter = new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Params params = new Params();
                params.put("id", id);
                params.put("taskTitle", title);
                ActivityUtility.switchTo(getContext(), TaskActivity.class,params );
            }
        };
        dialog.setRightButton(getContext().getResources().getString(R.string.revoke_data_edit), enter);


    }
}
