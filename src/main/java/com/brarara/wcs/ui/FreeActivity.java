/*
 * Shows a paged, filterable list of free messages. On creation it asks the service for category
 * and sorting lists, builds up to two dropdown tabs from them, and loads the first page. Choosing
 * a tab entry, pulling down or pulling up all go back through init(), which requests one page of
 * 20 with the current categoryId, sortType and page and appends the results to msgList. The fields
 * page, totalNum, categoryId and sortType are shared between the listeners and init(), so a
 * listener must set them before it calls init(). Tapping a message opens its clickLink, and the
 * options menu opens message settings.
 */
package com.brarara.wcs.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.service.AvailableService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.FreeMessageViewHolder;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.brarara.wcs.util.system.ActivityUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * 免费信息
 */
public class FreeActivity extends BaseFilterActivity {

    @BindView(R.id.expandTabView)
    ExpandTabView expandTab;
    @BindView(R.id.pullToRefreshListView_free)
    PullToRefreshListView listViewFree;

    /**
     * Built over msgList in onCreateHandledException; every change to msgList in this class is
     * followed by notifyDataSetChanged so the list view catches up.
     */
    private EasyAdapter<JsonObject> msgAdapter;

    private Handler mHandler;
    private ArrayList<ExpandTabItem> tabs;

    /**
     * 1-based page number sent to the server; set back to 1 whenever the list is cleared and
     * raised only by pull-up.
     */
    int page = 1;
    private ArrayList<JsonObject> msgList;
    /**
     * Total message count from the last response; pull-up compares it with page * 20 to decide
     * whether another page exists.
     */
    int totalNum;
    String returnMsg;

    /**
     * Read from the starting intent, 0 when absent, and only passed on to MessageSettingActivity.
     */
    int allowGpsTrack;
    private ProgressDialog prgDlg;
    /**
     * Filter and sort values sent with every page request; -1 and 0 are sent until the user picks
     * a tab entry.
     */
    private int categoryId = -1;
    private int sortType = 0;
    /**
     * True once a category tab was built; from then on, tab index 0 means category and any other
     * index means sort.
     */
    private boolean hasCategoryTab = false;

    AvailableService mAvailableService;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // init views
        setContentView(R.layout.activity_free);
        // Binding must come before any use of expandTab or listViewFree below.
        ButterKnife.bind(this);

        GuidePageManager.showGuideView(this, null, null, 100, GuidePageTipsView.GUIDE_TYPE_FREE);
        this.allowGpsTrack = this.getIntent()
                .getIntExtra("allowGpsTrack", 0);

        // view init
        prgDlg = new ProgressDialog(this);
        prgDlg.setCancelable(false);
        // msgList is created before the adapter and before init(), since both the adapter and the
        // response handler use it.
        this.msgList = new ArrayList<>();
        this.msgAdapter = new EasyAdapter<>(this, FreeMessageViewHolder.class, msgList);
        this.listViewFree.setAdapter(msgAdapter);

        // Requests the filter tabs, then loads page 1 with the default filter, then wires the pull
        // and click listeners.
        getCategoryAndSorting();
        init();
        setListeners();
    }

    /**
     * Index of the open tab in expandTab, or -1 when none is open.
     */
    @Override
    public int getCurrentTab() {
        if (this.expandTab.getCurrentTab() != null)
            return this.expandTab.getCurrentTab().getTabIndex();
        return -1;
    }

    /**
     * Fetches categories and sortings and turns each non-empty array into one tab. The category
     * tab, when built, takes index 0 and the sorting tab takes the next index; with both arrays
     * present the tabs are 0 and 1, with only sortings the sorting tab is 0. Tabs are added to
     * expandTab and committed only inside the success callback.
     */
    private void getCategoryAndSorting() {

        HashMap<String, Object> params = new HashMap<>();
        AvailableService.getInstance().getFreeCategory(params)
                .subscribe(new WcsSubscriber(this) {

                    @Override
                    public void success(JsonObject response) {
                        int tabIndex = 0;
                        JsonArray freeCategory = JsonUtil.jsonElementToArray(response
                                .get("categories"));

                        JsonArray freeSorting = JsonUtil.jsonElementToArray(response
                                .get("sortings"));

                        if (freeCategory != null && freeCategory.size() > 0) {
                            ExpandTabItem expandTabItem = getSortTabItem(freeCategory, 0);
                            if (expandTabItem != null) {
                                tabs.add(expandTabItem);
                                tabIndex += 1;
                                hasCategoryTab = true;
                            }
                        }

                        if (freeSorting != null && freeSorting.size() > 0) {
                            ExpandTabItem expandTabItem = getSortTabItem(freeSorting, tabIndex);
                            if (expandTabItem != null) {
                                tabs.add(expandTabItem);
                            }
                        }
                        FreeActivity.this.expandTab.addTabs(tabs);
                        FreeActivity.this.expandTab.commit();
                    }

                });
    }

    /**
     * Builds one dropdown tab from a JSON array of objects with name and id; the label starts as
     * the first entry's name, so arr must hold at least one object. The click handler closes over
     * tabIndex and sortList, updates the label and the selection, stores the chosen numeric id as
     * category or sort, and reloads from page 1.
     */
    private ExpandTabItem getSortTabItem(JsonArray arr, final int tabIndex) {
        final ExpandTabItem expandTabItem = new ExpandTabItem(this);

        expandTabItem.setTabIndex(tabIndex);
        final QuickAction quickAction1 = new QuickAction(this, this.expandTab);
        quickAction1.setSecondaryMenu(false);
        // init group row
        expandTabItem.setTabName(JsonUtil.jsonElementToString(arr.get(0).getAsJsonObject()
                .get("name")));
        final ArrayList<JsonObject> sortList = new ArrayList<>();

        for (JsonElement jsonElement : arr) {
            sortList.add(jsonElement.getAsJsonObject());
        }
        quickAction1.addGroups(sortList);

        quickAction1.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                expandTab.setTabName(tabIndex, JsonUtil.jsonElementToString(sortList.get(position).get("name")));
                // Keyed by tab index, so each tab keeps its own chosen row.
                getGroupSelectedArray().put(expandTabItem.getTabIndex(),
                        position);
                page = 1;
                // The category tab sets the category filter and any other tab sets the sort order.
                // The id must be numeric.
                if (tabIndex == 0 && hasCategoryTab) {
                    // hasCategoryTab is read at click time, after getCategoryAndSorting has set
                    // it, so the category tab maps to categoryId even though it was built before
                    // the flag turned true.
                    categoryId = sortList.get(position).get("id").getAsInt();
                } else {
                    sortType = sortList.get(position).get("id").getAsInt();
                }
                quickAction1.groupNotifyDataSetChanged();
                quickAction1.dismiss();

                // The old rows are dropped before reloading so page 1 replaces, rather than
                // extends, what was shown.
                showProgressView();
                msgList.clear();
                msgAdapter.notifyDataSetChanged();
                init();
            }
        });
        expandTabItem.setQuickAction(quickAction1);
        return expandTabItem;
    }

    private void setListeners() {

        this.listViewFree.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over: page 1, empty list, then reload.
                page = 1;
                msgList.clear();
                msgAdapter.notifyDataSetChanged();
                init();
                listViewFree.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Another page exists while the rows already requested (page * 20) are fewer than
                // totalNum; with totalNum 45, pulls from page 1 and 2 load pages 2 and 3, and the
                // pull from page 3 (60 ≥ 45) only shows the no-more-data toast.
                if ((page * 20) < totalNum) {
                    page += 1;
                    init();
                } else {
                    Toast.makeText(FreeActivity.this,
                            getResources().getString(R.string.no_more_data),
                            Toast.LENGTH_SHORT).show();

                }
                // The refresh indicator is closed in both branches, right after the request is
                // started.
                listViewFree.onRefreshComplete();
            }
        });

        this.listViewFree.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of msgList indices, hence position - 1.
                String clicklink = JsonUtil.jsonElementToString(msgList.get(position - 1)
                        .get("clickLink"));

                // Messages without a clickLink do nothing when tapped.
                if (StringUtils.isNotEmpty(clicklink)) {
                    Uri uri = Uri.parse(clicklink);
                    Intent it = new Intent();
                    it.setData(uri);
                    ActivityUtility.switchTo(FreeActivity.this, it);
                }
            }
        });
    }

    /**
     * Requests one page using the current sortType, categoryId and page and appends the returned
     * messages to msgList; callers decide whether to clear msgList first. A missing messages array
     * adds nothing, but the empty view is still updated from msgList and the server's emptyMsg.
     */
    private void init() {

        this.tabs = new ArrayList<>();
        this.mHandler = new Handler();
        showProgressView();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sortType", sortType);
        params.put("categoryId", categoryId);
        // Page size 20 must match the page * 20 check in onPullUpToRefresh.
        params.put("count", 20);
        params.put("page", page);
        AvailableService.getInstance()
                .getFreeMessaage(params)
                .subscribe(new WcsSubscriber(this) {

                    @Override
                    public void success(JsonObject response) {
                        // Kept for the pull-up check and for the empty view.
                        totalNum = JsonUtil.jsonElementToInteger(response.get("totalNum"));
                        returnMsg = JsonUtil.jsonElementToString(response.get("emptyMsg"));

                        JsonArray messages = JsonUtil.jsonElementToArray(response
                                .get("messages"));

                        if (messages != null) {
                            int size = messages.size();

                            for (int i = 0; i < size; i++) {

                                JsonObject message = messages.get(i)
                                        .getAsJsonObject();
                                msgList.add(message);

                            }
                        }

                        msgAdapter.notifyDataSetChanged();
                        hideProgressView();
                        setEmptyViewVisible(msgList, returnMsg);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_common, menu);
        MenuItem menuItem_setting = menu.findItem(R.id.menuItem);

        menuItem_setting.setTitle(ResourceReader.readString(this, R.string.setting));

        menuItem_setting.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Opens settings with initialSetup 1 and the allowGpsTrack value received at
                // start.
                Params params = new Params();
                params.put("initialSetup", 1);
                params.put("allowGpsTrack", allowGpsTrack);
                ActivityUtility.switchTo(FreeActivity.this, MessageSettingActivity.class, params);

                // Returning false leaves the click unconsumed, so normal menu-item handling still
                // runs.
                return false;
            }
        });
        return true;
    }

}
