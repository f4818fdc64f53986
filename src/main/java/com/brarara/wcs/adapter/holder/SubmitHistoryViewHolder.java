/*
 * Fills one row of a submission history list with a 1-based sequence number, the raw
 * assignmentUpdateTime string and a status label. For status 5 it also shows a remaining-time
 * line. onSetValues clears that line and then calls getTaskStatusDesc, which may fill it again as
 * a side effect.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.TaskSubmitsActivity;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.submit_list_item)
public class SubmitHistoryViewHolder extends ItemViewHolder<JsonObject> {
	
    @ViewId(R.id.submiItemStatusDesc)
    TextView    txtVSubmitItemStatus;
    
    @ViewId(R.id.submitItemNum)
    TextView    txtVSubmitItemNum;
    
    @ViewId(R.id.submitItemTime)
    TextView    txtVSubmitItemTime;
    
    @ViewId(R.id.submitItemLeftTime)
    TextView    txtVSubmitItemLeftTime;
    
    public SubmitHistoryViewHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(JsonObject ob_project, PositionInfo positionInfo) {
    	
    	int assignmentStatus = JsonUtil.jsonElementToInteger(ob_project.get("assignmentStatus"));
    	String assignmentUpdateTime = JsonUtil.jsonElementToString(ob_project.get("assignmentUpdateTime"));
    	JsonUtil.jsonElementToLong(ob_project.get("assignmentId"));
    	
    	// Clearing must come before getTaskStatusDesc, because only status 5 with a review value
    	// other than -1 sets this text; every other row ends up blank.
    	txtVSubmitItemLeftTime.setText("");
    	txtVSubmitItemStatus.setText(getTaskStatusDesc(assignmentStatus));
    	txtVSubmitItemTime.setText(assignmentUpdateTime);
    	// Positions are 0-based, so the first row shows "1".
    	txtVSubmitItemNum.setText(String.valueOf(positionInfo.getPosition() + 1));
    }
    
    private String getTaskStatusDesc(int status) {
    	String statusDesc = "";
    	// Statuses 5, 6, 7 and 8 map to string resources; any other status gives an empty label.
    	switch(status) {
    		case 5 : 
    			statusDesc = getContext().getResources().getString(R.string.msg_apply_submit);
                // This case casts the context to TaskSubmitsActivity and formats its getReview()
                // value into msg_lefttime. For example, 3 fills the format placeholder with 3,
                // while -1 leaves the line empty.
                int leftTime = ((TaskSubmitsActivity)getContext()).getReview();
                if (leftTime != -1) {
                    txtVSubmitItemLeftTime.setText(String.format(getContext().getResources().getString(R.string.msg_lefttime) , leftTime));
                }
    			break;
    		case 6 : 
    			statusDesc = getContext().getResources().getString(R.string.userinfo_isRefuse);
    			break;
    		case 7 : 
    			statusDesc = getContext().getResources().getString(R.string.task_status_finished);
    			break;
    		case 8 : 
    			statusDesc = getContext().getResources().getString(R.string.userinfo_isOffline);
    			break;
    	}
    	return statusDesc;
    }
   
}
