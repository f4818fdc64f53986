/*
 * A horizontal bar of equal-width toggle buttons, one per registered ExpandTabItem, where each
 * button opens and closes that item's QuickAction popup. Tabs are only collected by the add,
 * remove and clean calls, and the views are rebuilt from that list when commit() runs. Checking a
 * button unchecks every other button, records the button's index as the current position and shows
 * the popup. Unchecking it resets the position to -1 and dismisses the popup. Button colours and
 * backgrounds depend on an edition string that is read from manifest metadata when the view is
 * constructed.
 */
package com.brarara.wcs.ui.menu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.brarara.common.draw.DensityUtils;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.config.SysConfig;
import com.brarara.wcs.R;
import com.brarara.wcs.entity.ExpandTabItem;
import com.onehilltech.metadata.ManifestMetadata;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ExpandTabView extends LinearLayout {

	private Context mContext;

	protected SysConfig mSysConfig;

	public ExpandTabView(Context context) {
		super(context);
		init(context);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 整个弹出列表的标签列表
	 */
	private List<ExpandTabItem> tabs;

	/**
	 * 所有标签按钮
	 **/
	private List<ToggleButton> mToggleButtons;

	/**
	 * 当前打开的列表索引
	 **/
	private int mCurrentPosition;

	/**
	 * 初始化数据
	 */
	private void init(Context context) {
		mContext = context;
		mSysConfig = new SysConfig();
		try {
			// Manifest metadata fills the SysConfig fields. A failure is only printed, so
			// construction still completes, and buttons get the default styling unless edition
			// reads "km" or "ms".
			ManifestMetadata.get(mContext).initFromMetadata(mSysConfig);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// -1 means no tab is open. getCurrentTab relies on this value.
		mCurrentPosition = -1;
		tabs = new ArrayList<ExpandTabItem>();
		mToggleButtons = new ArrayList<ToggleButton>();
		// With the gray background, the 1-pixel top and bottom padding shows as thin border lines
		// around the buttons.
		setPadding(0, 1, 0, 1);
		setBackgroundColor(ResourceReader.readColor(context, R.color.border_gray));
	}

	public void addTabs(List<ExpandTabItem> item) {
		// Like the other tab edits, this only changes the list. The buttons stay as they are until
		// commit() is called.
		tabs.addAll(item);
	}

	/**
	 * 添加新的标签
	 * 
	 * @param item
	 */
	public void addTab(ExpandTabItem item) {
		tabs.add(item);
	}

	/**
	 * 删除标签
	 * 
	 * @param item
	 */
	public void removeTab(ExpandTabItem item) {
		tabs.remove(item);
	}

	/**
	 * 清除所有标签
	 */
	public void cleanAllTab() {
		tabs.clear();
	}

	/**
	 * 提交并生效数据
	 */
	public void commit() {
		if (mContext == null) {
			return;
		}
		// Views and buttons are cleared before rebuilding, so repeated commits do not duplicate
		// anything. For example, 3 tabs yield 5 children: button, line, button, line, button.
		removeAllViews();
		mToggleButtons.clear();
		int count = tabs.size();
		for (int i = 0; i < count; i++) {
			final ExpandTabItem tab = tabs.get(i);
			final QuickAction quickAction = tab.getQuickAction();
			final ToggleButton tButton = createToggleButton();
			mToggleButtons.add(tButton);
			// The tag holds the tab index, which the click handler parses back into
			// mCurrentPosition.
			tButton.setTag(i);
			tButton.setText(tab.getTabName());
			tButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ToggleButton tButton = (ToggleButton) v;
					Object objectTag = tButton.getTag();
					int tag = -1;
					// If the tag is missing or not numeric, tag stays -1, and a checked button
					// then records no current tab.
					if (objectTag != null && StringUtils.isNumeric(objectTag.toString())) {
						tag = Integer.parseInt(objectTag.toString());
					}
					if (tButton.isChecked()) {
						// Keeps at most one button checked by clearing all the others.
						for (ToggleButton localToggleButton2 : mToggleButtons) {
							if (tButton.equals(localToggleButton2)) {
								continue;
							}
							localToggleButton2.setChecked(false);
						}
						mCurrentPosition = tag;
						quickAction.show(v);
					} else {
						tButton.setChecked(false);
						mCurrentPosition = -1;
						quickAction.dismiss();
					}
				}
			});
			// A weight of 1.0 on every button splits the bar's width equally among them.
			addView(tButton, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0F));
			// The item keeps its own button so resetCurrentTab can uncheck it later.
			tab.setmToggleButton(tButton);
			// Separators go only between buttons, never after the last one.
			if (i < count - 1) {
				addView(getTabLine(mContext), new LayoutParams(1, LayoutParams.FILL_PARENT));
			}
		}
	}

	public void setTabName(int position, String name) {
		// Only an empty button list is guarded. Before commit() the call does nothing, and after
		// it a position outside the button count throws.
		if (mToggleButtons.size() > 0) {
			ToggleButton toggleButton = mToggleButtons.get(position);
			toggleButton.setText(name);
		}
	}

	private ToggleButton createToggleButton() {
		ToggleButton tButton = new ToggleButton(mContext);
		tButton.setBackgroundColor(ResourceReader.readColor(mContext, R.color.transparent));
		tButton.setTextSize(DensityUtils.spTopx(16, 1));
		Log.wtf("edition", mSysConfig.edition);

		// The edition string picks one matching pair of text colour list and background selector.
		if ("km".equals(mSysConfig.edition)) {
			tButton.setTextColor(ResourceReader.readColorStateList(mContext, R.color.expandtab_text_km));
			tButton.setBackgroundDrawable(ResourceReader.readDrawable(mContext, R.drawable.expand_tab_selector_km));
		} else if ("ms".equals(mSysConfig.edition)) {
			tButton.setTextColor(ResourceReader.readColorStateList(mContext, R.color.expandtab_text_ms));
			tButton.setBackgroundDrawable(ResourceReader.readDrawable(mContext, R.drawable.expand_tab_selector_ms));
		} else {
			tButton.setTextColor(ResourceReader.readColorStateList(mContext, R.color.expandtab_text));
			tButton.setBackgroundDrawable(ResourceReader.readDrawable(mContext, R.drawable.expand_tab_selector));
		}
		// Null on/off texts stop toggling from replacing the label set through setText.
		tButton.setTextOff(null);
		tButton.setTextOn(null);
		tButton.setSingleLine();
		// Labels stay on one line, at most 6 ems wide, and are ellipsized at the end.
		tButton.setMaxEms(6);
		tButton.setChecked(false);
		tButton.setEllipsize(TextUtils.TruncateAt.END);
		return tButton;
	}

	private View getTabLine(Context context) {
		View view = new View(context);
		view.setBackgroundColor(ResourceReader.readColor(context, R.color.border_gray));
		return view;
	}

	/**
	 * 获取当前项
	 */
	public ExpandTabItem getCurrentTab() {
		int count = tabs.size();
		// Returns null when nothing is open, or when the stored index no longer fits the tab list.
		if (mCurrentPosition == -1 || mCurrentPosition >= count) {
			return null;
		}
		return tabs.get(mCurrentPosition);
	}

	/**
	 * 重置当前项
	 */
	public void resetCurrentTab() {
		ExpandTabItem item = getCurrentTab();
		if (item != null) {
			// Only unchecks the stored button and clears the position. The popup is not dismissed
			// here.
			item.getmToggleButton().setChecked(false);
			mCurrentPosition = -1;
		}
	}

	/**
	 * 总标签数
	 */
	public int getTabCount() {
		return tabs.size();
	}

}
