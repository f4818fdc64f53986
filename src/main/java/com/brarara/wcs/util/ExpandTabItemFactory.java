/*
 * Builds an ExpandTabItem whose single-level QuickAction menu lists the objects of a JSON array,
 * and wires a pick in that menu back to the activity, the tab header and the caller's listener.
 * The tab starts titled with the first entry's "name".
 */
package com.brarara.wcs.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.listener.ClickExpandTabListener;
import com.brarara.wcs.ui.BaseFilterActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建ExpandTabItem的工厂类
 *
 */
public class ExpandTabItemFactory {


	public static ExpandTabItem createSimpleExpandTabItem(final BaseFilterActivity activity,
														  final ExpandTabView expandTabView,
														  final JsonArray array,
														  final int tabIndex,
														  final ClickExpandTabListener listener){
		final ExpandTabItem item = new ExpandTabItem(activity);
		item.setTabIndex(tabIndex);
		final QuickAction mAction = new QuickAction(activity,expandTabView);
		mAction.setSecondaryMenu(false);
		final ArrayList<JsonObject> listGroups = new ArrayList<>();
		int size = array.size();
		// Every element must be a JSON object. The first one's "name" becomes the initial tab
		// title, so an empty array leaves the title unset.
		for(int k = 0 ; k < size ; k++){
			if(k==0){
				item.setTabName(array.get(k).getAsJsonObject().get("name").getAsString());
			}
			listGroups.add(array.get(k).getAsJsonObject());
		}
		mAction.addGroups(listGroups);
		mAction.setOnGroupItemClickListener((source,
				anchor, pos, actionId) -> {
			// Stores the chosen position under this tab's index in the activity's selection map.
			// It then renames the tab to the picked entry, refreshes and closes the menu, and
			// passes the position to the listener.
			activity.getGroupSelectedArray().put(item.getTabIndex(), pos);
			mAction.addChildern(listGroups);
			String curText = JsonUtil.jsonElementToString(array.get(pos).getAsJsonObject().get("name"));
			expandTabView.setTabName(tabIndex, curText);
			mAction.groupNotifyDataSetChanged();
			mAction.dismiss();
			listener.onClickExpandTabListener(pos);
		});
		item.setQuickAction(mAction);
		return item;
	}
}
