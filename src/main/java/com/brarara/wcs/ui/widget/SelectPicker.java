/*
 * Shows a full-screen popup with two scrolling pickers, one filled from the first list and one
 * from the second. Each picker's select listener stores its position and text in fields. The
 * confirm button closes the popup and passes those fields to the registered OnPickerListener, and
 * cancel only closes it. The defaults are read from element 0 of each list, so both lists must be
 * non-empty.
 */
package com.brarara.wcs.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;

import java.util.ArrayList;
import java.util.List;

public class SelectPicker extends PopupWindow {
	Context context;
	PickerView pickerDate, pickerTime;
	TextView item_popupwindowsSure;
	TextView item_popupwindowsCancel;
	private RelativeLayout parentName;
	/**
	 * Position last reported by the date picker, while index1 holds the time picker's position;
	 * both start at 0 and together form the first argument of onPicker.
	 */
	private int index;
	private int index1;

	private OnPickerListener onPickerListener;
	private String date;
	private String time;
	BaseApplication application;

	private Activity activity = null;

	public void setPickerListener(OnPickerListener onWheelListener) {
		this.onPickerListener = onWheelListener;
	}

	/**
	 * The callback gets the two positions joined by two spaces, such as "2  5", and the two texts
	 * joined by a comma, such as date and time strings "A,B".
	 */
	public static interface OnPickerListener {
		public void onPicker(String id, String province);
	}

	List<String> dateList = new ArrayList<String>();
	List<String> timeList = new ArrayList<String>();

	/**
	 * The lists are stored as given and not copied; initView then calls get(0) on each, so an
	 * empty list throws during construction.
	 */
	public SelectPicker(Context context, List<String> dateList, List<String> timeList) {
		super();
		this.context = context;
		application = (BaseApplication) context.getApplicationContext();
		this.dateList = dateList;
		this.timeList = timeList;
		initView(context);
	}

	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		/**
		 * 获取界面布局并为popupWindow配置
		 */
		View view = LayoutInflater.from(context).inflate(R.layout.item_popupwindows_timepicker, null);
		item_popupwindowsSure = (TextView) view.findViewById(R.id.item_popupwindows_sure);
		item_popupwindowsCancel = (TextView) view.findViewById(R.id.item_popupwindows_cancel);
		pickerDate = (PickerView) view.findViewById(R.id.picker_date);
		pickerTime = (PickerView) view.findViewById(R.id.picker_time);
		parentName = (RelativeLayout) view.findViewById(R.id.parent_name);
		this.setContentView(view);
		// An alpha of 255 keeps the inflated layout's background fully opaque.
		view.getBackground().setAlpha(255);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setTouchable(true);

		/**
		 * 实例化PickerView的数据内容，初始化默认数据
		 */
		pickerDate.setData(dateList);
		pickerTime.setData(timeList);

		// These defaults match position 0, so confirming without scrolling reports "0  0" with the
		// first entry of each list.
		date = dateList.get(0);
		time = timeList.get(0);
		index = 0;
		index1 = 0;

		/**
		 * 日期选择的处理事件
		 *
		 * @param position 显示的列表的下标
		 * @param text  当前显示的数据内容
		 */
		pickerDate.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(int position, String text) {
				index = position;
				date = text;
			}
		});
		/**
		 * 时间选择的处理事件
		 *
		 * @param position 显示的列表的下标
		 * @param text  当前显示的数据内容
		 */
		pickerTime.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(int position, String text) {
				index1 = position;
				time = text;
			}
		});
		/**
		 * 取消和确认的监听事件
		 */
		item_popupwindowsSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is closed before the callback runs, so the callback sees it already
				// dismissed; a listener must have been set with setPickerListener by this point.
				SelectPicker.this.dismiss();
				onPickerListener.onPicker(index + "  " + index1, date + "," + time);
			}
		});
		item_popupwindowsCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectPicker.this.dismiss();
			}

		});
		// Both pickers are put on position 0, the same position the defaults above assume.
		pickerDate.setSelected(0);
		pickerTime.setSelected(0);
	}

}
