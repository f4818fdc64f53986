/*
 * Fills one task-list row from a locally stored assignment JsonObject and wires the row's actions.
 * Each bind resets the reused views, reads the assignment fields, and fills the static text
 * through setContentText. It then shows the countdown and reject label only for statuses 3 and 4,
 * and sets the apply and revoke buttons. The apply button opens the working screen, or an action
 * sheet that adds a change-store choice, depending on offlineFlag. Revoking goes through a confirm
 * dialog, then UpdateOfflineData resets offlineSubmitStatus to 0, and a message dialog whose
 * button posts SubmitBackRefresh on the default EventBus.
 */
package com.brarara.wcs.adapter.holder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.brarara.service.service.SystemService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.customize.RevokeCustomDialog;
import com.brarara.wcs.entity.SheetItem;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.LocalChangeStoreActivity;
import com.brarara.wcs.ui.mine.MyTaskGroupsActivity;
import com.brarara.wcs.ui.qr.LocalTaskWorkingActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.ui.widget.Dialog.IosDialog;
import com.brarara.wcs.upgrade.UpdateOfflineData;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

/**
 * Binds one local assignment (a JsonObject row) to the task list item. Rows are reused, so
 * onSetValues resets the apply button, load-more area, divider and the status label's reject icon
 * and listener before applying this row's data.
 */
@LayoutId(R.layout.activity_simple_tasklist_item)
public class LocalWorkingViewHolder  extends ItemViewHolder<JsonObject> {

    private static final String TAG = "WorkingViewHolder";

    @ViewId(R.id.img_badge)
    ImageView imgBadge;

    @ViewId(R.id.txt_name)
    TextView txtVTitle;

    @ViewId(R.id.txtV_score)
    TextView txtVScore;

    @ViewId(R.id.txtV_price)
    TextView txtVPrice;

    @ViewId(R.id.txtV_countdown)
    TextView txtVcountDownTimer;

    @ViewId(R.id.txt_goods)
    TextView txtVSubject;

    @ViewId(R.id.borderTxtV_status)
    BorderTextView brdTxtV;

    @ViewId(R.id.layout_status)
    RelativeLayout layoutStatus;

    @ViewId(R.id.txt_distance)
    TextView txtVDistance;

    @ViewId(R.id.iv_recommend)
    ImageView imgVRecommend;

    @ViewId(R.id.btn_apply)
    Button btnApply;

    @ViewId(R.id.btn_revoke)
    Button btnRevoke;

    @ViewId(R.id.layout_content)
    RelativeLayout layoutContent;

    @ViewId(R.id.layout_loadMore)
    FrameLayout layoutLoadMore;

    @ViewId(R.id.divider_solid)
    View bottomDivider;

    /**
     * Hosting context cast to LabaActivity in the constructor; it is used to start activities and
     * build the action sheet, so the cast fails if the adapter is hosted by any other kind of
     * context.
     */
    private LabaActivity activity;
    BaseApplication wcsApp;
    public LocalWorkingViewHolder(View v) {
        super(v);
        activity = (LabaActivity) getContext();
        wcsApp = (BaseApplication) activity.getApplicationContext();
    }

    /**
     * Order matters: the reset comes first, then TaskStatusControl sets the apply button from
     * status, and only after that can the submitted check override its text and enabled state.
     */
    @Override
    public void onSetValues(JsonObject object, PositionInfo positionInfo) {
        btnApply.setEnabled(true);
        btnApply.setVisibility(View.VISIBLE);
        layoutLoadMore.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.VISIBLE);
        brdTxtV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        brdTxtV.setOnClickListener(null);
        brdTxtV.setClickable(false);

        // These locals are captured by the click listeners created below, so each listener acts on
        // the values of the row bound here.
        long assignmentId = JsonUtil.jsonElementToLong(object.get("assignmentId"));
        int status = JsonUtil.jsonElementToInteger(object.get("assignmentStatus"));
        int offlineSubmitStatus = JsonUtil.jsonElementToInteger(object.get("offlineSubmitStatus"));
        int rejectTimes  = JsonUtil.jsonElementToInteger(object.get("rejectTimes"));
        String rejectReason = JsonUtil.jsonElementToString(object.get("rejectReason"));
        String assignmentUpdateTime = JsonUtil.jsonElementToString(object.get("assignmentUpdateTime"));
        JsonUtil.jsonElementToInteger(object.get("revokeFlag"));
        JsonUtil.jsonElementToInteger(object.get("revokeDuration"));
        long taskId = JsonUtil.jsonElementToLong(object.get("id"));
        String title = JsonUtil.jsonElementToString(object.get("title"));

        setContentText(object);
        TaskStatusControl.setButtonStatusByTaskStatus(getContext(),status, btnApply, false, false);

        // offlineFlag is read at click time from the bound object: 1 opens
        // LocalTaskWorkingActivity directly, 2 shows the action sheet, and any other value makes
        // the click do nothing. In both branches the row travels as its JSON string under
        // "jsonObject".
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int offlineFlag = JsonUtil.jsonElementToInteger(object.get("offlineFlag"));
                if(offlineFlag == 1){
                    Intent intent = new Intent(activity, LocalTaskWorkingActivity.class);
                    intent.putExtra("jsonObject",object.toString());
                    activity.startActivity(intent);
                }
                else if(offlineFlag == 2){
                    showActionSheetDialog(object);
                }
            }
        });

        // Placed after setButtonStatusByTaskStatus so that a submitted row ends with the submitted
        // text and a disabled button, whatever text the status gave it.
        if(offlineSubmitStatus == 1 ){         // 如果已提交 ， 按钮显示为“已提交”， 并且disabled
            btnApply.setText(getContext().getResources().getString(R.string.have_submit));
            btnApply.setEnabled(false);
        }

        // Only assignments with status 3 or 4 get the countdown and reject-label handling below.
        if(status == 4 || status == 3){
            int submitDuration = JsonUtil.jsonElementToInteger(object.get("submitDuration"));

            // A submitDuration of -1 hides the countdown. Otherwise DateUtil.getLeftTime derives
            // the text from the duration and assignmentUpdateTime, and an empty result also hides
            // the view.
            if(submitDuration == -1){
                txtVcountDownTimer.setVisibility(View.GONE);
            }else{
                String strLeftTime = DateUtil.getLeftTime(activity,submitDuration,assignmentUpdateTime);
                if(StringUtils.isNotEmpty(strLeftTime)){
                    txtVcountDownTimer.setText(strLeftTime);
                    txtVcountDownTimer.setVisibility(View.VISIBLE);
                }else{
                    txtVcountDownTimer.setVisibility(View.GONE);
                }
            }
            // The label turns into a red-bordered reject-detail link with a trailing icon only
            // when a reject reason exists.
            if(StringUtils.isNotEmpty(rejectReason)) {
                brdTxtV.setVisibility(View.VISIBLE);
                brdTxtV.setText(getContext().getResources().getString(R.string.msg_reject_detail));
                brdTxtV.setBorderTextColor(getContext().getResources().getColor(R.color.global_red));
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon_task_shensu);
                brdTxtV.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

            }else{
                brdTxtV.setVisibility(View.GONE);
            }

            // Setting a listener makes the label clickable again after the reset above. The
            // message replaces "_" in msg_reject_times with the count, so with rejectTimes 2 each
            // "_" becomes "2", and the reason follows on a new line.
            brdTxtV.setOnClickListener(view ->
                    showReasonDialog(getContext().getResources().getString(R.string.msg_reject_times).replace("_",""+rejectTimes)+"\n"+rejectReason));
        }

        // The revoke button is shown or hidden only in this edition, and only a submitted row
        // (offlineSubmitStatus 1) gets the revoke action.
        if(SystemService.getInstance().isChinaEdition()) {
            if (offlineSubmitStatus == 1) {         // 如果已提交 ，才可以显示撤销
                btnRevoke.setVisibility(View.VISIBLE);
                btnRevoke.setText(getContext().getResources().getString(R.string.revoke_data));
                btnRevoke.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       showRevokeDialog(taskId, assignmentId, title);
                    }
                });
            }else{
                btnRevoke.setVisibility(View.GONE);
            }
        }

    }

    /**
     * show ACTIONSHEET
     */
    public void showActionSheetDialog(JsonObject object) {
        // The switch below handles the values 1 and 2 given to the two SheetItems: 1 continues
        // work the same way as offlineFlag 1, and 2 opens LocalChangeStoreActivity with netFlag 0.
        // Other values are ignored.
        IosDialog dialog = new IosDialog(activity);
        ArrayList<SheetItem> sheetItems = new ArrayList<SheetItem>();
        sheetItems.clear();
        sheetItems.add(new SheetItem(activity.getResources().getString(R.string.task_status_continue_work), 1));
        sheetItems.add(new SheetItem(activity.getResources().getString(R.string.change_store), 2));

        dialog.setSheetItems(sheetItems, position -> {

            switch (position) {
                case 1:                                 // 继续做业务逻辑
                    Intent intent = new Intent(activity, LocalTaskWorkingActivity.class);
                    intent.putExtra("jsonObject",object.toString());
                    activity.startActivity(intent);
                    break;
                case 2:
                    Intent intent2 = new Intent(activity, LocalChangeStoreActivity.class);
                    intent2.putExtra("jsonObject",object.toString());
                    intent2.putExtra("netFlag",0);
                    activity.startActivity(intent2);
                    break;
            }
        });

        dialog.show();
    }

    /**
     * Fills the badge, recommend icon, price, score, title, subject and distance views, all from
     * fields of the same object.
     */
    private void setContentText(JsonObject object){

        String rewardValue = JsonUtil.jsonElementToString(object.get("rewardValue"));
        int rewardUnitValue = JsonUtil.jsonElementToInteger(object.get("rewardUnitValue"));
        String rewardPoint = JsonUtil.jsonElementToString(object.get("rewardPoint"));

        // The badge is shown only when the key exists and its string is non-empty; in every other
        // case it is hidden.
        if (object.has("badgeImageLink")) {
            String badgeImageLink = JsonUtil.jsonElementToString(object.get("badgeImageLink"));
            if(!badgeImageLink.equals("")) {
                imgBadge.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(badgeImageLink, imgBadge);
            }else{
                imgBadge.setVisibility(View.GONE);
            }
        }
        else{
            imgBadge.setVisibility(View.GONE);
        }

        // Any nonzero referrableFlag shows the recommend icon.
        int referrableFlag = JsonUtil.jsonElementToInteger(object.get("referrableFlag"));
        if(referrableFlag==0){
            imgVRecommend.setVisibility(View.GONE);
        }
        else{
            imgVRecommend.setVisibility(View.VISIBLE);
        }

        // The check compares strings, so only the exact text "0" counts as no reward; "0.00" would
        // still be formatted through WcsConstants.getRewardValue with its unit.
        if(StringUtils.isNotEmpty(rewardValue) && !"0".equals(rewardValue)){
            txtVPrice.setText(WcsConstants.getRewardValue(rewardUnitValue,rewardValue));
        }else{
            txtVPrice.setText("");
        }

        // With rewardPoint "50" the score reads "50" followed by the userinfo_point string; an
        // empty value or "0" clears it.
        if(StringUtils.isNotEmpty(rewardPoint) && !"0".equals(rewardPoint)){
            txtVScore.setText(rewardPoint+ getContext().getResources().getString(R.string.userinfo_point));
        }else{
            txtVScore.setText("");
        }

        txtVTitle.setText(JsonUtil.jsonElementToString(object.get("title")));
        txtVSubject.setText(JsonUtil.jsonElementToString(object.get("subject")));
        // With locationFlag 1, LocationService computes the distance text from the stored latitude
        // and longitude. Otherwise the text is cleared, and the view is hidden only when the host
        // is MyTaskGroupsActivity.
        int locationFlag = JsonUtil.jsonElementToInteger(object.get("locationFlag"));
        if(locationFlag == 1){
            float latitude = JsonUtil.jsonElementToFloat(object.get("latitude"));
            float longitude = JsonUtil.jsonElementToFloat(object.get("longitude"));

            txtVDistance.setText(LocationService.getInstance().calculateDualDistance(latitude,longitude));
            txtVDistance.setVisibility(View.VISIBLE);
        }else{
            txtVDistance.setText("");
            if(getContext() instanceof MyTaskGroupsActivity  ){
                txtVDistance.setVisibility(View.GONE);
            }
        }
    }

    // 拒绝理由信息框
    private void showReasonDialog(String strReason){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(getContext().getResources().getString(R.string.msg_reject_reason));
        dialog.setMessage(strReason);
        // The OK button only closes the dialog; showing the reason changes no data.
        dialog.setPositiveButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.create().show();
    }

    /**
     * Confirm step before revoking: the positive button dismisses and then calls revokeAssignment,
     * while the negative button only dismisses.
     */
    private void showRevokeDialog(long taskId, long assignmentId, String title){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(getContext().getResources().getString(R.string.confirmation));
        dialog.setMessage(getContext().getResources().getString(R.string.revoke_dconfirm_message));
        dialog.setPositiveButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                revokeAssignment(taskId,assignmentId, title);
            }
        });
        dialog.setNegativeButton(getContext().getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * The local status is written before the message dialog appears, so by the time its button
     * posts the refresh event the record already reads 0.
     */
    private void revokeAssignment(long taskId, long assignmentId, String title){
        // 要修改该离线数据的submit 值,变成待提交状态
        UpdateOfflineData.changAndSaveStatus(assignmentId, "offlineSubmitStatus", 0L, null);
        // show dialog to stay on taskview
        showRevokeMsgDialog(taskId, title);
    }

    /**
     * Only the left button is left in use; the right one is hidden after setup.
     */
    private void showRevokeMsgDialog(long taskId, String title){
        RevokeCustomDialog dialog = new RevokeCustomDialog(getContext());
        dialog.show();
        dialog.setHintText(getContext().getResources().getString(R.string.revoke_data_message));

        dialog.setLeftButton(getContext().getResources().getString(R.string.revoke_data_stay), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribers to SubmitBackRefresh on the default bus get the event before this
                // dialog closes.
                EventBus.getDefault().post(new SubmitBackRefresh());
                dialog.dismiss();
            }
        });

        dialog.setRightBtnGone();
    }
}
