/*
 * Fills one row of a task list from a task JSON object: reward and point text, title, subject, a
 * settlement badge, a status tag, a deadline countdown, an action button and an edit-mode
 * checkbox. onSetValues looks up a StatusDesc for the row's assignmentStatus in SystemService's
 * sparse array, and the tag, countdown and button are only updated when that lookup finds an
 * entry. Checkbox selection is shared with the hosting BaseEditActivity through its
 * getCbCheckedArr() sparse array, keyed by list position. onSetValues reads that array, and the
 * checked listener set in onSetListeners writes to it. A long press on the content area while the
 * checkbox is hidden asks the activity to enter edit mode through its handler.
 */
package com.brarara.wcs.adapter.holder;

import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.ui.BaseEditActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.util.system.DateUtil;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

/**
 * 首页任务列表项
 *
 */
@LayoutId(R.layout.activity_simple_tasklist_item)
public class SimpleTaskListViewHolder extends ItemViewHolder<JsonObject> {
    /**
     * Set by a cast in the constructor, so this holder can only be created inside a
     * BaseEditActivity; any other context throws ClassCastException there.
     */
    private BaseEditActivity activity;
    /**
     * 底部线
     */
    @ViewId(R.id.divider_solid)
    View bottomDivider;
    /**
     * 状态标签
     */
    @ViewId(R.id.borderTxtV_status)
    BorderTextView brdTxtV;
    /**
     * 前往申请;前往交易按钮
     */
    @ViewId(R.id.btn_apply)
    Button btnApply;

    @ViewId(R.id.img_settlementstatus)
    ImageView imgSettlementstatus;
    /**
     * 编辑模式下出现的checkbox
     */
    @ViewId(R.id.cb_task)
    CheckBox cbTask;
    /**
     * 内容的父布局
     */
    @ViewId(R.id.layout_content)
    RelativeLayout layoutContent;
    @ViewId(R.id.layout_loadMore)
    FrameLayout layoutLoadMore;

    /**
     * 距离
     */
    @ViewId(R.id.txt_distance)
    TextView txtVDistance;

    /**
     * 赏金
     */
    @ViewId(R.id.txtV_price)
    TextView txtVPrice;
    /**
     * 积分
     */
    @ViewId(R.id.txtV_score)
    TextView txtVScore;

    /**
     * 申请/交易截止时间倒计时
     */
    @ViewId(R.id.txtV_countdown)
    TextView txtVcountDownTimer;
    /**
     * 任务标题
     */
    @ViewId(R.id.txt_name)
    TextView txtVTitle;
    /**
     * 主题
     */
    @ViewId(R.id.txt_goods)
    TextView txtVSubject;

    public SimpleTaskListViewHolder(View view) {
        super(view);
        activity = (BaseEditActivity) getContext();
    }

    @Override
    public void onSetValues(JsonObject ob_project, PositionInfo positionInfo) {
        // 是否是编辑模式
        boolean isEditMode = activity.isEditMode();
        // The load-more frame is always hidden and the divider and button are first forced
        // visible; only the status-description block below can hide the button again.
        layoutLoadMore.setVisibility(View.GONE);

        bottomDivider.setVisibility(View.VISIBLE);
        btnApply.setVisibility(View.VISIBLE);
            /* 获取任务状态 ********************************/
        // 任务状态
        int status = JsonUtil.jsonElementToInteger(ob_project.get("assignmentStatus"));
        // 赏金值
        String unitValue = JsonUtil.jsonElementToString(ob_project.get("rewardValue"));
        int rewardUniValue = JsonUtil.jsonElementToInteger(ob_project.get("rewardUnitValue"));
        int settlement = JsonUtil.jsonElementToInteger(ob_project.get("settlementStatus"));
        JsonUtil.jsonElementToLong(ob_project.get("id"));
        // 赏金
        if (!StringUtils.isNotEmpty(unitValue) || "0".equals(unitValue)) {
            txtVPrice.setText("");
        } else {
            txtVPrice.setText(WcsConstants.getRewardValue(rewardUniValue, unitValue));
        }
        // 积分
        unitValue = JsonUtil.jsonElementToString(ob_project.get("rewardPoint"));
        if (!StringUtils.isNotEmpty(unitValue) || "0".equals(unitValue)) {
            txtVScore.setText("");
        } else {
            // The point count is shown as the raw string followed by the userinfo_point resource,
            // so "20" becomes "20" plus that label; a null, empty or "0" value leaves the field
            // blank.
            txtVScore.setText(unitValue + getContext().getResources().getString(R.string.userinfo_point));
        }
        // 标题
        String jsonElementToString = JsonUtil.jsonElementToString(ob_project.get("title"));
        txtVTitle.setText(jsonElementToString);
        // 主题
        jsonElementToString = JsonUtil.jsonElementToString(ob_project.get("subject"));
        txtVSubject.setText(jsonElementToString);
        // 距离
        JsonUtil.jsonElementToInteger(ob_project.get("locationFlag"));

        // The badge is visible in every branch. Only status 7 in the China edition picks between
        // the settled icon (settlement 1) and the settlement icon (settlement 0). Every other
        // settlement value, status or edition shows the empty icon, and only the first two
        // branches call bringToFront.
        if (status == 7 && SystemService.getInstance().isChinaEdition()) {
            if (settlement == 1) {
                //已结算
                imgSettlementstatus.setVisibility(View.VISIBLE);
                imgSettlementstatus.bringToFront();
                imgSettlementstatus.setImageResource(R.drawable.ic_task_settled);
            } else if (settlement == 0) {
                //未结算
                imgSettlementstatus.setVisibility(View.VISIBLE);
                imgSettlementstatus.bringToFront();
                imgSettlementstatus.setImageResource(R.drawable.ic_task_settlement);
            } else {
                //空
                imgSettlementstatus.setVisibility(View.VISIBLE);
                imgSettlementstatus.setImageResource(R.drawable.ic_task_settled_empty);
            }
        } else {
            imgSettlementstatus.setVisibility(View.VISIBLE);
            imgSettlementstatus.setImageResource(R.drawable.ic_task_settled_empty);
        }

        // get(status, null) yields null when no description is registered for this status, which
        // skips the whole block below.
        SparseArray<StatusDesc> descs = SystemService.getInstance().getStatusDesc();
        // 获取任务状态描述
        StatusDesc sd = descs.get(status, null);
        // 是否允许同时参与其他任务
        JsonUtil.jsonElementToInteger(ob_project.get("multipleAssignmentAllow"));

        if (sd != null) {
            /** 状态标签样式 ************************ */
            // 可否显示状态标签
            if (isTagVisible(status)) {
                // The tag is shown only when isTagVisible accepts the status and the description
                // has non-empty text. Color.parseColor throws IllegalArgumentException on a string
                // it cannot parse, so assignmentStatusColor must be a valid color string such as
                // "#RRGGBB"; an empty color falls back to black.
                if (sd != null && StringUtils.isNotEmpty(sd.assignmentStatusText)) {
                    // 显示
                    brdTxtV.setVisibility(View.VISIBLE);
                    brdTxtV.setText(sd.assignmentStatusText);
                    if (StringUtils.isNotEmpty(sd.assignmentStatusColor)) {
                        brdTxtV.setBorderTextColor(Color.parseColor(sd.assignmentStatusColor));
                    } else {
                        brdTxtV.setBorderTextColor(Color.BLACK);
                    }
                } else {
                    // 不显示
                    brdTxtV.setVisibility(View.GONE);
                }
            } else {
                // 不显示
                brdTxtV.setVisibility(View.GONE);
            }

            /** 申请/交易截止时间倒计时 ************************ */
            if (isCountDownTimerVisible(status)) {
                // 获取任务时间参数，超时期限
                int submitDuration = JsonUtil.jsonElementToInteger(ob_project.get("submitDuration"));
                // A submitDuration of -1 hides the countdown without reading the update time.
                if (submitDuration == -1) {
                    // 若否为不限期限
                    txtVcountDownTimer.setVisibility(View.GONE);
                } else {
                    // assignmentUpdateTime
                    String assignmentUpdateTime = JsonUtil.jsonElementToString(ob_project.get("assignmentUpdateTime"));
                    // The remaining-time text is computed by DateUtil.getLeftTime from the
                    // duration and assignmentUpdateTime; a null or empty result hides the
                    // countdown instead of showing a blank line.
                    String countDownTimer = DateUtil.getLeftTime(getContext(),
                            submitDuration,
                            assignmentUpdateTime);
                    if (StringUtils.isNotEmpty(countDownTimer)) {
                        // 剩余时间
                        txtVcountDownTimer.setText(countDownTimer);
                        txtVcountDownTimer.setVisibility(View.VISIBLE);
                    } else {
                        // 不显示
                        txtVcountDownTimer.setVisibility(View.GONE);
                    }
                }
            } else {
                // 不显示
                txtVcountDownTimer.setVisibility(View.GONE);
            }

            /** "前往申请"按钮样式  ************************ */
            if (status == 4 || status == 8 || status == 3) {
                // 【我的任务】4：申请中；8：申请被拒绝；3：交易中
                btnApply.setVisibility(View.VISIBLE);
                // Only statuses 4, 8 and 3 keep the button. TaskStatusControl styles it for the
                // status and attaches a click listener bound to this row's JSON object. Any other
                // status makes it INVISIBLE, which keeps its layout space, unlike GONE.
                TaskStatusControl.setButtonStatusByTaskStatus(getContext(), status, btnApply, false);

                TaskStatusControl.setTaskItemBtnOnClickListener(getContext(), btnApply, ob_project);
            } else {
                // 不显示
                btnApply.setVisibility(View.INVISIBLE);
            }
        }

        if (isEditMode) {
            // 可多选任务
            cbTask.setVisibility(View.VISIBLE);
            // Only the Cambodia and Malaysia editions swap the checkbox drawable; other editions
            // keep the drawable the checkbox already has.
            if (SystemService.getInstance().isCambodiaEdition()){
                cbTask.setButtonDrawable(R.drawable.checkbox_selector_km);
            } else if (SystemService.getInstance().isMalaysiaEdition()){
                cbTask.setButtonDrawable(R.drawable.checkbox_selector_ms);
            }
            // The tag must be set before setChecked below. setChecked can fire the listener from
            // onSetListeners, which reads the position from this tag, so the write-back then lands
            // on this row's position.
            cbTask.setTag(positionInfo);
            // 是否选中
            boolean isSelected = activity.getCbCheckedArr().get(positionInfo.getPosition(), false);
            cbTask.setChecked(isSelected);
        } else {
            cbTask.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSetListeners() {
        super.onSetListeners();
        // 任务项
        layoutContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getItem() returns the JSON object currently bound to this holder, so the detail
                // screen opens for the row that was tapped.
                CommonSwitch.switchToTaskDetail(getContext(), getItem());
            }
        });

        // 任务项
        layoutContent.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A GONE checkbox is how this holder tells it is not in edit mode. Returning false
                // leaves the long press unconsumed, so the view's normal click handling may still
                // run on release.
                if (cbTask.getVisibility() == View.GONE) {
                    // 只有未进入编辑模式时，长按才有效
                    if (activity.isCanCheck()) {
                        // 通知界面进入编辑模式
                        activity.getHandler().sendEmptyMessage(101);
                    }
                }
                return false;
            }
        });

        // checkbox点击事件
        cbTask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // 选中所在的position
                int selectedPos = ((PositionInfo) cbTask.getTag()).getPosition();
                // Unchecking deletes the entry instead of storing false, so the shared array holds
                // only selected positions.
                if (isChecked) {
                    // 记录选中
                    activity.getCbCheckedArr().put(selectedPos, true);
                } else {
                    // 删除选中
                    activity.getCbCheckedArr().delete(selectedPos);
                }
            }
        });
    }

    /**
     * 可否显示状态标签
     *
     * @param status
     * @return
     */
    private boolean isTagVisible(int status) {
        // The tag is allowed only for statuses -1, 1, 2, 5, 6, 7 and 9; every other status hides
        // it even when a description exists.
        return (status == -1) || (status == 1) || (status == 2) || (status == 5)
                || (status == 6) || (status == 7) || (status == 9);
    }

    /**
     * 可否显示截止时间倒计时显示
     *
     * @param status
     * @return
     */
    private boolean isCountDownTimerVisible(int status) {
        // 【我的任务】4：申请中；3：交易中
        return (status == 4) || (status == 3);
    }
}
