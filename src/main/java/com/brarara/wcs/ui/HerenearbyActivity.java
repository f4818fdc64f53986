/*
 * Shows nearby tasks as clustered markers on a map and as a pull-to-refresh list inside a bottom
 * popup, with filter tabs built from the server response. Setup runs in two parallel paths: once
 * the map engine reports ready, init adds the fixed center pin, reverse geocoding, the last known
 * location and the gesture handlers, while initTask starts the first task request right away.
 * getTaskList picks the query coordinate, and TaskListSubscriber fills taskList with clusters and
 * taskTotalList with their flattened tasks, then redraws the markers. Filter picks, pull-down and
 * search results reset to page 1 through refreshData, and pull-up advances page through
 * loadMoreData. The isFirst and isSearch flags decide how the city is resolved and where the map
 * is framed.
 */
package com.brarara.wcs.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.ReverseGeocodeRequest;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.TaskListViewHolder;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.entity.ExpandTabItem;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.menu.QuickAction;
import com.brarara.wcs.ui.widget.MapPopWindow;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.charmas.android.reactivelocation2.ReactiveLocationProvider;

import uk.co.bradedex.easyadapter.EasyAdapter;

public class HerenearbyActivity extends BaseFilterActivity {
	private static final String LOG_TAG = "HerenearbyActivity";
	/**
	 * Permissions request code
	 */
	private final int MY_PERMISSIONS_REQUEST_LOCATION = 3;
	@BindView(R.id.expand_tab_here)
	ExpandTabView expandTabView;
	@BindView(R.id.my_location_imagebutton_here)
	ImageView myLocationImageButton;
	@BindView(R.id.textView_moretask_here)
	TextView textViewLoadMoreTask;
	private View parentView;
	/**
	 * Holds one JSON object per location cluster from the "locations" array; markers are built
	 * from it.
	 */
	private ArrayList<JsonObject> taskList;
	/**
	 * Holds every task from every cluster, flattened; this is the list the adapter shows.
	 */
	private ArrayList<JsonObject> taskTotalList;
	private EasyAdapter<JsonObject> taskAdapter;
	/**
	 * Page count derived from "totalNum" and count after each success; pull-up stops once page
	 * reaches it.
	 */
	private int totalPage = 1;
	private int currentPage = 1;
	/**
	 * 1-based page sent with each request; refreshData resets it to 1, and loadMoreData raises it
	 * before requesting.
	 */
	private int page = 1;
	/**
	 * Project filter sent to the server, -1 until a project tab entry is picked.
	 */
	private long projectId = -1;
	private int distance = 0;
	/**
	 * Page size sent to the server and used for totalPage; a page tab selection replaces it with
	 * that entry's "cnt".
	 */
	private int count = 20;
	/**
	 * Server message from the last response, shown when the popup opens with no tasks.
	 */
	private String returnMsg;
	private ImageView centerMarker;
	private TextView centerMarkerText;
	private PopupWindow pop = null;
	double zoom = 17;

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		// The inflated root is kept because popups and the marker window are anchored to it.
		parentView = getLayoutInflater().inflate(R.layout.activity_heremap, null);

		EventBus.getDefault().register(this);

		setContentView(parentView);

		// Binding must follow setContentView so the @BindView fields resolve against the inflated
		// layout.
		ButterKnife.bind(this);

		showAllTaskList = findViewById(R.id.showlist_imagebutton_here);
		centerMarkerText = findViewById(R.id.center_marker_box_here);
		centerMarker = findViewById(R.id.center_marker_here);
		centerMarker.setImageResource(R.drawable.ms_iv_center_marker_up);

		// initPopup must run before init, since it creates listView, which init immediately gives
		// an adapter and a refresh listener.
		initPopup();

		init();
	}

	public void init() {
		//获取之前默认选择的城市id
		cityId = LocationService.getInstance().getSelectedCity().getCityId();
		// These lists are created here, not at declaration, so every method that reads them
		// depends on init having run.
		taskList = new ArrayList<JsonObject>();
		taskTotalList = new ArrayList<JsonObject>();
		listExpandTabs = new ArrayList<ExpandTabItem>();
		listMarker = new ArrayList<MapObject>();
		geoCoordinateList = new ArrayList<GeoCoordinate>();
		// The adapter is bound to taskTotalList itself, so clearing or appending to that list
		// followed by notifyDataSetChanged updates the rows.
		taskAdapter = new EasyAdapter<JsonObject>(this, TaskListViewHolder.class, taskTotalList);
		listView.setAdapter(taskAdapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up only requests when another page exists; with totalPage 3 and page 3 it
				// shows the no-more-data toast instead.
				if (page >= totalPage) {
					Toast.makeText(HerenearbyActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
				} else {
					loadMoreData();
				}
				// The refresh indicator is closed at once here, whether or not a request was
				// started.
				listView.onRefreshComplete();
			}
		});
		mapFragment = getAndroidXMapFragment();
		// Everything map-related is set up in this callback because map is only available after
		// the engine reports success.
		mapFragment.init(new OnEngineInitListener() {
			@Override
			public void onEngineInitializationCompleted(OnEngineInitListener.Error error) {
				if (error == OnEngineInitListener.Error.NONE) {

					ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(HerenearbyActivity.this);

					map = mapFragment.getMap();
					// The start center is kept as the query coordinate until a pan, search or
					// button tap replaces it.
					geoCoordinate = map.getCenter();
					// The center pin and its first address are only set up while no task response
					// has arrived yet.
					if (isFirst) {
						//中间大头针
						centerGeoCoordinate = map.getCenter();
						addMapMarkerCenter();
						//大头针下方的地址
						ReverseGeocodeRequest revGecodeRequest = new ReverseGeocodeRequest(map.getCenter());
						revGecodeRequest.execute(new ResultListener<Address>() {
							@Override
							public void onCompleted(Address data, ErrorCode error) {
								if (null != data) {
									// The address text is the Address string with "Text:" removed;
									// a null result leaves the label unchanged.
									textViewLoadMoreTask.setText(data.toString().replace("Text:", ""));
								}
							}
						});
					}

					// From API 23 the runtime permission is requested only when neither fine nor
					// coarse location is granted.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !(
							checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
									|| checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
						ActivityCompat.requestPermissions(HerenearbyActivity.this,
								new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
								MY_PERMISSIONS_REQUEST_LOCATION);

					}
					// This subscription runs whether or not permission was just requested; a
					// failure is only logged and the map keeps its start center.
					locationProvider.getLastKnownLocation().subscribe(location -> {
						if (location == null) return;
						map.setCenter(new GeoCoordinate(location.getLatitude(), location.getLongitude(), 0), Map.Animation.NONE);
						// The zoom is set halfway between the map's limits, for example 10 if the
						// limits were 0 and 20.
						map.setZoomLevel((map.getMaxZoomLevel() + map.getMinZoomLevel()) / 2);
						// Before the first task response, the recenter button target follows the
						// device location.
						if (isFirst) {
							centerGeoCoordinate = map.getCenter();
						}
					}, throwable -> Log.e(LOG_TAG, "Last known location unavailable", throwable));

					centerMarkerText.setVisibility(View.VISIBLE);
					mapFragment.getMapGesture().addOnGestureListener(new MapGesture.OnGestureListener() {

						@Override
						public void onPanStart() {
							// While panning, the address label is hidden and the pin shows its
							// raised image.
							centerMarkerText.setVisibility(View.INVISIBLE);
							centerMarker.setImageResource(R.drawable.ms_iv_center_marker_up);
						}

						@Override
						public void onPanEnd() {
							centerMarkerText.setVisibility(View.VISIBLE);
							centerMarker.setImageResource(R.drawable.ms_iv_center_marker_down);

							// When a pan ends, the new center is reverse geocoded so the label
							// names the spot a search would use.
							ReverseGeocodeRequest revGecodeRequest = new ReverseGeocodeRequest(map.getCenter());
							// Reverse geocoding request
							revGecodeRequest.execute(new ResultListener<Address>() {
								@Override
								public void onCompleted(Address data, ErrorCode error) {
									if (null != data) {
										textViewLoadMoreTask.setText(data.toString().replace("Text:", ""));
									}
								}
							});
						}

						@Override
						public boolean onRotateEvent(float v) {
							return false;
						}

						@Override
						public void onRotateLocked() {

						}

						@Override
						public boolean onTiltEvent(float v) {
							return false;
						}

						@Override
						public void onPinchLocked() {

						}

						@Override
						public boolean onPinchZoomEvent(float stepChange, PointF coordinate) {
							return false;
						}

						@Override
						public void onMultiFingerManipulationStart() {

						}

						@Override
						public void onMultiFingerManipulationEnd() {

						}

						// Each handler in this listener returns false, so none of them consumes
						// the gesture.
						@Override
						public boolean onMapObjectsSelected(List<ViewObject> list) {
							MapMarker mapMarker = (MapMarker) list.get(0);
							// Only task markers carry a description; the center pin has none, so
							// tapping it opens nothing.
							if (mapMarker.getDescription() == null) return false;
							// The description holds the whole cluster JSON written in
							// addMapMarkerObject, so its "tasks" array can be shown without
							// another request.
							JsonObject mgps = JsonUtil.jsonElementToJsonObject(new JsonParser().parse(mapMarker.getDescription()).getAsJsonObject());
							if (mgps == null) return false;

							MapPopWindow mapPopWindow = new MapPopWindow(HerenearbyActivity.this, JsonUtil.jsonElementToArray(mgps.get("tasks")));
							mapPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);//底部显示

							return false;
						}

						@Override
						public boolean onTapEvent(PointF pointF) {
							return false;
						}

						@Override
						public boolean onDoubleTapEvent(PointF pointF) {
							return false;
						}

						@Override
						public boolean onTwoFingerTapEvent(PointF pointF) {
							return false;
						}

						@Override
						public void onLongPressRelease() {

						}

						@Override
						public boolean onLongPressEvent(PointF pointF) {
							return false;
						}
					});
				} else {
					Log.e(LOG_TAG, "Cannot initialize AndroidXMapFragment (" + error + ")");
				}
			}
		});

		//点击返回中心
		myLocationImageButton.setOnClickListener(view -> {
			// Nothing happens until a center coordinate has been recorded.
			if (centerGeoCoordinate == null) return;
			map.setCenter(new GeoCoordinate(centerGeoCoordinate.getLatitude(), centerGeoCoordinate.getLongitude(), 0), Map.Animation.NONE);
			// The recentered point also becomes the query coordinate, so the next search uses it.
			geoCoordinate = centerGeoCoordinate;
			if (geoCoordinateList.size() > 0) {
				map.setZoomLevel(map.getZoomLevel());
			} else {
				map.setZoomLevel(map.getZoomLevel());
			}
		});
		//搜索按钮
		centerMarkerText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The current map center becomes the query point; if the map is not ready yet, the
				// last stored coordinate is used.
				if (map != null) geoCoordinate = map.getCenter();
				// getCityId ends in getTaskList on each of its paths, so this tap starts a
				// request.
				getCityId(geoCoordinate);
				showProgressView();
			}
		});

		initTask();

		// Opens the location search screen with request code 1; onActivityResult handles its
		// answer.
		textViewLoadMoreTask.setOnClickListener(view -> {
			Intent intent = new Intent(HerenearbyActivity.this, SearchHereLocationActivity.class);
			intent.putExtra("cityId", cityId);
			// With no stored query coordinate, the map center is used, which needs the map to be
			// ready.
			if (geoCoordinate == null) geoCoordinate = map.getCenter();
			intent.putExtra("latitude", geoCoordinate.getLatitude());
			intent.putExtra("longitude", geoCoordinate.getLongitude());
			startActivityForResult(intent, 1);
		});
		//返回所有列表
		showAllTaskList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				pop.setAnimationStyle(R.style.mypopwindow_anim_style);
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

				// An empty list still opens the popup, then shows the server's message as a toast.
				if (taskTotalList.size() == 0) {
					Toast.makeText(HerenearbyActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	private void getCityId(GeoCoordinate geoCoordinate) {
		// On the first load the selected city is used as is. Later calls look the city up from the
		// coordinate, falling back to the selected city when none is given. Each path then
		// requests the task list.
		if (isFirst) {
			cityId = LocationService.getInstance().getSelectedCity().getCityId();
			getTaskList();
			return;
		}
		// The coordinate used below is the activity's geoCoordinate field, which this parameter
		// shadows.
		if (geoCoordinate != null) {
			//通过经纬度 获取城市cityId
			LocationService.getInstance().getCityId(this.geoCoordinate.getLatitude(), this.geoCoordinate.getLongitude(), 2)
					.observeOn(AndroidSchedulers.mainThread())
					.doOnError(throwable -> throwable.printStackTrace())
					.subscribeOn(Schedulers.io())
					.subscribe(new Consumer<Long>() {
						@Override
						public void accept(Long resultModel) throws Exception {
							// A result of -1 falls back to the selected city; any other result
							// becomes cityId before the task request.
							cityId = resultModel == -1 ? LocationService.getInstance().getSelectedCity().getCityId() : resultModel;
							getTaskList();
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							throwable.printStackTrace();
							getTaskList();
						}
					});
			// This runs right after subscribing, before the lookup above has answered.
			if (cityId == -1) {
				cityId = LocationService.getInstance().getSelectedCity().getCityId();
			}
		} else {
			cityId = LocationService.getInstance().getSelectedCity().getCityId();
			getTaskList();
		}
	}

	private AndroidXMapFragment getAndroidXMapFragment() {
		return (AndroidXMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapfragment);
	}

	/**
	 * Markers currently on the map, kept so the next redraw can remove them.
	 */
	List<MapObject> listMarker;
	View popMarker;
	private TextView textViewMarker;
	private TextView textViewReward;
	/**
	 * Current query coordinate; it is also copied into each task as "tolatitude"/"tolongitude".
	 */
	GeoCoordinate geoCoordinate;
	/**
	 * Marker positions used to frame the map; only a page-1 response clears it.
	 */
	List<GeoCoordinate> geoCoordinateList;
	private GeoBoundingBox geoBoundingBox;
	/**
	 * Lives in the popup layout and is assigned in initPopup, not by binding.
	 */
	PullToRefreshListView listView;

	/**
	 * [startIndex,endIndex)
	 */
	private void addMapMarkerObject(int startIndex, int endIndex) {
		ArrayList<MapMarker> list = new ArrayList<MapMarker>();
		// Callers pass 0 and taskList.size(), so the range covers every cluster loaded so far.
		List<JsonObject> taskTotal = taskList.subList(startIndex, endIndex);
		if (taskTotal.size() == 0) {
			hideEmptyView();
		}
		// All earlier markers are removed first, so each call redraws the full set rather than
		// adding to it.
		map.removeMapObjects(listMarker);
		listMarker.clear();
		try {
			Image mImgMarker = new Image();
			// One Image instance is reused, and each marker gets the bitmap rendered for its
			// cluster.
			for (JsonObject jsobj : taskTotal) {
				double la = JsonUtil.jsonElementToDouble(jsobj.get("lat"));
				double lo = JsonUtil.jsonElementToDouble(jsobj.get("lng"));
				String maxReward = JsonUtil.jsonElementToString(jsobj.get("maxReward"));
				GeoCoordinate point_location = new GeoCoordinate(la, lo, 0.0);

				// A cluster without "maxReward" uses the plain marker layout; otherwise the other
				// layout is inflated. Both show the reward text.
				if (jsobj.get("maxReward") == null) {
					popMarker = View.inflate(HerenearbyActivity.this, R.layout.marker_google, null);
					textViewMarker = popMarker.findViewById(R.id.textView_marker);
					textViewReward = popMarker.findViewById(R.id.textView_reward);
				} else {
					popMarker = View.inflate(HerenearbyActivity.this, R.layout.marker_google_new, null);
					textViewMarker = popMarker.findViewById(R.id.textView_marker);
					textViewReward = popMarker.findViewById(R.id.textView_reward);
				}
				// The full cluster JSON rides on the marker so a tap can rebuild the task popup
				// from it.
				String description = jsobj.toString();
				textViewMarker.setText("" + maxReward);
				mImgMarker.setBitmap(getViewBitmap(popMarker));
				MapMarker m_marker = new MapMarker(point_location, mImgMarker);
				m_marker.setDescription(description);
				m_marker.setDraggable(false);

				listMarker.add(m_marker);
				geoCoordinateList.add(point_location);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If an entry throws, the loop stops there, but the markers built before it are still
		// added.
		map.addMapObjects(listMarker);

		//放到地图中心点
		if (geoCoordinateList.isEmpty()) return;
		// geoCoordinateList is not cleared here, so after later pages the box spans every page
		// loaded since the last page-1 response.
		geoBoundingBox = GeoBoundingBox.getBoundingBoxContainingGeoCoordinates(geoCoordinateList);
		GeoCoordinate geoCoordinateBL = geoBoundingBox.getBottomRight();
		//左下角
		geoCoordinateBL = new GeoCoordinate(geoBoundingBox.getBottomRight().getLatitude(), geoBoundingBox.getTopLeft().getLongitude());
		//右上角
		GeoCoordinate geoCoordinateTR = new GeoCoordinate(geoBoundingBox.getTopLeft().getLatitude(), geoBoundingBox.getBottomRight().getLongitude());
		//宽度，米
		float f = (float) getDistance(geoBoundingBox.getTopLeft(), geoCoordinateTR);
		//高度，米
		float f2 = (float) getDistance(geoBoundingBox.getTopLeft(), geoCoordinateBL);
		// The box is centered on the search point or the query point, not on the markers' own
		// center, so markers on one side may need more room; isSearch is consumed here.
		if (isSearch && searchGeoCoordinate != null) {
			isSearch = false;
			map.zoomTo(new GeoBoundingBox(searchGeoCoordinate, f, f2), Map.Animation.LINEAR, -1);
		} else {
			map.zoomTo(new GeoBoundingBox(geoCoordinate, f, f2), Map.Animation.LINEAR, -1);
		}
	}

	private void addMapMarkerCenter() {
		Image image = new Image();
		try {
			image.setImageResource(R.drawable.here_marker);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The fixed pin has no description, which is how onMapObjectsSelected tells it apart from
		// task markers.
		MapMarker mapMarker = new MapMarker(centerGeoCoordinate, image);
		mapMarker.setDraggable(false);
		map.addMapObject(mapMarker);
	}

	private void showMsg(String msg) {
		final Toast m_toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		m_toast.show();
		// The toast is cancelled after one second, shorter than its normal short duration.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				m_toast.cancel();
			}
		}, 1000);
	}

	private Menu optionsMenu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_nearby, menu);
		setUpMenu(menu);
		return true;
	}

	/**
	 * Only one of the two items is visible at a time; the map item starts hidden because the list
	 * starts hidden.
	 */
	public void setUpMenu(final Menu menu) {
		optionsMenu = menu;

		final MenuItem map = optionsMenu.findItem(R.id.menu_map);
		final MenuItem list = optionsMenu.findItem(R.id.menu_list);

		// Hiding the map item at start keeps isMapViewMode false until the list is shown.
		map.setVisible(false);

		//listview if showing then choose map view
		map.setOnMenuItemClickListener(menuItem -> {
			listView.setVisibility(View.GONE);
			map.setVisible(false);
			list.setVisible(true);
			return true;
		});
		//map if showing then choose listview
		list.setOnMenuItemClickListener(menuItem -> {
			listView.setVisibility(View.VISIBLE);
			// Showing the list also opens the popup that holds it.
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			map.setVisible(true);
			list.setVisible(false);
			return true;
		});
	}

	@Override
	public int getCurrentTab() {
		return expandTabView.getCurrentTab().getTabIndex();
	}

	private int getPageCount(int totalCount, int pageSize) {
		int count = 0;
		// Rounds up: 45 tasks at 20 per page give 2 with remainder 5, so 3 pages; 40 gives exactly
		// 2. A pageSize of 0 throws ArithmeticException.
		int yu = totalCount % pageSize;
		int shang = totalCount / pageSize;
		count = yu == 0 ? shang : shang + 1;
		return count;
	}

	/**
	 * Builds the page-size tab. Callers only pass non-empty arrays, so reading element 0 for the
	 * tab name is safe.
	 */
	private ExpandTabItem getPageItemByJsonArray(JsonArray jsonArray, int index) {
		ExpandTabItem expandTab = new ExpandTabItem(this);
		expandTab.setTabIndex(index);
		final QuickAction mGroupMenu = new QuickAction(this, expandTabView);
		mGroupMenu.setSecondaryMenu(false);
		int length = jsonArray.size();
		ArrayList<JsonObject> groupJsonList = new ArrayList<JsonObject>();
		expandTab.setTabName(jsonArray.get(0).getAsJsonObject().get("name").getAsString());
		for (int i = 0; i < length; i++) {
			JsonObject jsonObject2 = jsonArray.get(i).getAsJsonObject();
			groupJsonList.add(jsonObject2);
		}

		mGroupMenu.addGroups(groupJsonList);

		mGroupMenu.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The chosen row is recorded per tab index in the base class's selection map.
				getGroupSelectedArray().put(expandTab.getTabIndex(), i);
				JsonObject group = groupJsonList.get(i);
				String cityName = JsonUtil.jsonElementToString(group.getAsJsonObject().get("name"));
				expandTabView.setTabName(index, cityName);
				// The chosen entry's "cnt" becomes the page size for every later request and for
				// totalPage.
				count = groupJsonList.get(i).get("cnt").getAsInt();
				mGroupMenu.groupNotifyDataSetChanged();
				mGroupMenu.dismiss();
				// Changing the page size restarts from page 1.
				refreshData();
			}
		});
		expandTab.setQuickAction(mGroupMenu);
		return expandTab;
	}

	/**
	 * @param index : index of tab
	 */
	private ExpandTabItem getTabItemByJsonArray(JsonArray jsonArray, int index) {
		// Builds a distance or project tab; the first entry's name is the initial tab label.
		ExpandTabItem expandTab = new ExpandTabItem(this);
		expandTab.setTabIndex(index);
		final QuickAction mGroupMenu = new QuickAction(this, expandTabView);
		mGroupMenu.setSecondaryMenu(false);
		int length = jsonArray.size();
		ArrayList<JsonObject> groupJsonList = new ArrayList<JsonObject>();
		for (int i = 0; i < length; i++) {
			JsonObject jsonObject2 = jsonArray.get(i).getAsJsonObject();
			String name = jsonArray.get(i).getAsJsonObject().get("name").getAsString();
			if (i == 0) {
				expandTab.setTabName(name);
			}
			groupJsonList.add(jsonObject2);
		}

		mGroupMenu.addGroups(groupJsonList);

		mGroupMenu.setOnGroupItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The chosen row is recorded per tab index in the base class's selection map.
				getGroupSelectedArray().put(expandTab.getTabIndex(), i);
				//显示文字
				String groupName = JsonUtil.jsonElementToString(jsonArray.get(i).getAsJsonObject().get("name"));
				// The tab index decides which request parameter changes: index 0 sets distance
				// from "value", any other index sets projectId from "id".
				if (index == 0) {
					distance = JsonUtil.jsonElementToInteger(jsonArray.get(i).getAsJsonObject().get("value"));
				} else {
					projectId = JsonUtil.jsonElementToLong(jsonArray.get(i).getAsJsonObject().get("id"));
				}
				expandTabView.setTabName(index, groupName);
				mGroupMenu.dismiss();
				refreshData();
			}
		});
		// Any selection ends in refreshData, so results restart from page 1 with the new filter.
		expandTab.setQuickAction(mGroupMenu);
		return expandTab;
	}

	private ArrayList<ExpandTabItem> listExpandTabs;
	private ImageButton showAllTaskList;
	/**
	 * Coordinate picked on the search screen; it stays set after isSearch is cleared.
	 */
	private GeoCoordinate searchGeoCoordinate;

	/**
	 * @Desc Get the nearby task list
	 */
	public void getTaskList() {
		// Both branches only fill geoCoordinate when it is null, using the same fallback location.
		if (isFirst) {
			double[] location;
			//定位城市与选择城市不同，定位坐标默认为选择城市坐标
			if (LocationService.getInstance().getSelectedCity().getCityId() != LocationService.getInstance().getGpsCity().getCityId()) {
				location = new double[]{Double.valueOf(LocationService.getInstance().getSelectedCity().getLongitude()), Double.valueOf(LocationService.getInstance().getSelectedCity().getLatitude())};
			} else {
				location = LocationService.getInstance().getLocation();
			}
			// The location array is ordered longitude then latitude, so index 1 becomes latitude.
			if (location != null && geoCoordinate == null) geoCoordinate = new GeoCoordinate(location[1], location[0]);
		} else {
			if (geoCoordinate == null) {
				double[] location;
				//定位城市与选择城市不同，定位坐标默认为选择城市坐标
				if (LocationService.getInstance().getSelectedCity().getCityId() != LocationService.getInstance().getGpsCity().getCityId()) {
					location = new double[]{Double.valueOf(LocationService.getInstance().getSelectedCity().getLongitude()), Double.valueOf(LocationService.getInstance().getSelectedCity().getLatitude())};
				} else {
					location = LocationService.getInstance().getLocation();
				}
				if (location != null && geoCoordinate == null) geoCoordinate = new GeoCoordinate(location[1], location[0]);
			}
		}
		// A pending search queries around the chosen point and moves the map there; otherwise the
		// query point is used.
		if (isSearch && searchGeoCoordinate != null) {
			TaskService.getInstance().getNearbyTasksV2_2(projectId, distance, page, count, searchGeoCoordinate.getLatitude(), searchGeoCoordinate.getLongitude(), cityId)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.doOnError(throwable -> hideProgressView())
					.subscribe(new TaskListSubscriber());
			// This uses map directly, which the search path reaches only after the search screen,
			// opened from a map-ready state.
			map.setCenter(searchGeoCoordinate, Map.Animation.NONE);
		} else if (geoCoordinate != null) {
			// If no coordinate could be found, no request is sent.
			TaskService.getInstance().getNearbyTasksV2_2(projectId, distance, page, count, geoCoordinate.getLatitude(), geoCoordinate.getLongitude(), cityId)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.doOnError(throwable -> hideProgressView())
					.subscribe(new TaskListSubscriber());
		}
	}

	/**
	 * Handles each task response on the main thread, appending pages after the first and
	 * rebuilding markers.
	 */
	private class TaskListSubscriber extends WcsSubscriber {

		public TaskListSubscriber() {
			super(HerenearbyActivity.this);
		}

		@Override
		public void success(JsonObject jsonObject) {
			//避免重复渲染
			if (HerenearbyActivity.this.page == 1) {
				// Only page 1 clears; later pages append, and geoCoordinateList is reset only
				// here.
				taskList.clear();
				taskTotalList.clear();
				geoCoordinateList.clear();
			}
			hideProgressView();
			//换回marker_center
			centerMarker.setImageResource(R.drawable.ms_iv_center_marker_down);
			centerMarkerText.setVisibility(View.VISIBLE);
			// totalNum is the task count used for paging; returnMsg is kept for the empty-state
			// views.
			int totalCount = JsonUtil.jsonElementToInteger(jsonObject.get("totalNum"));
			returnMsg = JsonUtil.jsonElementToString(jsonObject.get("returnMsg"));
			JsonArray jsonArray = JsonUtil.jsonElementToArray(jsonObject.get("locations"));

			// Filter tabs are built once, from the first response after listExpandTabs is empty.
			// Indices are assigned in the order distances, pages, projects, skipping absent
			// arrays. getTabItemByJsonArray maps index 0 to distance and any other index to projectId.
			if (listExpandTabs.size() == 0) {
				JsonArray jsonArrayDistance = JsonUtil.jsonElementToArray(jsonObject.get("distances"));
				JsonArray jsonArrayProjects = JsonUtil.jsonElementToArray(jsonObject.get("projects"));
				JsonArray jsonArrayPages = JsonUtil.jsonElementToArray(jsonObject.get("pages"));
				// If distances and pages are both missing, projects get index 0, and a project
				// pick then writes distance from "value".
				int tabIndex = 0;

				if (jsonArrayDistance != null && jsonArrayDistance.size() > 0) {
					ExpandTabItem tab = getTabItemByJsonArray(jsonArrayDistance, tabIndex);
					if (tab != null) {
						listExpandTabs.add(tab);
						tabIndex++;
					}

				}

				if (jsonArrayPages != null && jsonArrayPages.size() > 0) {
					ExpandTabItem tab = getPageItemByJsonArray(jsonArrayPages, tabIndex);
					if (tab != null) {
						listExpandTabs.add(tab);
						tabIndex++;
					}
				}

				if (jsonArrayProjects != null && jsonArrayProjects.size() > 0) {
					ExpandTabItem tab = getTabItemByJsonArray(jsonArrayProjects, tabIndex);
					if (tab != null) listExpandTabs.add(tab);
				}
				expandTabView.addTabs(listExpandTabs);
				expandTabView.commit();

				if (listExpandTabs.size() > 0) {
					expandTabView.setVisibility(View.VISIBLE);
				} else {
					expandTabView.setVisibility(View.GONE);
				}
			}

			// Each element of "locations" is a cluster; its "tasks" array is flattened into
			// taskTotalList.
			Iterator it = jsonArray.iterator();
			while (it.hasNext()) {
				JsonElement cluster = (JsonElement) it.next();//Cluster
				JsonObject items = JsonUtil.jsonElementToJsonObject(cluster);
				taskList.add(items);
				JsonArray tasks = JsonUtil.jsonElementToArray(items.get("tasks"));

				Iterator it2 = tasks.iterator();
				while (it2.hasNext()) {//Task
					JsonElement elementTask = (JsonElement) it2.next();
					JsonObject jsonTask = JsonUtil.jsonElementToJsonObject(elementTask);
					// Each task is tagged and given the current query coordinate before the
					// adapter shows it.
					jsonTask.addProperty("selectPositionFlag", 1);//全局调整距离计算方式
					jsonTask.addProperty("tolatitude", geoCoordinate.getLatitude());
					jsonTask.addProperty("tolongitude", geoCoordinate.getLongitude());

					taskTotalList.add(jsonTask);
				}
			}
			currentPage = page;
			// The adapter and pull-to-refresh state are updated in both view modes.
			taskAdapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			// With the list shown and no clusters, the map item is hidden.
			if (!isMapViewMode()) {
				if (taskList.size() == 0 && optionsMenu != null) {
					optionsMenu.findItem(R.id.menu_map).setVisible(false);
				}
			}
			dismissDialog();
			setEmptyViewVisible(taskList, returnMsg);
			int start = taskList.size();
			int end = HerenearbyActivity.this.page * count;

			// Markers are redrawn for every loaded cluster, so a later page leaves earlier pages'
			// markers on the map.
			addMapMarkerObject(0, taskList.size());
			// From now on, getCityId resolves the city from the coordinate instead of using the
			// selected city.
			HerenearbyActivity.this.isFirst = false;
			// totalPage is set after the data is added, so the next pull-up compares page against
			// this response's total.
			totalPage = getPageCount(totalCount, count);
			if (HerenearbyActivity.this.page > totalPage) {
				listView.onRefreshComplete();
			}
		}
	}

	private void loadMoreData() {
		// The page is raised before the request; success appends because page is no longer 1.
		page++;
		showProgressView();
		getTaskList();
	}

	private void initTask() {
		showProgressView();
		getTaskList();
	}

	/**
	 * Sent with every task request and passed to the search screen; it is refreshed by getCityId.
	 */
	private long cityId;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from the search screen carries "name", "latitude" and "longitude".
		if (requestCode == 1 && resultCode == 1) {
			String name = data.getStringExtra("name");
			// Double quotes are removed from the name before it is shown.
			name = name.replace("\"", "");
			double la = data.getDoubleExtra("latitude", 0);
			double lo = data.getDoubleExtra("longitude", 0);
			// A zero latitude or longitude counts as no location, so the earlier query point is
			// kept.
			if (la != 0 && lo != 0) {
				geoCoordinate = new GeoCoordinate(la, lo);
				searchGeoCoordinate = geoCoordinate;
				textViewLoadMoreTask.setText(name);
				isSearch = true;
			}
			// An earlier search point also triggers a refresh when the new result had no usable
			// location.
			if (searchGeoCoordinate != null) refreshData();
		}
	}

	private boolean isMapViewMode() {
		// This returns true while the menu_map item is visible, which setUpMenu does while the
		// list view is showing. Before onCreateOptionsMenu, setUpMenu has not shown it yet.
		return optionsMenu != null && optionsMenu.findItem(R.id.menu_map).isVisible();
	}

	private void refreshData() {
		showProgressView();
		// The lists are cleared here and the adapter notified, so the old rows vanish while the
		// request runs; success clears them again for page 1.
		page = 1;
		taskList.clear();
		taskTotalList.clear();
		taskAdapter.notifyDataSetChanged();
		getTaskList();
	}

	private AndroidXMapFragment mapFragment;
	private Map map = null;
	GeoCoordinate centerGeoCoordinate = null;

	/**
	 * True until the first task response succeeds; it picks the selected city in getCityId and
	 * lets the device location move the recenter target.
	 */
	private boolean isFirst = true;
	/**
	 * Set by a search result and cleared in addMapMarkerObject once the map has been framed on the
	 * search point.
	 */
	private boolean isSearch = false;

	public void initPopup() {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.layout_nearby, null);

		// The popup spans the full width and four fifths of the display height.
		pop.setWidth(LayoutParams.MATCH_PARENT);
		int height = getWindowManager().getDefaultDisplay().getHeight();
		pop.setHeight(height * 4 / 5);
		// An empty background drawable is set together with outside-touchable so touches outside
		// close the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		LinearLayout ll_pop = (LinearLayout) view.findViewById(R.id.parent);

		listView = view.findViewById(R.id.list_view);

		// Tapping the popup's root layout also closes it.
		ll_pop.setOnClickListener(v -> pop.dismiss());
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreateHandledException, so events stop once the activity
		// is gone.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread for each ApplyTaskEvent, updating the matching task
	 * in taskTotalList and the adapter.
	 */
	public void onEventMainThread(ApplyTaskEvent event) {
		Common.refreshTaskList(taskTotalList, taskAdapter, event.taskId, event.assignmentStatus, event.assignmentId);
	}

	//把一个View转换成图片
	public Bitmap getViewBitmap(View v) {
		// The view is measured and laid out at its natural size, since an inflated view not
		// attached to a window has no size yet.
		v.setDrawingCacheEnabled(true);
		//测量v视图的大小
		v.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
		//确定视图的位置
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		//把视图作为图片显示
		v.buildDrawingCache();
		// The drawing cache is passed to createBitmap, and the result becomes the marker image.
		return Bitmap.createBitmap(v.getDrawingCache());
	}

	/**
	 * 两点之间的球面距离，单位米
	 */
	public double getDistance(GeoCoordinate geoCoordinate1, GeoCoordinate geoCoordinate2) {

		double radLon1 = geoCoordinate1.getLongitude() * (Math.PI / 180.0);
		double radLon2 = geoCoordinate2.getLongitude() * (Math.PI / 180.0);
		double radLat1 = geoCoordinate1.getLatitude() * (Math.PI / 180.0);
		double radLat2 = geoCoordinate2.getLatitude() * (Math.PI / 180.0);
		// Uses the spherical law of cosines: the central angle in radians times 6371 gives
		// kilometers.
		double cosAngle = Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLon2 - radLon1);
		// 浮点误差可能使值略超出[-1,1]
		cosAngle = Math.max(-1.0, Math.min(1.0, cosAngle));
		//地球平均半径6371公里
		double s = Math.acos(cosAngle) * 6371.0;
		// Under 1 km the result is meters rounded to whole units: 0.005° of latitude gives 0.55597
		// km, so 556. From 1 km it is kilometers rounded to two places, then turned into meters:
		// 0.01° gives 1.112 km, so 1.11, then 1110.
		if (s < 1) {
			BigDecimal b2 = new BigDecimal(s * 1000);
			s = b2.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
		} else {
			BigDecimal b2 = new BigDecimal(s);
			s = b2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			s *= 1000;
		}
		// The result is always in meters; addMapMarkerObject uses it for the box width and height.
		return s;
	}
}
