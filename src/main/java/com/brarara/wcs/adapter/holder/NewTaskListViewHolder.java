/*
 * Fills one task-list row from a task JSON object and wires its clicks. onSetValues reads the
 * fields and sets each optional view both visible and hidden as the data requires, because rows
 * are reused. It hands group rows to setGroupStatus, which overrides the points, countdown and
 * price icon set earlier and replaces the distance with a task count. It stores the PositionInfo
 * in view tags, and the listeners from onSetListeners read that tag and getItem() at click time,
 * so a click reflects the latest bind. A row click either opens a web page or opens the task
 * detail and posts the clicked page on the EventBus.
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

@LayoutId(R.layout.activity_simple_new_tasklist_item)
public class NewTaskListViewHolder extends ItemViewHolder<JsonObject> {
    @ViewId(R.id.layout_content)
    RelativeLayout layoutContent;

    @ViewId(R.id.img_badge)
    ImageView imgBadge;

    @ViewId(R.id.txt_name)
    TextView txtVName;

    @ViewId(R.id.txt_goods)
    TextView txtVSubject;

    @ViewId(R.id.txtV_price)
    TextView txtV_price;

    @ViewId(R.id.txtV_score)
    TextView txtVRewardPoint;

    @ViewId(R.id.txt_distance)
    TextView txtVDistance;

    @ViewId(R.id.txtV_countdown)
    TextView txtVcountDownTimer;

    @ViewId(R.id.iv_recommend)
    ImageView imgVRecommend;

    @ViewId(R.id.layout_status)
    RelativeLayout layoutStatus;

    @ViewId(R.id.borderTxtV_status)
    BorderTextView brdTxtV;

    @ViewId(R.id.btn_apply)
    Button btnApply;

    @ViewId(R.id.layout_loadMore)
    FrameLayout layoutLoadMore;

    @ViewId(R.id.cb_task)
    CheckBox cbTask;

    @ViewId(R.id.divider_solid)
    View divider;

    @ViewId(R.id.divider_dash_item)
    View dividerDashView;

    //任务组
    @ViewId(R.id.txt_taskCount)
    TextView txt_taskCount;

    BaseApplication wcsApp;

    public NewTaskListViewHolder(View view) {
        super(view);
        // Requires the application object to be a BaseApplication; any other class makes this cast
        // throw ClassCastException.
        wcsApp = (BaseApplication) getContext().getApplicationContext();
    }

    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        // Reset on every bind: the load-more frame and the checkbox are hidden for each row,
        // whatever a reused view showed before.
        layoutLoadMore.setVisibility(View.GONE);
        cbTask.setVisibility(View.GONE);

        SystemService service = SystemService.getInstance();
        // Only these two editions swap the checkbox drawable; for any other edition the checkbox
        // keeps its current drawable.
        if (service.isCambodiaEdition()) {
            cbTask.setButtonDrawable(R.drawable.checkbox_selector_km);
        }else if (service.isMalaysiaEdition()) {
            cbTask.setButtonDrawable(R.drawable.checkbox_selector_ms);
        }

        divider.setVisibility(View.VISIBLE);

        String name = JsonUtil.jsonElementToString(item.get("title"));
        String subject = JsonUtil.jsonElementToString(item.get("subject"));
        String reward = JsonUtil.jsonElementToString(item.get("rewardValue"));
        int currencyUnit = JsonUtil.jsonElementToInteger(item.get("rewardUnitValue"));
        String rewardPoint = JsonUtil.jsonElementToString(item.get("rewardPoint"));

        String taskRewardMin = JsonUtil.jsonElementToString(item.get("taskRewardMin"));
        int status = JsonUtil.jsonElementToInteger(item.get("assignmentStatus"));
        int taskType = JsonUtil.jsonElementToInteger(item.get("type"));
        int locationSetting = JsonUtil.jsonElementToInteger(item.get("locationFlag"));
        int longStop = JsonUtil.jsonElementToInteger(item.get("selectPositionFlag"));

        // Type 8 rows carry a webUrl and open a web page when clicked (see the row listener), so
        // they show no apply button, status area or dashed divider; every other type shows all
        // three.
        if (taskType == 8) {
            btnApply.setVisibility(View.GONE);
            layoutStatus.setVisibility(View.GONE);
            dividerDashView.setVisibility(View.GONE);
        } else {
            btnApply.setVisibility(View.VISIBLE);
            layoutStatus.setVisibility(View.VISIBLE);
            dividerDashView.setVisibility(View.VISIBLE);
        }

        // Only a referrableFlag of 0 hides the recommend icon; any other value shows it.
        if (JsonUtil.jsonElementToInteger(item.get("referrableFlag")) == 0) {
            imgVRecommend.setVisibility(View.GONE);
        } else {
            imgVRecommend.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the badge's space, so badged and plain rows keep the
        // same layout.
        if (isHasBage(item)) {
            imgBadge.setVisibility(View.VISIBLE);
            String badgePicUrl = JsonUtil.jsonElementToString(item.get("badgeImageLink"));

            ImageLoader.getInstance().displayImage(badgePicUrl, imgBadge);
        } else {
            imgBadge.setVisibility(View.INVISIBLE);
        }

        // True only for a multipleAssignmentAllow of exactly 1; it later decides the apply button
        // state for non-group rows.
        boolean allowMore = JsonUtil.jsonElementToInteger(item.get("multipleAssignmentAllow")) == 1;

        txtVName.setText(name);
        txtVSubject.setText(subject);

        // The price is hidden, keeping its space, when rewardValue is empty or the literal string
        // "0". When taskRewardMin is present the text is built from both the minimum and the
        // reward, otherwise from the reward alone, each time with the unit from rewardUnitValue.
        if (StringUtils.isEmpty(reward) || "0".equals(reward)) {
            txtV_price.setVisibility(View.INVISIBLE);
        } else {
            if (taskRewardMin != null && taskRewardMin.length() > 0) {
                txtV_price.setVisibility(View.VISIBLE);
                txtV_price.setText(WcsConstants.getRewardValue(currencyUnit, taskRewardMin, reward));
            } else {
                txtV_price.setVisibility(View.VISIBLE);
                txtV_price.setText(WcsConstants.getRewardValue(currencyUnit, reward));
            }
        }
        // Shows the points followed by the localized point label, e.g. "20" then the label; an
        // empty or "0" value clears the text. Group rows overwrite this text in setGroupStatus
        // from pointValue.
        if (StringUtils.isNotEmpty(rewardPoint) && !"0".equals(rewardPoint)) {
            txtVRewardPoint.setText(rewardPoint + getContext().getResources().getString(R.string.userinfo_point));
        } else {
            txtVRewardPoint.setText("");
        }

        // Distance appears only when locationFlag is 1; otherwise the text is cleared so that a
        // reused row shows none.
        if (locationSetting == 1) {
            float taskLan = JsonUtil.jsonElementToFloat(item.get("latitude"));
            float taskLon = JsonUtil.jsonElementToFloat(item.get("longitude"));

            //0：表示起始地址，true()表示为目的地
            if (longStop == 1) {
                double preTaskLan = JsonUtil.jsonElementToDouble(item.get("tolatitude"));
                double preTaskLon = JsonUtil.jsonElementToDouble(item.get("tolongitude"));
                String distance = calculateDualDistance(taskLan, taskLon, preTaskLan, preTaskLon);
                txtVDistance.setText(distance);
            } else {
                LocationService locationService = LocationService.getInstance();
                String distance = locationService.calculateDualDistance(taskLan, taskLon);
                txtVDistance.setText(distance);
            }
        } else {
            txtVDistance.setText("");
        }

        // The countdown applies only to statuses 3 and 4. A submitDuration of -1 hides it, and so
        // does an empty result from DateUtil. Group rows use the group variant here and are
        // computed again in setGroupStatus.
        if (status == 4 || status == 3) {
            int submitDuration = JsonUtil.jsonElementToInteger(item.get("submitDuration"));
            if(submitDuration == -1){
                txtVcountDownTimer.setVisibility(View.GONE);
            }else {
                String assignmentUpdateTime = JsonUtil.jsonElementToString(item.get("assignmentUpdateTime"));
                String leftTime = "";
                if (CommonJsonCheckTools.isGroup(item)) {
                    leftTime = DateUtil.getLeftTimeForGroup(getContext(), submitDuration, assignmentUpdateTime);
                } else {
                    leftTime = DateUtil.getLeftTime(getContext(), submitDuration, assignmentUpdateTime);
                }

                if (StringUtils.isNotEmpty(leftTime)) {
                    txtVcountDownTimer.setText(leftTime);
                    txtVcountDownTimer.setVisibility(View.VISIBLE);
                } else {
                    txtVcountDownTimer.setVisibility(View.GONE);
                }
            }

        } else {
            txtVcountDownTimer.setVisibility(View.GONE);
        }

        // With no status table, or no entry for this status, the tag is hidden.
        brdTxtV.setVisibility(View.GONE);
        SparseArray<StatusDesc> statusDescs = SystemService.getInstance().getStatusDesc();
        if (statusDescs != null) {
            StatusDesc statusDesc = statusDescs.get(status, null);
            if (statusDesc != null) {
                // The tag shows only for statuses 5, 6 and 7 that have non-empty text. Its color
                // comes from the status entry and falls back to black; Color.parseColor throws
                // IllegalArgumentException for a color string it cannot parse.
                if (StringUtils.isNotEmpty(statusDesc.assignmentStatusText) && isTagVisible(status)) {
                    brdTxtV.setText(statusDesc.assignmentStatusText);
                    brdTxtV.setVisibility(View.VISIBLE);
                    if (StringUtils.isNotEmpty(statusDesc.assignmentStatusColor)) {
                        int color = Color.parseColor(statusDesc.assignmentStatusColor);
                        brdTxtV.setBorderTextColor(color);
                    } else {
                        brdTxtV.setBorderTextColor(Color.BLACK);
                    }

                } else {
                    brdTxtV.setVisibility(View.GONE);
                }
            }
        }

        // The position goes into the tags because the click listeners are set once in
        // onSetListeners and must read the position of whatever item the reused row shows now.
        layoutContent.setTag(positionInfo);

        btnApply.setTag(positionInfo);

        // Group rows defer to setGroupStatus. The other branch resets what that path changes
        // (price icon, distance and task count), so a row reused from a group shows plain task
        // fields.
        if (CommonJsonCheckTools.isGroup(item)) {
            setGroupStatus(item);
        } else {
            // Group sub-tasks get a price symbol to the right of the price. Plain tasks have all
            // compound drawables cleared, which also removes the group reward icon.
            if (CommonJsonCheckTools.isGroupTask(item)) {//分组的子任务
                Drawable priceDrawable = ResourceReader.readDrawable(getContext(), R.drawable.iv_price_symbol);
                txtV_price.setCompoundDrawablesWithIntrinsicBounds(null, null, priceDrawable, null);
            } else {
                txtV_price.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            txtVDistance.setVisibility(View.VISIBLE);
            txt_taskCount.setVisibility(View.GONE);
            // The button's look follows the assignment status and whether more assignments are
            // allowed.
            TaskStatusControl.setButtonStatusByTaskStatus(getContext(), status, btnApply, allowMore);
        }
        // Set again on each bind so that the button's click handler works with the item bound now.
        TaskStatusControl.setTaskItemBtnOnClickListener(getContext(), btnApply, getItem());
    }

    /**
     * Group-row binding, run after the common fields in onSetValues and overriding several of
     * them. The button state comes from Common.setGroupStatus, and the reward icon sits left of
     * the price with 5dp of padding converted to pixels. The distance is replaced by the task
     * count; for example, a taskCount of 3 shows "3" followed by the task label.
     */
    private void setGroupStatus(JsonObject item) {
        Common.setGroupStatus(item, btnApply);
        Drawable priceDrawable = ResourceReader.readDrawable(getContext(), R.drawable.iv_reward);
        txtV_price.setCompoundDrawablesWithIntrinsicBounds(priceDrawable, null, null, null);
        txtV_price.setCompoundDrawablePadding(DensityUtils.dipTopx(getContext(), 5));


        txtVDistance.setVisibility(View.GONE);
        txt_taskCount.setVisibility(View.VISIBLE);
        int taskCount = JsonUtil.jsonElementToInteger(item.get("taskCount"));
        txt_taskCount.setText(taskCount + getContext().getResources().getString(R.string.msg_task));
        // For a group, points come from pointValue and replace the rewardPoint text set in
        // onSetValues; a value of zero or less clears the text.
        int taskScore = JsonUtil.jsonElementToInteger(item.get("pointValue"));
        if (taskScore > 0) {
            txtVRewardPoint.setText(taskScore + getContext().getResources().getString(R.string.userinfo_point));
        } else {
            txtVRewardPoint.setText("");
        }
        int submitDuration = JsonUtil.jsonElementToInteger(item.get("submitDuration"));

        String beginTime = JsonUtil.jsonElementToString(item.get("beginTime"));
        String updateTime = JsonUtil.jsonElementToString(item.get("updateTime"));
        // The group countdown uses updateTime, not the assignmentUpdateTime used for single tasks.
        // It shows only when the text is non-empty and isGroupHasApply is true, and it overrides
        // any countdown set earlier in this bind.
        String leftTime = DateUtil.getLeftTimeForGroup(getContext(), submitDuration, updateTime);

        if (StringUtils.isNotEmpty(leftTime) && CommonJsonCheckTools.isGroupHasApply(item)) {
            txtVcountDownTimer.setText(leftTime);
            txtVcountDownTimer.setVisibility(View.VISIBLE);
        } else {
            txtVcountDownTimer.setVisibility(View.GONE);
        }
    }

    /**
     * Listeners are attached here and read the row state at click time: the PositionInfo from the
     * layout tag and the item from getItem(). They therefore rely on onSetValues having run for
     * the current item.
     */
    @Override
    public void onSetListeners() {
        super.onSetListeners();
        layoutContent.setOnClickListener(v -> {
            PositionInfo positionInfo = (PositionInfo) layoutContent.getTag();
            // Page numbers start at 1 with 8 rows per page. Positions 0 through 7 give page 1, 8
            // through 15 give page 2, and 16 gives page 3. For example, position 7 is row 8 and
            // 8/8 is 1 with no remainder, so it stays 1, while position 8 is row 9 and 9/8 is 1
            // with remainder 1, so it becomes 2.
            int page = (positionInfo.getPosition() + 1) / 8;
            if (positionInfo.getPosition() == 0 || ((positionInfo.getPosition() + 1) % 8) > 0) {
                page += 1;
            }
            JsonObject item = getItem();

            // Type 8 opens WebActivity with the item's webUrl as the "url" param and posts no
            // event. Other types record the click on the item itself before opening the detail
            // screen.
            int taskType = JsonUtil.jsonElementToInteger(item.get("type"));
            if (8 == taskType) {
                String webUrl = JsonUtil.jsonElementToString(item.get("webUrl"));

                Params params = new Params();
                params.put("url", webUrl);
                ActivityUtility.switchTo(getContext(), WebActivity.class, params);
            } else {
                // positionInfo.getPosition()是adapter数组定位，从0开始计算，不是item滚动页定位
                item.addProperty("position", positionInfo.getPosition());
                // addProperty writes into the bound JsonObject and replaces any position and
                // clickPage left by an earlier click, so the detail screen receives them along
                // with the rest of the task.
                item.addProperty("clickPage", page);
                CommonSwitch.switchToTaskDetail(getContext(), item);

                // Posted after switching to the detail screen; the event carries the computed
                // page, the adapter position and true.
                EventBus.getDefault().post(new PagePositionEvent(page, positionInfo.getPosition(), true));
            }
        });

        // Tapping the title shows a toast only for badged tasks. It is the same message the badge
        // image shows, displayed for 2000 ms.
        txtVName.setOnClickListener(v -> {
            JsonObject taskResponse = getItem();
            boolean hasBage = isHasBage(taskResponse);
            if (hasBage) {
                SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_toast3), 2000).setGravity(Gravity.CENTER).show();
            }
        });

        imgBadge.setOnClickListener(v -> SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_toast3), 2000).setGravity(Gravity.CENTER).show());

        // The two checks are independent, so an item that is a group and also has taskGroupFlag 1
        // triggers both toasts.
        txtV_price.setOnClickListener(v -> {
            JsonObject item = getItem();
            if (CommonJsonCheckTools.isGroup(item)) {
                SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_toast1), 2000).setGravity(Gravity.CENTER).show();
            }
            int taskGroupFlag = JsonUtil.jsonElementToInteger(getItem().get("taskGroupFlag"));
            //该任务属于任务组，弹框提醒会同时并入其它任务
            if (taskGroupFlag == 1) {
                SuperToast.create(getContext(), getContext().getResources().getString(R.string.msg_apply_toast), 2000).setGravity(Gravity.CENTER).show();
            }
        });

    }

    /**
     * True when the key exists and its string value is non-empty; onSetValues and the title
     * listener both use this to decide on the badge.
     */
    private boolean isHasBage(JsonObject taskResponse) {
        return taskResponse.has("badgeImageLink")
                && !JsonUtil.jsonElementToString(taskResponse.get("badgeImageLink")).equals("");
    }


    /**
     * Location.distanceBetween writes metres into results[0], and dividing by 1000 gives
     * kilometres, formatted to two decimals with at least one integer digit. For example, 1534 m
     * becomes 1.534 and prints as "1.53km", and 80 m prints as "0.08km".
     */
    public String calculateDualDistance(double lat1, double lon1, double lat2, double lon2) {
        double retDouble = 0.00;
        float[] results = new float[1];
        Location.distanceBetween(lat2, lon2, lat1, lon1, results);
        retDouble = results[0] / 1000;

        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(retDouble) + "km";
    }

    /**
     * Only statuses 5, 6 and 7 may show the status tag; other statuses leave it hidden even when a
     * description exists.
     */
    private boolean isTagVisible(int statusId) {
        return (statusId == 5) || (statusId == 6) || (statusId == 7);
    }

}
