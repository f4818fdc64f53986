/*
 * Feeds a sticky-header list of the user's tasks grouped by their "time" string, showing at most
 * three tasks per group and a load-more footer that opens the full list for that group. The
 * constructor and notifyDataSetChanged rebuild the same derived state in a fixed order:
 * filterTaskList trims allTaskList into taskList, getGroupFirstItemIndex records where each group
 * starts in taskList, and getSelectionHeaders reads those starts to collect the group titles.
 * getView, getHeaderView, getHeaderId and the SectionIndexer methods all read taskList through
 * those two arrays, so the arrays must be recomputed whenever taskList changes. taskCountObj
 * supplies the per-group totals that decide whether a footer appears.
 */
package com.brarara.wcs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.common.WcsConstants;
import com.brarara.service.entity.StatusDesc;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.common.CommonJsonCheckTools;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.controller.TaskStatusControl;
import com.brarara.wcs.ui.mine.AllMyTasksActivity;
import com.brarara.wcs.ui.widget.BorderTextView;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.DateUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Groups are runs of equal consecutive "time" values, so tasks of one group must be adjacent in
 * the input list; a value that reappears later starts a new group.
 */
public class AllTasksGroupAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter{

    
    private Context context;
    private LayoutInflater inflater ;
    /**
     * Visible rows, rebuilt from allTaskList by filterTaskList; every position passed to the view
     * and section methods indexes into this list.
     */
    private ArrayList<JsonObject> taskList ;
    /**
     * The caller's full list, held by reference and never modified here, so calling
     * notifyDataSetChanged after the caller changes it re-derives the visible rows.
     */
    private ArrayList<JsonObject> allTaskList ;
    /**
     * Per-group totals under weekNum, weekMonthNum and greaterMonthNum; these, not the trimmed
     * group sizes, decide whether a group shows the load-more footer.
     */
    private JsonObject taskCountObj;
    
    /**
     * Rows kept per group; e.g. a group of five tasks shows three, and its third row carries the
     * footer.
     */
    private static final int MAX_COUNT = 3 ;
    
    private String loadMore ;
    private String hideMore ;
    /**
     * Position in taskList of the first row of each group, ascending and starting at 0 when
     * non-empty; sectionHeaders is parallel to it, one title per entry.
     */
    private int[] groupFirstItemIndex ;
    private String[] sectionHeaders;
    
    private String strThisWeek ;
    private String strWeekMonth ;
    private String strGreaterMonth ;
    
    private Drawable arrowDrawable;
    private static final String TAG = "AllTasksGroupAdapter";
    
    public AllTasksGroupAdapter(Context context, ArrayList<JsonObject> taskList, JsonObject taskCountObj){
        this.context = context ;
        this.allTaskList = taskList;
        this.taskCountObj = taskCountObj;
        
        inflater = LayoutInflater.from(context);
        
        // Order matters: the group starts are computed from the trimmed taskList and the headers
        // are read at those starts, so reordering these three steps would read a null list or
        // stale indexes.
        filterTaskList();
        groupFirstItemIndex = getGroupFirstItemIndex();
        sectionHeaders = getSelectionHeaders();
        
        loadMore = ResourceReader.readString(context,R.string.load_more) ;
        hideMore = ResourceReader.readString(context, R.string.hide_more);
        
        strThisWeek = ResourceReader.readString(context,R.string.allmytasks_thisweek);
        strWeekMonth = ResourceReader.readString(context, R.string.allmytasks_weekMonth);
        strGreaterMonth = ResourceReader.readString(context, R.string.allmytasks_greaterMonth);
        
        arrowDrawable = ResourceReader.readDrawable(context, R.drawable.up_arrow);
    }
    
    @Override
    public long getItemId(int position) {
        return position ;
    }

    @Override
    public Object getItem(int position) {
        return taskList.get(position);
    }

    @Override
    public int getCount() {
        return taskList.size() ;
    }
    
    /**
     * Binds one task row: fills text, status tag, countdown and action button from the task JSON,
     * then uses the row's group to decide whether it is the group's footer row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TaskItemViewHolder holder ;
        View view ;
        // Final so the click listeners created in this call capture this position's task.
        final JsonObject taskObj = taskList.get(position) ;
        if (convertView == null) {
            
            holder = new TaskItemViewHolder() ;

            view = inflater.inflate(R.layout.activity_simple_tasklist_item, parent, false) ;
            
            holder.dotLine = view.findViewById(R.id.divider_dash) ;
            holder.fullLine = view.findViewById(R.id.divider_solid) ;
            
            holder.layoutContent = (RelativeLayout) view.findViewById(R.id.layout_content) ;
            holder.layoutLoadMore = (FrameLayout) view.findViewById(R.id.layout_loadMore) ;
            
            holder.imgVArrow = (ImageView) view.findViewById(R.id.imgV_arrow) ;
            holder.imgVSettlementStatus = (ImageView) view.findViewById(R.id.img_settlementstatus) ;
            holder.txtVTaskName = (TextView) view.findViewById(R.id.txt_name) ;
            holder.txtVTaskSubject = (TextView) view.findViewById(R.id.txt_goods) ;
            holder.txtVTaskScore = (TextView) view.findViewById(R.id.txtV_score) ;
            holder.txtVTaskPrice = (TextView) view.findViewById(R.id.txtV_price) ;
            holder.txtVTaskCountDown = (TextView) view.findViewById(R.id.txtV_countdown) ;
            
            holder.btnWork = (Button) view.findViewById(R.id.btn_apply) ;
            holder.brdTxtV = (BorderTextView) view.findViewById(R.id.borderTxtV_status) ;
            holder.imgVRecommend = (ImageView) view.findViewById(R.id.iv_recommend);
            
            // Set once at inflation; it is replaced further down on every bind, because this
            // listener keeps the task of the position the row was first created for.
            holder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonSwitch.switchToTaskDetail(context, taskObj);
                }
            });
            view.setTag(holder);
            
        } else {
            view = convertView ;
            holder = (TaskItemViewHolder) convertView.getTag();
        }
        
        String strName ;
        String strSubject;
        String strRewardValue;
        int rewardUnitValue ;
        String strRewardPoint;
        long id; // 任务id
        int assignmentStatus ;// 任务状态
        int settlementStatus ; // 结算状态：0：未结算 1：已结算
        
        String strRewardMin ;

        
        int referrableFlag ; // 推荐功能是否开启 0：不开启
        
        strName = JsonUtil.jsonElementToString(taskObj.get("title")) ; // 标题
        strSubject = JsonUtil.jsonElementToString(taskObj.get("subject")); // 题目
        strRewardValue = JsonUtil.jsonElementToString(taskObj.get("rewardValue")) ; // 单次任务报价
        rewardUnitValue = JsonUtil.jsonElementToInteger(taskObj.get("rewardUnitValue")) ; // 报价 单位
        strRewardPoint = JsonUtil.jsonElementToString(taskObj.get("rewardPoint")) ; // 积分
        id = JsonUtil.jsonElementToLong(taskObj.get("id")) ; // 任务id
        assignmentStatus = JsonUtil.jsonElementToInteger(taskObj.get("assignmentStatus")) ; // 任务状态
        settlementStatus = JsonUtil.jsonElementToInteger(taskObj.get("settlementStatus")) ; // 结算状态
         
        strRewardMin = JsonUtil.jsonElementToString(taskObj.get("taskRewardMin"));
        
        referrableFlag = JsonUtil.jsonElementToInteger(taskObj.get("referrableFlag"));
        
        // 任务是否被推荐
        if(referrableFlag == 0 || assignmentStatus == -1){
            holder.imgVRecommend.setVisibility(View.GONE);
        } else {
            holder.imgVRecommend.setVisibility(View.VISIBLE);
        }
        
        // 结算状态
        holder.imgVSettlementStatus.setTag(id) ;
        // Settled and unsettled icons appear only for status 7 in the China edition; every other
        // case, including an unknown settlement value, still shows the view with the empty icon,
        // so a recycled row never keeps a previous task's icon.
        if(assignmentStatus == 7 && SystemService.getInstance().isChinaEdition()){
            
            // 已结算
            if(settlementStatus == 1){
                holder.imgVSettlementStatus.setVisibility(View.VISIBLE) ;
                holder.imgVSettlementStatus.bringToFront() ;
                
                if(holder.imgVSettlementStatus.getTag() != null && holder.imgVSettlementStatus.getTag().equals(id)){
                    holder.imgVSettlementStatus.setImageResource(R.drawable.ic_task_settled) ;
                }
                
            } else if (settlementStatus == 0){ // 未结算
                
                holder.imgVSettlementStatus.setVisibility(View.VISIBLE) ;
                holder.imgVSettlementStatus.bringToFront() ;
                
                if(holder.imgVSettlementStatus.getTag() != null && holder.imgVSettlementStatus.getTag().equals(id)){
                    holder.imgVSettlementStatus.setImageResource(R.drawable.ic_task_settlement) ;
                }
                
            } else {
                holder.imgVSettlementStatus.setVisibility(View.VISIBLE) ;
                holder.imgVSettlementStatus.setImageResource(R.drawable.ic_task_settled_empty) ;
            }

        } else {
            holder.imgVSettlementStatus.setVisibility(View.VISIBLE) ;
            holder.imgVSettlementStatus.setImageResource(R.drawable.ic_task_settled_empty) ;
        }
        
        JsonUtil.jsonElementToInteger(taskObj.get("multipleAssignmentAllow"));

        holder.txtVTaskName.setText(strName) ;
        holder.txtVTaskSubject.setText(strSubject) ;
        // An empty or "0" price is blanked; the block below then sets the final text and
        // visibility.
        if (StringUtils.isNotEmpty(strRewardValue) && !"0".equals(strRewardValue)) {
            holder.txtVTaskPrice.setText(WcsConstants.getRewardValue(rewardUnitValue, strRewardValue));
        } else {
            holder.txtVTaskPrice.setText("");
        }

        // INVISIBLE rather than GONE keeps the price's space in the row. A non-empty taskRewardMin
        // selects the range form of getRewardValue, passing the minimum and the single value.
        if(StringUtils.isEmpty(strRewardValue) || "0".equals(strRewardValue)) {
            holder.txtVTaskPrice.setVisibility(View.INVISIBLE);
            holder.txtVTaskPrice.setText("");
        } else if(strRewardMin != null && strRewardMin.length() > 0) {
            holder.txtVTaskPrice.setVisibility(View.VISIBLE);
            holder.txtVTaskPrice.setText(WcsConstants.getRewardValue(rewardUnitValue, strRewardMin, strRewardValue));
        }
        else {
            holder.txtVTaskPrice.setVisibility(View.VISIBLE);
            holder.txtVTaskPrice.setText(WcsConstants.getRewardValue(rewardUnitValue, strRewardValue));
        }
        
        // Group tasks get a trailing price-symbol drawable; others have it cleared so a recycled
        // row does not keep it.
        if(CommonJsonCheckTools.isGroupTask(taskObj)) {
            holder.txtVTaskPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceReader.readDrawable(context, R.drawable.iv_price_symbol), null);
        } else {
            holder.txtVTaskPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Points are shown as the value followed by the localized point suffix, and blanked when
        // empty or "0".
        if (StringUtils.isNotEmpty(strRewardPoint) && !"0".equals(strRewardPoint)) {
            holder.txtVTaskScore.setText(strRewardPoint + context.getResources().getString(R.string.userinfo_point));
        } else {
            holder.txtVTaskScore.setText("");
        }
        

        // Tag text and color come from the status table keyed by assignmentStatus; with no entry,
        // the else branch hides the tag, the countdown and the button together.
        StatusDesc status = SystemService.getInstance().getStatusDesc().get(assignmentStatus, null);
        
        if (status != null) {
            if(isTagVisible(assignmentStatus) && StringUtils.isNotEmpty(status.assignmentStatusText)  ){
                holder.brdTxtV.setVisibility(View.VISIBLE) ;
                holder.brdTxtV.setText(status.assignmentStatusText) ;
                if (StringUtils.isNotEmpty(status.assignmentStatusColor)) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so the status color must be in an accepted form such as #RRGGBB.
                    int color = Color.parseColor(status.assignmentStatusColor);    
                    holder.brdTxtV.setBorderTextColor(color);    
                } else {
                    holder.brdTxtV.setBorderTextColor(Color.BLACK);
                }
                
            } else {
                holder.brdTxtV.setVisibility(View.GONE) ;
            }

            
            if(isCountDownTimerVisible(assignmentStatus)){
                // A submitDuration of -1 means no deadline; otherwise the remaining time is
                // derived from the duration and assignmentUpdateTime, and an empty result also
                // hides the countdown.
                int submitDuration = JsonUtil.jsonElementToInteger(taskObj.get("submitDuration")) ;
                
                // 不显示countdown
                if(submitDuration == -1){
                    holder.txtVTaskCountDown.setVisibility(View.GONE) ;
                } else {
                    String assignmentUpdateTime = JsonUtil.jsonElementToString(taskObj.get("assignmentUpdateTime")) ;
                    
                    String leftTime = DateUtil.getLeftTime(context, submitDuration, assignmentUpdateTime) ;
                    
                    if(StringUtils.isNotEmpty(leftTime)){
                       
                        holder.txtVTaskCountDown.setText(leftTime) ;
                        holder.txtVTaskCountDown.setVisibility(View.VISIBLE) ;
                        
                    } else {
                        holder.txtVTaskCountDown.setVisibility(View.GONE) ;
                    }
                }
                
                
            } else {
                holder.txtVTaskCountDown.setVisibility(View.GONE) ;
            }
            
                

            // 状态按钮显示或隐藏
            if(assignmentStatus == 4 || assignmentStatus == 8 || assignmentStatus == 3){
                // Only statuses 3, 4 and 8 show the action button; INVISIBLE keeps its space so
                // the row layout does not shift.
                holder.btnWork.setVisibility(View.VISIBLE) ; 
            
                TaskStatusControl.setButtonStatusByTaskStatus(context, assignmentStatus, holder.btnWork, false) ; // 设置控件(颜色、文字、可点击状态等)
                TaskStatusControl.setTaskItemBtnOnClickListener(context, holder.btnWork, taskObj); // 设置按下去时的点击事件
            } else {
                holder.btnWork.setVisibility(View.INVISIBLE) ;   
            }
            
            // Runs after setButtonStatusByTaskStatus, so status 8 ends disabled whatever enabled
            // state that call left.
            if(assignmentStatus == 8){
                holder.btnWork.setEnabled(false) ;
            }
        } else {
            holder.brdTxtV.setVisibility(View.GONE) ;
            holder.txtVTaskCountDown.setVisibility(View.GONE) ;
            holder.btnWork.setVisibility(View.INVISIBLE) ;
        }
        
        // groupFirstItemIndex contains  obj indexes array
        int partition = -1 ;
        // Finds the group containing position: an exact start match, the last group once position
        // passes its start, or the group whose next start lies beyond position. E.g. starts
        // [0,3,5] and position 4 give partition 1; partition stays -1 only when there are no
        // groups.
        for (int i = 0; i < groupFirstItemIndex.length; i++) {
            if(groupFirstItemIndex[i] == position){
                partition = i ;
                break ;
            } else {
                if(position > groupFirstItemIndex[i]){
                    if(i == groupFirstItemIndex.length - 1){
                        partition = groupFirstItemIndex.length - 1 ;
                        break ;
                    } else if(position < groupFirstItemIndex[i+1]){
                        partition = i ;
                        break ;
                    }
                }
            }
        }

        
        if(partition != -1){
            
            // The section title is matched against the three localized bucket names to pick which
            // total applies; a title matching none leaves groupCount 0, so no footer.
            String title = sectionHeaders[getSectionForPosition(position)] ;
            
            int groupCount = 0 ;
            if(title.equals(strThisWeek)){
                groupCount = JsonUtil.jsonElementToInteger(taskCountObj.get("weekNum")) ;
            } else if(title.equals(strWeekMonth)){
                groupCount = JsonUtil.jsonElementToInteger(taskCountObj.get("weekMonthNum")) ;
            } else if(title.equals(strGreaterMonth)){
                groupCount = JsonUtil.jsonElementToInteger(taskCountObj.get("greaterMonthNum")) ;
            }

            // The footer row is the last of the kept rows: a group starting at 3 puts it at
            // position 5.
            int loadmoreIndex =  groupFirstItemIndex[partition] + MAX_COUNT - 1 ;
            

            // 大于3个任务才显示查看更多
            if(groupCount > MAX_COUNT){
                if(position == loadmoreIndex){
                    holder.dotLine.setVisibility(View.VISIBLE) ;
                    holder.fullLine.setVisibility(View.GONE) ;
                    holder.layoutLoadMore.setVisibility(View.VISIBLE) ;

                } else {
                    holder.dotLine.setVisibility(View.GONE) ;
                    holder.fullLine.setVisibility(View.VISIBLE) ;
                    holder.layoutLoadMore.setVisibility(View.GONE) ;
                }
            } else {
                holder.dotLine.setVisibility(View.GONE) ;
                holder.fullLine.setVisibility(View.VISIBLE) ;
                holder.layoutLoadMore.setVisibility(View.GONE) ;  
            }

            
        } else {
            // Rows outside any group fall back to the plain solid divider.
            holder.dotLine.setVisibility(View.GONE) ;
            holder.layoutLoadMore.setVisibility(View.GONE) ; 
            holder.fullLine.setVisibility(View.VISIBLE) ;
        } 
        
        final TextView txtVLoadmore = holder.txtVLoadmore ;
        final ImageView imgVArrow = holder.imgVArrow ;
        // Reset on every bind so the footer opens the section of the current position;
        // AllMyTasksActivity receives the section title and a taskId of -1.
        holder.layoutLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                int index = getSectionForPosition(position) ;
                final String title = sectionHeaders[index] ;
                
                Params params = new Params() ;
                params.put("title", title) ;
                params.put("taskId", -1) ;
                ActivityUtility.switchTo(context, AllMyTasksActivity.class, params);
            }
        });
        
        // Replaces the listener set at inflation so a recycled row opens its current task, not the
        // one it was first created for.
        holder.layoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonSwitch.switchToTaskDetail(context, taskObj);
            }
        });
        
        return view;
    }
    
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        TaskHeaderViewHolder holder;
        View view;
        if (convertView == null) { // not reusing convertView
            holder = new TaskHeaderViewHolder();
            view = inflater.inflate(R.layout.activity_tasklist_with_status_header, parent, false);
            holder.txtVTitle = (TextView) view.findViewById(R.id.txtV_title);
            view.setTag(holder);
        } else {
            view = convertView ;
            holder = (TaskHeaderViewHolder) convertView.getTag();
        }
 
        // set header text to the item's time group
        String value = taskList.get(position).get("time").getAsString() ;
        holder.txtVTitle.setText(value);
        
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal "time" strings return the same id, which is how the sticky-header list
        // decides that adjacent rows share one header.
        return taskList.get(position).get("time").getAsString().hashCode() ;
    }

    @Override
    public int getPositionForSection(int section) {
        
        // Clamps out-of-range sections: with three groups, section 5 returns the start of group 2
        // and a negative section returns the start of group 0.
        if(section >= groupFirstItemIndex.length) {
            section = groupFirstItemIndex.length-1;
        }
        else if(section < 0) {
            section=0;
        }
        return groupFirstItemIndex[section]; 
    }

    @Override
    public int getSectionForPosition(int position) {
        int i = 0 ;
        for (; i < groupFirstItemIndex.length; i++) {
            if(position < groupFirstItemIndex[i])
                return i - 1 ;
        }
        
        
        return groupFirstItemIndex.length - 1 ;
    }

    @Override
    public Object[] getSections() {
        return sectionHeaders ;
    }
    
    /**
     * Scans taskList once, recording index 0 and each index whose "time" differs from the previous
     * row's; e.g. times A,A,B,B,C give [0,2,4], and an empty list gives an empty array.
     */
    private int[] getGroupFirstItemIndex() {
        ArrayList<Integer> indexArray = new ArrayList<Integer>();
        
        
        if(taskList.size() > 0){
            String currValue = taskList.get(0).get("time").getAsString();
            indexArray.add(0) ;
            for (int i = 1; i < taskList.size(); i++) {
                JsonObject obj = taskList.get(i);
                
                if(!(currValue.equals(obj.get("time").getAsString()))){
                    currValue = obj.get("time").getAsString();
                    indexArray.add(i) ;
                }
            }
        } else {
            return new int[0] ;
        }

        int[] result = new int[indexArray.size()];
        for (int i = 0; i < indexArray.size(); i++) {
            result[i] = indexArray.get(i);
        }
        return result ;
    }
    
    @Override
    public void notifyDataSetChanged() {
        // Re-derives taskList and both group arrays from allTaskList before notifying, so the
        // visible rows reflect allTaskList trimmed to three per group at the time of the call.
        filterTaskList();
        groupFirstItemIndex = getGroupFirstItemIndex() ;
        sectionHeaders = getSelectionHeaders() ;
        
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    // 每个item只显示3个
    private void filterTaskList(){
        // Walks allTaskList keeping up to MAX_COUNT rows per run of equal "time" values; a new
        // value adds its first row and resets the count to 1. E.g. A,A,A,A,B gives A,A,A,B, and an
        // empty allTaskList gives an empty taskList.
        taskList = new ArrayList<JsonObject>() ;
        
        if(allTaskList.size() > 0){
            String compareValue = allTaskList.get(0).get("time").getAsString();
            int count = 0 ;
            for (int i = 0; i < allTaskList.size(); i++) {
                JsonObject obj = allTaskList.get(i);
                
                if(compareValue.equals(obj.get("time").getAsString())){
                    if(count < MAX_COUNT){
                        taskList.add(obj) ;
                        count++ ;
                    }
                } else {
                    compareValue = obj.get("time").getAsString();
                    taskList.add(obj) ;
                    count = 1 ;
                }
            }
        }
       
    }

    private void hideModeTask(String title, int maxCount){
        
        int count = 0 ;
        // Removes rows through the Iterator, which allows removal during the walk, then recomputes
        // the group arrays before notifying.
        Iterator<JsonObject> iterator = taskList.iterator() ;
        while(iterator.hasNext()){  
            JsonObject obj = iterator.next();    
            if(title.equals(obj.get("time").getAsString())){
                if(count > maxCount) {
                    iterator.remove() ;
                }
            }
            count++ ;
        }
        
        groupFirstItemIndex = getGroupFirstItemIndex() ;
        sectionHeaders = getSelectionHeaders() ;
        notifyDataSetChanged() ;
    }
    
    /**
     * Collects every task of the titled group from allTaskList, notes where that group starts in
     * taskList (0 if absent), removes its trimmed rows and inserts the collected set at that
     * start, then rebuilds the group arrays.
     */
    private void loadMoreTask(String title){
        ArrayList<JsonObject> temp = new ArrayList<JsonObject>();
        int index = 0;

        // 收集该分组的全部任务
        for (int j = 0; j < allTaskList.size(); j++) {
            JsonObject objValue =allTaskList.get(j);
            
            if(title.equals(objValue.get("time").getAsString())){
                temp.add(objValue) ;
            }
        }
        
        for (int k = 0; k < taskList.size(); k++) {
            JsonObject objValue =taskList.get(k);
            if(title.equals(objValue.get("time").getAsString())){
                index = k ;
                break ;
            }
        }
        
        Iterator<JsonObject> iterator = taskList.iterator() ;
        while(iterator.hasNext()){  
            JsonObject obj = iterator.next();    
            if(title.equals(obj.get("time").getAsString())){
                iterator.remove() ;
            }
        }
        
        taskList.addAll(index, temp) ;
        
        groupFirstItemIndex = getGroupFirstItemIndex() ;
        sectionHeaders = getSelectionHeaders() ;
        notifyDataSetChanged() ;
    }

    /**
     * Reads the "time" of each group's first row, so groupFirstItemIndex must already match the
     * current taskList; the result serves as getSections and as the title sent by the footer.
     */
    private String[] getSelectionHeaders(){

        String[] result = new String[groupFirstItemIndex.length] ;
        
        for (int i = 0; i < groupFirstItemIndex.length; i++) {
            result[i] = taskList.get(groupFirstItemIndex[i]).get("time").getAsString() ;
        }
        
        return result ;
    }

     /**
      * The countdown applies only to statuses 3 and 4, which also show the action button.
      */
     private boolean isCountDownTimerVisible(int assignmentStatus) {
        boolean bResult = false;
        if (assignmentStatus == 4 || assignmentStatus == 3 ) {
            bResult = true;
        }
        return bResult;
    }

    /**
     * Statuses listed here show the bordered status text; any other, including 3, 4 and 8, hides
     * it.
     */
    private boolean isTagVisible(int assignmentStatus) {
        boolean bResult = false;
        if (assignmentStatus == -1  || assignmentStatus == 1  || assignmentStatus == 2 || assignmentStatus == 5 
                || assignmentStatus == 6 || assignmentStatus == 7 || assignmentStatus == 9 ) {
            bResult = true;
        }
        return bResult;
    }
    
    /**
     * Caches a row's child views on the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    static class TaskItemViewHolder{
        FrameLayout layoutLoadMore ;
        RelativeLayout layoutContent ;
        
        TextView txtVLoadmore ;
        ImageView imgVArrow ;
        
        BorderTextView brdTxtV ;
        ImageView imgVSettlementStatus ;
        TextView txtVTaskName ;
        TextView txtVTaskSubject;
        TextView txtVTaskScore;
        TextView txtVTaskPrice;
        TextView txtVTaskCountDown;
        Button btnWork ;
        TextView txtVTaskDistance;
        View dotLine ;
        View fullLine ;

        ImageView imgVRecommend ;
    }
    
    
    static class TaskHeaderViewHolder{
        TextView txtVTitle ; 
    }
}
