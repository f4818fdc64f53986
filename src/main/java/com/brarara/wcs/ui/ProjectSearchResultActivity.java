/*
 * Shows paginated task search results for a project. The screen has a keyword box in the action
 * bar, a list that loads more on pull-up, a filter bar of category, location and sort tabs, a map
 * mode and QR-scan search. List data comes from two request paths that share curPage, totalNum and
 * the filter fields: searchTask sends keyword, tag and sort, while executeGetTabAndTasks sends the
 * category, location, sort and changeType picked in the tabs. isTabFilterSearch records which path
 * filled the list, so pull-up continues that path. Both paths hand the response to
 * readJsonToTasks, and both build the filter bar only from their first successful response
 * (isHasAddTab). Map mode loads task locations separately, in pages of 20, into mapData and draws
 * one slice of it at a time.
 */
package com.brarara.wcs.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyScrollView;
import com.handmark.pulltorefresh.library.StickyScrollView;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.common.JsonUtil;
import com.brarara.common.resource.ResourceReader;
import com.brarara.core.common.Params;
import com.brarara.service.entity.City;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TagService;
import com.brarara.service.service.TaskService;
import com.brarara.service.sqlite.SearchHistoryTable;
import com.brarara.service.utils.JsonUtils;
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
import com.brarara.wcs.ui.widget.MapPopWindow;
import com.brarara.wcs.ui.widget.NonScrollableListView;
import com.brarara.wcs.ui.widget.WcsMapView;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * 搜索结果展示页面
 */
public class ProjectSearchResultActivity extends BaseFilterActivity
        implements RefreshTaskListInterface,SetScanOverListener {

    //绘制左边搜索图标的Drawable
    @BindDrawable(R.drawable.ic_search_normal) Drawable drawableLeft;
    //绘制右边清除图标的Drawable
    @BindDrawable(R.drawable.icon_clear) Drawable drawableClear;
    /**
     * 排序方式
     * 值为 -1 时不传排序参数
     */
    private int sortType = -1;
    /**
     * 头部搜索页面的父view, 用来显示弹出popupWindow
     */
    private View parentView;
    /**
     * Frame passed to showProgressView, hideProgressView and setEmptyViewVisible, so the progress
     * and empty views cover the data area rather than the whole screen.
     */
    @BindView(R.id.layout_data) FrameLayout layoutData;
    /**
     * Pull-to-refresh container for the list. Only pull-up does anything. readJsonToTasks scrolls
     * it to the top on page 1 and ends its refresh animation after every response.
     */
    @BindView(R.id.stickyLsv) PullToRefreshStickyScrollView stickyScrollView;
    /**
     * List view that sits inside the sticky scroll view; taskAdapter is set on it in onCreate.
     */
    @BindView(R.id.lsv_tasks) NonScrollableListView lsvTasks;

    /**
     * Custom action bar view inflated in onCreate; it holds edtInput and is set as the action
     * bar's custom view.
     */
    private View editView;
    /**
     * Keyword box. Its touch and text listeners close the page when it is pressed or when its text
     * becomes empty, so it mainly displays the current keyword.
     */
    private EditText edtInput;

    /**
     * Wraps the taskList instance itself, so adding to or clearing taskList and then calling
     * notifyDataSetChanged updates the rows. The EventBus handlers also refresh rows through it.
     */
    private EasyAdapter<JsonObject> taskAdapter;
    /**
     * 从上个页面带过来的 node 节点的ID
     */
    private long fromTagId = -1;
    /**
     * 选择 node 节点的 tagId
     */
    private long tagId = -1;
    /**
     * 标签搜索的 tagId, 默认为上个页面带过来的 node 节点的 Id
     * 当包含筛选的筛选项时, tagId, 用的是筛选项中的
     */
    private long searchTagId = -1;
    /**
     * 搜索关键字
     */
    private String searchKeywords;
    /**
     * 扫码搜索返回值的标志
     */
    private boolean isOnActivtityResultExecute = false;
    /**
     * 是否已经添加类型、位置、排序3个筛选项，如果已经添加过了，就不需要再添加了
     */
    private boolean isHasAddTab = false;
    /**
     * 当前列表是否来自类目、位置、排序筛选项的搜索
     */
    private boolean isTabFilterSearch = false;
    /**
     * Null until onCreateOptionsMenu runs. readJsonToTasks checks for that before changing its
     * visibility, and showMap and hideMap swap its icon.
     */
    private MenuItem mapItem;
    /*
     * 父类目Id
     */
    private int parentCategoryId = -1;
    /*
     * 子类目Id
     */
    private int projectCategoryId = -1;
    /*
     * 搜索类型 3：关键字；2：类目；1：位置
     */
    private int changeType = 3;
    /*
     * 父位置Id
     */
    private int parentLocationId = -1;
    /*
     * 子位置Id
     */
    private int projectLocId = -1;
    /*
     * 项目id
     */
    private long projectId = 0;

    /**
     * 当前页
     */
    private int curPage;
    /**
     * 任务总数
     */
    private int totalNum;
    /**
     * 返回的提示信息
     */
    private String returnMsg;
    /**
     * 任务数据
     */
    private ArrayList<JsonObject> taskList;

    // Map界面
    @BindView(R.id.wcs_baidumap_view) WcsMapView wcsBaiduMapView;
    /**
     * Map widget taken from wcsBaiduMapView in initMap; it receives the overlays built by
     * renderBaiduMap.
     */
    BaseMapView mapView;
    /**
     * One-based page of mapData currently drawn. The previous and next buttons move it, and each
     * successful map load sets it to the page just fetched.
     */
    private int mapCurrentPage = 1;
    /**
     * Next page to request from the map endpoint. It is reset to 1 by refreshMapData and
     * initMapData and advanced by one after each successful load.
     */
    private int mapPage = 1;
    /**
     * Page size used to slice mapData for the previous and next buttons and to compute
     * mapTotalPage; the map request itself does not send it.
     */
    private int mapCount = 20;
    /**
     * All map items loaded so far, in page order. Page 1 clears it, and later pages append to it.
     */
    private ArrayList<JsonObject> mapData;

    /**
     * Number of map pages, derived from the response's totalNum with getPageCount and mapCount.
     */
    private int mapTotalPage;
    /**
     * Turns true once any loaded task carries locationFlag 1, and the shown code only ever sets it
     * to true, so the map menu item stays available afterwards.
     */
    private boolean locationFlag = false;

    /**
     * 筛选项栏
     */
    @BindView(R.id.expandTabView) ExpandTabView expandTabView;
    /**
     * Reused list of filter tabs. Each successful response clears it before any rebuild.
     */
    private ArrayList<ExpandTabItem> tabs;

    /**
     * 初始化页面和数据
     */
    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // Turns on custom view display and the up button before the layout is set; the custom edit
        // view itself is attached further down.
        settingActionBar();
        // The root view is inflated by hand and kept in parentView because map marker popups are
        // shown at the bottom of it.
        parentView=getLayoutInflater().inflate(R.layout.activity_search_result, null);
        setContentView(parentView);
        // Binding must follow setContentView so that the views and drawables used below are
        // already set.
        ButterKnife.bind(this);
        // Registers for ApplyTaskEvent and TaskListApplyTaskEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The filter bar stays hidden until a response produces at least one tab.
        expandTabView.setVisibility(View.GONE);
        tabs = new ArrayList<>();
        //初始化自定义布局
        editView = getLayoutInflater().inflate(R.layout.edittext_tasksearch, null);
        // The input box lives in the custom action bar view, not in the activity layout, so it is
        // looked up inside editView.
        edtInput = (EditText) getView(editView, R.id.edtTxt_search);
        // Missing extras leave -1 for tag, sort and category, meaning those parameters are not
        // sent, and 0 for projectId.
        fromTagId = getLongExtra("tagId", -1L);
        sortType = getIntegerExtra("sorting", -1);
        projectId = getLongExtra("projectId", 0L);
        projectCategoryId = getIntegerExtra("categoryId", -1);
        // Starting searchTagId at fromTagId makes the onResume search use the incoming tag.
        searchTagId = fromTagId;
        // Listeners are attached only after edtInput and the bound views exist.
        setListener();
        // The custom view fills the action bar, vertically centred and left aligned.
        getSupportActionBar().setCustomView(editView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        // 不需要显示工具栏的title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The assignment runs whatever the result of the test, so searchKeywords becomes the
        // extra, or "" when it is absent. setText fires the watcher, which shows both icons for
        // non-empty text; the next line then leaves only the search icon.
        if(StringUtils.isNotEmpty(searchKeywords = getStringExtra("keyword",""))){
            edtInput.setText(searchKeywords);
            edtInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
            // The cursor is capped at position 16. A 20-character keyword puts it at 16, while a
            // 5-character keyword puts it at 5.
            if(searchKeywords.length()>=16){
                // 当编辑输入框输入字符长度大于等于16时光标位置为16
                Selection.setSelection(edtInput.getText(),16);
            }else{
                // 否则为当前长度
                Selection.setSelection(edtInput.getText(),searchKeywords.length());
            }
        }
        // With focus cleared and the cursor hidden, the keyboard does not open on arrival.
        edtInput.clearFocus();
        edtInput.setCursorVisible(false);
        // The list is created before the adapter because the adapter holds this exact instance.
        taskList = new ArrayList<>();
        taskAdapter = new EasyAdapter<>(this, TaskListViewHolder.class, taskList);
        lsvTasks.setAdapter(taskAdapter);
        // First request from onCreate. Android runs onResume next and, with the scan flag still
        // false, it resets curPage and requests page 1 again with searchTagId.
        searchTask(searchKeywords, fromTagId);
        // Only prepares the map widget and its buttons; map data is fetched later, when map mode
        // opens or a filter changes.
        initMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume and sets this flag, so returning from any started
        // activity skips the reload. The flag goes back to false only when the scan menu item is
        // clicked.
        if(!isOnActivtityResultExecute){
            showProgressView();
            // Resetting to 0 makes searchTask's pre-increment ask for page 1, which
            // readJsonToTasks treats as a fresh list.
            curPage = 0;
            searchTask(searchKeywords, searchTagId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The scan item closes the keyboard and opens the QR scanner with the current tagId,
        // sorting and projectId. Its result comes back under request code 9.
        menu.findItem(R.id.menu_item_scan).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Cleared here so that later resumes reload the list again, until the next
                // onActivityResult sets the flag.
                isOnActivtityResultExecute=false;
                ActivityUtility.closeSoftInput(ProjectSearchResultActivity.this, edtInput);
                Params params = new Params();
                // Passes tagId itself, not the fromTagId fallback, so it is -1 when no
                // sub-category has been picked.
                params.put("tagId", tagId);
                params.put("sorting", sortType);
                params.put("projectId",projectId);
                Intent intent = new Intent(ProjectSearchResultActivity.this, WcsQrCodeActivity.class);
                // 请求码 9: 扫码搜索
                ActivityUtility.switchTo(ProjectSearchResultActivity.this, intent, params, 9);
                return true;
            }
        });
        mapItem = menu.findItem(R.id.menu_map);
        // List mode is the default, so the map view starts invisible when the menu is built.
        wcsBaiduMapView.setVisibility(View.INVISIBLE);
        // Shown only if an earlier response already set locationFlag; readJsonToTasks updates the
        // item after each later response.
        mapItem.setVisible(locationFlag);
        mapItem.setOnMenuItemClickListener(item -> {
            showMap();
            return true;
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) button is handled here; the scan and map items return true from their
        // own click listeners.
        switch (item.getItemId()) {
            //返回键
            case android.R.id.home:
                // The keyboard is closed before finishing so that it does not stay open over the
                // previous page.
                ActivityUtility.closeSoftInput(this, edtInput);
                ActivityUtility.finish(this);
        }
        return true;
    }

    @Override
    protected void settingActionBar() {
        // Custom display must be on for editView to appear. The up arrow is shown but the app icon
        // is hidden.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // 设置返回按钮为返回图标
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.base_action_bar_back);
    }

    /**
     * Attaches the text, touch and editor-action listeners to the keyword box and the pull-up
     * paging handler to the scroll view.
     */
    private void setListener() {
        // 给编辑输入框加上自定义addTextChangedListener
        edtInput.addTextChangedListener(watcher);
        // 给编辑输入框加上OnTouchListener事件触发器
        edtInput.setOnTouchListener(clear_OnTouch);
        // 键盘点击搜索或回车时执行搜索
        edtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
             @Override
             public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                 // Both the keyboard's search action and a hardware Enter start preSearch.
                 // Returning true consumes every editor action, whatever its type.
                 if (actionId == EditorInfo.IME_ACTION_SEARCH
                         || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                     //执行搜索
                     preSearch();
                 }
                 return true;
             }
        });
        // Pull-down has an empty handler, so only pull-up loads data.
        stickyScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<StickyScrollView> refreshView) {}

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<StickyScrollView> refreshView) {
                // Sets the pull label on the bottom loading layout each time a pull-up starts.
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
                        ResourceReader.readString(ProjectSearchResultActivity.this, R.string.pull_to_refresh_pullup_label));
                // Eight tasks come per page. For example, with curPage 2 and totalNum 20, 16 < 20
                // loads page 3; with curPage 3, 24 is not below 20, so "no more data" is shown.
                if (curPage * 8 < totalNum) {
                    // Continues whichever request path filled the list, so filter-tab choices and
                    // keyword choices both carry over to later pages.
                    if (isTabFilterSearch) {
                        executeGetTabAndTasks();
                    } else {
                    // A picked sub-category tagId wins, and -1 falls back to the tag passed in
                    // from the previous page.
                    searchTagId = tagId == -1 ? fromTagId : tagId;
                    searchTask(searchKeywords, searchTagId);
                    }
                }else{
                    // No request is sent in this branch, so the refresh animation has to be
                    // stopped here.
                    Toast.makeText(ProjectSearchResultActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                }
            }});
    }

    /**
     * 给编辑输入框加上自定义addTextChangedListener
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Non-empty text shows the search icon on the left and the clear icon on the right. Empty
        // text shows only the search icon and closes the page, and that includes clearing through
        // the clear icon.
        @Override
        public void afterTextChanged(Editable s) {
            // 正常输入文字后编辑框左右2边都有图标显示
            if (!TextUtils.isEmpty(s)) {
                edtInput.setCompoundDrawablesWithIntrinsicBounds(
                        drawableLeft, null, drawableClear, null);
            } else {
                // 无文字输入时左侧有搜索图标显示
                edtInput.setCompoundDrawablesWithIntrinsicBounds(
                        drawableLeft, null, null, null);
                // Finishes without a transition animation.
                finish();
                overridePendingTransition(0, 0);
            }
        }
    };

    /**
     * 按下输入框时关闭页面, 抬起时点中右侧清除图标则清空输入
     */
    private View.OnTouchListener clear_OnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A press down anywhere on the box closes the page. A release inside the rightmost 38
            // pixels while text is present clears the text.
            int action = event.getAction();
            if (action != MotionEvent.ACTION_DOWN) {
                // The clear zone is the last 38 pixels of the view width. For example, with a
                // width of 400, a release at x 370 is past 362 and clears the box.
                if (action == MotionEvent.ACTION_UP && (int) event.getX() > v.getWidth() - 38
                        && !TextUtils.isEmpty(edtInput.getText())) {
                    // Setting empty text fires the watcher's empty branch, which also finishes the
                    // page.
                    edtInput.setText("");
                    // 暂时屏蔽输入法, 避免清空时弹出键盘
                    int inputType = edtInput.getInputType();
                    // With the input type briefly set to 0, forwarding the touch to the box does
                    // not bring up the keyboard; the original type is then restored.
                    edtInput.setInputType(0);
                    edtInput.onTouchEvent(event);
                    edtInput.setInputType(inputType);
                    // The release is consumed because the box has already handled it above.
                    return true;
                }
            } else {
                finish();
                overridePendingTransition(0, 0);
            }
            // Returning false lets the EditText handle all other touches as usual.
            return false;
        }
    };

    /**
     * 预搜索
     */
    private void preSearch(){
        // Trimmed, so input made only of spaces counts as empty and produces the keyword prompt.
        String inputText = edtInput.getText().toString().trim();
        if (StringUtils.isEmpty(inputText)) {
            Toast.makeText(ProjectSearchResultActivity.this, getResources().getString(R.string.msg_keyword), Toast.LENGTH_SHORT).show();
        }else{
            // A new keyword restarts at page 1 and drops the sort choice (-1 sends no sorting),
            // but keeps any picked tagId.
            curPage = 0;
            sortType = -1;
            searchKeywords = inputText;
            // 关闭输入法
            ActivityUtility.closeSoftInput(ProjectSearchResultActivity.this, edtInput);
            // Rebuilds the filter bar for the new keyword; this request runs in parallel with the
            // search below.
            getCategoryAndSorting();
            showProgressView();
            // Same fallback as the pull-up path: the picked tagId, otherwise fromTagId.
            searchTagId = tagId == -1 ? fromTagId : tagId;
            // 执行搜索
            searchTask(inputText, searchTagId);
        }
    }

    /**
     * Requests categories and sortings for the keyword with searchType 5 and rebuilds the filter
     * bar with at most a category tab and a sort tab. The tab builders called here are the
     * subscriber's own methods, which shadow the activity's and rerun searchTask instead of
     * executeGetTabAndTasks.
     */
    private void getCategoryAndSorting(){
        City city = LocationService.getInstance().getSelectedCity();
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", city.getCityId());
        params.put("searchType", 5);
        params.put("keyword", searchKeywords);
        TagService.getInstance().getCategoryAndSortingV2(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {}).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject response) {
                // Only a response whose JSON text is non-empty rebuilds the bar.
                if (StringUtils.isNotEmpty(response.toString())) {
                    expandTabView.setVisibility(View.VISIBLE);
                    // Both the list and the view are cleared so that the bar shows only this
                    // response's tabs.
                    tabs.clear();
                    expandTabView.cleanAllTab();
                    JsonArray categories = JsonUtil.jsonElementToArray(response.get("categories"));
                    JsonArray sortings = JsonUtil.jsonElementToArray(response.get("sortings"));
                    // tabIndex counts the tabs already added, so the sort tab gets index 0 when
                    // there is no category tab and 1 otherwise.
                    int tabIndex = 0;
                    if(categories != null){
                        ExpandTabItem categoryTab = getCategoryTabItem(categories, tabIndex);
                        if(categoryTab !=null){
                            tabs.add(categoryTab);
                            tabIndex++;
                        }
                    }
                    if(sortings != null){
                        ExpandTabItem sortTab = getSortTabItem(sortings, tabIndex);
                        if(sortTab != null){
                            tabs.add(sortTab);
                        }
                    }
                    expandTabView.addTabs(tabs);
                    expandTabView.commit();
                }
            }

            // Builds the category tab for the keyword bar. The group that matches fromTagId is
            // preselected, and a pick changes tagId and reruns the keyword search.
            private ExpandTabItem getCategoryTabItem(JsonArray categories, int tabIndex) {
                // 生成Tab对象
                final ExpandTabItem  expandTabItem = new ExpandTabItem(ProjectSearchResultActivity.this);
                expandTabItem.setTabIndex(tabIndex);
                expandTabItem.setTabName(ResourceReader.readString(ProjectSearchResultActivity.this,R.string.all_category));
                // 生成PopupWindow对话框，并给Tab设置弹出对象
                final QuickAction quickAction= new QuickAction(ProjectSearchResultActivity.this, expandTabView);
                quickAction.setAnimStyle(R.style.PopupWindowAnimation);
                quickAction.setSecondaryMenu(true);
                int size = categories.size();
                //Category数组的key为group序号，Category的下级分类的arraylist为value
                final SparseArray<ArrayList<JsonObject>> childrenSparseArr = new SparseArray<>();
                final ArrayList<JsonObject> categoryList = new ArrayList<>();
                JsonObject jsonObject;
                JsonArray subCategories;
                for(int i=0;i<size;i++){
                    jsonObject = categories.get(i).getAsJsonObject();
                    int categoryId = JsonUtil.jsonElementToInteger(jsonObject.get("id"));
                    categoryList.add(jsonObject);
                    if(jsonObject.get("subCategories")!=null){
                        ArrayList<JsonObject> childrenList= new ArrayList<>();
                        subCategories = JsonUtil.jsonElementToArray(jsonObject.get("subCategories"));
                        int childrenSize=subCategories.size();
                        JsonObject child;
                        //循环遍历子级分类
                        for(int j=0; j<childrenSize; j++){
                            child = subCategories.get(j).getAsJsonObject();
                            childrenList.add(child);
                        }
                        childrenSparseArr.put(i, childrenList);
                    }else{
                        childrenSparseArr.put(i, new ArrayList<>());
                    }
                    // Preselects the group whose id equals fromTagId: the tab takes its name, the
                    // base class's group-selection array records position i, and the group's
                    // children are shown.
                    if(fromTagId == categoryId){
                        //找到当前选中的tags
                        expandTabItem.setTabName(JsonUtil.jsonElementToString(jsonObject.get("name")));
                        expandTabItem.setTabName(JsonUtil.jsonElementToString(jsonObject.get("name")));
                        getGroupSelectedArray().put(expandTabItem.getTabIndex(), i);
                        quickAction.addChildern(childrenSparseArr.get(i));
                        quickAction.notifyDataSetChanged();
                    }
                }
                quickAction.addGroups(categoryList);
                quickAction.setChildrenSparseArr(childrenSparseArr);
                // A group click always shows that group's children. When there are none, the group
                // itself is the final choice.
                quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                        getGroupSelectedArray().put(expandTabItem.getTabIndex(), position);
                        quickAction.addChildern(childrenSparseArr.get(position));
                        quickAction.notifyDataSetChanged();
                        // Leaf group: the tab shows its name, the popup closes, child selections
                        // are cleared and page 1 is requested.
                        if(childrenSparseArr.get(position).size()==0){
                            expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(categories.get(position).getAsJsonObject().get("name")));
                            quickAction.dismiss();
                            curPage = 0;
                            // A category with no sub-categories resets tagId to -1, so fallbacks
                            // of the form tagId == -1 ? fromTagId : tagId pick fromTagId, as this
                            // search itself does.
                            tagId = -1;
                            getChildSelectedArray().clear();
                            showProgressView();
                            // Keeps searchTagId consistent with the fromTagId used for this
                            // request.
                            searchTagId = fromTagId;
                            searchTask(searchKeywords, fromTagId);
                            // Reloads map page 1 without a progress view so that the map matches
                            // the new filter.
                            initMapData();
                        }
                    }

                });

                // A child click uses the group stored by the last group click, takes the child's
                // id as tagId and searches page 1 with it.
                quickAction.setOnChildItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                        int groupPosition = getGroupSelectedArray().get(expandTabItem.getTabIndex());
                        getCurGroupIndexArray().put(expandTabItem.getTabIndex(), groupPosition);
                        getChildSelectedArray().put(expandTabItem.getTabIndex(), position);
                        JsonArray childJsonarr=JsonUtil.jsonElementToArray(categories.get(groupPosition).getAsJsonObject().get("subCategories"));
                        if(childJsonarr.size()>0){
                            // tagId comes from the child at the clicked position. At position 0
                            // the tab shows the group's name, at other positions the child's name.
                            tagId = JsonUtil.jsonElementToInteger(childJsonarr.get(position).getAsJsonObject().get("id"));
                            if(position == 0){
                                expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(categories.get(groupPosition).getAsJsonObject().get("name")));
                            }else{
                                expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(childJsonarr.get(position).getAsJsonObject().get("name")));
                            }
                        }
                        quickAction.dismiss();
                        quickAction.childNotifyDataSetChanged();
                        curPage = 0;
                        showProgressView();
                        // Later pull-ups use this tagId through the same fallback expression.
                        searchTagId = tagId;
                        searchTask(searchKeywords, tagId);
                        initMapData();
                    }
                });
                expandTabItem.setQuickAction(quickAction);
                return expandTabItem;
            }

            // Builds the sort tab for the keyword bar. Picking an entry sets sortType from its id
            // and reruns the keyword search from page 1.
            private ExpandTabItem getSortTabItem(JsonArray jsonArray, int tabIndex) {
                // 生成Tab对象
                final ExpandTabItem  expandTabItem = new ExpandTabItem(ProjectSearchResultActivity.this);
                expandTabItem.setTabIndex(tabIndex);
                expandTabItem.setTabName(ResourceReader.readString(ProjectSearchResultActivity.this,R.string.recommend_sort));
                // 生成PopupWindow对话框，并给Tab设置弹出对象
                final QuickAction quickAction= new QuickAction(ProjectSearchResultActivity.this, expandTabView);
                quickAction.setAnimStyle(R.style.PopupWindowAnimation);
                quickAction.setSecondaryMenu(false);
                final ArrayList<JsonObject> sortList = new ArrayList<>();
                int size = jsonArray.size();
                for(int i=0;i<size;i++){
                    int categoryId = JsonUtil.jsonElementToInteger(jsonArray.get(i).getAsJsonObject().get("type"));
                    // Copies each entry's type into an id property in place, on the same JSON
                    // objects that sortList holds, so the click handler can read id.
                    jsonArray.get(i).getAsJsonObject().addProperty("id",categoryId);
                    sortList.add(jsonArray.get(i).getAsJsonObject());
                }
                quickAction.addGroups(sortList);
                quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                        expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(sortList.get(position).get("name")));
                        getGroupSelectedArray().put(expandTabItem.getTabIndex(), position);
                        quickAction.groupNotifyDataSetChanged();
                        quickAction.dismiss();
                        // sortType now holds the chosen type and is sent as sorting by searchTask.
                        sortType = JsonUtil.jsonElementToInteger(sortList.get(position).get("id"));
                        curPage = 0;
                        showProgressView();
                        searchTagId = tagId == -1 ? fromTagId : tagId;
                        searchTask(searchKeywords, searchTagId);
                        initMapData();
                    }
                });
                expandTabItem.setQuickAction(quickAction);
                return expandTabItem;
            }

        });
    }

    /**
     * 开始查询任务
     * @param keywords 关键字
     * @param tagId 标签ID
     * @return true
     */
    private boolean searchTask(final String keywords, final long tagId) {
        //插入数据库
        SearchHistoryTable.getInstance().insertSearchRecord(keywords);
        // 获得当前城市
        City city = LocationService.getInstance().getSelectedCity();
        // 设置搜索参数
        Map<String, Object> params = new HashMap<>();
        // Projects are filtered by projectId unless it is -1; the default extra value of 0 is
        // therefore sent as well.
        if (-1 != projectId) {
            params.put("projectId", projectId);
        }
        params.put("keyword", keywords);
        // The city id is sent as an int.
        params.put("cityId", (int)city.getCityId());
        // The keyword path always sends changeType 3; the filter path sends the changeType field
        // instead.
        params.put("changeType",3);
        // The location array is read as longitude at index 0 and latitude at index 1; both are
        // omitted when no location is available.
        double[] location = LocationService.getInstance().getLocation();
        if (location != null) {
            params.put("longitude", location[0]);
            params.put("latitude", location[1]);
        }
        // Pre-increment: curPage 0 requests page 1. The error handler decrements it, so after a
        // failure the next pull-up requests the same page again.
        params.put("page", ++curPage);
        // Marks the list as filled by the keyword path, so pull-up calls searchTask next.
        isTabFilterSearch = false;
        // Page size 8, matching the curPage * 8 test in the pull-up handler.
        params.put("count", 8);
        if (-1 != sortType) {
            params.put("sorting", sortType);
        }
        // This is the parameter, not the field; -1 sends no tag.
        if (-1 != tagId) {
            params.put("tagId", tagId);
        }
        // 隐藏空页面
        hideEmptyView();
        // The request runs on the io scheduler and the result is handled on the main thread, so
        // the views can be updated in success.
        TaskService.getInstance().searchTasksForProjectV2_1(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> curPage--)
                .subscribe(new WcsSubscriber(this) {

                    @Override
                    public void success(JsonObject response) {
                        if (StringUtils.isNotEmpty(response.toString())) {
                            tabs.clear();
                            JsonArray categories = JsonUtil.jsonElementToArray(response.get("categories"));
                            JsonArray locations = JsonUtil.jsonElementToArray(response.get("locations"));
                            JsonArray sortings = JsonUtil.jsonElementToArray(response.get("sortings"));
                            // The list is updated before the isHasAddTab check, so every response
                            // refreshes the tasks, even when the tabs are not rebuilt.
                            ProjectSearchResultActivity.this.readJsonToTasks(response.toString());
                            // Tabs are built from the first successful response only. Later
                            // responses clear the tabs list but leave expandTabView's tabs in
                            // place.
                            if (isHasAddTab) {
                                // CategoryTab已添加不需要重复添加
                                return;
                            }
                            // The category, location and sort tabs get consecutive indexes in that
                            // order, skipping any whose array is empty.
                            int tabIndex = 0;
                            if (categories.size() > 0) {
                                ExpandTabItem categoryTab = getCategoryTabItem(categories, tabIndex);
                                if (categoryTab != null) {
                                    tabs.add(categoryTab);
                                    tabIndex++;
                                }
                            }
                            if (locations.size() > 0) {
                                ExpandTabItem locationTab = getLocationTabItem(locations, tabIndex);
                                if (locationTab != null) {
                                    tabs.add(locationTab);
                                    tabIndex++;
                                }
                            }
                            if (sortings.size() > 0) {
                                ExpandTabItem sortTab = getSortTabItem(sortings, tabIndex);
                                if (sortTab != null) {
                                    tabs.add(sortTab);
                                }
                            }
                            expandTabView.addTabs(tabs);
                            expandTabView.commit();
                            // The bar is shown only when at least one tab was built.
                            if (tabs.size() > 0) {
                                expandTabView.setVisibility(View.VISIBLE);
                            } else {
                                expandTabView.setVisibility(View.GONE);
                            }
                            isHasAddTab = true;
                        }
                    }
                });
        return true;
    }

    /**
     * 获取当前Tab序号
     * @return int currentTab.getTabIndex()
     */
    @Override
    public int getCurrentTab() {
        // Returns -1 when no tab is open in the filter bar.
        if(expandTabView.getCurrentTab() != null){
            return expandTabView.getCurrentTab().getTabIndex();
        }
        return -1;
    }

    /**
     * 页面销毁时注销EventBus
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接取，放弃任务的event bus
     * @param evt
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(final ApplyTaskEvent evt) {
        // Updates the matching task in taskList with its new assignment status and id, then
        // refreshes through taskAdapter.
        Common.refreshTaskList(taskList, taskAdapter, evt.taskId, evt.assignmentStatus, evt.assignmentId);
    }

    /**
     * 处理扫码页面返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for every request code and result, which also stops onResume from reloading the list
        // after this return.
        isOnActivtityResultExecute = true;
        switch (requestCode) {
            // Request code 7 carries a scan result with an isCorrect flag: a correct scan notifies
            // scanOverListener, otherwise a one-button dialog shows the scanned text between two
            // messages.
            case 7:
                // 扫描二维码
                String scanResult=data.getExtras().getString("scanQrCodeResult");
                boolean pattern = data.getBooleanExtra("isCorrect", false);
                if(pattern){
                    // Nothing happens on a correct scan until setScanOverListener has stored a
                    // listener.
                    if(scanOverListener!=null){
                        scanOverListener.scanOver();
                    }
                }else{
                    ButtonDialog buttonDialog = new ButtonDialog(
                            getResources().getString(R.string.msg_qr)
                                    + scanResult
                                    + getResources().getString(R.string.msg_qr1));
                    CommonDialog commonDialog = new CommonDialog(ProjectSearchResultActivity.this,
                            buttonDialog, 1);
                    commonDialog.show();
                }
                break;
            // 扫描的二维码处理返回
            case 9:
                // Only RESULT_OK is handled for the scan search; cancelled scans leave the list
                // unchanged.
                if(resultCode == Activity.RESULT_OK){
                    boolean isSearchTask = true;
                    String result=data.getExtras().getString("scanQrCodeResult");
                    if(StringUtils.isNotEmpty(result)){
                        // A true return means dispatch handled the scanned text, and no search
                        // runs.
                        isSearchTask = ActivityUtility.dispatcherAfterScanCode(this, result, null);
                        if(!isSearchTask){
                            // 扫码结果未被分发处理则作为搜索关键字
                            searchKeywords = result;
                            // 输入框中设置文字
                            edtInput.setText(result);
                            if(searchKeywords.length()>=16){
                                // 当编辑输入框输入字符长度大于等于16时光标位置为16
                                Selection.setSelection(edtInput.getText(),16);
                            }else{
                                // 否则为当前长度
                                Selection.setSelection(edtInput.getText(),searchKeywords.length());
                            }
                            // 默认首次搜索页码为1
                            curPage = 0;
                            showProgressView();
                            // 执行搜索
                            searchTask(searchKeywords, tagId == -1 ? fromTagId : tagId);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty; list updates arrive through the EventBus handlers instead.
     */
    @Override
    public void refreshTaskList(long taskId, int assignmentStatus, long assignmentId) {}

    /**
     * 任务列表接取任务的event bus
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(final TaskListApplyTaskEvent evt) {
        // Events without an obj are ignored; otherwise the matching task's status is refreshed in
        // the list.
        if(evt.obj != null){
            Common.refreshStatusForApply(taskList, taskAdapter, evt.taskId, evt.obj);
        }
    }

    /*
    * 项目详情列表的筛选项栏-类目
    */

    private ExpandTabItem getCategoryTabItem(JsonArray categories, int tabIndex) {
        // 生成Tab对象
        final ExpandTabItem  expandTabItem = new ExpandTabItem(this);
        // Builds the category tab for the project filter bar. A pick sets projectCategoryId and
        // reloads through executeGetTabAndTasks.
        expandTabItem.setTabIndex(tabIndex);
        // 生成PopupWindow对话框，并给Tab设置弹出对象
        final QuickAction quickAction= new QuickAction(ProjectSearchResultActivity.this, expandTabView);
        quickAction.setSecondaryMenu(true);
        int size = categories.size();
        //Category数组的key为group序号，Category的下级分类的arraylist为value
        final SparseArray<ArrayList<JsonObject>> childrenSparseArr = new SparseArray<>();
        final ArrayList<JsonObject> categoryList = new ArrayList<>();
        JsonObject jsonObject;
        JsonArray subCategories;
        for(int i=0;i<size;i++){
            jsonObject = categories.get(i).getAsJsonObject();
            // The tab name defaults to the first category's name; a selected match later in the
            // loop overwrites it.
            if(i == 0){
                expandTabItem.setTabName(categories.get(i).getAsJsonObject().get("name").getAsString());
            }
            int categoryId = JsonUtil.jsonElementToInteger(jsonObject.get("id"));
            categoryList.add(jsonObject);
            // A group counts as selected when its id equals projectCategoryId, which comes from
            // the categoryId extra or from an earlier pick.
            boolean isSelected = projectCategoryId == categoryId;
            if(isSelected){
                expandTabItem.setTabName(JsonUtil.jsonElementToString(jsonObject.get("name")));
                getGroupSelectedArray().put(expandTabItem.getTabIndex(), i);
            }

            if(jsonObject.get("subCategories")!=null){
                ArrayList<JsonObject> childrenList= new ArrayList<>();
                subCategories = JsonUtil.jsonElementToArray(jsonObject.get("subCategories"));
                // The list is stored before it is filled; it is the same instance, so the children
                // added below are visible through the sparse array.
                childrenSparseArr.put(i, childrenList);
                int childrenSize=subCategories.size();
                JsonObject child;
                //循环遍历子级分类
                for(int j=0; j<childrenSize; j++){
                    child = subCategories.get(j).getAsJsonObject();
                    int subCategoryId = JsonUtil.jsonElementToInteger(child.get("id"));
                    if(parentCategoryId != -1 && subCategoryId == projectCategoryId){
                        int groupPosition = getGroupSelectedArray().get(expandTabItem.getTabIndex());
                        getCurGroupIndexArray().put(expandTabItem.getTabIndex(), groupPosition);
                        getChildSelectedArray().put(expandTabItem.getTabIndex(), j);
                        expandTabItem.setTabName(JsonUtil.jsonElementToString(child.get("name")));
                    }
                    childrenList.add(child);
                }
            }else{
                childrenSparseArr.put(i, new ArrayList<>());
            }

            // Runs after the children loop so that any child selection recorded there is passed to
            // setSelection together with the group position.
            if(isSelected){
                quickAction.setSelection(getGroupSelectedArray().get(expandTabItem.getTabIndex()),
                        getChildSelectedArray().get(expandTabItem.getTabIndex()));
                quickAction.addChildern(childrenSparseArr.get(i));
                quickAction.notifyDataSetChanged();
            }
        }
        quickAction.addGroups(categoryList);
        quickAction.setChildrenSparseArr(childrenSparseArr);
        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                getGroupSelectedArray().put(expandTabItem.getTabIndex(), position);
                quickAction.addChildern(childrenSparseArr.get(position));
                // Leaf group: projectCategoryId becomes the group's id and changeType becomes 2
                // before page 1 is requested; tagId is left unchanged.
                if(childrenSparseArr.get(position).size()==0){
                    expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(categories.get(position).getAsJsonObject().get("name")));
                    quickAction.dismiss();
                    curPage = 0;
                    getChildSelectedArray().clear();
                    showProgressView(layoutData);
                    projectCategoryId = JsonUtil.jsonElementToInteger(categories.get(position).getAsJsonObject().get("id"));
                    changeType = 2;
                    executeGetTabAndTasks();
                }
                // Runs whether or not the popup was dismissed above, so the children list shown
                // for the clicked group is refreshed.
                quickAction.notifyDataSetChanged();
            }

        });

        quickAction.setOnChildItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                int groupPosition = getGroupSelectedArray().get(expandTabItem.getTabIndex());
                getCurGroupIndexArray().put(expandTabItem.getTabIndex(), groupPosition);
                getChildSelectedArray().put(expandTabItem.getTabIndex(), position);
                // The group position comes from the last group click, which is stored in the base
                // class's selection array.
                if(categories.get(groupPosition)!=null){
                    JsonArray childJsonarr=JsonUtil.jsonElementToArray(categories.get(groupPosition).getAsJsonObject().get("subCategories"));
                    if(childJsonarr.size()>0){
                        // Takes the child's id as projectCategoryId. changeType is not changed
                        // here, so it keeps its last value, which is 3 before any leaf pick.
                        projectCategoryId = JsonUtil.jsonElementToInteger(childJsonarr.get(position).getAsJsonObject().get("id"));
                        if(position == 0){
                            expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(categories.get(groupPosition).getAsJsonObject().get("name")));
                        }else{
                            expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(childJsonarr.get(position).getAsJsonObject().get("name")));
                        }
                    }
                }
                quickAction.childNotifyDataSetChanged();
                quickAction.dismiss();
                curPage = 0;
                // Progress is shown over layoutData, and readJsonToTasks hides it there.
                showProgressView(layoutData);
                executeGetTabAndTasks();
            }
        });
        expandTabItem.setQuickAction(quickAction);
        return expandTabItem;
    }

    /*
    * 项目详情列表的筛选项栏-位置
    */

    private ExpandTabItem getLocationTabItem(JsonArray locations, int tabIndex) {
        // 生成Tab对象
        final ExpandTabItem  expandTabItem = new ExpandTabItem(this);
        // Builds the location tab: the first location's name is the default label, and a pick sets
        // projectLocId and reloads through executeGetTabAndTasks.
        expandTabItem.setTabIndex(tabIndex);

        // 生成PopupWindow对话框，并给Tab设置弹出对象
        final QuickAction quickAction= new QuickAction(this, expandTabView);
        quickAction.setSecondaryMenu(true);
        int size = locations.size();
        //Location数组的key为group序号，Location的下级位置的arraylist为value
        final SparseArray<ArrayList<JsonObject>> childrenSparseArr = new SparseArray<>();
        final ArrayList<JsonObject> locationsList = new ArrayList<>();
        JsonObject jsonObject;
        JsonArray subLocations;
        for(int i=0;i<size;i++){
            if(i == 0){
                // The tab is labelled with the first location's name.
                expandTabItem.setTabName(locations.get(i).getAsJsonObject().get("name").getAsString());
            }
            jsonObject = locations.get(i).getAsJsonObject();
            JsonUtil.jsonElementToInteger(jsonObject.get("id"));
            locationsList.add(jsonObject);

            if(jsonObject.get("subLocations")!=null){
                ArrayList<JsonObject> childrenList= new ArrayList<>();
                subLocations = JsonUtil.jsonElementToArray(jsonObject.get("subLocations"));
                // As with categories, each group gets a children list, empty when subLocations is
                // absent.
                childrenSparseArr.put(i, childrenList);
                int childrenSize=subLocations.size();
                JsonObject child;
                //循环遍历子级位置
                for(int j=0; j<childrenSize; j++){
                    child = subLocations.get(j).getAsJsonObject();
                    int subLocationId = JsonUtil.jsonElementToInteger(child.get("id"));
                    if(parentLocationId != -1 && subLocationId == parentLocationId){
                        int groupPosition = getGroupSelectedArray().get(expandTabItem.getTabIndex());
                        getCurGroupIndexArray().put(expandTabItem.getTabIndex(), groupPosition);
                        getChildSelectedArray().put(expandTabItem.getTabIndex(), j);
                        expandTabItem.setTabName(JsonUtil.jsonElementToString(child.get("name")));
                    }
                    childrenList.add(child);
                }
            }else{
                childrenSparseArr.put(i, new ArrayList<>());
            }
        }
        quickAction.addGroups(locationsList);
        quickAction.setChildrenSparseArr(childrenSparseArr);
        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                getGroupSelectedArray().put(expandTabItem.getTabIndex(), position);
                quickAction.addChildern(childrenSparseArr.get(position));
                if(childrenSparseArr.get(position).size()==0){
                    expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(locations.get(position).getAsJsonObject().get("name")));
                    quickAction.dismiss();
                    curPage = 0;
                    getChildSelectedArray().clear();
                    showProgressView(layoutData);
                    // Leaf location: projectLocId becomes its id and changeType becomes 1 before
                    // page 1 is requested.
                    projectLocId = JsonUtil.jsonElementToInteger(locations.get(position).getAsJsonObject().get("id"));
                    changeType = 1;
                    executeGetTabAndTasks();
                }
                quickAction.notifyDataSetChanged();
            }

        });

        quickAction.setOnChildItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                int groupPosition = getGroupSelectedArray().get(expandTabItem.getTabIndex());
                getCurGroupIndexArray().put(expandTabItem.getTabIndex(), groupPosition);
                getChildSelectedArray().put(expandTabItem.getTabIndex(), position);
                if(locations.get(groupPosition)!=null){
                    JsonArray childJsonarr=JsonUtil.jsonElementToArray(locations.get(groupPosition).getAsJsonObject().get("subLocations"));
                    if(childJsonarr.size()>0){
                        // projectLocId takes the child's id; changeType keeps whatever value it
                        // had before.
                        projectLocId = JsonUtil.jsonElementToInteger(childJsonarr.get(position).getAsJsonObject().get("id"));
                        if(position == 0){
                            expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(locations.get(groupPosition).getAsJsonObject().get("name")));
                        }else{
                            expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(childJsonarr.get(position).getAsJsonObject().get("name")));
                        }
                    }
                }
                quickAction.childNotifyDataSetChanged();
                quickAction.dismiss();
                curPage = 0;
                showProgressView(layoutData);
                executeGetTabAndTasks();
            }
        });
        expandTabItem.setQuickAction(quickAction);
        return expandTabItem;
    }

    /*
    * 项目详情列表的筛选项栏-排序
    */

    private ExpandTabItem getSortTabItem(JsonArray jsonArray, int tabIndex) {
        // 生成Tab对象
        final ExpandTabItem  expandTabItem = new ExpandTabItem(this);
        expandTabItem.setTabIndex(tabIndex);
        // The recommend-sort label is used only when the array is empty; otherwise the first
        // entry's name replaces it.
        expandTabItem.setTabName(getResources().getString(R.string.recommend_sort));
        // 生成PopupWindow对话框，并给Tab设置弹出对象
        final QuickAction quickAction= new QuickAction(this, expandTabView);
        quickAction.setSecondaryMenu(false);
        final ArrayList<JsonObject> sortList = new ArrayList<>();
        JsonObject jsonObject;
        int size = jsonArray.size();
        for(int i=0;i<size;i++){
            if(i == 0){
                expandTabItem.setTabName(jsonArray.get(i).getAsJsonObject().get("name").getAsString());
            }
            jsonObject = jsonArray.get(i).getAsJsonObject();
            int categoryId = JsonUtil.jsonElementToInteger(jsonObject.get("type"));
            // As in the keyword bar, type is copied into id on the response's objects so that
            // clicks can read id.
            jsonArray.get(i).getAsJsonObject().addProperty("id",categoryId);
            sortList.add(jsonObject);
            // The entry whose type equals the current sortType is preselected and names the tab.
            boolean isSelected = categoryId == sortType;
            if(isSelected){
                expandTabItem.setTabName(JsonUtil.jsonElementToString(jsonObject.get("name")));
                getGroupSelectedArray().put(expandTabItem.getTabIndex(), i);
            }
        }
        quickAction.addGroups(sortList);
        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                expandTabView.setTabName(tabIndex, JsonUtil.jsonElementToString(sortList.get(position).get("name")));
                getGroupSelectedArray().put(expandTabItem.getTabIndex(), position);
                quickAction.groupNotifyDataSetChanged();
                quickAction.dismiss();
                // getAsInt reads the id copied from type during the build loop.
                sortType = sortList.get(position).get("id").getAsInt();
                curPage = 0;
                showProgressView(layoutData);
                // Sort picks on this bar reload through the filter path, keeping the category and
                // location choices.
                executeGetTabAndTasks();
            }
        });
        // tabIndex equals this item's tab index, so this reads the preselection recorded in the
        // loop.
        quickAction.setSelection(getGroupSelectedArray().get(tabIndex));
        expandTabItem.setQuickAction(quickAction);
        return expandTabItem;
    }

    /*
    * 扫码结束监听
    */
    private ScanOverListener scanOverListener;

    /**
     * Applies one page of a search response: it stores totalNum and returnMsg, replaces the list
     * on page 1 or appends otherwise, updates the map menu item, hides the progress views and
     * shows the empty view when needed.
     */
    private void readJsonToTasks(String response) {
        // Parses the response's JSON text back into an object.
        JsonObject jsonObj = new JsonParser().parse(response).getAsJsonObject();
        //任务总数
        totalNum = JsonUtil.jsonElementToInteger(jsonObj.get("totalNum"));
        //提示语句
        returnMsg = JsonUtil.jsonElementToString(jsonObj.get("returnMsg"));
        // 初始化列表detail
        if (curPage == 1) {
            stickyScrollView.getRefreshableView().scrollTo(0, 0);
            taskList.clear();
            JsonUtil.jsonElementToString(jsonObj.get("projectDetail"));
        }
        JsonArray tasks;
        // 将获取到的JsonArray取出，如果没有则为null
        if (jsonObj.get("tasks") != null) {
            tasks = JsonUtil.jsonElementToArray(jsonObj.get("tasks"));
            int size = tasks.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    JsonObject jsonObject=tasks.get(i).getAsJsonObject();
                    // Any task with locationFlag 1 makes the map option available.
                    if (JsonUtil.jsonElementToInteger(jsonObject.get("locationFlag")) == 1){
                        locationFlag = true;
                    }
                    taskList.add(jsonObject);
                }
            }
        }

        if (mapItem == null) {
            // the tasks came before the first frame made the menu: onCreateOptionsMenu shows the item
        } else if(locationFlag){
            mapItem.setVisible(true);
        }else{
            mapItem.setVisible(false);
        }

        // Hides both the screen-wide progress view used by the keyword path and the one over
        // layoutData used by the filter path.
        hideProgressView();
        // 通知ui线程更新视图显示
        taskAdapter.notifyDataSetChanged();
        // 隐藏进度条
        hideProgressView(layoutData);
        // 关闭刷新效果.
        stickyScrollView.onRefreshComplete();
        // 当结果为空是显示空页面EmptyView,同时显示提示消息.提示消息也可为空,为空显示XML中定义默认值.
        setEmptyViewVisible(layoutData, taskList, returnMsg);
    }

    /*
    * 项目详情列表的更多tab筛选数据
    * */
    private void executeGetTabAndTasks() {
        // Request for the filter path; like searchTask it pre-increments curPage and steps it back
        // on error.
        Map<String, Object> params = new HashMap<>();
        params.put("cityId",LocationService.getInstance().getSelectedCity().getCityId());
        double[] latLng = LocationService.getInstance().getLocation();
        if (latLng != null) {
            params.put("longitude", latLng[0]);
            params.put("latitude", latLng[1]);
        }
        // projectId is sent whatever its value.
        params.put("projectId", projectId);
        params.put("count", 8);
        params.put("page",++curPage);
        // Marks the list as filled by the filter path, so pull-up calls this method next.
        isTabFilterSearch = true;
        // 2 after a category leaf pick, 1 after a location leaf pick; other picks leave the last
        // value, which starts at 3.
        params.put("changeType",changeType);
        // The keyword is sent only when it is non-empty.
        if(searchKeywords.length() > 0){
            params.put("keyword", searchKeywords);
        }
        // -1 sends no location filter.
        if(-1 != projectLocId){
            params.put("projectLocId",projectLocId);
        }
        if(-1 != projectCategoryId){
            params.put("projectCategoryId",projectCategoryId);
        }
        if(-1 != sortType){
            params.put("sorting",sortType);
        }
        // The tagId field; it stays -1 unless a keyword-bar child category was picked.
        if(-1 != tagId){
            params.put("tagId",tagId);
        }
        if(-1 != projectCategoryId){
            params.put("projectCategoryId",projectCategoryId);
        }
        TaskService.getInstance().searchTasksForProjectV2_1(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> curPage--).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject response) {
                if (StringUtils.isNotEmpty(response.toString())) {
                    tabs.clear();
                    JsonArray categories = JsonUtil.jsonElementToArray(response.get("categories"));
                    JsonArray locations = JsonUtil.jsonElementToArray(response.get("locations"));
                    JsonArray sortings = JsonUtil.jsonElementToArray(response.get("sortings"));
                    readJsonToTasks(response.toString());
                    // Same one-time tab building as in searchTask, sharing the isHasAddTab flag.
                    if(isHasAddTab){
                        //CategoryTab已添加不需要重复添加
                        return;
                    }

                    int tabIndex = 0;
                    if(categories.size()>0){
                        ExpandTabItem categoryTab = getCategoryTabItem(categories, tabIndex);
                        if(categoryTab !=null){
                            tabs.add(categoryTab);
                            tabIndex++;
                        }
                    }
                    if(locations.size()>0){
                        ExpandTabItem locationTab = getLocationTabItem(locations, tabIndex);
                        if(locationTab != null){
                            tabs.add(locationTab);
                            tabIndex++;
                        }
                    }
                    if(sortings.size()>0){
                        ExpandTabItem sortTab = getSortTabItem(sortings, tabIndex);
                        if(sortTab != null){
                            tabs.add(sortTab);
                        }
                    }
                    expandTabView.addTabs(tabs);
                    expandTabView.commit();
                    if(tabs.size()>0){
                        expandTabView.setVisibility(View.VISIBLE);
                    }else{
                        expandTabView.setVisibility(View.GONE);
                    }
                    isHasAddTab = true;
                }
            }
        });
    }

    /**
     * 初始化地图
     */
    private void initMap () {
        // Sets up the map widget with zero zoom padding and hides its next-page control. mapData
        // starts empty.
        mapView = wcsBaiduMapView.getMapView();
        mapView.init();
        mapView.setZoomPadding(0, 0, 0,0);
        wcsBaiduMapView.hideNextPage();
        mapData = new ArrayList<>();
        // The refresh button reloads map page 1 with the progress view shown.
        wcsBaiduMapView.setRefreshButtonClickListener(view -> {
            refreshMapData();
        });

        wcsBaiduMapView.setPreButtonClickListener(view -> {
            // The first page has no previous slice.
            if (mapCurrentPage == 1) {
                return;
            }
            int listSize = mapData.size();
            // The previous slice with mapCount 20: from page 3, start 20 and end 40, with end
            // capped at mapData's size.
            int start = (mapCurrentPage-2) * mapCount;
            int end = (mapCurrentPage-1) * mapCount;
            end = (end  <= listSize) ? end : listSize;
            mapCurrentPage = mapCurrentPage-1;
            renderBaiduMap(start, end);
        });

        wcsBaiduMapView.setNextButtonClickListener(view -> {
            // Example: once pages 1 to 3 are loaded, mapPage is 4. From page 3, 3 + 1 >= 4, so the
            // next page is fetched. From page 2, the slice 40 to 60 is drawn from data already
            // loaded.
            if ((mapCurrentPage + 1) >= mapPage) {
                loadMoreMapData();
                return;
            }
            int listSize = mapData.size();
            int start = mapCurrentPage * mapCount;
            int end = (mapCurrentPage+1) * mapCount;
            end = (end  <= listSize) ? end : listSize;
            mapCurrentPage = mapCurrentPage+1;
            renderBaiduMap(start, end);
        });
        wcsBaiduMapView.setRefreshButtonClickListener(view -> {
            refreshMapData();
        });
    }


    /**
     * 刷新地图
     */
    private void refreshMapData () {
        // Starts over at page 1; page 1 clears mapData when it arrives.
        mapPage = 1;
        getMapViewData(false);
    }

    /**
     * 地图模式下加载更多
     */
    private void loadMoreMapData () {
        // Requests mapPage, the first page not loaded yet, with the progress view shown.
        getMapViewData(false);
    }

    /**
     * Used on filter changes and on entering map mode: reloads page 1 with no progress view.
     */
    private void initMapData() {
        mapPage = 1;
        getMapViewData(true);
    }

    /**
     * 获取地图上的数据
     * @param silence 是否显示正在加载/刷新
     */
    private void getMapViewData (boolean silence) {
        // silence skips both showing and hiding the progress view.
        if (!silence) {
            showProgressView();
        }
        Map<String, Object> request = new HashMap<>();
        if (-1 != projectId) {
            request.put("projectId", projectId);
        }
        // mapPage starts at 1, so the endpoint's pages are treated as one-based.
        request.put("page", mapPage);
        request.put("cityId", LocationService.getInstance().getSelectedCity().getCityId());
        request.put("keyword", searchKeywords);
        // Only the keyword and category narrow the map request; location, sort and tag choices are
        // not sent.
        if (-1 != projectCategoryId) {
            request.put("projectCategoryId", projectCategoryId);
        }
        double[] latLng = LocationService.getInstance().getLocation();
        if (null != latLng) {
            request.put("longitude", latLng[0]);
            request.put("latitude", latLng[1]);
        }
        TaskService.getInstance().searchTasksForProjectMap(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {}).subscribe(new WcsSubscriber(this) {
            @Override
            public void success(JsonObject response) {
                if (!silence) {
                    hideProgressView();
                }
                JsonArray contentArray = JsonUtil.jsonElementToArray(response.get("taskLocations"));
                int totalCount = JsonUtil.jsonElementToInteger(response.get("totalNum"));
                mapTotalPage = getPageCount(totalCount, mapCount);
                // Past the last page nothing changes. For example, totalNum 45 gives 3 pages and a
                // fourth request returns here; totalNum 0 gives 0 pages, so even page 1 returns
                // without clearing mapData.
                if (mapPage > mapTotalPage) {
                    return;
                }
                if (mapPage == 1) {
                    mapData.clear();
                }
                for(JsonElement item: contentArray) {
                    JsonObject jsonItem = JsonUtils.jsonElementToJsonObject(item);
                    mapData.add(jsonItem);
                }
                int endIndex = mapData.size();
                int currentEndIndex = mapPage * mapCount;
                // mapCurrentPage becomes the page just loaded, everything loaded so far is drawn
                // from index 0, and mapPage then moves on to the next page.
                mapCurrentPage = mapPage;
                // With three pages of 20 loaded, all 60 items are drawn. The previous button then
                // narrows the map to a single 20-item slice.
                renderBaiduMap(0, endIndex);
                mapPage = mapPage + 1;
            }
        });
    }

    /**
     * 渲染地图覆盖物
     * @param startIndex 起始位置
     * @param endIndex 结束位置
     */
    private void renderBaiduMap(int startIndex, int endIndex) {
        List<OverlayEntity> ols = new ArrayList<>();
        // subList is a view of mapData; it needs 0 <= startIndex <= endIndex <= size, which the
        // button handlers keep by capping end at the list size.
        List<JsonObject> sub_list = mapData.subList(startIndex, endIndex);
        for (JsonObject jsonObject : sub_list) {
            // Each item's lat and lng become an overlay, and the JSON object is attached as extra
            // data for marker clicks.
            double pointLat = JsonUtil.jsonElementToDouble(jsonObject.get("lat"));
            double pointLng = JsonUtil.jsonElementToDouble(jsonObject.get("lng"));
            OverlayEntity oe = new OverlayEntity();
            oe.setLatitude(pointLat);
            oe.setLongitude(pointLng);
            oe.setExtraData(jsonObject);
            ols.add(oe);
        }
        // Old overlays are removed first, so only this slice is shown.
        mapView.cleanOverlay();
        mapView.addOverlay(ols);
        mapView.render();
        // The listener is set again on every render. A marker with no matching object is ignored;
        // otherwise its tasks array is shown in a popup at the bottom of parentView.
        mapView.setGoogleMarkerClickListener(new BaseMapView.GoogleMarkerClickListener() {
            @Override
            public void onGoogleMarkerClick(JsonObject googleMatchingObject) {
                if (googleMatchingObject == null) {
                    return;
                }
                MapPopWindow mapPopWindow = new MapPopWindow(ProjectSearchResultActivity.this, JsonUtil.jsonElementToArray(googleMatchingObject.get("tasks")));
                mapPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * 在列表模式和地图模式之间切换
     */
    public void showMap () {
        // Toggles between the two modes using the map view's current visibility. The menu icon
        // shows the mode that a tap switches to.
        boolean isMapShow = wcsBaiduMapView.isShown();
        if (isMapShow) {
            stickyScrollView.setVisibility(View.VISIBLE);
            wcsBaiduMapView.setVisibility(View.GONE);
            mapItem.setIcon(ResourceReader.readDrawable(this,R.drawable.ic_menu_map));
            return;
        }
        stickyScrollView.setVisibility(View.GONE);
        wcsBaiduMapView.setVisibility(View.VISIBLE);
        mapItem.setIcon(ResourceReader.readDrawable(this,R.drawable.ic_menu_list));
        // Entering map mode fetches the first page of map data without showing the progress
        // view.
        initMapData();
    }

    public void hideMap() {
        // Restores the map icon, shows layoutData and hides the map.
        mapItem.setIcon(ResourceReader.readDrawable(this,R.drawable.ic_menu_map));
        layoutData.setVisibility(View.VISIBLE);
        wcsBaiduMapView.setVisibility(View.GONE);
    }

    /**
     * 判断分页数量
     * @param totalCount 总数量
     * @param size 每页大小
     * @return pageSize 总页数
     */
    private int getPageCount(int totalCount, int size) {
        // Ceiling division: 45 items with size 20 gives 64 / 20 = 3 pages, 40 gives 59 / 20 = 2
        // and 0 gives 0.
        return (totalCount + size -1) / size;
    }

    @Override
    public void setScanOverListener(ScanOverListener scanOverListener) {
        // Stores the listener that request code 7 notifies after a correct scan.
        this.scanOverListener=scanOverListener;
    }
}
