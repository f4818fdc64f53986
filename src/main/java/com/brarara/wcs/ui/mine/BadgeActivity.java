/*
 * Shows two badge lists that are filled from a single request. Entries under "customerbadgesRet"
 * go to the upper list and entries under "sysbadgesRet" go to the lower list, and both lists sit
 * inside a pull-to-refresh scroll view. Each adapter wraps its backing list directly, so results
 * are written into those same list objects and then announced with notifyDataSetChanged. Tapping
 * an upper badge opens ProjectsActivity filtered by that badge. Tapping a lower badge opens
 * WebActivity at the badge's clickLink with its id appended.
 */
package com.brarara.wcs.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.service.AccountService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.MyBadgeListviewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.ProjectsActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import uk.co.bradedex.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = true)
public class BadgeActivity extends BaseWebViewActivity implements View.OnClickListener {
	public static String TAG = "ChannelActivity";

	@BindView(R.id.badge_listview_get) ListView listView_get;
	@BindView(R.id.badge_listview_no) ListView listView_no;

	/**
	 * Found with findViewById in initView rather than bound, so it is null until initView has run.
	 */
	private PullToRefreshScrollView myscoollview;
	private EasyAdapter<JsonObject> badgeListviewAdp, badge2ListviewAdp;
	private List<JsonObject> badgelist,badgelist2;

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.activity_badge);
		ButterKnife.bind(this);

		// Order matters: initData sets adapters on the bound list views, and setListener attaches
		// a listener to myscoollview, which only initView assigns.
		initView();
		initData();
		setListener();
	}

	private void initView() {
		//徽章
		setTitle(""+ResourceReader.readString(this, R.string.my_badge));
		myscoollview = (PullToRefreshScrollView) findViewById(R.id.badge_scrollview);
	}

	private void initData() {
		badgelist = new ArrayList<JsonObject>();
		badgelist2 = new ArrayList<JsonObject>();
		// Both adapters hold these exact list instances, so the lists must only ever be cleared
		// and refilled, never reassigned.
		badgeListviewAdp = new EasyAdapter<>(this, MyBadgeListviewHolder.class, badgelist);
		badge2ListviewAdp = new EasyAdapter<>(this, MyBadgeListviewHolder.class, badgelist2);
		listView_get.setAdapter(badgeListviewAdp);
		listView_no.setAdapter(badge2ListviewAdp);
		getBadgeData();
	}

	private void setListener() {
		listView_get.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes badgelist directly, so it relies on the list view showing
				// badgelist entries one-for-one.
				JsonObject pItem = badgelist.get(position);
				long badgeId = JsonUtil.jsonElementToLong(pItem.get("id"));
				String tagName = JsonUtil.jsonElementToString(pItem.get("name"));
				Params params = new Params();
				// The badge id and name travel as extras; the fixed searchType, type and pageType
				// values go along unchanged for ProjectsActivity to read.
				params.put("badgeId", badgeId);
				params.put("tagName", tagName);
				params.put("searchType", 5);
				params.put("type", 2);
				params.put("pageType", 6);
				ActivityUtility.switchTo(BadgeActivity.this, ProjectsActivity.class, params);
			}
		});

		listView_no.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String clikclink = JsonUtil.jsonElementToString(badgelist2.get(position).get("clickLink"));
				String title = JsonUtil.jsonElementToString(badgelist2.get(position).get("name"));
				String id2 = JsonUtil.jsonElementToString(badgelist2.get(position).get("id"));
				Params params = new Params();
				params.put("title", title);
				// The id is joined to clickLink with no separator, so clickLink must already end
				// where the id belongs: a link ending in "=" plus id "42" gives a URL ending in
				// "=42".
				params.put("url", clikclink+id2);
				params.put("isClickShensuButton", true);
				ActivityUtility.switchTo(BadgeActivity.this, WebActivity.class, params);
			}
		});

		myscoollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getBadgeData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});
	}

	/**
	 * The request runs on the io scheduler and results arrive on the main thread, where the lists
	 * and adapters are touched. doOnError only ends the pull, so errors still reach
	 * WcsSubscriber.
	 */
	private void getBadgeData(){
		AccountService.getInstance()
				.getBadgesV2_2()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(e -> myscoollview.onRefreshComplete())
				.subscribe(
						new WcsSubscriber(BadgeActivity.this){
							@Override
							public void success(JsonObject result) {
								// The first list is always emptied, so a response without
								// "customerbadgesRet" leaves the upper list empty. The second list
								// is cleared only inside its own branch, so a missing
								// "sysbadgesRet" keeps the previous lower entries.
								badgelist.clear();
								JsonArray result1 = result.getAsJsonArray("customerbadgesRet");
								JsonArray result2 = result.getAsJsonArray("sysbadgesRet");
								if (result1 != null) {
									badgelist.clear();
									for (int i = 0; i < result1.size(); i++) {
										JsonObject item = result1.get(i).getAsJsonObject();
										// The response object itself is modified: every customer
										// badge gets a "type" property of 0, and system badges get
										// 1 further down.
										item.addProperty("type", 0);
										badgelist.add(item);
									}
									badgeListviewAdp.notifyDataSetChanged();
									// Called after notifyDataSetChanged in both branches, so the
									// upper list view is resized even when it has just been
									// emptied.
									Common.setListViewHeightBasedOnChildren(listView_get);
								} else {
									badgeListviewAdp.notifyDataSetChanged();
									Common.setListViewHeightBasedOnChildren(listView_get);
								}
								if (result2 != null) {
									badgelist2.clear();
									for (int i = 0; i < result2.size(); i++) {
										JsonObject item = result2.get(i).getAsJsonObject();
										item.addProperty("type", 1);
										badgelist2.add(item);
									}
									badge2ListviewAdp.notifyDataSetChanged();
									Common.setListViewHeightBasedOnChildren(listView_no);
								}
								// A successful refresh ends the pull here; a failed one ends it in
								// doOnError.
								myscoollview.onRefreshComplete();
							}
						}
				);
	}

	@Override
	public void onClick(View view) {

	}
}
