/*
 * Binds one group entry of a popup list from a JsonObject, showing its name and count and
 * highlighting the row whose position matches the group remembered for the current tab. The
 * constructor resolves the highlight text color from the theme and keeps a reference to the
 * hosting filter activity. Each onSetValues call then reads that activity's current tab and its
 * per-tab selected-position array, and setSelectedItem picks the white or transparent background
 * and the theme or black title color.
 */
package com.brarara.wcs.adapter.holder;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.BaseFilterActivity;
import com.brarara.wcs.ui.BaseFilterFragmentActivity;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.popup_group_item)
public class PopUpGroupItemViewHolder extends ItemViewHolder<JsonObject> {
	private static final String TAG = "PopUpGroupItem";

	@ViewId(R.id.txtV_title)
	TextView txtVTitle;
	@ViewId(R.id.layoutGroup)
	RelativeLayout layoutGroup;
	@ViewId(R.id.txtV_count)
	TextView txtVCount;

	/**
	 * Background and text colors are read once per holder when it is created, so a recycled holder
	 * reuses them on every bind.
	 */
	private int normalColor = ResourceReader.readColor(getContext(), R.color.transparent);
	private int selectedColor = ResourceReader.readColor(getContext(), R.color.white);
	private int defaultTextColor = ResourceReader.readColor(getContext(), R.color.black);
	/**
	 * Filled in the constructor from the theme's actionbar_color attribute rather than from a
	 * color resource.
	 */
	private int selectedTextColor;

	/**
	 * At most one of these two is set, depending on which activity type hosts the list; when
	 * neither matches, no row is ever highlighted by onSetValues.
	 */
	private BaseFilterActivity filterActivity;
	private BaseFilterFragmentActivity filterFrgmentActivity;

	private int tabIndex; // tab selected
	/**
	 * Stays at its last value, starting at 0, when the current tab is -1, so a recycled holder
	 * keeps comparing against the previous selection.
	 */
	private int selectedPosition; // item position selected

	public PopUpGroupItemViewHolder(View itemView) {
		super(itemView);
		Resources.Theme theme = getContext().getTheme();
		TypedValue tv = new TypedValue();
		// resolveRefs is true, so attribute references are followed before tv.data is read as the
		// color.
		theme.resolveAttribute(R.attr.actionbar_color, tv, true);
		int color = tv.data;
		selectedTextColor = tv.data;

		if (getContext() instanceof BaseFilterActivity) {
			filterActivity = (BaseFilterActivity) getContext();
		} else if (getContext() instanceof BaseFilterFragmentActivity) {
			filterFrgmentActivity = (BaseFilterFragmentActivity) getContext();
		}

	}

	@Override
	public void onSetValues(JsonObject object, PositionInfo positionInfo) {
		JsonUtil.jsonElementToLong(object.get("id"));
		String name = JsonUtil.jsonElementToString(object.get("name"));
		String count = JsonUtil.jsonElementToString(object.get("count"));

		txtVCount.setText(count);
		txtVTitle.setText(name);

		int position = positionInfo.getPosition();

		// The selected position comes from the activity's array indexed by tab, e.g. tab 1 with
		// entry 3 highlights only the row at position 3.
		if (filterActivity != null) {
			tabIndex = filterActivity.getCurrentTab();
			if (tabIndex != -1)
				selectedPosition = filterActivity.getGroupSelectedArray().get(tabIndex);
		} else if (filterFrgmentActivity != null) {
			tabIndex = filterFrgmentActivity.getCurrentTab();
			if (tabIndex != -1)
				selectedPosition = filterFrgmentActivity.getGroupSelectedArray().get(tabIndex);
		}

		setSelectedItem(position);
	}

	private void setSelectedItem(int position) {
		// Both branches set both the background and the text color, so a recycled row never keeps
		// the highlight from an earlier bind.
		if (position != selectedPosition) {
			layoutGroup.setBackgroundColor(normalColor);
			txtVTitle.setTextColor(defaultTextColor);
		} else {
			layoutGroup.setBackgroundColor(selectedColor);
			txtVTitle.setTextColor(selectedTextColor);
		}
	}
}
