/*
 * Shows a paged list of projects for the selected city, which can be narrowed to a tag, category
 * or badge. A banner slider of activities sits above the list, and drop-down filter tabs offer
 * category and sorting choices. onCreate reads the intent extras into pageType, type, searchType
 * and tagId, then requests the filter tabs, the banners and the first page of projects. The
 * category menu, the sort menu and pull-to-refresh all work the same way: they change that shared
 * state, reset curPage and startPos, and call getDataList again, and most of them also call
 * getActivities. Each request runs on the io scheduler and handles its reply on the main thread.
 */
package com.brarara.wcs.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.brarara.service.service.TaskService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.BaseApplication;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.ProjectsViewHolder;
import com.brarara.wcs.common.CommonSwitch;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.taskinterface.TagInterface;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.tips.GuidePageManager;
import com.brarara.wcs.ui.tips.GuidePageTipsView;
import com.brarara.wcs.ui.widget.ImageSlider.Animations.DescriptionAnimation;
import com.brarara.wcs.ui.widget.ImageSlider.SliderLayout;
import com.brarara.wcs.ui.widget.ImageSlider.SliderTypes.BaseSliderView;
import com.brarara.wcs.ui.widget.ImageSlider.SliderTypes.TextSliderView;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.util.system.ActivityUtility;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * Filter selections are kept per tab in the arrays returned by getGroupSelectedArray,
 * getCurGroupIndexArray and getChildSelectedArray, each keyed by the tab's index.
 */
public class ProjectsActivity extends BaseFilterActivity implements View.OnClickListener, BaseSliderView.OnSliderClickListener, TagInterface {
    /**
     * Drop-down filter bar that stays GONE until a category or sorting reply arrives; it is then
     * filled from the tabs list.
     */
    @BindView(R.id.expandTabView)
    ExpandTabView expandTab;
    /**
     * Project rows, fed by proAdapter from dataList.
     */
    @BindView(R.id.lsv_project)
    NonScrollableListView lsvData;

    // 轮播
    @BindView(R.id.fl_vpBannerWrapper)
    FrameLayout layoutBanner;
    /**
     * Banner slider of activities; its slides are replaced on every getActivities reply.
     */
    @BindView(R.id.sld_banner)
    SliderLayout mSlider;

    /**
     * Passed to showProgressView and setEmptyViewVisible so the loading and empty states cover the
     * list area.
     */
    @BindView(R.id.layout_data)
    FrameLayout layoutData; // 数据显示区域
    /**
     * Pull down reloads from the first page; pull up fetches the next page of eight.
     */
    @BindView(R.id.stickyLsv)
    PullToRefreshStickyScrollView pullToRefreshStickyScrV;// StickyScrollView
    private View editView;
    private EditText edtInput;
    /**
     * Used only to delay the change of slide duration in generateBannerLayout.
     */
    private Handler mHandler;

    /**
     * Wraps dataList itself, so items added to or cleared from dataList appear after
     * notifyDataSetChanged.
     */
    private EasyAdapter<JsonObject> proAdapter;
    @BindView(R.id.switch_icon_imageview)
    ImageView switchIconImageView;
    @BindView(R.id.layout_badge_top)
    RelativeLayout badgeTop;

    // 标签名显示
    String title = "";

    // 标签id 默认 -1
    private int tagId = -1;

    // 默认分页起始点
    private int startPos = 1;

    // 数据cell
    private ArrayList<JsonObject> dataList;

    // 当前页面数据总量
    private int totalNum;

    // 已加载数据的批次量
    private int curPage;

    // 各个TAB显示内容
    private ArrayList<ExpandTabItem> tabs;

    /**
     * Also serves as an anchor for the guide overlay shown by handler.
     */
    @BindView(R.id.layout_switch_wrapper)
    View layout_switch_wrapper;

    // 页面类型
    // pageType : 页面类型1include all;3：include tag
    private int pageType;

    /**
     * Message from the last project reply, handed to setEmptyViewVisible for the empty-list view.
     */
    private String returnMsg;

    // 徽章ID
    private int badgeId;

    // 搜索类型
    private int searchType;

    /**
     * Filter kind: 1 loads the category and sorting tabs, and 2 loads only sorting and hides the
     * search menu item. It stays 0 when onCreate does not set it. A value of 1 also makes each
     * refresh rebuild the filter tabs.
     */
    private int type;

    // 排序类型
    private int sortType = -1;

    /**
     * Gets one empty message each time the filter tabs are committed, so the guide overlay is
     * attached only once the tab bar has content.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The guide is shown only on the China edition; on others the message does nothing.
            if (SystemService.getInstance().isChinaEdition()) {
                GuidePageManager.showGuideView(ProjectsActivity.this, expandTab, layout_switch_wrapper, 10, GuidePageTipsView.GUIDE_TYPE_ALL_PROJECT);
            }
        }
    };

    /**
     * Lays out the screen, binds views and turns the extras into page state before any request is
     * made. init runs before the switch, because every reply callback writes into dataList and
     * proAdapter.
     */
    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_all_projects);
        ButterKnife.bind(this);

        // -1 marks an absent badgeId or tagId; getDataList then leaves that parameter out of the
        // request.
        badgeId = getIntegerExtra("badgeId", -1);
        tagId = getIntegerExtra("tagId", -1);
        tabs = new ArrayList<>();

        pageType = getIntegerExtra("pageType", -1);
        // tagType only feeds pageType and type below and is not stored.
        int tagTyepe = getIntegerExtra("tagType", -1);

        // With neither pageType nor tagType, the page lists all projects (pageType 1). Any tagType
        // forces the tag page (pageType 3). Otherwise the given pageType is kept. For example,
        // tagType 2 with no pageType gives pageType 3 and then type 2, so only the sorting tab is
        // requested.
        if (pageType == -1 && tagTyepe == -1) {
            pageType = 1;
        } else if (tagTyepe != -1) {
            pageType = 3;
        }

        init();
        expandTab.setVisibility(View.GONE);

        switch (pageType) {
            case 3:
                title = getStringExtra("tagName");
                // 仅带筛选的项目

                searchType = 3;
                // With no tagType, the caller's type extra decides and defaults to 1. A tagType
                // other than 1 or 2 leaves type at 0, and no filter tabs are loaded.
                if (tagTyepe == -1) {
                    type = getIntegerExtra("type", 1);
                } else if (tagTyepe == 1) {
                    type = 1;
                } else if (tagTyepe == 2) {
                    type = 2;
                }

                if (type == 1) {
                    getCategoryAndSorting();
                } else if (type == 2) {
                    getSupportSorting();
                }
                break;
            // All-projects page: searchType 1 with the full category and sorting tabs.
            case 1:
                //项目广场的所有项目

                searchType = 1;
                getCategoryAndSorting();
                break;
            // Badge page: searchType 5 lets getDataList send badgeId and customerId for a
            // logged-in user; no filter tabs are requested.
            case 6:
                // 徽章
                badgeTop.setVisibility(View.GONE);
                title = getStringExtra("tagName");
                searchType = 5;
                break;
            // Any other pageType keeps searchType at 0 and loads no filter tabs.
            default:
                break;
        }

        // setActionBar reads type, so it must run after the switch has set it.
        setActionBar();

        // When no title extra was given, the tag name is fetched asynchronously by tagId.
        if (StringUtils.isEmpty(title)) {
            getProjectTitle();
        } else {
            setTitle(title);
        }

        setListener();
        // Banners and the first page are requested side by side; the project reply hides the
        // progress view.
        showProgressView();
        getActivities();
        getDataList();
    }

    /**
     * Types 0, 1 and 2 all get the same up-button setup; other values leave the action bar
     * unchanged.
     */
    private void setActionBar() {
        getSupportActionBar().setHomeButtonEnabled(true);
        // add back button top left corner
        switch (type) {
            case 0:
            case 1:
            case 2:
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayShowCustomEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reassigns the type field from the extra, keeping the value chosen in onCreate when the
        // extra is absent. Later refresh checks read this value. The search item is shown unless
        // type is 2.
        type = getIntegerExtra("type", type);
        if (type != 2) {
            getMenuInflater().inflate(R.menu.search, menu);
            MenuItem searchItem = menu.findItem(R.id.menu_item_search);
            searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Passes the current tagId and sortType to the search screen, either of which
                    // may be -1.
                    Params params = new Params();
                    params.put("tagId", tagId);
                    params.put("sorting", sortType);
                    params.put("globalSearch", "projects");
                    ActivityUtility.switchTo(ProjectsActivity.this, SearchActivity.class, params);
                    return true;
                }
            });
        }

        return true;
    }

    /**
     * Creates dataList before the adapter that wraps it, hides the banner until getActivities
     * finds banners, and wires the mode switch.
     */
    private void init() {
        mHandler = new Handler();
        dataList = new ArrayList<JsonObject>();

        mSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mSlider.setCustomAnimation(new DescriptionAnimation());

        layoutBanner.setVisibility(View.GONE);

        proAdapter = new EasyAdapter<>(this, ProjectsViewHolder.class, dataList);
        lsvData.setAdapter(proAdapter);

        // 设定数据显示模式
        setDisplayMode();

        // 模式切换
        switchIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseApplication) getApplication()).toggleProjectShowMode();
                setDisplayMode();
            }
        });
    }

    /**
     * Both pull directions rely on curPage, startPos and totalNum, which getDataList updates on
     * each successful reply.
     */
    private void setListener() {
        pullToRefreshStickyScrV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
                // Resetting curPage and startPos makes the next reply replace dataList instead of
                // appending to it.
                curPage = 0;
                startPos = 1;
                getActivities();
                // tabs is cleared first because getCategoryAndSorting appends to it; the old tab
                // views are also removed before the new request.
                if (searchType == 1 || type == 1) {
                    tabs.clear();
                    expandTab.resetCurrentTab();
                    expandTab.cleanAllTab();
                    expandTab.commit();
                    getCategoryAndSorting();
                    // Runs right after the request starts, before the new tabs arrive, and stores
                    // 0 as the group selection for tab index 1.
                    getGroupSelectedArray().put(1, 0);
                }
                getDataList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyScrollView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(ResourceReader.readString(ProjectsActivity.this, R.string.pull_to_refresh_pullup_label));
                // Each page holds 8 items, so curPage * 8 counts the items requested so far. With
                // totalNum 20, the checks 8 < 20 and 16 < 20 load pages 2 and 3; after page 3, 24
                // < 20 fails and the no-more-data toast is shown.
                if (curPage * 8 < totalNum) {
                    getDataList();
                } else {
                    Toast.makeText(ProjectsActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    // The refresh has to be ended here because no request is started to end it.
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Mode 0 uses the plain project icon; any other mode uses the project-with-tasks icon.
     */
    private void setDisplayMode() {
        int showMode = ((BaseApplication) getApplication()).getProjectShowMode();

        int icon;
        if (showMode == 0) {
            icon = R.drawable.ic_project_mode;
        } else {
            icon = R.drawable.ic_project_with_tasks_mode;
        }

        switchIconImageView.setImageResource(icon);
        // Redraws the existing rows after a mode change.
        proAdapter.notifyDataSetChanged();
    }

    /**
     * 获取筛选条件并创建菜单
     */
    private void getCategoryAndSorting() {
        // Asks for the category and sorting options for the selected city and the current
        // searchType, adding tagId when one is set, and builds the filter tabs from the reply.
        City selectedCity = LocationService.getInstance().getSelectedCity();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cityId", selectedCity.getCityId());
        params.put("searchType", searchType);
        if (tagId != -1) {
            params.put("tagId", tagId);
        }

        // The reply is handled in success on the main thread; doOnError adds no handling of its
        // own.
        TagService.getInstance().getCategoryAndSortingV2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {

                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject json) {
                        expandTab.setVisibility(View.VISIBLE);

                        // 类别
                        JsonArray category = JsonUtil.jsonElementToArray(json.get("categories"));

                        // 排序
                        JsonArray sortings = JsonUtil.jsonElementToArray(json.get("sortings"));

                        // tab序号
                        int tabIndex = 0;
                        // Tab indexes follow the order of addition: the category tab gets 0 when
                        // present, and the sorting tab gets 1 after it, or 0 when it is alone.
                        if (category != null) {
                            // 二级菜单
                            ExpandTabItem secondExpandTab = getCategoryTabItem(category, tabIndex);
                            if (secondExpandTab != null) {
                                tabs.add(secondExpandTab);
                                tabIndex++;
                            }
                        }

                        if (sortings != null) {
                            ExpandTabItem sortingTab = getSortTabItem(sortings, tabIndex);
                            if (sortingTab != null) {
                                tabs.add(sortingTab);
                            }
                        }
                        // addTabs gets the whole tabs list, which is empty on first load and is
                        // cleared before each rebuild in this class.
                        expandTab.addTabs(tabs);
                        expandTab.commit();
                        // Tells handler to show the guide now that the tab bar has content.
                        handler.sendEmptyMessage(0);
                    }

                    /**
                     * 获取category tab中的内容
                     */
                    private ExpandTabItem getCategoryTabItem(final JsonArray categoryArr, final int tabIndex) {
                        // Builds the two-level category tab. Its groups are the parent categories,
                        // and each group's children are that parent's subCategories. It also
                        // preselects the entry whose id equals tagId and names the tab after it.
                        final ExpandTabItem expandTabItem = new ExpandTabItem(ProjectsActivity.this);
                        expandTabItem.setTabIndex(tabIndex);
                        // 二级菜单
                        final QuickAction quickAction = new QuickAction(ProjectsActivity.this, expandTab);
                        quickAction.setSecondaryMenu(true);
                        int cCount = categoryArr.size();
                        int pCount = cCount;

                        // Maps a parent's position to its list of subcategories. A parent without
                        // subCategories gets an empty list, which the group click handler treats
                        // as a leaf.
                        final SparseArray<ArrayList<JsonObject>> arr = new SparseArray<ArrayList<JsonObject>>();
                        final ArrayList<JsonObject> list = new ArrayList<JsonObject>();
                        // Placeholder for position 0; the first pass of the loop replaces it.
                        arr.put(0, new ArrayList<JsonObject>());
                        // 一级菜单
                        for (int i = 0; i < pCount; i++) {
                            JsonObject parentCat = categoryArr.get(i).getAsJsonObject();
                            list.add(parentCat);

                            // The tab takes the first parent's name unless a tagId match below
                            // renames it.
                            if (i == 0) {
                                // 默认第一项为标签名
                                expandTabItem.setTabName(JsonUtil.jsonElementToString(parentCat.get("name")));
                            }

                            long pCatId = JsonUtil.jsonElementToLong(parentCat.get("id"));
                            boolean markDefaultCate = false;
                            // A match on the parent itself sets markDefaultCate, which stops this
                            // parent's subcategories from renaming the tab again.
                            if (tagId == pCatId) {
                                expandTabItem.setTabName(JsonUtil.jsonElementToString(parentCat.get("name")));
                                getGroupSelectedArray().put(expandTabItem.getTabIndex(), i);

                                markDefaultCate = true;
                            }

                            // 二级菜单
                            if (parentCat.get("subCategories") != null) {
                                ArrayList<JsonObject> subCategories = new ArrayList<JsonObject>();
                                JsonArray subArray = JsonUtil.jsonElementToArray(parentCat.get("subCategories"));
                                // cCount is reused here for the current parent's child count.
                                cCount = subArray.size();

                                for (int j = 0; j < cCount; j++) {
                                    JsonObject cat = subArray.get(j).getAsJsonObject();
                                    // For example, if tagId 42 is the third child of the second
                                    // parent, the tab is named after that child and the selection
                                    // is recorded as group 1, child 2.
                                    if (JsonUtil.jsonElementToLong(cat.get("id")) == tagId && !markDefaultCate) {
                                        expandTabItem.setTabName(JsonUtil.jsonElementToString(cat.get("name")));

                                        getGroupSelectedArray().put(expandTabItem.getTabIndex(), i);
                                        getCurGroupIndexArray().put(expandTabItem.getTabIndex(), i);
                                        getChildSelectedArray().put(expandTabItem.getTabIndex(), j);
                                        quickAction.setSelection(i, j);

                                        markDefaultCate = true;
                                    }
                                    subCategories.add(cat);
                                }
                                arr.put(i, subCategories);
                            } else {
                                arr.put(i, new ArrayList<JsonObject>());
                            }

                            // Only the group that holds the match has its children pushed into the
                            // menu while it is built, so the menu opens on that group.
                            if (markDefaultCate) {
                                quickAction.addChildern(arr.get(i));
                                quickAction.notifyDataSetChanged();
                            }
                        }
                        quickAction.addGroups(list);
                        // 设置二级菜单数据源
                        quickAction.setChildrenSparseArr(arr);

                        // 菜单1点击事件
                        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Records the tapped group and shows its children, which are empty
                                // for a leaf parent.
                                getGroupSelectedArray().put(expandTabItem.getTabIndex(), position);

                                quickAction.addChildern(arr.get(position));
                                // A parent with no subcategories drops the tag filter. The page
                                // returns to searchType 1 and pageType 1, and the tab and title
                                // take that parent's name.
                                if (arr.get(position).size() == 0) {
                                    title = JsonUtil.jsonElementToString(categoryArr.get(position).getAsJsonObject().get("name"));
                                    expandTab.setTabName(tabIndex, title);
                                    setTitle(title);
                                    quickAction.dismiss();
                                    tagId = -1;
                                    curPage = 0;
                                    startPos = 1;
                                    getChildSelectedArray().clear();
                                    searchType = 1;
                                    pageType = 1;

                                    showProgressView(layoutData);
                                    getCurGroupIndexArray().put(expandTabItem.getTabIndex(), 0);

                                    // searchType has just been set to 1, so this branch always
                                    // runs here and the tabs are rebuilt from a new request.
                                    if (searchType == 1 || type == 1) {
                                        tabs.clear();
                                        expandTab.resetCurrentTab();
                                        expandTab.cleanAllTab();
                                        expandTab.commit();
                                        getCategoryAndSorting();
                                        getGroupSelectedArray().put(1, 0);
                                    }
                                    getActivities();
                                    getDataList();
                                }
                                // Runs whether or not the group was a leaf, so the menu shows the
                                // new selection.
                                quickAction.notifyDataSetChanged();
                            }

                        });

                        // 菜单2点击事件
                        quickAction.setOnChildItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Selecting a child switches the page to the tag search, with the
                                // child's id as the new tagId.
                                searchType = 3;
                                // Reads back the group index recorded by the group click or by the
                                // preselection, because the child list belongs to that group.
                                int selectedIndex = getGroupSelectedArray().get(expandTabItem.getTabIndex());
                                getCurGroupIndexArray().put(expandTabItem.getTabIndex(), selectedIndex);
                                getChildSelectedArray().put(expandTabItem.getTabIndex(), position);
                                JsonArray categoryArray = JsonUtil.jsonElementToArray(categoryArr.get(selectedIndex).getAsJsonObject().get("subCategories"));

                                pageType = 3;

                                // If that group's child list is empty, tagId and title keep their
                                // previous values, but the list is still reloaded.
                                if (categoryArray.size() > 0) {
                                    tagId = JsonUtil.jsonElementToInteger(categoryArray.get(position).getAsJsonObject().get("id"));

                                    // The first child is titled with its parent's name; every
                                    // other child uses its own name.
                                    if (position == 0) {
                                        title = JsonUtil.jsonElementToString(categoryArr.get(selectedIndex).getAsJsonObject().get("name"));
                                        expandTab.setTabName(tabIndex, title);
                                    } else {
                                        title = JsonUtil.jsonElementToString(categoryArray.get(position).getAsJsonObject().get("name"));
                                        expandTab.setTabName(tabIndex, title);
                                    }
                                }

                                setTitle(title);
                                quickAction.childNotifyDataSetChanged();
                                quickAction.dismiss();
                                curPage = 0;
                                startPos = 1;
                                hideEmptyView();
                                showProgressView(layoutData);

                                // searchType is 3 at this point, so the tabs are rebuilt only when
                                // type is 1.
                                if (searchType == 1 || type == 1) {
                                    tabs.clear();
                                    expandTab.resetCurrentTab();
                                    expandTab.cleanAllTab();
                                    expandTab.commit();
                                    getCategoryAndSorting();
                                    getGroupSelectedArray().put(1, 0);
                                }

                                getActivities();
                                getDataList();
                            }

                        });
                        expandTabItem.setQuickAction(quickAction);
                        return expandTabItem;
                    }
                });
    }

    /**
     * 获取支持排序的筛选项
     */
    private void getSupportSorting() {
        // Asks only for sorting options; searchType is sent only when it is 1 or 3.
        Map<String, Object> params = new HashMap<String, Object>();
        City selectedCity = LocationService.getInstance().getSelectedCity();
        params.put("cityId", selectedCity.getCityId());

        if (searchType == 1) {
            params.put("searchType", 1);
        } else if (searchType == 3) {
            params.put("searchType", 3);
        }

        if (tagId != -1) {
            params.put("tagId", tagId);
        }
        TaskService.getInstance().getSupportSortingv2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {

                })
                .subscribe(new WcsSubscriber(this) {

                    @Override
                    public void success(JsonObject json) {
                        if (StringUtils.isNotEmpty(json.toString())) {
                            expandTab.setVisibility(View.VISIBLE);

                            // 排序
                            JsonArray sortings = JsonUtil.jsonElementToArray(json.get("sortings"));

                            // tab序号
                            int tabIndex = 0;

                            // The sorting tab is the only tab here, so it takes index 0; tabs are
                            // committed only when sortings is present.
                            if (sortings != null) {
                                ExpandTabItem sortingTab = getSortTabItem(sortings, tabIndex);
                                if (sortingTab != null) {
                                    tabs.add(sortingTab);
                                }
                                expandTab.addTabs(tabs);
                                expandTab.commit();
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                });
    }


    /**
     * Returns null for an empty arr, because the tab name is read from arr.get(0).
     */
    private ExpandTabItem getSortTabItem(final JsonArray arr, final int tabIndex) {
        if (arr.size() == 0) {
            return null;
        }
        final ExpandTabItem expandTabItem = new ExpandTabItem(ProjectsActivity.this);
        expandTabItem.setTabIndex(tabIndex);
        QuickAction quickAction = new QuickAction(ProjectsActivity.this, expandTab);
        quickAction.setSecondaryMenu(false);

        expandTabItem.setTabName(JsonUtil.jsonElementToString(arr.get(0).getAsJsonObject().get("name")));

        final ArrayList<JsonObject> list = new ArrayList<JsonObject>();
        int pCount = arr.size();
        for (int i = 0; i < pCount; i++) {
            // Copies each option's type into its id field, which changes the reply objects
            // themselves; the click handler reads id back as sortType.
            arr.get(i).getAsJsonObject().add("id", arr.get(i).getAsJsonObject().get("type"));
            list.add(arr.get(i).getAsJsonObject());
        }

        // 排序
        quickAction.addGroups(list);

        // 设置排序点击事件
        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sort-option click: renames the tab, records the choice and reloads the list from
                // the first page.
                expandTab.setTabName(tabIndex, JsonUtil.jsonElementToString(list.get(position).get("name")));
                getGroupSelectedArray().put(expandTabItem.getTabIndex(), position);

                quickAction.groupNotifyDataSetChanged();
                quickAction.dismiss();
                Logger.i("" + list);

                // For example, choosing an option whose type is 3 sets sortType to 3, and
                // getDataList then sends it as sorting.
                sortType = list.get(position).get("id").getAsInt();
                curPage = 0;
                startPos = 1;
                showProgressView(layoutData);
                // Only the project list reloads; the banners and filter tabs stay as they are.
                getDataList();
            }

        });

        expandTabItem.setQuickAction(quickAction);
        return expandTabItem;
    }

    private void getActivities() {
        // Auto-cycling stops before the request; the slides themselves are replaced only when the
        // reply arrives.
        mSlider.stopAutoCycle();
        City selectedCity = LocationService.getInstance().getSelectedCity();
        Map<String, Object> params = new HashMap<String, Object>();
        // The all-projects page asks for location type 2 with id 0; any other page uses type 3
        // with the current tagId, which may be -1.
        if (pageType == 1) {
            params.put("locationType", 2);
            params.put("locationId", 0);
        } else {
            params.put("locationType", 3);
            params.put("locationId", tagId);
        }
        params.put("cityId", selectedCity.getCityId());


        ActivityService.getInstance().getActivitiesV2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {

                })
                .subscribe(new WcsSubscriber(this) {

                    @Override
                    public void success(JsonObject json) {
                        // Old slides are removed first, so each reply replaces the banner instead
                        // of adding to it.
                        mSlider.removeAllSliders();
                        JsonArray bannerActivities = JsonUtil.jsonElementToArray(json.get("bannerActivities"));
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
     * 轮播
     */
    private void generateBannerLayout(JsonArray data) {
        // Adds one text slide per banner activity, with its name as the description and its icon
        // as the image.
        int size = data.size();
        for (int i = 0; i < size; i++) {
            JsonObject obj = data.get(i).getAsJsonObject();
            String name = JsonUtil.jsonElementToString(obj.get("name"));
            String icon = JsonUtil.jsonElementToString(obj.get("icon"));


            TextSliderView textSliderView = new TextSliderView(this);
            // initialize a SliderLayout
            textSliderView.description(name).image(icon).setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(this);
            // The whole activity JSON is stored in the slide's bundle, so onSliderClick can
            // rebuild it without another request.
            textSliderView.getBundle().putString("extra", obj.toString());
            mSlider.addSlider(textSliderView);
        }

        // With more than one slide, the indicator is shown and the slide duration is set to 5000
        // ms after a 5000 ms delay. A single slide hides the indicator and gets a duration of 0.
        if (size > 1) {
            mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSlider.setDuration(5000);
                }
            }, 5000);
        } else {
            mSlider.setIndicatorInVisible();
            mSlider.setDuration(0);
        }
    }


    /**
     * 获取项目信息
     */
    private void getDataList() {
        // Sends the current filter state and page position for one page of projects. The reply
        // either replaces or extends dataList.
        hideResultsView();
        City selectedCity = LocationService.getInstance().getSelectedCity();
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("cityId", selectedCity.getCityId());
        // startPos is 1 on a fresh load; otherwise it holds the value returned by the previous
        // reply.
        params.put("startPos", startPos);
        if (tagId != -1) {
            params.put("tagId", tagId);
        }
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }
        // This 8 must match the page size used in onPullUpToRefresh.
        params.put("count", 8); // 每批次请求个数

        params.put("searchType", searchType);

        if (sortType != -1) {
            params.put("sorting", sortType);
        }

        // 用户标识
        long userId = 0;

        if (UserService.getInstance().isLogin()) {
            userId = UserService.getInstance().getUserId();
        }

        // Badge filtering needs a badgeId, the badge searchType 5 and a logged-in user. userId
        // stays 0 when logged out, so the badge parameters are left out.
        if (badgeId != -1 && searchType == 5 && userId != 0) {
            params.put("badgeId", badgeId);
            params.put("customerId", userId);
        }
        ProjectService.getInstance().searchProjectsByTagV2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(e -> {
                    // curPage is incremented only in success, so it counts only loaded pages.
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject json) {
                        curPage = curPage + 1;

                        // startPos still holds the value sent with this request, so 1 marks a
                        // first page: the list is cleared and scrolled to the top before new items
                        // are added.
                        if (startPos == 1) {
                            hideProgressView();
                            dataList.clear();
                            pullToRefreshStickyScrV.getRefreshableView().scrollTo(0, 0);
                        }

                        // 总数量
                        totalNum = JsonUtil.jsonElementToInteger(json.get("totalNum"));

                        returnMsg = JsonUtil.jsonElementToString(json.get("returnMsg"));

                        // 起始位置
                        startPos = JsonUtil.jsonElementToInteger(json.get("startPos"));

                        // 项目信息
                        JsonArray projects = JsonUtil.jsonElementToArray(json.get("projects"));
                        // A missing or empty projects array shows the no-results view; otherwise
                        // the items are appended.
                        if (projects != null) {
                            int pCount = projects.size();

                            for (int i = 0; i < pCount; i++) {
                                dataList.add(projects.get(i).getAsJsonObject());
                            }
                            if (pCount == 0) {
                                showResultsView();
                            }

                        } else {
                            showResultsView();
                        }

                        // Ends the refresh spinner, whichever direction started it.
                        pullToRefreshStickyScrV.onRefreshComplete();
                        // 隐藏进度条
                        hideProgressView();
                        // The empty state is decided from the whole dataList and returnMsg, not
                        // only from this page.
                        setEmptyViewVisible(layoutData, dataList, returnMsg);
                        // 更新数据
                        proAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 获取项目Title
     */
    private void getProjectTitle() {
        // Without a tag there is nothing to look up, so the title stays unset.
        if (tagId != -1) {
            TagService.getInstance().getTagNameByIdV2(tagId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnError(e -> {

                    })
                    .subscribe(new WcsSubscriber(this) {
                        @Override
                        public void success(JsonObject json) {
                            setTitle(JsonUtil.jsonElementToString(json.get("name")));
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Rebuilds the activity JSON stored by generateBannerLayout and opens it in the web view
        // screen.
        String strObj = slider.getBundle().getString("extra");
        CommonSwitch.switchToWebViewActivity(ProjectsActivity.this, new JsonParser().parse(strObj).getAsJsonObject());
    }

    // 获取标题
    public String getTagTitle() {
        return title;
    }

    // 获取类别id
    @Override
    public int getTagId() {
        // -1 when no tag filter is active.
        return tagId;
    }

    // 获取排序类型
    public int getSortType() {
        return sortType;
    }

    @Override
    public int getCurrentTab() {
        // -1 means no filter tab is currently open.
        if (expandTab.getCurrentTab() != null) {
            return expandTab.getCurrentTab().getTabIndex();
        } else {
            return -1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 7 with RESULT_OK carries a scanned code under scanQrCodeResult. That code
        // goes to SearchResultActivity as the keyword, together with the current tagId.
        if (requestCode == 7
                && resultCode == Activity.RESULT_OK) {
            String scanCode = intent.getExtras().getString("scanQrCodeResult");

            Intent searchResultIntent = new Intent(ProjectsActivity.this,SearchResultActivity.class);
            Params params = new Params();
            params.put("keyword", scanCode);
            params.put("tagId", tagId);
            ActivityUtility.switchTo(ProjectsActivity.this, searchResultIntent, params);
        }
    }
}
