/*
 * Screen where the user picks a place by moving the map under a centre marker, then saves it from
 * the menu. onCreate reads the search extras, finds the views and calls init. init centres the map
 * on the user, subscribes for the device location and records the camera target each time the map
 * stops moving. The save item returns both the device location and the chosen point to the caller,
 * while the up button finishes without a result. The pull-to-refresh list only runs delayed toasts
 * and adjusts page counters.
 */
package com.brarara.android.location.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brarara.android.location.BaseMapView;
import com.brarara.android.location.SelectLocationMapView;
import com.brarara.android.location.config.LocationParams;
import com.brarara.android.location.entity.LocationInfo;
import com.brarara.android.location.shswiperefresh.core.SHSwipeRefreshLayout;
import com.brarara.android.location.shswiperefresh.view.SHListView;
import com.brarara.common.resource.ResourceReader;
import com.brarara.library.R;
import com.brarara.service.service.LocationService;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class SelectLocationActivity extends AppCompatActivity {

	SelectLocationMapView selectBaiduMapView;
	BaseMapView mapView;
	private SHListView locationListview;
	private String searchKeyWord;
	private String searchCategory;
	private LocationInfo currentLocationInfo;
	private LocationInfo selectLocationInfo;
	private ImageView centerMarker;
	private SHSwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Radius read from the starting intent; it is 250 when the extra is absent.
	 */
	private int searchRadius;
	private ImageView searchImageView;
	private EditText searchInput;
	private boolean searchFlag = false;

	/**
	 * Paging counters. A pull into refresh state 3 zeroes all three, and a load-more in state 3
	 * moves to the next page only while totalPage is greater than page.
	 */
	private int totalPage = 0;
	private int currentPage = 0;
	private int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_selectlocation);

		settingActionBar();

		Intent intent = getIntent();

		searchKeyWord = intent.getStringExtra("searchKeyWord");

		searchCategory = intent.getStringExtra("searchCategory");

		searchRadius = intent.getIntExtra("searchRadius", 250);

		selectBaiduMapView = (SelectLocationMapView) findViewById(R.id.location_map);

		locationListview = (SHListView) findViewById(R.id.location_listview);

		swipeRefreshLayout = (SHSwipeRefreshLayout) findViewById(R.id.location_swiperefreshlayout);

		centerMarker = (ImageView) findViewById(R.id.center_marker);

		searchImageView = (ImageView) findViewById(R.id.image_select_search);

		searchInput = (EditText) findViewById(R.id.search_input);

		// init needs selectBaiduMapView, so it runs after the view lookups above.
		init();

		selectLocationInfo = new LocationInfo();


		swipeRefreshLayout.setOnRefreshListener(new SHSwipeRefreshLayout.SHSOnRefreshListener() {
			@Override
			public void onRefresh() {
				// Ends the refresh animation and shows a toast 1600 ms later. No data is fetched
				// here, and onLoading below works the same way for load-more.
				swipeRefreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.finishRefresh();
						Toast.makeText(SelectLocationActivity.this, "刷新完成", Toast.LENGTH_SHORT).show();
					}
				}, 1600);
			}

			@Override
			public void onLoading() {
				swipeRefreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.finishLoadmore();
						Toast.makeText(SelectLocationActivity.this, "加载完成", Toast.LENGTH_SHORT).show();
					}
				}, 1600);
			}

			@Override
			public void onRefreshPulStateChange(float v, int pullState) {
				// 1: pull to refresh, 2: release to refresh, 3: refreshing
				switch (pullState) {
					case 1:
						swipeRefreshLayout.setLoaderViewText("下拉刷新");
						break;
					case 2:
						swipeRefreshLayout.setLoaderViewText("松开刷新");
						break;
					case 3: {
						// Zeroes the paging counters as soon as the refresh state is reached.
						resetParam();
						swipeRefreshLayout.setLoaderViewText("正在刷新");
						break;
					}
				}
			}

			@Override
			public void onLoadmorePullStateChange(float v, int pullState) {
				// 3: loading
				if (pullState == 3) {
					// For example, with totalPage 3 and page 1, currentPage goes to 2 and page
					// follows it. With totalPage 0, as after resetParam, the toast shows instead.
					if (totalPage > page) {
						currentPage++;
						page = currentPage;
					} else {
						Toast.makeText(SelectLocationActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in settingActionBar ends the screen without setting a result, so
		// the caller gets RESULT_CANCELED.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void init() {
		// 初始化地图
		mapView = selectBaiduMapView.getMapView();
		// Runs the map's own setup before any of the map calls below.
		mapView.init();
		// 定位地图展示中心点
		mapView.showMyLocationOnMap();
		// The current location that save returns beside the chosen one: one fix from the location service
		LocationService.getInstance().getLocationUpdates(LocationParams.BEST_EFFORT)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(locationInfo -> currentLocationInfo = locationInfo, Throwable::printStackTrace);
		// 设置上下左右的间距
		mapView.setZoomPadding(0, 0, 0, 0);
		// The chosen place that save returns: the map's centre, each time the map comes to rest
		mapView.setOnGoogleMapStatusChangeListener(new BaseMapView.GoogleStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart() {
			}

			@Override
			public void onMapStatusChangeFinish() {
				// Reads the camera target once movement stops. Only the latitude and longitude of
				// the chosen place are updated here, and its other fields keep their values.
				LatLng target = mapView.getGoogleMap().getCameraPosition().target;
				selectLocationInfo.setLatitude(target.latitude);
				selectLocationInfo.setLongitude(target.longitude);
			}
		});
	}


	protected void settingActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_locationsave, menu);

		MenuItem menuItem = menu.findItem(R.id.menuItem);

		menuItem.setTitle(ResourceReader.readString(this, R.string.location_save));
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				setResultAndFinish(selectLocationInfo);
				// Returning false leaves the click unconsumed, so it passes on to
				// onOptionsItemSelected, which hands this item to the superclass. The activity is
				// already finishing by then.
				return false;
			}
		});
		return true;
	}

	/**
	 * The result carries two sets of extras: the current location under plain keys and the chosen
	 * one under optional* keys. A null argument, or no current fix yet, instead returns only code 3,
	 * still with RESULT_OK.
	 */
	private void setResultAndFinish(LocationInfo poiInfo) {

		if (poiInfo != null && currentLocationInfo != null){
			Intent intent = new Intent();
			intent.putExtra("address", currentLocationInfo.getAddrStr());
			intent.putExtra("city", currentLocationInfo.getCity());
			intent.putExtra("province", currentLocationInfo.getProvince());
			intent.putExtra("streetNumber", currentLocationInfo.getStreetNumber());
			intent.putExtra("latitude", currentLocationInfo.getLatitude());
			intent.putExtra("longitude", currentLocationInfo.getLongitude());


			intent.putExtra("optionalAddress", selectLocationInfo.getAddrStr());
			intent.putExtra("optionalCity", selectLocationInfo.getCity());
			intent.putExtra("optionalProvince", selectLocationInfo.getProvince());
			intent.putExtra("optionalStreetNumber", selectLocationInfo.getStreetNumber());
			intent.putExtra("optionalLatitude", selectLocationInfo.getLatitude());
			intent.putExtra("optionalLongitude", selectLocationInfo.getLongitude());
			setResult(RESULT_OK, intent);
		}else {
			Intent intent = new Intent();
			intent.putExtra("code", 3);
			setResult(RESULT_OK, intent);
		}
		finish();
	}


	/**
	 * Called at pull state 3, so each new refresh starts paging again from zero.
	 */
	private void resetParam() {
		currentPage = 0;
		page = 0;
		totalPage = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
