/*
 * Rebuilds an expand-tab filter bar, one tab per JSON array, hiding it when there are none.
 */
package com.brarara.wcs.util.view;

import android.view.View;

import com.google.gson.JsonArray;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.listener.ClickExpandTabListener;
import com.brarara.wcs.ui.BaseFilterActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.util.ExpandTabItemFactory;

import java.util.ArrayList;
import java.util.List;

public class ExpandTabViewTools {
	
	public static ExpandTabView setExpandTabView(BaseFilterActivity baseFilterActivity, ExpandTabView expandTabView, List<JsonArray> menuDatas, ClickExpandTabListener... clickExpandTabListeners){
		ArrayList<ExpandTabItem> mExpandTabItems = new ArrayList<ExpandTabItem>();

		for(int i=0; i<menuDatas.size(); i++){
			// Listeners pair with menu data by index, so there must be at least as many listeners
			// as arrays.
			mExpandTabItems.add(ExpandTabItemFactory.createSimpleExpandTabItem(baseFilterActivity, expandTabView, menuDatas.get(i), i, clickExpandTabListeners[i]));
		}
		// Clearing first makes each call replace the tabs rather than append to them.
		expandTabView.cleanAllTab();
		expandTabView.addTabs(mExpandTabItems);	
		expandTabView.commit();
		if(mExpandTabItems.size() > 0){
			expandTabView.setVisibility(View.VISIBLE);
		}else{
			expandTabView.setVisibility(View.GONE);
		}
		return expandTabView;
	}
	
}
