/*
 * Shows message JSON objects under sticky headers grouped by their "groupTime" string, with an
 * optional checkbox per row for multi-selection. Group start positions and header titles are
 * computed once in the constructor from msgList. So messages with the same groupTime are expected
 * to be adjacent, and the list should not change afterwards. Edit mode and the checked positions
 * live in the hosting BaseEditFragmentActivity. getView asks it whether checkboxes show, and reads
 * and writes its sparse array of checked flags keyed by list position.
 */
package com.brarara.wcs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.BaseEditFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

@Deprecated
public class MessageAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
	
	private Context context;
	private ArrayList<JsonObject> msgList;
	private LayoutInflater inflater;
	
	private int[] groupFirstItemIndex;
	private String[] sectionHeaders;
	
	private BaseEditFragmentActivity activity;
	
	public MessageAdapter(Context context,ArrayList<JsonObject> msgList) {
		super();
		this.context = context;
		this.msgList = msgList;		
		inflater = LayoutInflater.from(context);
		// sectionHeaders is read from groupFirstItemIndex, so it has to be built second.
		groupFirstItemIndex = getGroupFirstItemIndex();
		sectionHeaders = getSelectionHeaders();
		// activity stays null for other contexts, yet getView calls it for every row, so the
		// adapter needs a BaseEditFragmentActivity as its context.
		if (context instanceof BaseEditFragmentActivity) {
			activity = (BaseEditFragmentActivity)context;
		}
	}
	public int getCount() {		
		return msgList.size();
	}

	public Object getItem(int position) {
		return msgList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		boolean isEditMode = activity.isEditMode();
		JsonObject msg = msgList.get(position);
		
		MsgViewHolder holder;
		if (convertView == null) {
			holder = new MsgViewHolder();			
			convertView = inflater.inflate(R.layout.massage_list_view_row,null);			
			holder.cb = (CheckBox)convertView.findViewById(R.id.cb_msg);
			holder.imgV = (ImageView) convertView.findViewById(R.id.imgV);
			holder.txtVMsgTime = (TextView) convertView.findViewById(R.id.txtV_msg_time);
			holder.txtVMsgContent = (TextView) convertView.findViewById(R.id.txtV_msg_content);
			
			// The listener is registered once per inflated row and finds its position through the
			// checkbox tag, which getView updates on each bind in edit mode.
			holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					int index = (Integer)buttonView.getTag();
					if(isChecked){
						// Checking stores true for the position; unchecking removes the key, so an
						// absent key means unchecked.
						activity.getCbCheckedArr().put(index, true);
					}else{
						activity.getCbCheckedArr().delete(index);
					}
				}
			});

			convertView.setTag(holder);
		}else {
			holder = (MsgViewHolder)convertView.getTag();
		}
		
		JsonUtil.jsonElementToLong(msg.get("id"));
		String body = JsonUtil.jsonElementToString(msg.get("body"));
		String createTime = JsonUtil.jsonElementToString(msg.get("createTime"));
		String icon =  JsonUtil.jsonElementToString(msg.get("icon"));
		
		// With no icon, the image is made INVISIBLE rather than GONE, so the row keeps the image's
		// space.
		if(StringUtils.isNotEmpty(icon)){
			holder.imgV.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage( icon, holder.imgV);
		}
		else {
			holder.imgV.setVisibility(View.INVISIBLE);
		}
		
		holder.txtVMsgTime.setText(createTime);
		holder.txtVMsgContent.setText(body);	
		
		if(isEditMode){
			holder.cb.setVisibility(View.VISIBLE);
			// The tag is set before setChecked because setChecked can fire the listener, which
			// reads the tag. In the other order, a recycled checkbox would write to its previous
			// row's position.
			holder.cb.setTag(position);
			// Positions missing from the array read as unchecked.
			boolean ischeck = activity.getCbCheckedArr().get(position, false);									
			holder.cb.setChecked(ischeck);
		}else{
			
			holder.cb.setVisibility(View.GONE);
		}
		return convertView;
	}	

	
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			
			convertView = inflater.inflate(R.layout.activity_tasklist_with_status_header, parent, false);
			holder.txtVTitle = (TextView)convertView.findViewById(R.id.txtV_title);	
			
			convertView.setTag(holder);
		}else{
			holder = (HeaderViewHolder)convertView.getTag();
		}		
		String title = msgList.get(position).get("groupTime").getAsString();
		holder.txtVTitle.setText(title);
		return convertView;
	}
	/**
	 * Rows share a header while their groupTime strings have the same hash code.
	 */
	public long getHeaderId(int position) {		
		String title = msgList.get(position).get("groupTime").getAsString();		
		return title.hashCode();
	}	

	public Object[] getSections() {
		return sectionHeaders;
	}

	public int getPositionForSection(int sectionIndex) {
		// Out-of-range section numbers are clamped to the first or last group.
		if(sectionIndex >= groupFirstItemIndex.length){
			sectionIndex = groupFirstItemIndex.length - 1;
		}else if(sectionIndex < 0){
			sectionIndex = 0;
		}
		return groupFirstItemIndex[sectionIndex];
	}

	public int getSectionForPosition(int position) {
		// Returns the group before the first start index greater than position. With starts [0,
		// 3], position 2 gives 0, and any position from 3 up gives the last group, 1.
		for (int i = 0; i < groupFirstItemIndex.length; i++) {
			if (position < groupFirstItemIndex[i]) {
				return i - 1;
			}
		}
		return groupFirstItemIndex.length - 1;
	}
	
	/**
	 * A group starts wherever groupTime differs from the previous message's, so "Today", "Today",
	 * "Yesterday" give [0, 2]. An empty list gives an empty array.
	 */
	private int[] getGroupFirstItemIndex() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        if (msgList.size() > 0) {
        	String lastGroupTime = msgList.get(0).get("groupTime").getAsString();
			
            sectionIndices.add(0);
            for (int i = 1; i < msgList.size(); i++) {
            	JsonObject msg = msgList.get(i);
            	
            	if (!lastGroupTime.equals(msg.get("groupTime").getAsString())) {
            		lastGroupTime = msg.get("groupTime").getAsString();
            		
                    sectionIndices.add(i);
                }
            }
            
            int[] sections = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
				sections[i] = sectionIndices.get(i);
			}
            
            return sections;
        }
        else {
            return new int[0];
        }		
	}
	/**
	 * One title per group, taken from the group's first message, so headers[i] matches
	 * groupFirstItemIndex[i].
	 */
	private String[] getSelectionHeaders() {		
		String[] headers = new String[groupFirstItemIndex.length];
		for (int i = 0; i < groupFirstItemIndex.length; i++) {
			headers[i] = msgList.get(groupFirstItemIndex[i]).get("groupTime").getAsString();
		}	
		return headers;
	}
	static class MsgViewHolder{
		CheckBox cb;
		ImageView imgV;
		TextView txtVMsgTime;
		TextView txtVMsgContent;
	}
	
	static class HeaderViewHolder{
		TextView txtVTitle;
	}
}
