/*
 * Binds one message row and keeps its checkbox in step with a position-keyed checked map held by
 * MessageActivity. onSetValues puts the row position in the checkbox tag and, in edit mode,
 * restores the checked state from the map. The listener set once in onSetListeners writes changes
 * back through that tag. The holder must be hosted by MessageActivity, since the constructor casts
 * its context to that type.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.account.MessageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.massage_list_view_row)
public class MessageViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.txtV_msg_content)
    TextView txtVMsgContent;

    @ViewId(R.id.txtV_msg_time)
    TextView txtVMsgTime;

    @ViewId(R.id.imgV)
    ImageView imgV;

    @ViewId(R.id.cb_msg)
    CheckBox cb;

    private MessageActivity activity;

    public MessageViewHolder(View v) {
        super(v);
        this.activity = (MessageActivity) getContext();
    }

    @Override
    public void onSetValues(JsonObject object, PositionInfo positionInfo) {
        // Edit mode is read from the activity on every bind, so the rows follow the activity's
        // current mode when they are rebound.
        boolean isEditMode = activity.isEditMode();
        int index = positionInfo.getPosition();

        JsonUtil.jsonElementToLong(object.get("id"));
        String body = JsonUtil.jsonElementToString(object.get("body"));
        String time = JsonUtil.jsonElementToString(object.get("createTime"));
        String icon = JsonUtil.jsonElementToString(object.get("icon"));

        if(StringUtils.isNotEmpty(icon)){
            imgV.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(icon, imgV);
        }else{
            // INVISIBLE rather than GONE, so rows without an icon keep the icon's space.
            imgV.setVisibility(View.INVISIBLE);
        }

        txtVMsgTime.setText(time);
        txtVMsgContent.setText(body);
        if(isEditMode){
            cb.setVisibility(View.VISIBLE );
            if (SystemService.getInstance().isCambodiaEdition()){
                cb.setButtonDrawable(R.drawable.checkbox_selector_km);
            }else if (SystemService.getInstance().isMalaysiaEdition()){
                cb.setButtonDrawable(R.drawable.checkbox_selector_ms);
            }
            else {
                cb.setButtonDrawable(R.drawable.checkbox_selector);
            }
            // The tag is set before setChecked, because setChecked can fire the listener, and that
            // listener must write to this row's position rather than one left over from an earlier
            // bind.
            cb.setTag(index);
            boolean isSel = activity.getCbCheckedArr().get(index, false);
            cb.setChecked(isSel);
        }else{
            cb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSetListeners() {
        super.onSetListeners();

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Unchecking deletes the entry instead of storing false, so the map holds only
                // checked positions, and a missing entry reads as false through get(index, false).
                int tag = (int)buttonView.getTag();
                if(isChecked){
                    activity.getCbCheckedArr().put(tag, true);
                }else{
                    activity.getCbCheckedArr().delete(tag);
                }
            }
        });
    }
}
