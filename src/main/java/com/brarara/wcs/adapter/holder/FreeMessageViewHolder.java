/*
 * Binds a message JSON object to a list row with an optional image, the creation time, the message
 * body and a countdown description. The countdown text is taken as supplied in countDownDesc. Two
 * private helpers format the current date as yyyy-MM-dd and turn the whole-day gap between two
 * such dates into an hour count.
 */
package com.brarara.wcs.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.massage_list_free_row)
public class FreeMessageViewHolder extends ItemViewHolder<JsonObject> {

	@ViewId(R.id.txtV_msg_time)
	TextView txtVMsgTime;
	@ViewId(R.id.txtV_msg_content)
	TextView txtVMsgContent;
	@ViewId(R.id.txtV_msg_endtime)
	TextView txtVMsgEndtime;
	@ViewId(R.id.imgV)
	ImageView imgV;

	public FreeMessageViewHolder(View view) {
		super(view);
	}

	@Override
	public void onSetValues(JsonObject item, PositionInfo positionInfo) {

		// Of the values read here, only imageLink, createTime, msgBody and countDownDesc reach the
		// views.
		int position = positionInfo.getPosition();
		long msgId = JsonUtil.jsonElementToLong(item.get("msgId"));
		String msgTitle = JsonUtil.jsonElementToString(item.get("msgBody"));
		String createTime = JsonUtil.jsonElementToString(item.get("createTime"));
		String imgLink = JsonUtil.jsonElementToString(item.get("imageLink"));
		String clickLink = JsonUtil.jsonElementToString(item.get("clickLink"));
		String endTime = JsonUtil.jsonElementToString(item.get("endTime"));
		String startTime = JsonUtil.jsonElementToString(item.get("startTime"));
		String countDownDesc = JsonUtil.jsonElementToString(item.get("countDownDesc"));

		// The image is loaded only for a non-empty link. INVISIBLE, unlike GONE, keeps the image's
		// space in the layout.
		if(StringUtils.isNotEmpty(imgLink)){
			imgV.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imgLink,imgV);
		} else {
			imgV.setVisibility(View.INVISIBLE);
		}
		txtVMsgTime.setText(createTime);
		txtVMsgContent.setText(msgTitle);
		txtVMsgEndtime.setText(countDownDesc);
	}

	@Override
	public void onSetListeners() {
		super.onSetListeners();
		
	}
	
	/**
	 * Both strings are parsed as yyyy-MM-dd and the millisecond gap is divided by one day, with
	 * truncation. For example, user_time two days after sys_time gives 2 and "48小时". A parse
	 * failure leaves days at 0 and gives "0小时", and an earlier user_time gives a negative count.
	 */
	private String getTime(String user_time, String sys_time){
	    String parten = "yyyy-MM-dd";//可以方便地修改日期格式 
	  
	    DateFormat dateFormat = new SimpleDateFormat(parten);
	    long days = 0; 
	    try {
		       Date date = dateFormat.parse(user_time);
		       Date mydate = dateFormat.parse(sys_time);
		       long diff = date.getTime() - mydate.getTime();
		       days = diff / (1000 * 60 * 60 * 24); 
	    } catch (Exception e) {
	    }
	    
	    return days * 24 + "小时";
	}

		/**
		 * Formats the current time as yyyy-MM-dd in the default time zone, the same pattern
		 * getTime parses. It returns "" if formatting throws.
		 */
		private String getSystemTime(){
         SimpleDateFormat simpleDateFormat;
         simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
         String str = "";
         long temp=System.currentTimeMillis();
         java.util.Date mydate=new java.util.Date(temp);

         Calendar c = Calendar.getInstance();
         int year = c.get(Calendar.YEAR);
         int month = c.get(Calendar.MONTH);
         int date1 = c.get(Calendar.DATE);
         int hour = c.get(Calendar.HOUR_OF_DAY);
         int minute = c.get(Calendar.MINUTE);
         int second = c.get(Calendar.SECOND);
         try {
               str = simpleDateFormat.format(mydate );
         } catch (Exception e) {
         }
         return str;
 }
	
}
