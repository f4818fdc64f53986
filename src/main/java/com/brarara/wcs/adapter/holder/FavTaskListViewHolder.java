/*
 * Binds a favourited task JSON object to a list row that also supports an edit mode. In edit mode
 * each row has a checkbox whose state is kept in the host activity's checked map, keyed by adapter
 * position. onSetValues reads edit mode from the host and restores the checkbox, then fills in the
 * reward, points, distance, status tag, apply button, countdown and group marker. onSetListeners
 * wires three things: a row click that opens the task detail unless in edit mode, a long click
 * that posts a MenuCommandEvent, and checkbox changes that write into the host's map. Because the
 * checkbox listener reads the position from the view tag, setCheckBoxStatus must tag the box
 * before changing its checked state.
 */
package com.brarara.wcs.adapter.holder;

import android.graphics.Color;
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
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.receiver.eventbus.MenuCommandEvent;
import com.brarara.wcs.ui.BaseEditActivity;
import com.brarara.wcs.ui.mine.FavoritesActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.util.system.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.activity_simple_tasklist_item)
public class FavTaskListViewHolder extends ItemViewHolder<JsonObject> {
    //判断checkbox是否显示
    private boolean isCheckBoxVisible = false;
    @ViewId(R.id.iv_recommend)
    ImageView imgVRecommend;
    @ViewId(R.id.img_badge)
    ImageView imgBadge;
    @ViewId(R.id.txtV_price)
    TextView txtVPrice;
    @ViewId(R.id.txtV_score)
    TextView txtVScore;
    @ViewId(R.id.txt_goods)
    TextView txtVSubject;
    @ViewId(R.id.txtV_price)
    TextView txtV_price;
    @ViewId(R.id.txt_name)
    TextView txtVTitle;
    @ViewId(R.id.txt_distance)
    TextView txtVDistance;
    @ViewId(R.id.btn_apply)
    Button btnApply;
    @ViewId(R.id.borderTxtV_status)
    BorderTextView brdTxtV;
    @ViewId(R.id.txtV_countdown)
    TextView txtVcountDownTimer;
    @ViewId(R.id.divider_solid)
    View bottomDivider;
    @ViewId(R.id.layout_loadMore)
    FrameLayout layoutLoadMore;
    @ViewId(R.id.layout_content)
    RelativeLayout layoutContent;
    @ViewId(R.id.cb_task)
    CheckBox cbTask;
    /**
     * The host is cached on every bind. It stays null when the host is not a BaseEditActivity, and
     * then checkbox selections are neither restored nor recorded.
     */
    private BaseEditActivity baseEditActivity;

    public FavTaskListViewHolder(View view) {
        super(view);

    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {

        // The apply button is made visible before the status handling further down, so a reused
        // row starts from a visible button.
        btnApply.setVisibility(View.VISIBLE);
        if (getContext() instanceof BaseEditActivity) {
            baseEditActivity = (BaseEditActivity) getContext();
        }

        int position = positionInfo.getPosition();
        if (baseEditActivity != null) {
            isCheckBoxVisible = ((FavoritesActivity) getContext()).isEditMode();
        }

        //是否显示多选框
        setCheckBoxStatus(isCheckBoxVisible, positionInfo);
        // Every task row hides the load-more frame and shows its bottom divider.
        layoutLoadMore.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.VISIBLE);

        int status = JsonUtil.jsonElementToInteger(item.get("assignmentStatus"));
        String reward = JsonUtil.jsonElementToString(item.get("rewardValue"));
        int currency = JsonUtil.jsonElementToInteger(item.get("rewardUnitValue"));
        int recommendFlag = JsonUtil.jsonElementToInteger(item.get("referrableFlag"));
        String taskRewardMin = JsonUtil.jsonElementToString(item.get("taskRewardMin"));
        // The badge is hidden first and shown only when the key exists and the link is non-empty,
        // so a reused row drops the previous item's badge.
        imgBadge.setVisibility(View.GONE);
        if(item.has("badgeImageLink")) {
            String badgeLink = JsonUtil.jsonElementToString(item.get("badgeImageLink"));
            if(!badgeLink.equals("")) {
                imgBadge.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(badgeLink, imgBadge);
            }
        }

        //任务是否推荐
        if (recommendFlag == 0) {
            imgVRecommend.setVisibility(View.GONE);
        } else {
            imgVRecommend.setVisibility(View.VISIBLE);
        }
        // The reward is compared as text. An empty value or exactly "0" clears the price, while a
        // value such as "0.0" does not match "0" and is formatted.
        if (StringUtils.isEmpty(reward) || "0".equals(reward)) {
            txtVPrice.setText("");
        } else {
            // When taskRewardMin is non-empty, the minimum and the reward are both passed to the
            // three-argument WcsConstants.getRewardValue; otherwise only the reward is passed.
            if (taskRewardMin != null && taskRewardMin.length() > 0) {
                txtV_price.setVisibility(View.VISIBLE);
                txtV_price.setText(WcsConstants.getRewardValue(currency, taskRewardMin, reward));
            } else {
                txtV_price.setVisibility(View.VISIBLE);
                txtVPrice.setText(WcsConstants.getRewardValue(currency, reward));
            }
        }
        String rewardPoint = JsonUtil.jsonElementToString(item.get("rewardPoint"));
        // Points show as the raw value followed by the userinfo_point string; for example "50"
        // becomes "50" plus that suffix. An empty value or "0" clears the text.
        if (StringUtils.isNotEmpty(rewardPoint) && !"0".equals(rewardPoint)) {
            txtVScore.setText(rewardPoint + getContext().getResources().getString(R.string.userinfo_point));
        } else {
            txtVScore.setText("");
        }
        txtVTitle.setText(JsonUtil.jsonElementToString(item.get("title")));
        txtVSubject.setText(JsonUtil.jsonElementToString(item.get("subject")));

        //如果开启了定位，则按照任务坐标计算距离
        int locationFlag = JsonUtil.jsonElementToInteger(item.get("locationFlag"));
        // The distance is computed only when locationFlag is 1, from latitude as x and longitude
        // as y; any other value clears the distance text.
        if (locationFlag == 1) {
            float x = JsonUtil.jsonElementToFloat(item.get("latitude"));
            float y = JsonUtil.jsonElementToFloat(item.get("longitude"));
            String calculateDistance = LocationService.getInstance().calculateDualDistance(x, y);
            txtVDistance.setText(calculateDistance);
        } else {
            txtVDistance.setText("");
        }

        // Multiple assignments count as allowed only when the field equals 1.
        boolean multipleAssignmentAllow = JsonUtil.jsonElementToInteger(item.get("multipleAssignmentAllow")) == 1;

        // The status is looked up in SystemService's status descriptions with a null default. When
        // there is no entry, the tag visibility, the button state and the click listener are not
        // touched in this bind.
        StatusDesc statusDesc = SystemService.getInstance().getStatusDesc().get(status, null);

        if (statusDesc != null) {
            // The tag is shown only for statuses that isTagVisible accepts and that have non-empty
            // text. Its colour comes from Color.parseColor, which throws IllegalArgumentException
            // on a string it cannot read, and falls back to black when the colour is empty.
            if (isTagVisible(status) && StringUtils.isNotEmpty(statusDesc.assignmentStatusText)) {
                brdTxtV.setVisibility(View.VISIBLE);
                brdTxtV.setText(statusDesc.assignmentStatusText);
                if (StringUtils.isNotEmpty(statusDesc.assignmentStatusColor)) {
                    brdTxtV.setBorderTextColor(Color.parseColor(statusDesc.assignmentStatusColor));
                } else {
                    brdTxtV.setBorderTextColor(Color.BLACK);
                }
            } else {
                brdTxtV.setVisibility(View.GONE);
            }

            TaskStatusControl.setButtonStatusByTaskStatus(getContext(), status,
                    btnApply, multipleAssignmentAllow);

            // The click listener is set on every bind because it needs the item currently bound to
            // this row.
            TaskStatusControl.setTaskItemBtnOnClickListener(getContext(), btnApply, item);
        }

        int submitDuration = JsonUtil.jsonElementToInteger(item.get("submitDuration"));
        //submitDuration为-1时不显示倒计时
        if (isCountDownTimerVisible(status) && submitDuration != -1) {
            String assignmentUpdateTime = JsonUtil.jsonElementToString(item.get("assignmentUpdateTime"));
            //根据存活时间计算出倒计时
            String leftTime = DateUtil.getLeftTime(getContext(), submitDuration, assignmentUpdateTime);
            if (StringUtils.isNotEmpty(leftTime)) {
                txtVcountDownTimer.setText(leftTime);
                txtVcountDownTimer.setVisibility(View.VISIBLE);
            } else {
                txtVcountDownTimer.setVisibility(View.GONE);
            }
        } else {
            txtVcountDownTimer.setVisibility(View.GONE);
        }

        //判断改项目是否为组团报酬
        if (CommonJsonCheckTools.isGroupTask(getItem())) {
            txtV_price.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceReader.readDrawable(getContext(), R.drawable.iv_price_symbol), null);
        } else {
            txtV_price.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void onSetListeners() {
        super.onSetListeners();

        // The click is ignored while the FavoritesActivity host is in edit mode. Otherwise
        // CommonSwitch opens the task detail with getItem(), which is read at click time and so
        // follows any rebind.
        layoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() instanceof FavoritesActivity && ((FavoritesActivity) getContext()).isEditMode())
                    return;
                CommonSwitch.switchToTaskDetail(getContext(), getItem());
            }
        });

        // The event is posted on the default EventBus only when the checkbox is hidden and the
        // host is a FavoritesActivity. Returning false leaves the long click unconsumed.
        layoutContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (cbTask.getVisibility() == View.GONE && getContext() instanceof FavoritesActivity) {
                    EventBus.getDefault().post(new MenuCommandEvent(100));
                }
                return false;
            }
        });

        cbTask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The position comes from the PositionInfo that setCheckBoxStatus stored as the
                // checkbox tag.
                int position = ((PositionInfo) cbTask.getTag()).getPosition();
                if (baseEditActivity == null)
                    return;

                // Checking stores true for the position, and unchecking deletes the entry instead
                // of storing false. The map therefore holds only selected positions, and reads at
                // 366 default to false.
                if (isChecked) {
                    baseEditActivity.getCbCheckedArr().put(position, true);
                } else {
                    baseEditActivity.getCbCheckedArr().delete(position);
                }
            }
        });
    }

    //根据任务状态判断是否显示定时完成功能
    private boolean isCountDownTimerVisible(int assignmentStatus) {
        // Returns true only for status 3 or 4.
        boolean isVisible = false;
        if (assignmentStatus == 4 || assignmentStatus == 3) {
            isVisible = true;
        } else {
            isVisible = false;
        }
        return isVisible;
    }

    //根据任务状态判断是否显示tag
    private boolean isTagVisible(int assignmentStatus) {
        // The tag statuses are -1, 1, 5, 6, 7 and 9; for example, status 3 returns false.
        boolean isVisible = false;
        if ((assignmentStatus == -1 || assignmentStatus == 1
                || assignmentStatus == 5 || assignmentStatus == 6
                || assignmentStatus == 7
                || assignmentStatus == 9
        )) {
            isVisible = true;
        } else {
            isVisible = false;
        }

        return isVisible;
    }

    /**
     * When the checkbox is visible, an edition-specific drawable is used for the Cambodia and
     * Malaysia editions, and other editions keep the layout's drawable. The checked state is then
     * restored from the host map.
     */
    private void setCheckBoxStatus(boolean isVisible, PositionInfo positionInfo) {
        if (isVisible) {
            cbTask.setVisibility(View.VISIBLE);

            if (SystemService.getInstance().isCambodiaEdition()) {
                cbTask.setButtonDrawable(R.drawable.checkbox_selector_km);
            } else if (SystemService.getInstance().isMalaysiaEdition()) {
                cbTask.setButtonDrawable(R.drawable.checkbox_selector_ms);
            }

            // The tag must be set before setChecked, because setChecked can fire the change
            // listener, which reads this tag.
            cbTask.setTag(positionInfo);
            boolean isChecked;

            //判断是否有选中项，有的话设置选中
            if (baseEditActivity != null) {
                int position = positionInfo.getPosition();
                isChecked = baseEditActivity.getCbCheckedArr().get(position, false) ? true : false;
            } else {
                isChecked = false;
            }

            cbTask.setChecked(isChecked);
        } else {
            // Hiding the checkbox leaves its checked state and the host map as they are.
            cbTask.setVisibility(View.GONE);
        }
    }

}
