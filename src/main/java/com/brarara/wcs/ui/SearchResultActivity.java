/*
 * Shows a paged list of tasks that match a keyword, with a search field in the action bar,
 * optional category and sort tabs, and a QR-scan entry that can turn a scanned code into a new
 * keyword. Every search goes through searchTask. It builds the request from the shared fields
 * searchKeywords, sortType, projectId, searchType and the page counter curPage, then replaces or
 * appends rows in taskList. A searchType extra other than -1 switches to an assignment search,
 * which skips the filter tabs. The tab handlers, the keyboard search action, pull-up paging and
 * the scan result each reset or advance curPage before they call searchTask, and EventBus task
 * events patch rows in place through Common helpers.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.handmark.pulltorefresh.library.StickyScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.entity.City;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TagService;
import com.brarara.service.service.TaskService;
import com.brarara.service.sqlite.SearchAssignHistoryTable;
import com.brarara.service.sqlite.SearchHistoryTable;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.ScanOverListener;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.TaskListApplyTaskEvent;
import com.brarara.wcs.taskinterface.RefreshTaskListInterface;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.qr.WcsQrCodeActivity;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

public class SearchResultActivity extends BaseFilterActivity implements RefreshTaskListInterface, SetScanOverListener {
	@BindView(R.id.stickyLsv)
	PullToRefreshStickyScrollView stickyLsv;
	@BindView(R.id.lsv_tasks)
	NonScrollableListView lsvTasks;
	@BindDrawable(R.drawable.ic_search_normal)
	Drawable drawableLeft;
	@BindDrawable(R.drawable.icon_clear)
	Drawable drawableClear;
	@BindView(R.id.expandTabView)
	ExpandTabView expandTabView;
	@BindView(R.id.layout_data)
	FrameLayout layoutData;
	private View parentView;
	/**
	 * One-based number of the last page requested; 0 means the next searchTask call fetches page 1
	 * and replaces the list.
	 */
	private int curPage;
	/**
	 * Total number of matching tasks reported by the last successful response; pull-up paging
	 * compares it with curPage * 8.
	 */
	private int totalNum;
	private String returnMsg;
	private EasyAdapter<JsonObject> taskAdapter;
	private ArrayList<JsonObject> taskList;
	/**
	 * Read from the "projectId" extra with a default of 0; searchTask leaves it out of the request
	 * only when it is -1.
	 */
	private long projectId = -1;
	/**
	 * A value of -1 leaves "sorting" out of the request; a sort-tab click sets it from the chosen
	 * item's "id", and preSearch resets it to -1.
	 */
	private int sortType = -1;// 保留上一次选择的sortType
	private long fromTagId = -1L;// 从上一页面带过来的tagId
	/**
	 * -1 means no subcategory is chosen, and callers then fall back to fromTagId; a subcategory
	 * click sets it and a click on a top-level category with no subcategories clears it.
	 */
	private long tagId = -1L;// 选择筛选条件后的任务类别ID
	/**
	 * Tag id used by the latest search, starting as fromTagId; each search path recomputes it
	 * before calling searchTask.
	 */
	private long searchTagId = -1L;
	private String searchKeywords;
	private EditText edtInput;
	private View editView;
	private ArrayList<ExpandTabItem> tabs;
	/**
	 * Set by onActivityResult, which Android calls before onResume when this screen returns from a
	 * launched activity, so the automatic page-1 reload in onResume is skipped; the scan menu item
	 * clears it again.
	 */
	private boolean isOnActivtityResultExecute = false;
	private MenuItem mapItem;
	/**
	 * -1 selects the keyword task search with filter tabs; any other value selects the assignment
	 * search and is sent as "searchType".
	 */
	private int searchType = -1;
	/**
	 * Set from outside through setScanOverListener and called when a request-code 7 result reports
	 * a correct code.
	 */
	private ScanOverListener scanOverListener;

	/**
	 * ButterKnife binds the views and drawables before any of them are used, and EventBus
	 * registration here is undone in onDestroy. The launch extras fill the search fields, and
	 * searchTagId starts as the "tagId" extra. No search runs here: onResume loads the first page,
	 * and the filter tabs are requested only for the keyword search, so in assignment mode
	 * expandTabView stays hidden.
	 */
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		settingActionBar();
		parentView = getLayoutInflater().inflate(R.layout.activity_search_result, null);
		setContentView(parentView);
		ButterKnife.bind(this);
		EventBus.getDefault().register(this);

		this.expandTabView.setVisibility(View.GONE);
		this.tabs = new ArrayList<ExpandTabItem>();
		// 获取自定义View
		editView = getLayoutInflater().inflate(R.layout.edittext_tasksearch, null);
		edtInput = (EditText) getView(editView, R.id.edtTxt_search);
		searchType = this.getIntegerExtra("searchType", -1);
		this.fromTagId = this.getLongExtra("tagId", -1L);
		this.sortType = this.getIntegerExtra("sorting", -1);
		this.projectId = getLongExtra("projectId", 0);
		this.searchTagId = this.fromTagId;
		setListener();
		// 将自定义View添加到ActionBar
		getSupportActionBar().setCustomView(editView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// 获得关键字
		searchKeywords = this.getStringExtra("keyword", "");
		if (StringUtils.isNotEmpty(searchKeywords)) {
			this.edtInput.setText(searchKeywords);
			// Only the search icon is set here; the cursor is hidden below, so the watcher would
			// not add the clear icon either.
			this.edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
			// Places the cursor at the end of the keyword but no further than position 16: a
			// 5-character keyword puts it at 5, a 20-character one at 16.
			if (searchKeywords.length() >= 16) {
				Selection.setSelection(edtInput.getText(), 16);
			} else {
				Selection.setSelection(edtInput.getText(), searchKeywords.length());
			}
		}
		this.edtInput.clearFocus();
		this.edtInput.setCursorVisible(false);

		// taskAdapter初始化
		this.taskList = new ArrayList<>();
		// The adapter wraps taskList itself, so searchTask and the event handlers change rows by
		// mutating that list and then calling notifyDataSetChanged.
		this.taskAdapter = new EasyAdapter<JsonObject>(this, TaskListViewHolder.class, this.taskList);
		lsvTasks.setAdapter(taskAdapter);
		if (searchType == -1)
			this.getCategoryAndSorting();
	}

	/**
	 * Reloads page 1 on each resume, including the first start after onCreate, unless the resume
	 * follows an activity result, whose own handling decides whether to search.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isOnActivtityResultExecute == false) {
			showProgressView();
			curPage = 0;
			this.searchTask(searchKeywords, searchTagId);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);
		// Scanning opens the QR activity with request code 9 and passes the current tag, sort and
		// project. Clearing the result flag first means a later resume without a result reloads
		// the list again.
		menu.findItem(R.id.menu_item_scan).setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				isOnActivtityResultExecute = false;
				ActivityUtility.closeSoftInput(SearchResultActivity.this, edtInput);
				Params params = new Params();
				params.put("tagId", tagId);
				params.put("sorting", sortType);
				params.put("projectId", projectId);
				Intent qrCodeIntent = new Intent(SearchResultActivity.this, WcsQrCodeActivity.class);
				ActivityUtility.switchTo(SearchResultActivity.this, qrCodeIntent, params, 9);
				return true;
			}
		});
		mapItem = menu.findItem(R.id.menu_map);
		// The map entry of the shared menu is hidden on this screen.
		mapItem.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button acts, closing the keyboard and finishing the activity; every item
		// is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			ActivityUtility.closeSoftInput(this, edtInput);
			ActivityUtility.finish(this);
		}
		return true;
	}

	/**
	 * setting ActionBar with a custom view and a back button.
	 */
	@Override
	protected void settingActionBar() {
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);// 是否显示程序图标
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.base_action_bar_back);
	}

	private void setListener() {
		edtInput.addTextChangedListener(watcher);
		edtInput.setOnTouchListener(clear_OnTouch);
		edtInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the keyboard search action or an Enter key event starts a new search; the
				// event is consumed in every case.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					preSearch();
				}
				return true;
			}
		});

		stickyLsv.setOnRefreshListener(new OnRefreshListener2<StickyScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
				refreshView.getLoadingLayoutProxy(false, true)
						.setPullLabel(ResourceReader.readString(SearchResultActivity.this, R.string.pull_to_refresh_pullup_label));

				// 如果当前页数*8小于总条数，继续请求数据
				if (curPage * 8 < totalNum) {
					// With totalNum 20, two loaded pages leave curPage at 2, and 16 < 20 requests
					// page 3; after that 24 is not below 20, so the else branch runs. The tag
					// falls back to fromTagId while no subcategory is chosen.
					searchTagId = SearchResultActivity.this.tagId == -1 ? SearchResultActivity.this.fromTagId : SearchResultActivity.this.tagId;
					searchTask(searchKeywords, searchTagId);
				} else {
					Toast.makeText(SearchResultActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT)
							.show();
					// No request is made on this branch, so the pull indicator has to be closed
					// here; otherwise searchTask's success callback closes it.
					refreshView.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * pre search
	 */
	private void preSearch() {
		// Blank or whitespace-only input only shows a toast. A new keyword resets paging and the
		// sort choice and, for the keyword search, reloads the filter tabs for that keyword, while
		// the chosen subcategory in tagId is kept.
		String keyword = edtInput.getText().toString().trim();
		if (StringUtils.isEmpty(keyword)) {
			Toast.makeText(SearchResultActivity.this, getResources().getString(R.string.msg_keyword), Toast.LENGTH_SHORT).show();
		} else {
			// 重新搜索
			this.curPage = 0;
			this.sortType = -1;
			this.searchKeywords = keyword;
			ActivityUtility.closeSoftInput(this, edtInput);
			if (searchType == -1)
				this.getCategoryAndSorting();
			showProgressView();
			searchTagId = this.tagId == -1 ? fromTagId : this.tagId;
			searchTask(keyword, searchTagId);
		}
	}

	/**
	 * 根据关键字获取分类和排序筛选条件
	 */
	private void getCategoryAndSorting() {
		// Requests the category and sorting lists for the current keyword and selected city, then
		// rebuilds the filter tabs on the main thread. The category tab, when the response has a
		// categories array, takes index 0 and the sorting tab the next index; without categories
		// the sorting tab is index 0.
		City city = LocationService.getInstance().getSelectedCity();
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("cityId", city.getCityId());
		attrs.put("searchType", 5);
		attrs.put("keyword", this.searchKeywords);

		TagService.getInstance().getCategoryAndSortingV2(attrs).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
				.doOnError(throwable -> {
				}).subscribe(new WcsSubscriber(this) {
					public void success(JsonObject json) {
						if (StringUtils.isNotEmpty(json.toString())) {
							expandTabView.setVisibility(View.VISIBLE);
							// Old tabs are dropped before the new ones are added, so repeated
							// searches do not stack tabs.
							tabs.clear();
							expandTabView.cleanAllTab();
							int tabAdderIndex = 0;
							JsonArray categoryArray = JsonUtil.jsonElementToArray(json.get("categories"));
							JsonArray sortingsArray = JsonUtil.jsonElementToArray(json.get("sortings"));
							if (categoryArray != null) {
								ExpandTabItem item = getCategoryTabItem(categoryArray, tabAdderIndex);
								if (item != null) {
									tabs.add(item);
									tabAdderIndex++;
								}
							}

							if (sortingsArray != null) {
								ExpandTabItem item = getSortTabItem(sortingsArray, tabAdderIndex);
								if (item != null)
									tabs.add(item);
							}

							expandTabView.addTabs(tabs);
							expandTabView.commit();
						}
					}

					// Builds the two-level category tab. groups holds each top-level category, and
					// childrenByGroup maps its position to its subcategories, or to an empty list
					// when "subCategories" is absent. The tab is named after the first category
					// unless a category id equals fromTagId; that category then names the tab and
					// is preselected with its children shown.
					private ExpandTabItem getCategoryTabItem(final JsonArray categoryArr, final int tabIndex) {
						final ExpandTabItem expandTabItem = new ExpandTabItem(SearchResultActivity.this);
						expandTabItem.setTabIndex(tabIndex);
						final QuickAction quickAction = new QuickAction(SearchResultActivity.this, expandTabView);
						quickAction.setAnimStyle(R.style.PopupWindowAnimation);
						// 一级分类
						quickAction.setSecondaryMenu(true);
						JsonObject json;
						JsonArray array;
						JsonObject childJson;
						int length = categoryArr.size();
						final SparseArray<ArrayList<JsonObject>> childrenByGroup = new SparseArray<ArrayList<JsonObject>>();
						final ArrayList<JsonObject> groups = new ArrayList<JsonObject>();
						for (int i = 0; i < length; i++) {
							json = categoryArr.get(i).getAsJsonObject();
							if (i == 0)
								expandTabItem.setTabName(JsonUtil.jsonElementToString(json.get("name")));
							// 二级分类
							int categoryId = JsonUtil.jsonElementToInteger(json.get("id"));
							groups.add(json);

							if (json.get("subCategories") != null) {
								ArrayList<JsonObject> subGroups = new ArrayList<JsonObject>();
								array = JsonUtil.jsonElementToArray(json.get("subCategories"));
								int lengthChild = array.size();
								for (int j = 0; j < lengthChild; j++) {
									childJson = array.get(j).getAsJsonObject();
									subGroups.add(childJson);
								}
								childrenByGroup.put(i, subGroups);
							} else {
								childrenByGroup.put(i, new ArrayList<JsonObject>());
							}

							if (SearchResultActivity.this.fromTagId == categoryId) {
								// 选中指定的标签
								expandTabItem.setTabName(JsonUtil.jsonElementToString(json.get("name")));
								expandTabItem.setTabName(JsonUtil.jsonElementToString(json.get("name")));
								SearchResultActivity.this.getGroupSelectedArray().put(expandTabItem.getTabIndex(), i);
								quickAction.addChildern(childrenByGroup.get(i));
								quickAction.notifyDataSetChanged();
							}
						}
						quickAction.addGroups(groups);
						quickAction.setChildrenSparseArr(childrenByGroup);
						// Choosing a group always shows its children. Only a group with no
						// children counts as a final choice: it names the tab, clears the
						// subcategory selection and searches page 1 with fromTagId. A group with
						// children waits for a child click.
						quickAction.setOnGroupItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								SearchResultActivity.this.getGroupSelectedArray().put(expandTabItem.getTabIndex(), position);
								quickAction.addChildern(childrenByGroup.get(position));
								quickAction.notifyDataSetChanged();
								if (childrenByGroup.get(position).size() == 0) {
									expandTabView.setTabName(tabIndex, JsonUtil
											.jsonElementToString(categoryArr.get(position).getAsJsonObject().get("name")));
									quickAction.dismiss();
									curPage = 0;
									// A top-level category with no subcategories resets tagId to
									// -1, so the later "tagId == -1" fallbacks and this search
									// itself all use fromTagId.
									tagId = -1L;
									getChildSelectedArray().clear();
									showProgressView();
									searchTagId = SearchResultActivity.this.fromTagId;
									searchTask(SearchResultActivity.this.searchKeywords, fromTagId);
								}
							}
						});
						quickAction.setOnChildItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Finds the subcategory through the group last chosen on this tab,
								// records both selections and takes the subcategory id as tagId.
								// Position 0 names the tab after the parent group, any other
								// position after the subcategory.
								int groupIndex = SearchResultActivity.this.getGroupSelectedArray().get(expandTabItem.getTabIndex());
								SearchResultActivity.this.getCurGroupIndexArray().put(expandTabItem.getTabIndex(), groupIndex);
								SearchResultActivity.this.getChildSelectedArray().put(expandTabItem.getTabIndex(), position);
								JsonObject categoryJson = categoryArr.get(groupIndex).getAsJsonObject();
								JsonArray array = JsonUtil.jsonElementToArray(categoryJson.get("subCategories"));
								if (array.size() > 0) {
									// 设置标签名为ChildName
									Long tagId = (long) JsonUtil.jsonElementToInteger(array.get(position).getAsJsonObject().get("id"));
									SearchResultActivity.this.tagId = tagId;
									if (position == 0) {
										expandTabView.setTabName(tabIndex,
												JsonUtil.jsonElementToString(categoryArr.get(groupIndex).getAsJsonObject().get("name")));
									} else {
										expandTabView.setTabName(tabIndex,
												JsonUtil.jsonElementToString(array.get(position).getAsJsonObject().get("name")));
									}
								}
								quickAction.dismiss();
								quickAction.childNotifyDataSetChanged();
								curPage = 0;
								showProgressView();
								searchTagId = SearchResultActivity.this.tagId;
								// The local tagId is out of scope outside the if block, so this
								// passes the field, the same value as searchTagId; the search
								// restarts from page 1.
								searchTask(SearchResultActivity.this.searchKeywords, tagId);
							}
						});
						expandTabItem.setQuickAction(quickAction);
						return expandTabItem;
					}

					// Builds the single-level sorting tab, or returns null for an empty list so
					// that no tab is added. Each sorting's "type" is copied into an "id" property
					// on the response object itself, and a click reads that "id" back as sortType.
					// The tab starts with the name of the first sorting.
					private ExpandTabItem getSortTabItem(final JsonArray sortingsArray, final int tabIndex) {
						if (sortingsArray.size() == 0) {
							return null;
						}
						final ExpandTabItem expandTabItem = new ExpandTabItem(SearchResultActivity.this);
						expandTabItem.setTabIndex(tabIndex);
						final QuickAction quickAction = new QuickAction(SearchResultActivity.this, expandTabView);
						quickAction.setAnimStyle(R.style.PopupWindowAnimation);
						// 一级菜单
						quickAction.setSecondaryMenu(false);
						expandTabItem.setTabName(JsonUtil.jsonElementToString(sortingsArray.get(0).getAsJsonObject().get("name")));
						int typeValue;
						final ArrayList<JsonObject> sortList = new ArrayList<JsonObject>();
						int length = sortingsArray.size();
						for (int j = 0; j < length; j++) {
							typeValue = JsonUtil.jsonElementToInteger(sortingsArray.get(j).getAsJsonObject().get("type"));
							sortingsArray.get(j).getAsJsonObject().addProperty("id", typeValue);
							sortList.add(sortingsArray.get(j).getAsJsonObject());
						}
						quickAction.addGroups(sortList);

						quickAction.setOnGroupItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// A sort choice keeps the current category filter: it renames the
								// tab, stores the new sortType and reloads from page 1.
								expandTabView.setTabName(tabIndex,
										JsonUtil.jsonElementToString(sortList.get(position).get("name")));
								SearchResultActivity.this.getGroupSelectedArray().put(expandTabItem.getTabIndex(), position);
								quickAction.groupNotifyDataSetChanged();
								quickAction.dismiss();
								sortType = JsonUtil.jsonElementToInteger(sortList.get(position).get("id"));
								curPage = 0;
								showProgressView();
								searchTagId = SearchResultActivity.this.tagId == -1 ? SearchResultActivity.this.fromTagId
										: SearchResultActivity.this.tagId;
								searchTask(SearchResultActivity.this.searchKeywords, searchTagId);
							}

						});
						expandTabItem.setQuickAction(quickAction);
						return expandTabItem;
					}
				});
	}

	/**
	 * search tasks by keywords and tag id, loading the next page.
	 *
	 * @param keywords search keywords
	 * @param tagId    task category id, -1 for none
	 * @return always true
	 */
	private boolean searchTask(String keywords, long tagId) {
		// The keyword is written to a history table on every call, including pull-up page loads;
		// searchType decides which table is used and which parameters are sent.
		Map<String, Object> attrs = new HashMap<>();
		if (searchType != -1) {
			SearchAssignHistoryTable.getInstance().insertSearchRecord(keywords);
			attrs.put("searchType", searchType);
		} else {
			SearchHistoryTable.getInstance().insertSearchRecord(keywords);
			attrs.put("cityId", (int) LocationService.getInstance().getSelectedCity().getCityId());
			// A tagId of -1 means no category filter and leaves the parameter out.
			if (tagId != -1)
				attrs.put("tagId", tagId);
			if (-1 != projectId)
				attrs.put("projectId", projectId);
		}
		attrs.put("keyword", keywords);
		// The location array holds longitude at index 0 and latitude at index 1; when it is null,
		// both are left out.
		double[] location = LocationService.getInstance().getLocation();
		if (location != null) {
			attrs.put("longitude", location[0]);
			attrs.put("latitude", location[1]);
		}
		if (sortType != -1)
			attrs.put("sorting", sortType);
		// The page number is incremented before the request is sent, so curPage holds the last
		// page asked for; a failed request steps it back. Callers set it to 0 to start again from
		// page 1.
		attrs.put("page", ++curPage);
		// Eight rows per page; the pull-up check in setListener uses the same 8, so the two values
		// must change together.
		attrs.put("count", 8);
		hideEmptyView();

		(searchType != -1 ? TaskService.getInstance().getMyAssignTasksV2_2(attrs)
				: TaskService.getInstance().searchTasksByKeywordV2(attrs))
				.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(throwable -> {
			curPage--;
		}).subscribe(new WcsSubscriber(this) {
			public void success(JsonObject json) {
				// Page 1 replaces the list and scrolls back to the top; later pages append, so the
				// adapter shows every page loaded so far.
				if (curPage == 1) {
					taskList.clear();
					stickyLsv.getRefreshableView().scrollTo(0, 0);
				}
				totalNum = JsonUtil.jsonElementToInteger(json.get("totalNum"));
				returnMsg = JsonUtil.jsonElementToString(json.get("returnMsg"));
				JsonArray array = JsonUtil.jsonElementToArray(json.get("tasks"));// tasks
				int length = array.size();
				if (length > 0) {
					for (int i = 0; i < length; i++)
						taskList.add(array.get(i).getAsJsonObject());
				}

				hideProgressView();
				taskAdapter.notifyDataSetChanged();
				stickyLsv.onRefreshComplete();
				// Passes the accumulated list and the server's returnMsg to the base class's
				// empty-view handling after each page.
				setEmptyViewVisible(layoutData, taskList, returnMsg);
			}
		});
		return true;
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear icon appears only while there is text and the cursor is visible; otherwise
			// only the search icon remains.
			if (!TextUtils.isEmpty(s) && edtInput.isCursorVisible()) {
				edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, drawableClear, null);
			} else {
				edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
			}
		}
	};

	/**
	 * TouchListener which handle clear edt_input text event and back event.
	 */
	private OnTouchListener clear_OnTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					SearchResultActivity.this.finish();
					SearchResultActivity.this.overridePendingTransition(0, 0);
					break;
				case MotionEvent.ACTION_UP:
					// Only a release within 38 pixels of the right edge, on non-empty text,
					// empties the field.
					if ((int) event.getX() > v.getWidth() - 38) {
						if (!TextUtils.isEmpty(edtInput.getText())) {
							edtInput.setText("");
							int inputType = edtInput.getInputType();
							edtInput.setInputType(InputType.TYPE_NULL);
							edtInput.onTouchEvent(event);
							edtInput.setInputType(inputType);
							return true;
						}
					}
					break;
			}
			return false;
		}
	};

	@Override
	public int getCurrentTab() {
		// Index of the ExpandTabView's current tab, or -1 when it has none.
		if (expandTabView.getCurrentTab() != null)
			return expandTabView.getCurrentTab().getTabIndex();
		else
			return -1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	// 刷新当前页面
	public void onEventMainThread(ApplyTaskEvent event) {
		// EventBus delivers this on the main thread, as the onEventMainThread name requests, so
		// the list and adapter are updated without switching threads.
		Common.refreshTaskList(taskList, taskAdapter, event.taskId, event.assignmentStatus, event.assignmentId);
	}

	@Override
	public void refreshTaskList(long taskId, int assignmentStatus, long assignmentId) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Android runs this before onResume, so the flag is set first to keep onResume from
		// reloading as well. Code 7 checks the "isCorrect" extra: a correct code notifies
		// scanOverListener, and a wrong one shows a dialog containing the scanned text. Code 9
		// comes from the scan menu item.
		super.onActivityResult(requestCode, resultCode, data);
		isOnActivtityResultExecute = true;
		if (resultCode == RESULT_OK) {
			String qrCodeResult;
			switch (requestCode) {
				case 7://验证协商码
					qrCodeResult = data.getExtras().getString("scanQrCodeResult");
					if (data.getBooleanExtra("isCorrect", false)) {//输入正确
						if (scanOverListener != null) {
							scanOverListener.scanOver();
						}
					} else {
						ButtonDialog buttonDialog = new ButtonDialog(getResources().getString(R.string.msg_qr) + qrCodeResult + getResources().getString(R.string.msg_qr1));
						new CommonDialog(this, buttonDialog, 1).show();
					}
					break;
				case 9:
					qrCodeResult = data.getExtras().getString("scanQrCodeResult");
					if (StringUtils.isNotEmpty(qrCodeResult)) {
						// When dispatcherAfterScanCode returns false, the scanned text becomes the
						// new keyword and page 1 is searched with the current tag, keeping the
						// sort choice; when it returns true, nothing is reloaded here.
						if (ActivityUtility.dispatcherAfterScanCode(this, qrCodeResult, null) == false) {
							// This is Keywords search
							searchKeywords = qrCodeResult;
							edtInput.setText(qrCodeResult);
							if (searchKeywords.length() >= 16) {
								Selection.setSelection(edtInput.getText(), 16);
							} else {
								Selection.setSelection(edtInput.getText(), searchKeywords.length());
							}
							curPage = 0;
							showProgressView();
							searchTask(searchKeywords, tagId == -1 ? fromTagId : tagId);
						}
					}
					break;
			}
		}
	}

	public void onEventMainThread(TaskListApplyTaskEvent event) {
		// Only events that carry an obj update the matching row's apply status.
		if (event.obj != null) {
			Common.refreshStatusForApply(taskList, taskAdapter, event.taskId, event.obj);
		}
	}

	@Override
	public void setScanOverListener(ScanOverListener scanOverListener) {
		this.scanOverListener = scanOverListener;
	}
}
