/*
 * Shows nearby tasks around a map centre, as overlays on the map and as a paged pull-to-refresh
 * list inside a bottom popup. Startup builds the popup, which creates the list, then wires the
 * map, buttons and list and asks for the first page. Every request goes through getTaskList, which
 * settles the centre googleLatlng and sends projectId, distance, page, count and cityId.
 * TaskListSubscriber then fills taskList with location groups and taskTotalList with their
 * flattened tasks, builds the filter tabs once and redraws the map. Tapping the centre label,
 * picking a place, choosing a filter or pulling down restarts from page 1 through refreshData, and
 * the isFirst flag, cleared after the first successful response, switches getCityId and renderMap
 * from first-load to later behaviour.
 */
package com.brarara.wcs.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.entity.OverlayEntity;
import com.brarara.common.JsonUtil;
import com.brarara.service.WcsService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.widget.MapPopWindow;
import com.brarara.wcs.ui.widget.WcsMapView;

import de.greenrobot.event.EventBus;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.bradedex.easyadapter.EasyAdapter;

@WcsActivityAnnotation(needLogin = false)
public class NearbyActivity extends BaseFilterActivity {

    @BindView(R.id.textView_moretask)
    TextView textViewLoadMoreTask;

    /**
     * Wrapper view that supplies the BaseMapView and also takes the centre marker and the page
     * text shown over the map.
     */
    @BindView(R.id.wcs_baidumap_view)
    WcsMapView wcsBaiduMapView;
    /**
     * Label over the map centre; tapping it reloads tasks for the current camera position, and it
     * is hidden while the map is moving.
     */
    private TextView centerMarkerText;
    /**
     * Its image switches to an up drawable while the map moves and a down drawable when it stops,
     * with the drawable set chosen by edition.
     */
    private ImageView centerMarker;//地图中心点

    @BindView(R.id.expand_tab)
    ExpandTabView expandTabView;//筛选视图控制类

    /**
     * Not bound by ButterKnife because it lives in the popup layout; it is assigned in initPopup,
     * so initPopup has to run before init.
     */
    PullToRefreshListView listView;//当打开“查看更多”后的所有地点列表
    /**
     * Taken from wcsBaiduMapView in init; renderMap draws the location overlays on it.
     */
    BaseMapView mapView;//Google网格所用地图

    private View parentView;//布局文件最外层的View
    private EasyAdapter<JsonObject> taskAdapter;//当打开“查看更多”后的所有地点列表的适配器
    /**
     * Backing list of taskAdapter, so it is cleared and filled in place rather than replaced; it
     * holds every task of every location group received, each tagged selectPositionFlag 1.
     */
    private ArrayList<JsonObject> taskTotalList;//子布局适配器<code>taskAdapter</code>的数据
    /**
     * One JsonObject per location group, each with its own tasks array; renderMap turns each group
     * into one overlay.
     */
    private ArrayList<JsonObject> taskList;//地图上显示的地点任务组
    /**
     * Null until onCreateOptionsMenu runs, which is why isMapViewMode and the success handler
     * check it first.
     */
    private Menu optionsMenu;//地图浏览模式下的菜单
    /**
     * Filled only from the first response; once it is non-empty, later responses do not rebuild
     * the tabs.
     */
    private ArrayList<ExpandTabItem> listExpandTabs;//筛选视图筛选组数据

    /**
     * Recomputed from totalNum and count on each response; pull-up loading stops once currentPage
     * reaches it.
     */
    private int totalPage = 1;//总页数
    /**
     * Page number of the last response applied, copied from page in the success handler.
     */
    private int currentPage = 1;// 当前页数
    /**
     * Page to request next: refreshData sets 1 and loadMoreData sets currentPage + 1.
     */
    private int page = 1;// 初始化页位1
    double zoom = 17.0;//初始化地图比例尺
    /**
     * Starts as the selected city and is replaced by the lookup in getCityId once the first load
     * is done.
     */
    private long cityId;//上传后台用于查询所需城市ID
    /**
     * Map centre sent with each request; getTaskList fills it only while it is null, so a centre
     * taken from the camera or from the place search wins over the city or device location.
     */
    private LatLng googleLatlng;//初始化默认经纬度
    /**
     * Project filter sent with requests; stays -1 until a project item is picked.
     */
    private long projectId = -1;
    /**
     * Distance filter sent with requests; stays 0 until a distance item is picked.
     */
    private int distance = 0;
    /**
     * Replaced by the cnt of the chosen page-size item, and used both for the request and for the
     * page count.
     */
    private int count = 20;//初始化每页数量
    /**
     * True until the first successful response; while set, getCityId keeps the selected city and
     * renderMap zooms to 17.
     */
    private boolean isFirst = true;
    /**
     * Message from the last response, shown as a toast when the list button is tapped with no
     * tasks.
     */
    private String returnMsg;

    private PopupWindow pop = null;//弹框
    private ImageButton showAllTaskList;//弹出任务列表的按钮

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // Inflated by hand so the same root view can anchor the popups at the bottom of the
        // screen.
        parentView = getLayoutInflater().inflate(R.layout.activity_nearby_task, null);
        // Paired with the unregister in onDestroy so events stop once the activity is gone.
        EventBus.getDefault().register(this);//注册订阅者
        setContentView(parentView);
        ButterKnife.bind(this);
        showAllTaskList = (ImageButton) findViewById(R.id.showlist_imagebutton);
        centerMarkerText = (TextView) findViewById(R.id.center_marker_box);
        centerMarker = (ImageView) findViewById(R.id.center_marker);
        // Must come before init, which sets the adapter and refresh listener on the listView that
        // initPopup creates.
        initPopup();
        init();
    }

    /**
     * 初始所需数据
     */
    public void init() {
        //获取当前选中的城市ID
        cityId = LocationService.getInstance().getSelectedCity().getCityId();
        taskList = new ArrayList<>();
        taskTotalList = new ArrayList<>();
        listExpandTabs = new ArrayList<>();
        // The adapter wraps taskTotalList itself, so clearing or adding to that list followed by
        // notifyDataSetChanged updates the rows.
        taskAdapter = new EasyAdapter<>(this, TaskListViewHolder.class, taskTotalList);
        listView.setAdapter(taskAdapter);
        //监听listView下拉刷新和上拉加载事件
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Example: 45 tasks at 20 per page give totalPage 3, so at currentPage 3 the toast
                // shows and no request is sent.
                if (currentPage >= totalPage) {
                    Toast.makeText(NearbyActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                } else
                    loadMoreData();
                // Ends the pull gesture straight away; when another page is requested, the success
                // handler ends it again.
                listView.onRefreshComplete();
            }

        });
        mapView = wcsBaiduMapView.getMapView();
        mapView.init();
        mapView.showMyLocationOnMap();
        mapView.setZoomPadding(0, 0, 0, 0);
        wcsBaiduMapView.hideNextPage();

        centerMarkerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts outside the China edition: it clears the map, takes the camera target
                // as the new centre and reloads through getCityId.
                if (!SystemService.getInstance().isChinaEdition()) {

                    if (mapView != null && mapView.getGoogleMap() != null) {
                        mapView.getGoogleMap().clear();
                        googleLatlng = mapView.getGoogleMap().getCameraPosition().target;

                    }
                    showProgressView();
                    getCityId(googleLatlng);

                }
            }
        });

        // First load; isFirst is still true, so the centre comes from the selected city or the
        // device location.
        initTask();
        textViewLoadMoreTask.setOnClickListener(v -> {
            Intent intent = new Intent(this, SearchLocationActivity.class);
            //需要传入当前市区与当前的城市ID到新的类中
            intent.putExtra("cityId", cityId);
            intent.putExtra("googleLatlng", googleLatlng);
            // Request code 1 is matched in onActivityResult, which also requires result code 1.
            startActivityForResult(intent, 1);
        });
        showAllTaskList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.setAnimationStyle(R.style.mypopwindow_anim_style);
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                // The popup opens either way; with no tasks the server's returnMsg is shown as a
                // toast as well.
                if (taskTotalList.size() == 0) {
                    Toast.makeText(NearbyActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sets cityId and then reloads page 1. On the first load it keeps the selected city; later,
     * with a centre, it asks LocationService for the city at that point on an io thread and
     * handles the answer on the main thread, where -1 falls back to the selected city and an error
     * reloads with the previous cityId. Without a centre it uses the selected city.
     */
    private void getCityId(LatLng googleLatlng) {
        if (isFirst) {
            cityId = LocationService.getInstance().getSelectedCity().getCityId();
            refreshData();
        }else if(googleLatlng != null){
            LocationService.getInstance().getCityId(googleLatlng.latitude, googleLatlng.longitude,2).observeOn(AndroidSchedulers.mainThread()).doOnError(throwable -> throwable.printStackTrace()).subscribeOn(Schedulers.io()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    cityId = aLong;
                    Log.d("CityCode", "cityId:" + cityId);
                    if(cityId == -1){
                        cityId = LocationService.getInstance().getSelectedCity().getCityId();
                    }
                    refreshData();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    refreshData();
                }
            });
        }
        else{
            cityId = LocationService.getInstance().getSelectedCity().getCityId();
            refreshData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the search screen is handled; double quotes are stripped from
        // the place name before it labels the button, and the returned coordinates become the new
        // centre.
        if (requestCode == 1 && resultCode == 1) {
            String cityName = data.getStringExtra("cityName");
            String name = data.getStringExtra("name").replace("\"", "");
            googleLatlng = data.getParcelableExtra("googleLatlng");
            textViewLoadMoreTask.setText(name);
            getCityId(googleLatlng);
        }
    }

    /**
     * 在地图上显示From X--To Y的任务坐标
     *
     * @param fromIndex
     * @param toIndex
     */
    private void renderMap(int fromIndex, int toIndex) {
        // Draws the taskList entries from fromIndex inclusive to toIndex exclusive; subList needs
        // both within 0 to taskList.size(), or it throws.
        List<OverlayEntity> overlays = new ArrayList<>();
        List<JsonObject> tasks = taskList.subList(fromIndex, toIndex);
        if (tasks.size() == 0) {
            hideEmptyView();
        }
        for (JsonObject task : tasks) {

            double lat = JsonUtil.jsonElementToDouble(task.get("lat"));
            double lng = JsonUtil.jsonElementToDouble(task.get("lng"));
            OverlayEntity entity = new OverlayEntity();
            entity.setLatitude(lat);
            entity.setLongitude(lng);
            // The whole location group rides along as extra data and comes back to the marker
            // click listener below.
            entity.setExtraData(task);
            overlays.add(entity);
        }
        // Old overlays are removed before the new ones are added, so each render replaces the
        // previous set.
        mapView.cleanOverlay();
        if (tasks.size() == 0) {
            hideEmptyView();
        }
        // Camera moves, overlays and rendering only happen outside the China edition, and the
        // request that leads here is only sent once googleLatlng is set.
        if (!SystemService.getInstance().isChinaEdition()) {
            if (isFirst) {
                // The first render zooms to 17; later ones only recentre and keep the user's zoom.
                mapView.getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(googleLatlng, (float) 17.0));
            } else {
                mapView.getGoogleMap().moveCamera(CameraUpdateFactory.newLatLng(googleLatlng));
            }
            mapView.addOverlay(overlays);
            mapView.render(googleLatlng.latitude, googleLatlng.longitude);

        }
        // A tapped marker opens a bottom popup listing the tasks of that location group; a null
        // marker is ignored.
        mapView.setGoogleMarkerClickListener(new BaseMapView.GoogleMarkerClickListener() {
            @Override
            public void onGoogleMarkerClick(JsonObject marker) {
                if (marker == null) {
                    return;
                }

                MapPopWindow mapPopWindow = new MapPopWindow(NearbyActivity.this, JsonUtil.jsonElementToArray(marker.get("tasks")));
                mapPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });

        mapView.setOnGoogleMapStatusChangeListener(new BaseMapView.GoogleStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart() {
                if (SystemService.getInstance().isChinaEdition()) {
                    centerMarker.setImageResource(R.drawable.iv_center_marker_up);
                } else if (SystemService.getInstance().isCambodiaEdition()) {
                    centerMarker.setImageResource(R.drawable.km_iv_center_marker_up);
                } else {
                    centerMarker.setImageResource(R.drawable.ms_iv_center_marker_up);
                }
                centerMarkerText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onMapStatusChangeFinish() {
                // The resting camera target becomes the new centre, but tasks are not reloaded
                // here; that waits for a tap on the centre label.
                googleLatlng = mapView.getGoogleMap().getCameraPosition().target;
                // Geocoder lookups block, so the call below runs on an io thread and the label is
                // only set on the main thread.
                Geocoder geocoder = new Geocoder(WcsService.getContext(), Locale.getDefault());
                final LatLng target = googleLatlng;
                // Only the first match is used. On an error, or when nothing is found, the
                // label keeps its previous text.
                Maybe.fromCallable(() -> geocoder.getFromLocation(target.latitude, target.longitude, 1))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(addressList -> {
                            if (addressList.size() > 0) {
                                Address address = addressList.get(0);
                                String addressStr = getAddressStr(address);
                                textViewLoadMoreTask.setText(addressStr);
                            }
                        }, throwable -> throwable.printStackTrace());
                if (SystemService.getInstance().isChinaEdition()) {
                    centerMarker.setImageResource(R.drawable.iv_center_marker_down);
                } else if (SystemService.getInstance().isCambodiaEdition()) {
                    centerMarker.setImageResource(R.drawable.km_iv_center_marker_down);
                } else {
                    centerMarker.setImageResource(R.drawable.ms_iv_center_marker_down);
                }
                centerMarkerText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 根据地址georesult
     *
     * @param address
     * @return
     */
    private String getAddressStr(Address address) {
        // Keeps the first address line up to its second comma: "1 High St, Townville, Region,
        // Country" gives "1 High St, Townville". With fewer than two commas indexOf yields -1,
        // substring throws, and the catch falls through to the no_more_location string, which a
        // null address also gets.
        String result = getResources().getString(R.string.no_more_location);
        if (address != null) {
            try {
                return address.getAddressLine(0).substring(0,
                        address.getAddressLine(0).indexOf(",", address.getAddressLine(0).indexOf(",") + 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 初始化任务列表
     */
    private void initTask() {
        showProgressView();
        getTaskList();
    }

    /**
     * 加載更多數據
     */
    private void loadMoreData() {
        // Asks for the page after the last one applied; the success handler appends because page
        // is not 1.
        page = currentPage + 1;
        showProgressView();
        getTaskList();
    }

    /**
     * 刷新數據
     */
    private void refreshData() {
        showProgressView();
        // Restarts at page 1 and empties both lists and the adapter at once, so old rows are gone
        // while the request runs.
        page = 1;
        taskList.clear();
        taskTotalList.clear();
        taskAdapter.notifyDataSetChanged();
        getTaskList();
    }


    /**
     * 上傳參數獲取所有的距離地圖中心點的數據
     */
    public void getTaskList() {
        /**
         * google地圖需要特有的google坐标
         */
        if(isFirst){
            // Both branches build the centre the same way: the selected city's coordinates when it
            // differs from the GPS city, otherwise the device location.
            double[] location;
            if (LocationService.getInstance().getSelectedCity().getCityId()
                    != LocationService.getInstance().getGpsCity().getCityId()) {
                double longitude = Double.valueOf(LocationService.getInstance().getSelectedCity().getLongitude());
                double latitude = Double.valueOf(LocationService.getInstance().getSelectedCity().getLatitude());
                location = new double[]{longitude, latitude};
            } else {
                location = LocationService.getInstance().getLocation();
            }
            if (location != null && googleLatlng == null) {
                // The location arrays hold longitude first and latitude second, while LatLng takes
                // latitude first, so the indices are swapped here. No fix (null) leaves
                // googleLatlng unset, and a centre already set (a chosen place) is kept.
                googleLatlng = new LatLng(location[1], location[0]);
            }
        }else{
            double[] location;
            if (LocationService.getInstance().getSelectedCity().getCityId()
                    != LocationService.getInstance().getGpsCity().getCityId()) {
                double longitude = Double.valueOf(LocationService.getInstance().getSelectedCity().getLongitude());
                double latitude = Double.valueOf(LocationService.getInstance().getSelectedCity().getLatitude());
                location = new double[]{longitude, latitude};
            } else {
                location = LocationService.getInstance().getLocation();
            }
            if (location != null && googleLatlng == null) {
                googleLatlng = new LatLng(location[1], location[0]);
            }
        }

        // A request is sent only outside the China edition and with a known centre; otherwise the
        // progress view is just hidden. The call runs on an io thread and delivers to
        // TaskListSubscriber on the main thread, and an error also hides the progress view.
        if (!SystemService.getInstance().isChinaEdition()) {
            if (googleLatlng != null) {
                TaskService.getInstance().getNearbyTasksV2_2(projectId, distance, page, count, googleLatlng, cityId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doOnError(throwable -> hideProgressView())
                        .subscribe(new TaskListSubscriber());
            } else {
                hideProgressView();
            }
        } else {
            hideProgressView();
        }

    }

    /**
     * 判断地图是否可操作
     *
     * @return 地图是否可操作
     */
    private boolean isMapViewMode() {
        // Returns true while the menu_map item is visible, which setUpMenu only allows while the
        // list is on screen. Before onCreateOptionsMenu, setUpMenu has not shown it yet.
        return optionsMenu != null && optionsMenu.findItem(R.id.menu_map).isVisible();
    }

    /**
     * 計算頁數
     *
     * @param totalCount 總數量
     * @param pagezSize  每頁數量
     * @return 總頁數
     */
    private int getPageCount(int totalCount, int pagezSize) {
        // Rounds up: 45 tasks at 20 per page give 2 full pages plus 1, so 3, while 40 give exactly
        // 2. pagezSize must not be 0.
        int count = totalCount / pagezSize;
        return totalCount % pagezSize != 0 ? count + 1 : count;

    }

    /**
     * 根据json数组生成对应的筛选类型和展示的view
     *
     * @param groupDataList 子数据
     * @param tabIndex      筛选类型标记位(0=距离；1=项目)
     * @return ExpandTabItem
     */
    private ExpandTabItem getTabItemByJsonArray(JsonArray groupDataList, int tabIndex) {
        // The first item's name becomes the tab title, and each item object becomes one row of the
        // QuickAction menu.
        final ExpandTabItem expandTabItem = new ExpandTabItem(this);
        expandTabItem.setTabIndex(tabIndex);
        final QuickAction quickAction = new QuickAction(this, expandTabView);
        quickAction.setSecondaryMenu(false);
        int size = groupDataList.size();
        ArrayList<JsonObject> groupItemList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            JsonObject jsonObject = groupDataList.get(i).getAsJsonObject();
            String groupItemStr = groupDataList.get(i).getAsJsonObject().get("name").getAsString();
            if (i == 0) {
                expandTabItem.setTabName(groupItemStr);
            }
            groupItemList.add(jsonObject);
        }
        quickAction.addGroups(groupItemList);
        //监听二级展开下拉框的子菜单点击监听
        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembers the chosen row under this tab's index, sets the filter, relabels the
                // tab, closes the menu and reloads from page 1.
                getGroupSelectedArray().put(expandTabItem.getTabIndex(), position);
                String name = JsonUtil.jsonElementToString(groupDataList.get(position)
                        .getAsJsonObject().get("name"));
                // Tab index 0 sets distance from "value", and any other index sets projectId
                // from "id".
                if (tabIndex == 0) {
                    distance = JsonUtil.jsonElementToInteger(groupDataList.get(position)
                            .getAsJsonObject().get("value"));
                } else {
                    projectId = JsonUtil.jsonElementToLong(groupDataList.get(position)
                            .getAsJsonObject().get("id"));
                }
                expandTabView.setTabName(tabIndex, name);
                quickAction.dismiss();
                refreshData();
            }

        });
        expandTabItem.setQuickAction(quickAction);
        return expandTabItem;
    }

    /**
     * 根据json数组生成每页数量的筛选类型和展示的view
     *
     * @param pageDataList 子数据
     * @param tabIndex     筛选类型标记位
     * @return ExpandTabItem
     */
    private ExpandTabItem getPageItemByJsonArray(JsonArray pageDataList, int tabIndex) {
        // Reads item 0 for the tab title, so pageDataList must not be empty; the caller checks its
        // size first.
        final ExpandTabItem expandTabItem = new ExpandTabItem(this);
        expandTabItem.setTabIndex(tabIndex);
        final QuickAction quickAction = new QuickAction(this, expandTabView);
        quickAction.setSecondaryMenu(false);
        int size = pageDataList.size();
        ArrayList groupItemList = new ArrayList<>();
        String groupItemStr = pageDataList.get(0).getAsJsonObject().get("name").getAsString();
        expandTabItem.setTabName(groupItemStr);
        for (int i = 0; i < size; i++) {
            groupItemList.add(pageDataList.get(i).getAsJsonObject());
        }
        quickAction.addGroups(groupItemList);
        //监听二级展开下拉框的子菜单点击监听
        quickAction.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getGroupSelectedArray().put(expandTabItem.getTabIndex(), position);
                String name = JsonUtil.jsonElementToString(((JsonObject) groupItemList.get(position))
                        .getAsJsonObject().get("name"));
                expandTabView.setTabName(tabIndex, name);
                // The chosen item's cnt becomes the page size for the next request and page count.
                // Example: cnt 50 with 120 tasks gives 3 pages.
                count = ((JsonObject) groupItemList.get(position)).get("cnt").getAsInt();
                quickAction.groupNotifyDataSetChanged();
                quickAction.dismiss();
                refreshData();
            }

        });
        expandTabItem.setQuickAction(quickAction);
        return expandTabItem;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_nearby, menu);
        // Keeps the menu for isMapViewMode and hides the map item, so the screen starts on the map
        // with only the list item shown.
        setUpMenu(menu);
        return true;
    }

    /**
     * 設置onMenuItemClickListener
     *
     * @param menu
     */
    public void setUpMenu(Menu menu) {
        optionsMenu = menu;
        MenuItem mapMenu = optionsMenu.findItem(R.id.menu_map);
        MenuItem listMenu = optionsMenu.findItem(R.id.menu_list);
        mapMenu.setVisible(false);
        // Map Menu
        mapMenu.setOnMenuItemClickListener(item -> {
            listView.setVisibility(View.GONE);
            wcsBaiduMapView.setVisibility(View.VISIBLE);
            mapMenu.setVisible(false);
            listMenu.setVisible(true);
            return true;
        });
        // Summary Menu
        listMenu.setOnMenuItemClickListener(item -> {
            listView.setVisibility(View.VISIBLE);
            wcsBaiduMapView.setVisibility(View.GONE);
            pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            mapMenu.setVisible(true);
            listMenu.setVisible(false);
            return true;
        });

    }

    @Override
    public int getCurrentTab() {

        // Index of the tab ExpandTabView reports as current, as set when that tab item was built.
        return expandTabView.getCurrentTab().getTabIndex();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化任务列表弹框
     */
    public void initPopup() {
        // Built once and reused by the list button and the list menu item.
        pop = new PopupWindow(this);

        View view = getLayoutInflater().inflate(
                R.layout.layout_nearby, null);

        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.parent);

        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // Height is 4/5 of the display height, e.g. 1920 px gives 1536 px; multiplying before
        // dividing keeps the integer result exact for such values.
        pop.setHeight(height * 4 / 5);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        // The list comes from the popup's own layout rather than the activity's.
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);

        // A tap on the popup's outer layout closes it.
        ll_popup.setOnClickListener(v -> {
            pop.dismiss();
        });
    }

    /**
     * 在列表界面接单
     *
     * @param event 接单事件
     */
    public void onEventMainThread(ApplyTaskEvent event) {
        // EventBus calls this on the main thread after a task application; the event's task and
        // assignment fields go to Common.refreshTaskList together with taskTotalList and its
        // adapter.
        Common.refreshTaskList(taskTotalList, taskAdapter, event.taskId,
                event.assignmentStatus, event.assignmentId);
    }


    /**
     * 獲取當前位置的任務數據
     */
    private class TaskListSubscriber extends WcsSubscriber {
        @Override
        public void success(JsonObject result) {
            // Page 1 clears both lists again, so this response replaces anything added since
            // refreshData; any other page appends.
            if (page == 1) {
                taskList.clear();
                taskTotalList.clear();
            }
            hideProgressView();

            if (SystemService.getInstance().isChinaEdition()) {
                centerMarker.setImageResource(R.drawable.iv_center_marker_down);
            } else if (SystemService.getInstance().isCambodiaEdition()) {
                centerMarker.setImageResource(R.drawable.km_iv_center_marker_down);
            } else {
                centerMarker.setImageResource(R.drawable.ms_iv_center_marker_down);
            }
            centerMarkerText.setVisibility(View.VISIBLE);
            wcsBaiduMapView.showCenterMarker();
            //计算总页数
            int totalNum = JsonUtil.jsonElementToInteger(result.get("totalNum"));
            // Uses the page size in force when the response arrives.
            totalPage = getPageCount(totalNum, count);
            returnMsg = JsonUtil.jsonElementToString(result.get("returnMsg"));
            JsonArray locations = JsonUtil.jsonElementToArray(result.get("locations"));
            // Tabs are built only while none exist. index counts only tabs actually added, so with
            // all three present they are numbered 0, 1, 2 in the order distance, page size,
            // project.
            if (listExpandTabs.size() == 0) {
                JsonArray distances = JsonUtil.jsonElementToArray(result.get("distances"));
                JsonArray projects = JsonUtil.jsonElementToArray(result.get("projects"));
                JsonArray pages = JsonUtil.jsonElementToArray(result.get("pages"));
                int index = 0;

                if (distances != null && distances.size() > 0) {
                    ExpandTabItem item1 = getTabItemByJsonArray(distances, index);
                    if (item1 != null) {
                        listExpandTabs.add(item1);
                        index += 1;
                    }
                }
                /**
                 * 筛选页数
                 */
                if (pages != null && pages.size() > 0) {
                    ExpandTabItem item1 = getPageItemByJsonArray(pages, index);
                    if (item1 != null) {
                        listExpandTabs.add(item1);
                        index += 1;
                    }
                }

                if (projects != null && projects.size() > 0) {
                    ExpandTabItem item1 = getTabItemByJsonArray(projects, index);
                    if (item1 != null) {
                        listExpandTabs.add(item1);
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


            // Each location group goes to taskList for the map, and each of its tasks to
            // taskTotalList for the list, flagged selectPositionFlag 1.
            for (JsonElement geoJson : locations) {
                // 地点任务组
                JsonObject geo = JsonUtil.jsonElementToJsonObject(geoJson);
                taskList.add(geo);
                JsonArray tasks = JsonUtil.jsonElementToArray(geo.get("tasks"));
                for (JsonElement taskJson : tasks) {
                    JsonObject task = JsonUtil.jsonElementToJsonObject(taskJson);
                    //落在当前屏幕内的任务列表','0' '否';'1''是'
                    task.addProperty("selectPositionFlag", 1);
                    taskTotalList.add(task);
                }
            }
            // currentPage follows page only after a success, so a failed load-more leaves it
            // unchanged and the next pull asks for the same page.
            currentPage = page;
            taskAdapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            if (!isMapViewMode()) {
                if (taskList.size() == 0 && optionsMenu != null) {
                    MenuItem mapMenu = optionsMenu.findItem(R.id.menu_map);
                    mapMenu.setVisible(false);
                }
            }

            dismissDialog();

            setEmptyViewVisible(taskList,returnMsg);
            // Redraws all groups; isFirst is cleared only afterwards, so the first render still
            // zooms to 17.
            renderMap(0, taskList.size());
            isFirst = false;
            // Passes the current page and the page count to the map wrapper's page text.
            wcsBaiduMapView.setCurrentText(currentPage, getPageCount(totalNum, count));
            if (page > totalPage) {
                listView.onRefreshComplete();
            }
        }

        /**
         * 调用父类构造器
         */
        public TaskListSubscriber() {
            super(NearbyActivity.this);
        }
    }
}
