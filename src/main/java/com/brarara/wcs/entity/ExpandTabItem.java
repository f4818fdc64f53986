/*
 * View subclass that holds one expandable tab's index, title, toggle button and QuickAction menu.
 */
package com.brarara.wcs.entity;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.QuickAction;

public class ExpandTabItem extends View
{
	/** 标签下标 */
	private int tabIndex;

	/** 标签标题 */
	private String tabName;

	/**
	 * Toggle button tied to this tab, set from outside through setmToggleButton.
	 */
	private ToggleButton mToggleButton;

	/** 菜单item */
	private QuickAction quickAction;

	public ExpandTabItem(Context context)
	{
		super(context);
	}

	public int getTabIndex()
	{
		return tabIndex;
	}

	public void setTabIndex(int tabIndex)
	{
		this.tabIndex = tabIndex;
	}

	public String getTabName()
	{
		return tabName;
	}

	public void setTabName(String tabName)
	{
		this.tabName = tabName;
	}

	public QuickAction getQuickAction()
	{
		return quickAction;
	}

	/**
	 * Sets the popup animation style and refreshes the menu's data before storing it. A null
	 * argument throws a NullPointerException here rather than clearing the field.
	 */
	public void setQuickAction(QuickAction quickAction)
	{
		quickAction.setAnimStyle(R.style.PopupWindowAnimation);
		quickAction.notifyDataSetChanged();

		this.quickAction = quickAction;
	}

	public ToggleButton getmToggleButton()
	{
		return mToggleButton;
	}

	public void setmToggleButton(ToggleButton mToggleButton)
	{
		this.mToggleButton = mToggleButton;
	}

	/**
	 * Only delegates to View.performClick.
	 */
	@Override
	public boolean performClick()
	{
		return super.performClick();
	}
}
