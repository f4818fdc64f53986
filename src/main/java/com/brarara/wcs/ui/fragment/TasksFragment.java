/*
 * Fragment that shows the selected city's projects as a paged list, with a banner slider above it
 * and a bar of filter tabs (category and sorting) built from the server. Once the activity is
 * created it binds views, then starts three independent requests: banner activities, tab
 * definitions and the first page of projects, whose callbacks run on the main thread. The filter
 * fields (tagId, searchType, sortType, locationType, locationId) and paging fields (curPage,
 * startPos, totalNum) are shared. Tab menus and pull gestures change them and then re-issue
 * requests, which read them when each request is built.
 */
package com.brarara.wcs.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.handmark.pulltorefresh.library.StickyScrollView;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.entity.City;
import com.brarara.service.service.ActivityService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.ProjectService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TagService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.ProjectsViewHolder;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.BaseFilterFragmentActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.qr.WcsQrCodeActivity;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.brarara.wcs.ui.widget.ImageSlider.Animations.DescriptionAnimation;
import com.brarara.wcs.ui.widget.ImageSlider.SliderLayout;
import com.brarara.wcs.ui.widget.ImageSlider.SliderTypes.BaseSliderView;
import com.brarara.wcs.ui.widget.ImageSlider.SliderTypes.TextSliderView;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * Hosts the project list and banner, and opens a banner's web page when a slide is clicked;
 * ButterKnife fills the bound views below in onCreateView.
 */
public class TasksFragment extends BaseFragment implements View.OnClickListener, BaseSliderView.OnSliderClickListener {

    @BindView(R.id.expandTabView)
    ExpandTabView expandTab;
    @BindView(R.id.sld_banner)
    SliderLayout mSlider;
    @BindView(R.id.lsv_project)
    NonScrollableListView lsvData;
    @BindView(R.id.stickyLsv)
    PullToRefreshStickyScrollView pullToRefreshStickyScrV;
    @BindView(R.id.layout_data)
    FrameLayout layoutData;
    @BindView(R.id.fl_vpBannerWrapper)
    FrameLayout layoutBanner;
    @BindView(R.id.switch_icon_imageview)
    ImageView switchIconImageView;
    @BindView(R.id.layout_switch_wrapper)
    View layout_switch_wrapper;

    /**
     * Host activity cast in init; it owns the group, current-group and child selection arrays,
     * keyed by tab index, that the filter menus read and write.
     */
    private  BaseFilterFragmentActivity mBaseFilterFrgActivity;
    private  MainActivity mActivity;
    /**
     * Used only to post the delayed slider-duration change after banners are added.
     */
    private  Handler mHandler;

    private  ArrayList<ExpandTabItem> tabs; // Top menu title array
    private  EasyAdapter<JsonObject> proAdapter; // Whole project list adapter
    private  ArrayList<JsonObject> dataList; // All projects data list
    /**
     * curPage counts pages received since the last reset and is compared with totalNum for paging.
     * startPos is 1 for a first page and is then replaced by the server's value. sortType -1 means
     * no sorting parameter is sent, and searchType is 1 for all projects or 3 for a chosen
     * subcategory.
     */
    private  int curPage, startPos = 1, sortType = -1, searchType = 1, totalNum;
    private  String returnMsg;
    /**
     * -1 means no tag filter: neither the project search nor the tab request sends a tagId.
     */
    private  long tagId = -1;
    /**
     * Name of the last chosen category or subcategory, returned by getTagTitle.
     */
    private  String title = "";
    private  int locationType = 2; // Location type for banner activities: 2 by default, 3 when filtered by tag
    private  int locationId = 0; // Location id for banner activities
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be a MainActivity, otherwise the cast below throws ClassCastException.
        super.onCreate(savedInstanceState);
        this.mActivity = (MainActivity) getActivity();
        // Without this the framework would not call onCreateOptionsMenu, and the scan item would
        // never appear.
        setHasOptionsMenu(true);
    }
    @Override
    protected void onActivityCreatedHandledException(Bundle savedInstanceState) {
        // init must come first, because it creates tabs, dataList and the adapter and casts
        // mBaseFilterFrgActivity; setListener and all three request callbacks use these.
        this.init();
        this.setListener();

        // Loading data
        this.mBaseFilterFrgActivity.showProgressView(layoutData);
        getActivities();
        getDataList();
    }
    @Override
    public void onClick(View view) {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container; binding here fills every @BindView field before init runs.
        final View rootView = inflater.inflate(R.layout.activity_all_projects, null);
        ButterKnife.bind(this, rootView);
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_task_search, menu);

        // Scan menu
        MenuItem menuItemScan = menu.findItem(R.id.menu_item_scan);
        menuItemScan.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The scanner receives the current tag and sorting filters, with projectId -1
                // meaning no project.
                Params params = new Params();
                params.put("tagId", tagId);
                params.put("sorting", sortType);
                params.put("projectId", (long) -1);
                Intent intent = new Intent(mBaseActivity, WcsQrCodeActivity.class);
                // Started with request code 7.
                ActivityUtility.switchTo(mBaseActivity, intent, params, 7);
                // Returning false leaves the click unconsumed, so normal menu item handling still
                // runs.
                return false;
            }
        });
        return;
    }
    private void init() {
        // tabs collects the ExpandTabItems built by getCategoryAndSorting and is cleared before
        // each rebuild.
        this.tabs           = new ArrayList<ExpandTabItem>();
        this.mBaseFilterFrgActivity = (BaseFilterFragmentActivity) this.mBaseActivity;
        this.mHandler       = new Handler();
        this.dataList       = new ArrayList<JsonObject>();

        this.mSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        this.mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        this.mSlider.setCustomAnimation(new DescriptionAnimation());
        // The banner stays hidden until getActivities receives at least one banner activity.
        this.layoutBanner.setVisibility(View.GONE);

        // getDataList fills dataList and then notifies this adapter, which renders each JSON
        // project through ProjectsViewHolder.
        this.proAdapter = new EasyAdapter<JsonObject>(mBaseFilterFrgActivity, ProjectsViewHolder.class, dataList);
        this.lsvData.setAdapter(proAdapter);
        // Hidden until the category and sorting response has been turned into tabs.
        this.expandTab.setVisibility(View.GONE);

        getCategoryAndSorting();
        // Sets the switch icon to the mode stored in the application.
        this.setDisplayMode();

        this.switchIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseApplication) mBaseActivity.getApplication()).toggleProjectShowMode();
                setDisplayMode();
            }
        });
    }
    /**
     * Message contents are ignored; each message only shows the task guide anchored on the tab bar
     * and the mode switch, and only in the China edition.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (SystemService.getInstance().isChinaEdition()){
                // Sent from the tab-building callback, so the guide is queued behind the current
                // main-thread work that has just committed the tabs.
                GuidePageManager.showGuideView(getActivity(),expandTab,layout_switch_wrapper,10,GuidePageTipsView.GUIDE_TYPE_TASK_FRAGMENT);
            }

        }
    };
    private void setListener() {
        // Pull down reloads everything with the default sorting, pull up loads the next page.
        this.pullToRefreshStickyScrV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyScrollView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
            // A full reset of tabs and paging. tagId and searchType are left alone, so the chosen
            // category filter survives the refresh and the rebuilt tab restores its name.
            expandTab.setVisibility(View.GONE);
            tabs.clear();
            expandTab.resetCurrentTab();
            expandTab.cleanAllTab();
            curPage = 0;
            startPos = 1;
            sortType = -1;
            getCategoryAndSorting();
            // Index 1 is the sorting tab whenever a category tab exists; resetting its selection
            // to 0 matches sortType going back to -1.
            mBaseFilterFrgActivity.getGroupSelectedArray().put(1, 0);
            getActivities();
            getDataList();

        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
            // Pull-up sets the label on the bottom loading layout only.
            refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
                ResourceReader.readString(mBaseFilterFrgActivity, R.string.pull_to_refresh_pullup_label)
            );
            // Pages hold 8 projects, the count getDataList requests. With totalNum 20, after two
            // pages 16 < 20 loads a third; after three pages 24 is not below 20, so the toast
            // shows.
            if (curPage * 8 < totalNum) {
                getDataList();
            } else {
                Toast.makeText(mBaseFilterFrgActivity,
                               getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT)
                                .show();
                // No request is started on this branch, so the refresh indicator must be closed
                // here or it keeps spinning.
                refreshView.onRefreshComplete();
            }
            }
        });
    }

    private void getActivities() {
        // Auto-cycling stops before the slides are replaced.
        this.mSlider.stopAutoCycle();

        City city = LocationService.getInstance().getSelectedCity();

        Map<String, Object> params = new HashMap<String, Object>();
        // Banners are chosen by locationType/locationId: 2/0 by default, 3 with the tag id after a
        // subcategory is picked.
        params.put("locationId", locationId);
        params.put("locationType", locationType);
        // Assumes a selected city is always available.
        params.put("cityId", city.getCityId());

        ActivityService.getInstance().getActivitiesV2(params).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).doOnError(error ->{ }).subscribe(new WcsSubscriber(this.activity) {
                @Override
                public void success(JsonObject data) {
                    // Old slides are removed before the new set is added, so repeated loads do not
                    // pile up banners.
                    mSlider.removeAllSliders();
                    JsonArray actArray = JsonUtil.jsonElementToArray(data.get("bannerActivities"));
                    if (actArray.size() > 0) {
                        generateBannerLayout(actArray);
                        // The wrapper is shown only when there is at least one banner; an empty
                        // array hides it.
                        layoutBanner.setVisibility(View.VISIBLE);
                    } else {
                        layoutBanner.setVisibility(View.GONE);
                    }
                }
            });
    }

    private void getDataList() {
        City city = LocationService.getInstance().getSelectedCity();

        // Parameters
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cityId", city.getCityId());
        params.put("startPos", startPos);
        // Page size of 8, the same figure the pull-up check multiplies curPage by.
        params.put("count", 8);

        // Search type: 1 for all projects, 3 for a selected category
        params.put("searchType", searchType);

        // Check current location
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            // The location array holds longitude first and latitude second; without a location
            // neither is sent.
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }

        // Check tagId
        if (tagId != -1) {
            params.put("tagId", tagId);
        }

        // Check sortType
        if (sortType != -1) {
            params.put("sorting", sortType);
        }

        // The activity is captured when the request is built and passed to the subscriber.
        FragmentActivity activity = this.getActivity();
        ProjectService.getInstance().searchProjectsByTagV2(params).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).doOnError(error -> { }).subscribe(new WcsSubscriber(activity) {
            @Override
            public void success(JsonObject data) {
                // Counted before the first-page check, so after a reset curPage becomes 1 on the
                // first response.
                curPage++;
                // startPos 1 marks a fresh first page (initial load, pull down or a new filter):
                // scroll to the top and drop the old rows before adding new ones.
                if (TasksFragment.this.startPos == 1) {
                    pullToRefreshStickyScrV.getRefreshableView().scrollTo(0, 0);
                    mBaseActivity.hideProgressView();
                    dataList.clear();
                }
                totalNum = JsonUtil.jsonElementToInteger(data.get("totalNum"));
                // Replaced with the server's value, which the next pull-up request sends as its
                // start position; startPos leaves 1 only if the server returns another value.
                startPos = JsonUtil.jsonElementToInteger(data.get("startPos"));
                returnMsg = JsonUtil.jsonElementToString(data.get("returnMsg"));
                JsonArray proArray = JsonUtil.jsonElementToArray(data.get("projects"));
                // A missing projects array adds nothing but still finishes the refresh below.
                if (proArray != null) {
                    int proLength = proArray.size();
                    for (int i = 0; i < proLength; i++) {
                        dataList.add(proArray.get(i).getAsJsonObject());
                    }
                }
                proAdapter.notifyDataSetChanged();
                pullToRefreshStickyScrV.onRefreshComplete();
                mBaseActivity.hideProgressView(layoutData);
                // Shows the empty view with the server's message when dataList ended up empty.
                mBaseActivity.setEmptyViewVisible(layoutData, dataList, returnMsg);
            }
        });
    }
    /**
     * Public and null-guarded, so it can run before the views are bound or the adapter exists.
     * Mode 0 selects the plain project icon, and any other mode selects the project-with-tasks
     * icon.
     */
    public void setDisplayMode() {
        if(this.mBaseActivity!=null) {
            final int mode = ((BaseApplication) this.mBaseActivity.getApplication()).getProjectShowMode();
            int iconRes = R.drawable.ic_project_with_tasks_mode;
            if (mode == 0) {
                iconRes = R.drawable.ic_project_mode;
            }
            if(this.switchIconImageView!=null) {
                this.switchIconImageView.setImageResource(iconRes);
            }
            if(proAdapter!=null) {
                // Redraws the existing rows so they can reflect the new mode without a reload.
                proAdapter.notifyDataSetChanged();
            }
        }
    }






    /**
     * Builds one text slide per banner activity, with its name as the caption and its icon URL as
     * the image.
     */
    private void generateBannerLayout(JsonArray actArray) {
        int length = actArray.size();
        for (int i = 0; i < length; i++) {
            JsonObject jo = actArray.get(i).getAsJsonObject();
            String name = JsonUtil.jsonElementToString(jo.get("name"));
            String icon = JsonUtil.jsonElementToString(jo.get("icon"));
            TextSliderView textSliderView = new TextSliderView(mBaseFilterFrgActivity);

            // initialize a slider view
            textSliderView.description(name).image(icon).setScaleType(BaseSliderView.ScaleType.Fit)
                .setOnSliderClickListener(this);
            // The whole activity JSON travels with the slide, so onSliderClick can rebuild it
            // without a lookup.
            textSliderView.getBundle().putString("extra", jo.toString());
            this.mSlider.addSlider(textSliderView);
        }

        // change the time of indicator
        if (length > 1) {
            // Only runs when there are at least two slides; the slide duration is set to 5000 ms
            // five seconds after the banners are built.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSlider.setDuration(5000);
                }
            }, 5000);
        }
    }

    /**
     * Rebuilds the tab bar from the server: a category tab at index 0 and a sorting tab at index
     * 1, or just the sorting tab at index 0 when there are no categories.
     */
    private void getCategoryAndSorting() {
        Map<String, Object> params = new HashMap<String, Object>();
        City city = LocationService.getInstance().getSelectedCity();
        params.put("cityId", city.getCityId());
        params.put("searchType", searchType);
        // The tag is sent only in subcategory mode (searchType 3), so the server can return
        // categories relevant to that tag.
        if (tagId != -1 && searchType == 3) {
            params.put("tagId", tagId);
        }

        // get category and sorting by type in parameters
        FragmentActivity activity = this.getActivity();
        TagService.getInstance().getCategoryAndSortingV2(params).observeOn(AndroidSchedulers.mainThread()).
            subscribeOn(Schedulers.io()).doOnError(error -> { }).subscribe(new WcsSubscriber(activity) {
            @Override
            public void success(JsonObject data) {
                JsonArray categoryArr = JsonUtil.jsonElementToArray(data.get("categories"));
                JsonArray sortArr = JsonUtil.jsonElementToArray(data.get("sortings"));
                ExpandTabItem item = null;
                // getCategoryTabItem as written always returns an item, so a non-null category
                // array always yields a category tab, and sorting then takes index 1. If
                // categories are missing, sorting takes index 0.
                if (categoryArr != null && (item = getCategoryTabItem(categoryArr, 0)) != null) {
                    tabs.add(item);
                    if (sortArr != null) {
                        item = null;
                        if ((item = getSortTabItem(sortArr, 1)) != null) {
                            tabs.add(item);
                        }
                    }
                } else if (sortArr != null) {
                    item = null;
                    if ((item = getSortTabItem(sortArr, 0)) != null) {
                        tabs.add(item);
                    }
                }

                // Tabs are added and committed before the bar is shown, and the guide message is
                // sent only after that.
                expandTab.addTabs(tabs);
                expandTab.commit();
                expandTab.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(0);
            }
            // ---Build category tab---
            private ExpandTabItem getCategoryTabItem(JsonArray categoryArr, int tabN) {
                // Builds a two-level menu: groups are the top categories and childrenArr maps each
                // group index to its subcategories.
                final ExpandTabItem item = new ExpandTabItem(TasksFragment.this.getContext());
                item.setTabIndex(tabN);
                final int tabIndex = tabN;
                final QuickAction quickAction = new QuickAction(TasksFragment.this.mBaseFilterFrgActivity, TasksFragment.this.expandTab);
                quickAction.setSecondaryMenu(true);

                int categoryLength = categoryArr.size();

                SparseArray<ArrayList<JsonObject>> childrenArr = new SparseArray<ArrayList<JsonObject>>();

                ArrayList<JsonObject> groups = new ArrayList<JsonObject>();
                ArrayList<JsonObject> subCategories = new ArrayList<JsonObject>();

                // A placeholder for index 0; the loop overwrites it as soon as there is at least
                // one category.
                childrenArr.put(0, subCategories);
                for (int i = 0; i < categoryLength; i++) {
                    JsonObject category = categoryArr.get(i).getAsJsonObject();
                    groups.add(category);
                    // The tab defaults to the first category's name and is renamed below if the
                    // current tagId matches a category or subcategory.
                    if (i == 0) {
                        item.setTabName(JsonUtil.jsonElementToString(category.get("name")));
                    }
                    long tag = JsonUtil.jsonElementToLong(category.get("id"));
                    boolean needSetTagName = false;
                    // A top-level match records the group index for this tab; needSetTagName is
                    // reset for each category.
                    if (TasksFragment.this.tagId == tag) {
                        item.setTabName(JsonUtil.jsonElementToString(category.get("name")));
                        TasksFragment.this.mBaseFilterFrgActivity.getGroupSelectedArray().put(item.getTabIndex(), i);
                        needSetTagName = true;
                    }
                    if (category.get("subCategories") != null) {
                        ArrayList<JsonObject> subCategoryItems = new ArrayList<JsonObject>();
                        JsonArray _subCategories = JsonUtil.jsonElementToArray(category.get("subCategories"));
                        int length = _subCategories.size();
                        for (int j = 0; j < length; j++) {
                            JsonObject subCategory = _subCategories.get(j).getAsJsonObject();
                            long tagId = JsonUtil.jsonElementToLong(subCategory.get("id"));
                            // A subcategory match records group, current group and child indices
                            // and preselects it in the menu, but only if its parent did not
                            // already match.
                            if (tagId == TasksFragment.this.tagId) {// get sub menu title
                                if (!needSetTagName) {
                                    item.setTabName(JsonUtil.jsonElementToString(subCategory.get("name")));
                                    TasksFragment.this.mBaseFilterFrgActivity.getGroupSelectedArray().put(item.getTabIndex(), i);
                                    TasksFragment.this.mBaseFilterFrgActivity.getCurGroupIndexArray().put(item.getTabIndex(), i);
                                    TasksFragment.this.mBaseFilterFrgActivity.getChildSelectedArray().put(item.getTabIndex(), j);
                                    quickAction.setSelection(i, j);
                                    needSetTagName = true;
                                }
                            }
                            subCategoryItems.add(subCategory);
                        }
                        childrenArr.put(i, subCategoryItems);
                    } else {
                        childrenArr.put(i, new ArrayList<JsonObject>());
                    }
                    // For a matched group, its subcategories become the menu's open child list, so
                    // the popup opens showing the current choice.
                    if (needSetTagName) {// if child list have selected tag
                        ArrayList<JsonObject> cList = childrenArr.get(i);
                        quickAction.addChildern(cList);
                        quickAction.notifyDataSetChanged();
                    }
                }
                quickAction.addGroups(groups);
                quickAction.setChildrenSparseArr(childrenArr);
                quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        // Records the group so a later child click can find its subcategory array.
                        TasksFragment.this.mBaseFilterFrgActivity.getGroupSelectedArray().put(item.getTabIndex(), position);
                        quickAction.addChildern(childrenArr.get(position));
                        quickAction.notifyDataSetChanged();
                        // If have no sub category, change title, and search projects.
                        if (childrenArr.get(position).size() == 0) {
                            TasksFragment.this.mBaseFilterFrgActivity.getChildSelectedArray().clear();
                            JsonObject category = categoryArr.get(position).getAsJsonObject();
                            title = JsonUtil.jsonElementToString(category.get("name"));
                            quickAction.dismiss();
                            TasksFragment.this.expandTab.setTabName(tabIndex, title);
                            tagId = -1;
                            curPage = 0;
                            startPos = 1;
                            searchType = 1;
                            locationType = 2;
                            locationId =0;
                            TasksFragment.this.mBaseFilterFrgActivity.showProgressView(layoutData);
                            expandTab.setVisibility(View.GONE);
                            tabs.clear();
                            expandTab.resetCurrentTab();
                            expandTab.cleanAllTab();
                            getCategoryAndSorting();
                            // The rebuilt sorting tab at index 1 starts unselected, consistent
                            // with sortType -1 below.
                            TasksFragment.this.mBaseFilterFrgActivity.getGroupSelectedArray().put(1, 0);
                            sortType = -1;
                            getActivities();
                            getDataList();
                        }
                        quickAction.notifyDataSetChanged();
                    }
                });
                quickAction.setOnChildItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The group comes from the selection the group click stored for this tab,
                        // so a child click is only meaningful after one of this menu's group
                        // clicks.
                        int _groupIndex = TasksFragment.this.mBaseFilterFrgActivity.getGroupSelectedArray().get(item.getTabIndex());
                        TasksFragment.this.mBaseFilterFrgActivity.getCurGroupIndexArray().put(item.getTabIndex(),
                            _groupIndex);
                        TasksFragment.this.mBaseFilterFrgActivity.getChildSelectedArray().put(item.getTabIndex(), position);
                        searchType = 3;

                        JsonArray _subCatArr = JsonUtil.jsonElementToArray(categoryArr.get(_groupIndex).getAsJsonObject()
                            .get("subCategories"));
                        if (_subCatArr.size() > 0) {
                            // The subcategory id becomes tagId through an integer conversion.
                            tagId = JsonUtil.jsonElementToInteger(_subCatArr.get(position).getAsJsonObject().get("id"));
                            // Child 0 is labelled with its parent group's name. For example,
                            // picking child 0 under a group named Design titles the tab Design,
                            // while child 2 uses its own name.
                            if (position == 0) {
                                title = JsonUtil.jsonElementToString(
                                    categoryArr.get(_groupIndex).getAsJsonObject().get("name")
                                );
                            } else {
                                JsonObject category = _subCatArr.get(position).getAsJsonObject();
                                title = JsonUtil.jsonElementToString(category.get("name"));
                            }
                            expandTab.setTabName(tabIndex, title);
                        }
                        quickAction.dismiss();
                        quickAction.childNotifyDataSetChanged();
                        curPage = 0;
                        startPos = 1;
                        TasksFragment.this.mBaseFilterFrgActivity.showProgressView(layoutData);
                        // Banners switch to the tag-specific location (type 3, id = tagId), and
                        // searchType 3 makes both the project search and the tab request use the
                        // tag.
                        locationType = 3;
                        locationId = (int) tagId;
                        searchType = 3;
                        expandTab.setVisibility(View.GONE);
                        tabs.clear();
                        expandTab.resetCurrentTab();
                        expandTab.cleanAllTab();
                        // The rebuilt category tab finds tagId again and restores the chosen name
                        // and selection.
                        getCategoryAndSorting();
                        TasksFragment.this.mBaseFilterFrgActivity.getGroupSelectedArray().put(1, 0);
                        sortType = -1;
                        getActivities();
                        getDataList();

                    }
                });
                quickAction.setAnimStyle(R.style.PopupWindowAnimation);
                quickAction.notifyDataSetChanged();
                item.setQuickAction(quickAction);

                return item;
            }

            // ---Build project sorting tab---
            private ExpandTabItem getSortTabItem(JsonArray sortArr, int tabN) {
                // Returns null for an empty sorting list, and the caller then adds no sorting tab.
                final ExpandTabItem item = new ExpandTabItem(TasksFragment.this.getContext());
                item.setTabIndex(tabN);
                final int tabIndex = tabN;
                final QuickAction quickAction = new QuickAction(TasksFragment.this.mBaseActivity, TasksFragment.this.expandTab);
                quickAction.setSecondaryMenu(false);
                ArrayList<JsonObject> sortList = new ArrayList<JsonObject>();
                int length = sortArr.size();
                if (length == 0) {
                    return null;
                }
                // Each rebuild resets this tab's selection to the first sorting, whose name
                // becomes the tab label.
                TasksFragment.this.mBaseFilterFrgActivity.getGroupSelectedArray().put(tabN, 0);
                item.setTabName(JsonUtil.jsonElementToString(sortArr.get(0).getAsJsonObject().get("name")));
                for (int i = 0; i < length; i++) {
                    // Copies each entry's type into id; the click handler reads that id as
                    // sortType.
                    sortArr.get(i).getAsJsonObject().add("id", sortArr.get(i).getAsJsonObject().get("type"));
                    sortList.add(sortArr.get(i).getAsJsonObject());
                }
                quickAction.addGroups(sortList);
                quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        TasksFragment.this.mBaseFilterFrgActivity.getGroupSelectedArray().put(item.getTabIndex(), position);
                        TasksFragment.this.expandTab.setTabName(tabIndex,
                            JsonUtil.jsonElementToString(sortList.get(position).get("name")));
                        quickAction.groupNotifyDataSetChanged();
                        quickAction.dismiss();

                        // A sorting change reloads only the project list from its first page;
                        // tabs, banners and the tag filter stay as they are.
                        sortType = sortList.get(position).get("id").getAsInt();
                        curPage = 0;
                        startPos = 1;
                        TasksFragment.this.mBaseFilterFrgActivity.showProgressView(layoutData);
                        getDataList();
                    }
                });
                quickAction.setAnimStyle(R.style.PopupWindowAnimation);
                quickAction.notifyDataSetChanged();
                item.setQuickAction(quickAction);
                return item;
            }
            });
    }

    public int getCurrentTab() {
        // Returns the open tab's index, or -1 when no tab is current.
        if (expandTab.getCurrentTab() != null) {
            return expandTab.getCurrentTab().getTabIndex();
        }
    return -1;
    }
    public long getTagId() {
        // Read by code outside this fragment, together with getTagTitle and getSortType, to learn
        // the active filters.
        return tagId;
    }
    public String getTagTitle() {
        return title;
    }
    public int getSortType() {
        return sortType;
    }

    /**
     *
     * This method will be invoked when a slider is clicked
     *
     * @param slider the clicked slider
     */

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // The extra holds the activity's JSON text stored by generateBannerLayout, so parsing it
        // gives back the original object.
        String strJson = slider.getBundle().getString("extra");
        JsonParser parser = new JsonParser();
        JsonObject jo = parser.parse(strJson).getAsJsonObject();

        // Open the banner activity page
        CommonSwitch.switchToWebViewActivity(this.mBaseFilterFrgActivity, jo);
    }
}
