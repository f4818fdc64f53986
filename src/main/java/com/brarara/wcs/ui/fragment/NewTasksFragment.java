/*
 * Shows the home task list for the selected city, with a banner slider above it and a tab bar of
 * tag and sorting filters. Once the activity exists, init requests the tag and sorting data and
 * getActivities loads the banners. When the tags arrive, the tab items are built, and either
 * matchProjectlist or the no-tag branch calls getDataList, which loads tasks 20 at a time into
 * dataList. The fields curPage, startPos and taskNum drive paging, while tagId, sortType and
 * selectList feed the task query. The tab popups and the project multi-select popup change these
 * fields, and pull-down resets them. Requests run on the IO scheduler and deliver results on the
 * main thread.
 */
package com.brarara.wcs.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TagService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.NewTaskListViewHolder;
import com.brarara.wcs.base.BaseFragment;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.BaseFilterFragmentActivity;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.menu.ActionUpData;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.MultiCheckAction;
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
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * 首页所有任务
 */
public class NewTasksFragment extends BaseFragment implements View.OnClickListener, BaseSliderView.OnSliderClickListener, ActionUpData {
    /**
     * The host is cast to MainActivity in onCreate, so hosting this fragment in any other activity
     * throws a ClassCastException.
     */
    private MainActivity mActivity;
    @BindView(R.id.lsv_tasks) NonScrollableListView lsvData;
    @BindView(R.id.stickyLsv) PullToRefreshStickyScrollView pullToRefreshStickyScrV;
    @BindView(R.id.expandTabView) ExpandTabView expandTab;
    @BindView(R.id.layout_switch_wrapper) View layout_switch_wrapper;
    @BindView(R.id.layout_data) FrameLayout layoutData;
    @BindView(R.id.fl_vpBannerWrapper) FrameLayout layoutBanner;
    @BindView(R.id.switch_icon_imageview) ImageView switchIconImageView;
    @BindView(R.id.sld_banner) SliderLayout mSlider;

    /**
     * Created in init on the main thread; it only delays the banner duration setting in
     * generateBannerLayout.
     */
    private Handler mHandler;

    /**
     * Backed by dataList itself, so every change to dataList must be followed by
     * notifyDataSetChanged to reach the list view.
     */
    private EasyAdapter<JsonObject> proAdapter;
    private ArrayList<JsonObject> dataList;
    /**
     * Holds every project from the tag and sorting response, each with an added isSelect flag.
     * showProList holds the subset linked to the current tag.
     */
    private ArrayList<JsonObject> proList;
    private ArrayList<JsonObject> showProList;
    private ArrayList<ExpandTabItem> tabs;
    /**
     * 1-based number of the next page to request. Each successful load advances it by one.
     */
    private int curPage = 1;
    /**
     * A value of 1 marks a fresh load whose response replaces dataList. After any success it
     * becomes curPage * 20, so later responses append instead.
     */
    private int startPos = 1;
    private int totalNum;
    /**
     * Number of tasks in the last response. Pull-up treats a count below 20 as the last page.
     */
    private int taskNum;

    private String returnMsg;

    /**
     * -1 means no sorting parameter is sent. Otherwise it holds the "type" of the chosen sorting
     * item.
     */
    private int sortType = -1;
    /**
     * Sent unchanged as searchType in the tag and sorting request.
     */
    private int searchType = 3;

    /**
     * -1 means no tagId parameter. It is set to the first tag's id when tags load and to the
     * clicked tag's id afterwards.
     */
    private long tagId = -1;
    /**
     * locationType and locationId are sent unchanged with the banner request.
     */
    private int locationType = 2;
    private int locationId =0;

    private String title = "";
    /**
     * Project ids joined into the projectIds parameter. It is filled by matchProjectlist or
     * replaced through upProjectList.
     */
    private ArrayList<String> selectList;
    private MultiCheckAction multiCheckAction;
    /**
     * The same object as mBaseActivity, cast in init to reach the progress view and the
     * group-selected array.
     */
    private BaseFilterFragmentActivity mBaseFilterFrgActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
    }

    /**
     * Order matters here: init must create the lists and the adapter before setListener and any
     * response can touch them.
     */
    @Override
    protected void onActivityCreatedHandledException(Bundle savedInstanceState) {
        init();
        setListener();
        mBaseFilterFrgActivity.showProgressView(layoutData);
        getActivities();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not applied before the
        // fragment attaches the view.
        View v = inflater.inflate(R.layout.activity_all_tasks, null);
        ButterKnife.bind(this, v);
        return v;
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

        MenuItem scanItem = menu.findItem(R.id.menu_item_scan);
        // Opens the QR scanner, passing the current tag and sorting, a project id of -1, and
        // request code 7.
        scanItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Params params = new Params();
                params.put("tagId", tagId);
                params.put("sorting", sortType);
                params.put("projectId", (long) -1);

                Intent intent = new Intent(mBaseActivity, WcsQrCodeActivity.class);
                ActivityUtility.switchTo(mBaseActivity, intent, params, 7);
                // Returning false leaves the click unconsumed, so onOptionsItemSelected still
                // receives it.
                return false;
            }
        });
    }

    /**
     * Builds empty state and configures the views, then starts the tag and sorting request. That
     * request's success path triggers the first task load.
     */
    private void init() {
        tabs = new ArrayList<>();
        mBaseFilterFrgActivity = (BaseFilterFragmentActivity) mBaseActivity;

        mHandler = new Handler();
        dataList = new ArrayList<>();
        selectList = new ArrayList<>();

        mSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSlider.setCustomAnimation(new DescriptionAnimation());
        // The banner stays hidden until getActivities gets a non-empty bannerActivities array.
        layoutBanner.setVisibility(View.GONE);

        proAdapter = new EasyAdapter<>(mBaseFilterFrgActivity, NewTaskListViewHolder.class, dataList);
        lsvData.setAdapter(proAdapter);
        expandTab.setVisibility(View.GONE); // should only be visible if tag and sorting are available

        getTagAndSorting();

        // Toggles the project show mode on the application, then opens the project multi-select
        // popup. The popup only opens once the tag and sorting response has created
        // multiCheckAction.
        switchIconImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((com.brarara.wcs.BaseApplication)mBaseActivity.getApplication()).toggleProjectShowMode();
                if (multiCheckAction != null){
                    multiCheckAction.show(v);
                }
            }
        });
    }

    private void setListener() {
        // Pull-down rebuilds the filter bar and reloads both the tasks and the banners. Pull-up
        // loads the next page.
        pullToRefreshStickyScrV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
                curPage = 1;
                startPos = 1;
                expandTab.setVisibility(View.GONE); // hidden
                sortType = -1; // reset to initial state (which is default)
                // Tabs and selections are cleared before getTagAndSorting, because its success
                // path appends new tab items to tabs and refills selectList.
                tabs.clear();
                selectList.clear();
                expandTab.resetCurrentTab();
                expandTab.cleanAllTab(); // reset tabs before refresh
                expandTab.commit();
                getTagAndSorting();
                // Resets the recorded selection for tab index 1, where the sorting tab sits when a
                // tag tab exists.
                mBaseFilterFrgActivity.getGroupSelectedArray().put(1, 0);
                getActivities();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {

                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(mBaseFilterFrgActivity, R.string.pull_to_refresh_pullup_label));
                // Example: a last page of 13 tasks makes taskNum 13, so pull-up only shows the "no
                // more data" toast. A full page of 20 requests page curPage, which was already
                // advanced.
                if (taskNum < 20) {
                    Toast.makeText(mBaseFilterFrgActivity, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                } else {
                    getDataList();
                }
            }
        });
    }

    private void getActivities() {
        // Cycling stops while the sliders are rebuilt, and the success path removes all old
        // sliders first.
        mSlider.stopAutoCycle();

        City city = LocationService.getInstance().getSelectedCity();
        Map<String, Object> map = new HashMap<>();
        map.put("locationId",locationId);
        map.put("locationType",locationType);
        map.put("cityId", city.getCityId());

        // The request runs on the IO scheduler and the callback runs on the main thread, so the
        // views can be touched directly in success.
        ActivityService.getInstance().getActivitiesV2(map).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        }).subscribe(new WcsSubscriber(getActivity()) {
            @Override
            public void success(JsonObject result) {
                mSlider.removeAllSliders(); //remove all if reload the whole page

                JsonArray bannerActivities = JsonUtil.jsonElementToArray(result.get("bannerActivities"));
                if (bannerActivities.size() > 0) {
                    generateBannerLayout(bannerActivities);
                    layoutBanner.setVisibility(View.VISIBLE);
                } else {
                    layoutBanner.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds the task query from the selected city, the paging state and the current filters, then
     * fills or extends dataList from the response.
     */
    private void getDataList() {
        City city = LocationService.getInstance().getSelectedCity();
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", city.getCityId());
        params.put("page", curPage);
        params.put("count", 20);

        // Coordinates are added only when a location is known: index 0 is sent as longitude and
        // index 1 as latitude.
        double[] locData = LocationService.getInstance().getLocation();
        if (locData != null) {
            params.put("longitude", locData[0]);
            params.put("latitude", locData[1]);
        }

        if (tagId != -1) {
            params.put("tagId", tagId);
        }
        if (sortType != -1) {
            params.put("sorting", sortType);
        }

        // Joins the ids with commas and no trailing separator; for example, ["5","9"] becomes 5,9.
        if (selectList.size() > 0) {
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < selectList.size(); i++) {
                if (ids.length() > 0) ids.append(',');
                ids.append(selectList.get(i));
            }
            params.put("projectIds", ids);
        }

        FragmentActivity activity = getActivity();
        TaskService.getInstance().searchTasks(params).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        }).subscribe(new WcsSubscriber(activity) {
            @Override
            public void success(JsonObject object) {
                // Advanced before the startPos check, so a first load leaves curPage at 2 and
                // startPos at 40.
                curPage++;

                // On a fresh load, the view scrolls to the top and the old rows are dropped only
                // now that the new page has arrived.
                if (startPos == 1) {
                    pullToRefreshStickyScrV.getRefreshableView().scrollTo(0, 0);
                    mBaseActivity.hideProgressView();
                    dataList.clear();
                }
                startPos = curPage * 20;
                totalNum = JsonUtil.jsonElementToInteger(object.get("totalNum"));

                returnMsg = JsonUtil.jsonElementToString(object.get("returnMsg"));
                JsonArray array = JsonUtil.jsonElementToArray(object.get("tasks"));
                // A missing tasks array counts as 0, so the next pull-up reports no more data.
                taskNum = array != null ? array.size() : 0;
                if (array != null) {
                    int size = array.size();
                    for (int i = 0; i < size; i++) {
                        JsonObject obj = array.get(i).getAsJsonObject();
                        dataList.add(obj);
                    }
                }
                proAdapter.notifyDataSetChanged();
                pullToRefreshStickyScrV.onRefreshComplete();
                mBaseActivity.hideProgressView(layoutData);
                // Shows the empty view with the server's returnMsg when dataList ends up empty.
                mBaseActivity.setEmptyViewVisible(layoutData, dataList, returnMsg);
            }
        });
    }

    /**
     * Adds one text slider per banner entry, using its name as the description and its icon as the
     * image.
     */
    private void generateBannerLayout(JsonArray array) {
        int size = array.size();
        for (int i = 0; i < size; i++) {
            JsonObject item = array.get(i).getAsJsonObject();

            String name = JsonUtil.jsonElementToString(item.get("name"));
            String icon = JsonUtil.jsonElementToString(item.get("icon"));
            TextSliderView textSliderView = new TextSliderView(mBaseFilterFrgActivity);
            textSliderView
                    .description(name)
                    .image(icon)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            // Stores the whole entry as JSON so onSliderClick can parse it back and open it.
            textSliderView.getBundle().putString("extra", item.toString());

            mSlider.addSlider(textSliderView);
        }

        //set auto cycle
        if (size > 1) {
            // With two or more banners, the slider duration is set to 5000 after a 5000 ms delay.
            // A single banner gets no such setting.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSlider.setDuration(5000);
                }
            }, 5000);
        }
    }

    /**
     * get tag and sorting data.
     */
    private void getTagAndSorting() {
        Map<String, Object> map = new HashMap<>();
        City city = LocationService.getInstance().getSelectedCity();
        map.put("cityId", city.getCityId());
        // The response has projects, tags and sortings. Each success builds a fresh proList,
        // showProList and multi-select popup, then rebuilds the tabs.
        map.put("searchType", searchType);

        FragmentActivity activity = getActivity();
        TagService.getInstance().getTagAndSortingV2(map).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        }).subscribe(new WcsSubscriber(activity) {
            @Override
            public void success(JsonObject result) {
                JsonArray projects = JsonUtil.jsonElementToArray(result.get("projects"));
                JsonArray tags = JsonUtil.jsonElementToArray(result.get("tags"));
                JsonArray sortings = JsonUtil.jsonElementToArray(result.get("sortings"));
                proList = new ArrayList<JsonObject>();
                showProList = new ArrayList<JsonObject>();
                // Must exist before getTagsTabItem runs, because that method calls
                // matchProjectlist, which fills this popup.
                multiCheckAction = new MultiCheckAction(mBaseActivity, expandTab);
                for (int i = 0; i < projects.size(); i++) {
                    JsonObject proObj = projects.get(i).getAsJsonObject();
                    proObj.addProperty("isSelect", false);
                    proObj.add("id", projects.get(i).getAsJsonObject().get("id"));
                    proList.add(proObj);
                }

                ExpandTabItem tagTabItem;
                int count = 0;
                // The tag tab takes index 0 and pushes the sorting tab to index 1. getTagsTabItem
                // itself starts the task load through matchProjectlist.
                if (tags != null && tags.size() > 0 && (tagTabItem = getTagsTabItem(tags, count)) != null) {
                    tabs.add(tagTabItem);
                    count++;
                } else {
                    // Without tags, no project matching happens, so the task load starts here with
                    // the current tagId and an unchanged selectList.
                    getDataList();
                }
                ExpandTabItem sortingTabItem;
                // getSortTabItem returns null for an empty array, so no sorting tab is added then.
                if (sortings != null && (sortingTabItem = getSortTabItem(sortings, count)) != null) {
                    tabs.add(sortingTabItem);
                }
                expandTab.addTabs(tabs);
                expandTab.commit();
                expandTab.setVisibility(View.VISIBLE); // show it only when data ready

                // showProList holds the first tag's projects when a tag tab was built. Otherwise
                // it is empty.
                multiCheckAction.addChildern(showProList);
                multiCheckAction.setAnimStyle(R.style.PopupWindowAnimation);
                multiCheckAction.notifyDataSetChanged();
                // Posts to the field handler, which shows the guide view after the tab bar has
                // been committed and made visible.
                handler.sendEmptyMessage(0);
            }

            // Selects the first tag by default, records it as position 0 for this tab, and applies
            // its project list. Picking a tag from the popup reloads the tasks for that tag.
            private ExpandTabItem getTagsTabItem(JsonArray tags, int tabIndex) {
                final ExpandTabItem expandTabItem = new ExpandTabItem(getContext());
                expandTabItem.setTabIndex(tabIndex);
                final QuickAction quickAction = new QuickAction(mBaseActivity, expandTab);
                quickAction.setSecondaryMenu(false);
                final ArrayList<JsonObject> tagsList = new ArrayList<>();
                int size = tags.size();
                String tagName = JsonUtil.jsonElementToString(tags.get(0).getAsJsonObject().get("name"));
                // The integer id is widened into the long field. getDataList then sends it as
                // tagId.
                tagId = JsonUtil.jsonElementToInteger(tags.get(0).getAsJsonObject().get("id"));
                expandTabItem.setTabName(tagName);
                mBaseFilterFrgActivity.getGroupSelectedArray().put(expandTabItem.getTabIndex(), 0);
                for (int i = 0; i < size; i++) {
                    JsonObject tagObj = tags.get(i).getAsJsonObject();
                    tagObj.add("id", tagObj.get("id"));
                    tagsList.add(tagObj);
                }
                matchProjectlist(tags.get(0).getAsJsonObject());
                quickAction.addGroups(tagsList);
                quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mBaseFilterFrgActivity.getGroupSelectedArray().put(expandTabItem.getTabIndex(), position); // group position index will be recorded
                        expandTab.setTabName(tabIndex, JsonUtil.jsonElementToString(tagsList.get(position).get("name")));
                        quickAction.groupNotifyDataSetChanged();
                        quickAction.dismiss();
                        // tagsList and tags hold the same objects in the same order, so position
                        // picks the same tag in both.
                        tagId = tagsList.get(position).get("id").getAsInt();
                        curPage = 1;
                        startPos = 1;
                        dataList.clear();
                        proAdapter.notifyDataSetChanged();
                        mBaseFilterFrgActivity.showProgressView(layoutData);
                        // Applies the clicked tag's project list, which also reloads the tasks.
                        matchProjectlist(tags.get(position).getAsJsonObject());
                    }
                });
                quickAction.setAnimStyle(R.style.PopupWindowAnimation);
                quickAction.notifyDataSetChanged();
                expandTabItem.setQuickAction(quickAction);
                return expandTabItem;
            }

            // Builds the sorting tab, named after the first sorting item. No sorting is applied
            // until an item is clicked.
            private ExpandTabItem getSortTabItem(JsonArray sortings, int tabIndex) {
                if (sortings.size() == 0) {
                    return null;
                }
                final ExpandTabItem expandTabItem = new ExpandTabItem(getContext());
                expandTabItem.setTabIndex(tabIndex);
                final QuickAction quickAction = new QuickAction(mBaseActivity, expandTab);
                quickAction.setSecondaryMenu(false);
                final ArrayList<JsonObject> sortList = new ArrayList<>();
                int size = sortings.size();
                String sortName = JsonUtil.jsonElementToString(sortings.get(0).getAsJsonObject().get("name"));
                expandTabItem.setTabName(sortName);
                for (int i = 0; i < size; i++) {
                    // Copies each item's "type" into "id". The click handler then reads the id as
                    // the sortType sent to the server.
                    sortings.get(i).getAsJsonObject().add("id", sortings.get(i).getAsJsonObject().get("type"));
                    sortList.add(sortings.get(i).getAsJsonObject());
                }
                quickAction.addGroups(sortList);
                quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mBaseFilterFrgActivity.getGroupSelectedArray().put(expandTabItem.getTabIndex(), position); // group position index will be recorded
                        expandTab.setTabName(tabIndex, JsonUtil.jsonElementToString(sortList.get(position).get("name")));
                        quickAction.groupNotifyDataSetChanged();
                        quickAction.dismiss();
                        // Example: clicking an item whose type is 2 sets sortType to 2, so
                        // getDataList sends sorting=2.
                        sortType = sortList.get(position).get("id").getAsInt();
                        curPage = 1;
                        startPos = 1;
                        dataList.clear();
                        proAdapter.notifyDataSetChanged();

                        mBaseFilterFrgActivity.showProgressView(layoutData);
                        getDataList();
                    }

                });
                quickAction.setAnimStyle(R.style.PopupWindowAnimation);
                quickAction.notifyDataSetChanged();
                expandTabItem.setQuickAction(quickAction);
                return expandTabItem;
            }
        });
    }

    /**
     * Marks the projects linked to the given tag, rebuilds the popup's list and the selected ids,
     * then reloads the tasks.
     */
    private void matchProjectlist(JsonObject Object) {
        showProList.clear();
        selectList.clear();
        for (int i = 0; i < proList.size(); i++) {
            // When the tag lists no projects, each project is marked unselected, and showProList
            // and selectList stay empty.
            if (Object.get("projects").getAsJsonArray().size() > 0) {
                // Ids are compared as JSON elements. For example, tag projects [5,9] match the
                // proList entries with ids 5 and 9.
                if (Object.get("projects").getAsJsonArray().contains(proList.get(i).get("id"))) {
                    proList.get(i).addProperty("isSelect", true);
                    // Stores the JSON form of the id. For a numeric id this is just its digits.
                    selectList.add(proList.get(i).get("id").toString());
                    showProList.add(proList.get(i));
                }
            } else {
                proList.get(i).addProperty("isSelect", false);
            }
        }
        multiCheckAction.addChildern(showProList);
        multiCheckAction.setOnClickListener();
        // Lets the popup call upData and upProjectList on this fragment.
        multiCheckAction.setActionUpData(this);
        multiCheckAction.setAnimStyle(R.style.PopupWindowAnimation);
        multiCheckAction.notifyDataSetChanged();
        getDataList();
    }

    /**
     * Returns -1 when no tab is current; otherwise it returns that tab's index.
     */
    public int getCurrentTab() {
        int tabIndex = -1;
        if (expandTab.getCurrentTab() != null) {
            tabIndex = expandTab.getCurrentTab().getTabIndex();
        }
        return tabIndex;
    }

    public long getTagId() {
        return tagId;
    }

    public String getTagTitle() {
        return title;
    }

    public int getSortType() {
        return sortType;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        //read data and switch
        String json = slider.getBundle().getString("extra");
        JsonParser parser = new JsonParser();
        JsonObject item = parser.parse(json).getAsJsonObject();

        //active banner
        CommonSwitch.switchToWebViewActivity(mBaseFilterFrgActivity, item);
    }

    /**
     * Called through ActionUpData when the project selection changes. It restarts paging from page
     * 1 with the current filters.
     */
    @Override
    public void upData() {
        dataList.clear();
        curPage = 1;
        startPos = 1;
        proAdapter.notifyDataSetChanged();
        mBaseFilterFrgActivity.showProgressView(layoutData);
        getDataList();
    }

    @Override
    public void upProjectList(ArrayList<String> projectList) {
        if (selectList != null) {
            // The field then refers to the passed list object, so later clear() calls here also
            // empty the caller's list.
            selectList = projectList;
        }
    }

    public void setDisplayMode(){

    }

    /**
     * Bound to the thread that creates the fragment. The guide view is shown only in the China
     * edition.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (SystemService.getInstance().isChinaEdition()) {
                GuidePageManager.showGuideView(getActivity(), expandTab, layout_switch_wrapper,  10, GuidePageTipsView.GUIDE_TYPE_TASK_FRAGMENT);
            }
        }
    };
}
