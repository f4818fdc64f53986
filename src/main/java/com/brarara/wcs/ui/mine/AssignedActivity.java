/*
 * Shows the tasks assigned to the signed-in user, either as a pull-to-refresh list or as map
 * markers, switched through two options-menu items. Every request goes through getTaskList, which
 * sends the page, category, sort order, page size and location. Its response fills listData or
 * mapData and, when the tab list is empty, rebuilds the category and sorting filter tabs. Picking
 * a tab stores the choice in tagId or sortType and refreshes whichever view isMapViewMode reports,
 * so the menu must exist before any tab is used. List and map keep separate server page counters.
 */
package com.brarara.wcs.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.service.utils.JsonUtils;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.dialog.CommonDialog;
import com.brarara.wcs.entity.ButtonDialog;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.listener.ScanOverListener;
import com.brarara.wcs.listener.SetScanOverListener;
import com.brarara.wcs.ui.BaseFilterActivity;
import com.brarara.wcs.ui.SearchActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.widget.MapPopWindow;
import com.brarara.wcs.ui.widget.WcsMapView;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * needLogin marks the screen as needing a signed-in user; SetScanOverListener lets one registered
 * ScanOverListener hear of a passed QR scan handled in onActivityResult.
 */
@WcsActivityAnnotation(needLogin = true)
public class AssignedActivity extends BaseFilterActivity implements View.OnClickListener, SetScanOverListener {

    @BindView(R.id.expand_tab)
    ExpandTabView expandTabView;
    @BindView(R.id.list_view)
    PullToRefreshListView listView;
    @BindView(R.id.wcs_baidumap_view)
    WcsMapView wcsBaiduMapView;

    /**
     * listData is the adapter's backing list, so it is filled and cleared in place and then
     * notifyDataSetChanged is called; mapData holds every loaded map location, which is sliced for
     * display.
     */
    private ArrayList<JsonObject> listData;
    private ArrayList<JsonObject> mapData;

    private EasyAdapter<JsonObject> taskAdapter;
    private ArrayList<ExpandTabItem> listExpandTabs;

    /**
     * 1-based index of the slice of mapData shown on the map, each slice holding count entries.
     */
    private int currentPage = 1;
    private int totalPage;
    /**
     * Page size sent as "count"; also the slice width for local map paging.
     */
    private int count = 20;
    /**
     * -1 means no category chosen, which getTaskList sends as categoryId 0.
     */
    private int tagId = -1;
    /**
     * Sort code sent as "sorting"; replaced by the "type" of the chosen sorting entry.
     */
    private int sortType = 4;

    private String returnMsg;
    private String title;
    /**
     * Next server page to request for the map and for the list; each moves on only after a page is
     * applied and is reset to 1 on refresh.
     */
    private int mapPage = 1;
    private int listPage = 1;

    private Menu optionsMenu;
    protected MenuItem menuMapItem;
    private ScanOverListener scanOverListener;
    BaseMapView mapView;
    /**
     * Kept as the anchor view for the marker popup window.
     */
    private View parentView;
    public static final int SEARCH_TYPE_LIST = 1;
    public static final int SEARCH_TYPE_MAP = 2;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {

        // The root is inflated by hand so it can be kept in parentView; ButterKnife.bind must
        // follow setContentView because it looks the views up in the content.
        parentView = getLayoutInflater().inflate(R.layout.activity_mine_assign, null);
        setContentView(parentView);
        ButterKnife.bind(this);

        listData = new ArrayList<>();
        mapData = new ArrayList<>();

        listExpandTabs = new ArrayList<>();
        // The adapter is given listData itself, which later code fills and clears before notifying
        // it.
        taskAdapter = new EasyAdapter<>(this, TaskListViewHolder.class, listData);
        listView.setAdapter(taskAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down goes back to page 1 and empties the tabs, so the response rebuilds the
                // filter tabs and clears listData before adding rows.
                listPage = 1;
                listExpandTabs.clear();
                expandTabView.cleanAllTab();
                expandTabView.commit();
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up requests listPage, which already points one past the last page loaded.
                loadMoreData();
            }
        });
        initTask();

        mapView = wcsBaiduMapView.getMapView();
        mapView.init();
        mapView.showMyLocationOnMap();
        mapView.setZoomPadding(0, 0, 0, 0);
        wcsBaiduMapView.hideNextPage();
        wcsBaiduMapView.setRefreshButtonClickListener(v -> refreshMapData());
        // Previous-slice button: with currentPage 3 and count 20 it shows entries 20 to 40,
        // clamped to the loaded size, and becomes slice 2; on slice 1 it does nothing.
        wcsBaiduMapView.setPreButtonClickListener(v -> {
            if (currentPage == 1) {
                return;
            }
            int size = mapData.size();
            int start = (currentPage - 2) * count;
            int end = (currentPage - 1) * count;
            if (end > size) end = size;
            currentPage--;
            renderBaiduMap(start, end);
        });
        // Next-slice button: when the next slice number is not below mapPage it fetches another
        // server page; otherwise, say currentPage 1, mapPage 3, count 20, it shows entries 20 to
        // 40 and becomes slice 2.
        wcsBaiduMapView.setNextButtonClickListener(v -> {
            if (currentPage + 1 >= mapPage) {
                loadMoreMapData();
            } else {
                int size = mapData.size();
                int start = currentPage * count;
                int end = (currentPage + 1) * count;
                if (end > size) end = size;
                currentPage++;
                renderBaiduMap(start, end);
            }
        });
    }

    /**
     * Replaces all markers with one per mapData entry from start (inclusive) to end (exclusive);
     * both must lie within 0..mapData.size() or subList throws. Each marker carries its whole JSON
     * entry as extra data, and a marker click with a non-null object opens a popup listing that
     * object's "tasks" at the bottom of parentView. The click listener is set again on every
     * render.
     */
    private void renderBaiduMap(int start, int end) {
        List<OverlayEntity> overlays = new ArrayList<>();
        for (JsonObject jsonObject : mapData.subList(start, end)) {
            double lat = JsonUtil.jsonElementToDouble(jsonObject.get("lat"));
            double lng = JsonUtil.jsonElementToDouble(jsonObject.get("lng"));
            OverlayEntity baiduOverlay = new OverlayEntity();
            baiduOverlay.setLatitude(lat);
            baiduOverlay.setLongitude(lng);
            baiduOverlay.setExtraData(jsonObject);
            overlays.add(baiduOverlay);
        }
        mapView.cleanOverlay();
        mapView.addOverlay(overlays);
        mapView.render();
        mapView.setGoogleMarkerClickListener(new BaseMapView.GoogleMarkerClickListener() {
            @Override
            public void onGoogleMarkerClick(JsonObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                JsonArray tasks = JsonUtil.jsonElementToArray(jsonObject.get("tasks"));
                MapPopWindow mapPopWindow = new MapPopWindow(AssignedActivity.this, tasks);
                mapPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Clears the tabs before the first list request so its response builds them.
     */
    private void initTask() {
        showProgressView();
        listExpandTabs.clear();
        expandTabView.cleanAllTab();
        expandTabView.commit();
        getListData();
    }

    private void loadMoreData() {
        showProgressView();
        getListData();
    }

    /**
     * Resets to page 1 so the response clears listData before adding rows.
     */
    private void refreshData() {
        showProgressView();
        listPage = 1;
        getListData();
    }

    private void initMapTask() {
        showProgressView();
        getMapData();
    }

    private void loadMoreMapData() {
        showProgressView();
        getMapData();
    }

    /**
     * Restarts map paging: server page 1 makes the response clear mapData, and the local slice
     * goes back to the first.
     */
    private void refreshMapData() {
        showProgressView();
        mapPage = 1;
        currentPage = 1;
        getMapData();
    }

    private void getListData() {
        getTaskList(false);
    }

    /**
     * Each map request clears the filter tabs, so every map response rebuilds them from its own
     * "categories" and "sortings".
     */
    private void getMapData() {
        listExpandTabs.clear();
        expandTabView.cleanAllTab();
        expandTabView.commit();
        getTaskList(true);
    }

    /**
     * Sends one page request on an io thread and handles the response on the main thread. isMap
     * picks which page counter and search type are sent and which buffer the response fills.
     */
    public void getTaskList(boolean isMap) {
        Map<String, Object> params = new HashMap<>();
        if (isMap) {
            params.put("page", mapPage);
            params.put("searchType", SEARCH_TYPE_MAP);
        } else {
            params.put("page", listPage);
            params.put("searchType", SEARCH_TYPE_LIST);
        }

        if (tagId == -1) {
            params.put("categoryId", 0);
        } else {
            params.put("categoryId", tagId);
        }

        // Sent only when a location is known; index 0 goes out as longitude and index 1 as
        // latitude.
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }
        params.put("count", count);
        params.put("sorting", sortType);
        TaskService.getInstance().getMyAssignTasksV2_2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(AssignedActivity.this) {
                    @Override
                    public void success(JsonObject jsonObject) {
                        // Tabs are rebuilt only after being cleared; indices are given in order,
                        // so the sorting tab gets index 1 when a category tab was added and 0
                        // otherwise, and the bar is hidden when neither exists.
                        if (listExpandTabs.size() == 0) {
                            JsonArray tags = JsonUtil.jsonElementToArray(jsonObject.get("categories"));
                            JsonArray sortings = JsonUtil.jsonElementToArray(jsonObject.get("sortings"));
                            int tabIndex = 0;
                            if (tags != null && tags.size() > 0) {
                                ExpandTabItem tagTabItem = getCategoryTabItem(tags, tabIndex);
                                if (tagTabItem != null) {
                                    listExpandTabs.add(tagTabItem);
                                    tabIndex++;
                                }
                            }
                            if (sortings != null && sortings.size() > 0) {
                                ExpandTabItem leastTabItem = getTabItemByJsonArray(sortings, tabIndex);
                                if (leastTabItem != null) {
                                    listExpandTabs.add(leastTabItem);
                                }
                            }
                            expandTabView.addTabs(listExpandTabs);
                            expandTabView.commit();
                            if (listExpandTabs.size() > 0) {
                                expandTabView.setVisibility(View.VISIBLE);
                            } else {
                                expandTabView.setVisibility(View.GONE);
                            }
                        }
                        returnMsg = JsonUtil.jsonElementToString(jsonObject.get("returnMsg"));
                        JsonArray mapDataList = JsonUtil.jsonElementToArray(jsonObject.get("locations"));
                        JsonArray tasks = JsonUtil.jsonElementToArray(jsonObject.get("tasks"));
                        int totalNum = JsonUtil.jsonElementToInteger(jsonObject.get("totalNum"));
                        // Each buffer is cleared when its own page counter is 1, whichever mode
                        // made the request.
                        if (mapPage == 1) {
                            mapData.clear();
                        }
                        if (listPage == 1) {
                            listData.clear();
                            taskAdapter.notifyDataSetChanged();
                        }


                        // Map pages are appended to mapData and all loaded points are drawn at
                        // once, then mapPage moves on to the next server page.
                        if (isMap) {
                            totalPage = getPageCount(totalNum, count);
                            for (JsonElement je : mapDataList) {
                                JsonObject task = JsonUtils.jsonElementToJsonObject(je);
                                mapData.add(task);
                            }
                            int size = mapData.size();
                            renderBaiduMap(0, size);
                            mapPage++;
                        } else {
                            // An empty page returns early. It hides the map menu item when no rows
                            // are loaded and skips
                            // dismissDialog and listPage++, so the next pull-up asks for the same
                            // page again.
                            if (tasks.size() == 0) {
                                hideProgressView();
                                setEmptyViewVisible(listData, returnMsg);
                                listView.onRefreshComplete();
                                menuMapItem.setVisible(!listData.isEmpty());
                                return;
                            }

                            // Rows are appended; after a refresh listData was emptied above, so
                            // the list then holds only the new first page.
                            for (JsonElement je : tasks) {
                                JsonObject task = JsonUtils.jsonElementToJsonObject(je);
                                listData.add(task);
                            }

                            taskAdapter.notifyDataSetChanged();
                            listView.onRefreshComplete();
                            setEmptyViewVisible(listData, returnMsg);
                            listPage++;
                        }
                        dismissDialog();
                        hideProgressView();
                    }
                });
    }

    /**
     * Ceiling division: 45 items at 20 per page give (45 + 19) / 20 = 3 pages, and 0 items give 0.
     */
    private int getPageCount(int totalNum, int count) {
        return (totalNum + count - 1) / count;
    }

    /**
     * Builds the two-level category tab: groups come from categoryArr, and arr maps each group
     * index to its "subCategories" or an empty list. The tab is named after the first category
     * unless a group or sub-category id equals tagId; a group's own match stops its sub-categories
     * from being matched. On a match the selection arrays and the QuickAction selection are
     * restored and that group's children are loaded.
     */
    private ExpandTabItem getCategoryTabItem(final JsonArray categoryArr, final int tabIndex) {
        final ExpandTabItem tagTabItem = new ExpandTabItem(this);
        tagTabItem.setTabIndex(tabIndex);
        final QuickAction quickAction = new QuickAction(this, expandTabView);
        quickAction.setSecondaryMenu(true);
        final int size = categoryArr.size();
        final SparseArray<ArrayList<JsonObject>> arr = new SparseArray<>();
        ArrayList<JsonObject> groupItemList = new ArrayList<>();
        // Entry 0 is overwritten in the loop whenever categoryArr is non-empty.
        arr.put(0, new ArrayList<>());

        for (int i = 0; i < size; i++) {
            JsonObject category = categoryArr.get(i).getAsJsonObject();
            groupItemList.add(category);
            if (i == 0) {
                tagTabItem.setTabName(JsonUtil.jsonElementToString(category.get("name")));
            }
            ArrayList<JsonObject> childrenItemList;

            boolean itemFlag = false;
            long categoryId = JsonUtil.jsonElementToLong(category.get("id"));
            if (tagId == categoryId) {
                tagTabItem.setTabName(JsonUtil.jsonElementToString(category.get("name")));
                itemFlag = true;
                getGroupSelectedArray().put(tagTabItem.getTabIndex(), i);
            }

            if (category.get("subCategories") != null) {
                childrenItemList = new ArrayList<>();
                JsonArray subCategories = JsonUtil.jsonElementToArray(category.get("subCategories"));
                int subSize = subCategories.size();
                for (int subIndex = 0; subIndex < subSize; subIndex++) {
                    JsonObject subCategory = subCategories.get(subIndex).getAsJsonObject();
                    if (JsonUtil.jsonElementToLong(subCategory.get("id")) == tagId && !itemFlag) {
                        tagTabItem.setTabName(JsonUtil.jsonElementToString(subCategory.get("name")));
                        getGroupSelectedArray().put(tagTabItem.getTabIndex(), i);
                        getCurGroupIndexArray().put(tagTabItem.getTabIndex(), i);
                        getChildSelectedArray().put(tagTabItem.getTabIndex(), subIndex);
                        quickAction.setSelection(i, subIndex);
                        itemFlag = true;
                    }
                    childrenItemList.add(subCategory);
                }
                arr.put(i, childrenItemList);
            } else {
                arr.put(i, new ArrayList<>());
            }

            // Only the matched group's children are loaded up front, so a restored filter opens on
            // its own sub-list.
            if (itemFlag) {
                quickAction.addChildern(arr.get(i));
                quickAction.notifyDataSetChanged();
            }
        }

        quickAction.addGroups(groupItemList);
        quickAction.setChildrenSparseArr(arr);
        // Group click records the group for this tab and shows its children; the child click
        // listener below reads that recorded group back.
        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getGroupSelectedArray().put(tagTabItem.getTabIndex(), position);
                quickAction.addChildern(arr.get(position));
                quickAction.notifyDataSetChanged();
                // A group without sub-categories is a final choice. It clears the child selection
                // and filters by the group's own id.
                if (arr.get(position).size() == 0) {
                    getChildSelectedArray().clear();
                    title = JsonUtil.jsonElementToString(categoryArr.get(position).getAsJsonObject().get("name"));
                    quickAction.dismiss();
                    expandTabView.setTabName(tabIndex, title);
                    tagId = JsonUtil.jsonElementToInteger(categoryArr.get(position).getAsJsonObject().get("id"));
                    if (isMapViewMode()) {
                        refreshMapData();
                    } else {
                        refreshData();
                    }
                }
                quickAction.notifyDataSetChanged();
            }
        });

        // Child click resolves the group from the recorded selection, sets tagId to the child's id
        // and names the tab after the parent group for the first child or after the child
        // otherwise, then refreshes the current view. If the group has no sub-categories, the
        // selection is still recorded and the view refreshed, but tagId and the title stay
        // unchanged.
        quickAction.setOnChildItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int groupPos = getGroupSelectedArray().get(tagTabItem.getTabIndex());
                getCurGroupIndexArray().put(tagTabItem.getTabIndex(), groupPos);
                getChildSelectedArray().put(tagTabItem.getTabIndex(), position);
                JsonArray subCategories = JsonUtil.jsonElementToArray(categoryArr.get(groupPos).getAsJsonObject().get("subCategories"));
                if (subCategories.size() > 0) {
                    tagId = JsonUtil.jsonElementToInteger(subCategories.get(position).getAsJsonObject().get("id"));
                    if (position == 0) {
                        title = JsonUtil.jsonElementToString(categoryArr.get(groupPos).getAsJsonObject().get("name"));
                    } else {
                        title = JsonUtil.jsonElementToString(subCategories.get(position).getAsJsonObject().get("name"));
                    }
                    expandTabView.setTabName(tabIndex, title);
                }
                quickAction.groupNotifyDataSetChanged();
                quickAction.dismiss();
                if (isMapViewMode()) {
                    refreshMapData();
                } else {
                    refreshData();
                }
            }
        });
        quickAction.setAnimStyle(R.style.PopupWindowAnimation);
        quickAction.notifyDataSetChanged();
        tagTabItem.setQuickAction(quickAction);
        return tagTabItem;
    }

    /**
     * Builds the one-level sorting tab, named after the first entry or after the last entry whose
     * "type" equals sortType. Clicking an entry stores its "type" in sortType, renames the tab and
     * refreshes whichever view is showing.
     */
    private ExpandTabItem getTabItemByJsonArray(final JsonArray jsonArray, final int tabIndex) {
        final ExpandTabItem leastTabItem = new ExpandTabItem(this);
        leastTabItem.setTabIndex(tabIndex);
        final QuickAction quickAction = new QuickAction(this, expandTabView);
        quickAction.setSecondaryMenu(false);
        final int size = jsonArray.size();
        ArrayList<JsonObject> groupItemList = new ArrayList<>();
        JsonObject category;
        String categoryName;
        for (int i = 0; i < size; i++) {
            category = jsonArray.get(i).getAsJsonObject();
            // Every entry must carry "name" and "type", read with getAsString and getAsInt.
            categoryName = jsonArray.get(i).getAsJsonObject().get("name").getAsString();
            if (i == 0 || category.get("type").getAsInt() == sortType) {
                leastTabItem.setTabName(categoryName);
            }
            groupItemList.add(category);
        }

        quickAction.addGroups(groupItemList);
        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getGroupSelectedArray().put(tabIndex, position);
                String title = JsonUtil.jsonElementToString(jsonArray.get(position).getAsJsonObject().get("name"));
                expandTabView.setTabName(tabIndex, title);
                sortType = groupItemList.get(position).get("type").getAsInt();
                quickAction.groupNotifyDataSetChanged();
                quickAction.dismiss();
                if (isMapViewMode()) {
                    refreshMapData();
                } else {
                    refreshData();
                }
            }
        });

        leastTabItem.setQuickAction(quickAction);
        return leastTabItem;
    }

    /**
     * Builds a one-level page-size tab from entries carrying "name" and "cnt"; jsonArray must be
     * non-empty because the tab is named after entry 0. Clicking sets count, the page size sent to
     * the server and used for map slices, then refreshes the current view.
     */
    private ExpandTabItem getPageItemByJsonArray(final JsonArray jsonArray, final int tabIndex) {
        final ExpandTabItem pageTabItem = new ExpandTabItem(this);
        pageTabItem.setTabIndex(tabIndex);
        final QuickAction quickAction = new QuickAction(this, expandTabView);
        quickAction.setSecondaryMenu(false);
        final int size = jsonArray.size();
        ArrayList<JsonObject> groupItemList = new ArrayList<>();
        JsonObject category;
        String categoryName;
        categoryName = jsonArray.get(0).getAsJsonObject().get("name").getAsString();
        pageTabItem.setTabName(categoryName);

        for (int i = 0; i < size; i++) {
            category = jsonArray.get(i).getAsJsonObject();
            groupItemList.add(category);
        }

        quickAction.addGroups(groupItemList);
        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getGroupSelectedArray().put(tabIndex, position);
                String title = JsonUtil.jsonElementToString(jsonArray.get(position).getAsJsonObject().get("name"));
                expandTabView.setTabName(tabIndex, title);
                count = groupItemList.get(position).get("cnt").getAsInt();
                quickAction.groupNotifyDataSetChanged();
                quickAction.dismiss();
                if (isMapViewMode()) {
                    refreshMapData();
                } else {
                    refreshData();
                }
            }

        });

        pageTabItem.setQuickAction(quickAction);
        return pageTabItem;
    }

    /**
     * Map mode is read from the menu: the map item's click makes the list item visible and the
     * list item's click hides it again. optionsMenu must already be set by onCreateOptionsMenu.
     */
    private boolean isMapViewMode() {
        return optionsMenu.findItem(R.id.menu_list).isVisible();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        setUpMenu(menu);
        return true;
    }

    public void setUpMenu(Menu menu) {
        optionsMenu = menu;
        menuMapItem = optionsMenu.findItem(R.id.menu_map);
        MenuItem menuListItem = optionsMenu.findItem(R.id.menu_list);
        // Switching to the map hides the empty view and loads mapPage as it stands, unlike the
        // refresh button, which resets it.
        menuMapItem.setOnMenuItemClickListener(menuItem -> {
            listView.setVisibility(View.GONE);
            wcsBaiduMapView.setVisibility(View.VISIBLE);
            menuMapItem.setVisible(false);
            menuListItem.setVisible(true);
            hideEmptyView();
            initMapTask();
            return true;
        });
        // Switching back clears the tabs so the next list response rebuilds them, and requests
        // listPage as it stands.
        menuListItem.setOnMenuItemClickListener(menuItem -> {
            listView.setVisibility(View.VISIBLE);
            wcsBaiduMapView.setVisibility(View.GONE);
            menuMapItem.setVisible(true);
            menuListItem.setVisible(false);
            listExpandTabs.clear();
            expandTabView.cleanAllTab();
            expandTabView.commit();
            getListData();
            return true;
        });
        MenuItem menuSearch = optionsMenu.findItem(R.id.menu_item_search);
        // Search opens SearchActivity with fixed filter values and a global search scope of
        // "assigned".
        menuSearch.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Params params = new Params();
                params.put("tagId", -2);
                params.put("sorting", -1);
                params.put("projectId", -2);
                params.put("globalSearch", "assigned");
                ActivityUtility.switchTo(AssignedActivity.this, SearchActivity.class, params);
                return true;
            }

        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Keeps a single listener; a new call replaces the old one.
     */
    @Override
    public void setScanOverListener(ScanOverListener listener) {
        scanOverListener = listener;
    }

    @Override
    public int getCurrentTab() {
        return expandTabView.getCurrentTab().getTabIndex();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request code 7: QR code scan
        if (requestCode == 7) {
            // A correct scan only notifies the registered listener, if any; an incorrect one shows
            // a dialog with the scanned text placed between two message strings. Other result
            // codes are ignored.
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("scanQrCodeResult");
                boolean isCorrect = data.getBooleanExtra("isCorrect", false);
                if (isCorrect) {
                    if (scanOverListener != null) {
                        scanOverListener.scanOver();
                    }
                } else {
                    String msg1 = getResources().getString(R.string.msg_qr) + result + getResources().getString(R.string.msg_qr1);
                    ButtonDialog dialog = new ButtonDialog(msg1);
                    new CommonDialog(this, dialog, 1).show();
                }
            }
        }
    }
}
