/*
 * Lets the user pick a place near a given point. Typed text is looked up with the platform
 * Geocoder inside a box of 0.1 degree around the googleLatlng extra, and the matches fill a
 * pull-to-refresh list; while the field is being cleared, a list of saved past searches shows
 * instead. onCreate reads the intent extras and the GPS fix, builds the box and the result list,
 * then wires the listeners. Each lookup runs on an IO thread and its results are handled on the
 * main thread, added a page at a time as the user pulls up. Tapping a result finishes the activity
 * with result code 1, the place's name and its coordinates.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.holder.SearchLocationViewHolder;
import com.brarara.wcs.util.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import uk.co.bradedex.easyadapter.EasyAdapter;

public class SearchLocationActivity extends AppCompatActivity {
	private long cityId;
	/**
	 * totalPage, currentPage and page drive paging: resetParam zeroes all three before a new
	 * search, searchPlaces sets totalPage, and a pull-up advances currentPage and copies it to
	 * page.
	 */
	private int totalPage = 0;
	private int currentPage = 0;
	private int page = 0;
	private static final int PAGE_SIZE = 10;
	/**
	 * Holds each geocoder subscription so onDestroy can drop results that would arrive after the
	 * views are gone.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();
	@BindView(R.id.editText_address)
	EditText address;
	@BindView(R.id.image_back)
	ImageView imageBack;
	@BindView(R.id.image_search)
	ImageView imageSearch;
	@BindView(R.id.lsv_search_location)
	PullToRefreshListView searchLocationListView;
	@BindView(R.id.lsv_search_history)
	ListView lsvSearchHistoryListView;
	@BindView(R.id.linearlayout_container)
	LinearLayout linearLayoutContainer;
	private List<String> searchHistoryList;
	private SearchHistoryAdapter searchHistoryAdapter;
	private EasyAdapter<JsonObject> searchLocationAdapter;

	private LatLng googleLatlng;
	public static final String SEARCH_HISTORY_LIST = "searchhistory";
	/**
	 * Box spanning 0.1 degree either side of googleLatlng in both latitude and longitude; every
	 * geocoder query is limited to it.
	 */
	private LatLngBounds BOUNDS_GREATER_SYDNEY;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_location);
		ButterKnife.bind(this);
		getSupportActionBar().hide();

		// The edition decides the header colour; any other edition keeps the layout's own
		// background.
		if(SystemService.getInstance().isMalaysiaEdition()){
			linearLayoutContainer.setBackgroundColor(getResources().getColor(R.color.ms_actionbar_color));
		}else if(SystemService.getInstance().isCambodiaEdition()){
			linearLayoutContainer.setBackgroundColor(getResources().getColor(R.color.km_actionbar_color));
		}

		// Opens SharedPreferencesUtil with the SEARCH_HISTORY_LIST name before init() reads
		// history through its static getListData.
		SharedPreferencesUtil.getInstance(this, SEARCH_HISTORY_LIST);
		googleLatlng = getIntent().getParcelableExtra("googleLatlng");
		cityId = getIntent().getLongExtra("cityId", -1);
		// googleLatlng must be in the intent or this line throws; for example a point at 3.14,
		// 101.69 gives a box from 3.04, 101.59 to 3.24, 101.79.
		BOUNDS_GREATER_SYDNEY = new LatLngBounds(new LatLng(googleLatlng.latitude-0.1D, googleLatlng.longitude-0.1D), new LatLng(googleLatlng.latitude+0.1D, googleLatlng.longitude+0.1D));
		// init() must run before the adapters are built, because it creates searchHistoryList and
		// poiAddrInfoArrayList, the lists the two adapters read.
		init();
		searchHistoryAdapter = new SearchHistoryAdapter(this);
		LayoutInflater layoutInflater1=LayoutInflater.from(this);//获取布局容器
		//布局的xml文件获取布局对象
		View viewlocation = layoutInflater1.inflate(R.layout.heard_search_history,null);
		lsvSearchHistoryListView.addHeaderView(viewlocation);
		lsvSearchHistoryListView.setAdapter(searchHistoryAdapter);

		searchHistoryAdapter.notifyDataSetChanged();
		// Shows poiAddrInfoArrayList with SearchLocationViewHolder rows; searchPlaces fills that
		// list and then redraws through refreshSearchLocation.
		searchLocationAdapter = new EasyAdapter<JsonObject>(this, SearchLocationViewHolder.class,
				poiAddrInfoArrayList);
		searchLocationListView.setAdapter(searchLocationAdapter);
		searchLocationAdapter.notifyDataSetChanged();
		searchLocationListView.onRefreshComplete();

		setOnClickListener();
	}

	private void setOnClickListener(){
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		searchLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts one row ahead of the list index, so position - 1 picks the
				// tapped place; its stored coordinates become the returned googleLatlng.
				googleLatlng = new LatLng(poiAddrInfoArrayList.get(position - 1).get("latitude").getAsDouble(),
						poiAddrInfoArrayList.get(position - 1).get("longitude").getAsDouble());
				Intent intent = new Intent();
				intent.putExtra("name", poiAddrInfoArrayList.get(position - 1).get("name").toString());
				intent.putExtra("googleLatlng", googleLatlng);
				// Result code 1 hands name and googleLatlng back to the caller.
				setResult(1, intent);
				finish();

			}
		});

		searchLocationListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			/**
			 * 下拉刷新
			 */
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Toast.makeText(SearchLocationActivity.this,
						getResources().getString(R.string.pull_to_refresh_pullup_label),
						Toast.LENGTH_SHORT).show();
				searchLocationListView.onRefreshComplete();
			}

			/**
			 * 上拉加载更多
			 */
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Toast.makeText(SearchLocationActivity.this, getResources().getString(R.string.pull_to_refresh_pullup_label),
						Toast.LENGTH_SHORT).show();
				// Another page loads only while searchPlaces has reported more: 10 of 10 places on
				// page 0 sets totalPage to 2, so 2 > 0 + 1 loads page 1; if that returns 15
				// places, totalPage stays 2 and the next pull shows no more data.
				if(totalPage > page + 1){
					currentPage++;
					page = currentPage;
					getLocationList(address.getText().toString());
				}else{
					Toast.makeText(SearchLocationActivity.this, getResources().getString(R.string.no_more_data),
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		imageSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap on search starts over at page 0, so searchPlaces replaces the list rather
				// than appending to it.
				resetParam();
				getLocationList(address.getText().toString());
			}
		});

		address.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lsvSearchHistoryListView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters just inserted; a pure deletion gives 0, which
				// hides the results and shows history, while any insertion starts a fresh lookup
				// from page 0.
				if(count > 0){
					resetParam();
					getSuggestionList();
					searchLocationListView.setVisibility(View.VISIBLE);
					lsvSearchHistoryListView.setVisibility(View.INVISIBLE);
				}else{
					searchLocationListView.setVisibility(View.GONE);
					lsvSearchHistoryListView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


	}

	private void resetParam(){
		currentPage = 0;
		page = 0;
		totalPage = 0;
	}


	private void getLocationList(String locationName) {

		// Needs non-empty text and a known GPS city name; otherwise only a toast asks for an
		// address and no lookup runs.
		if (!"".equals(locationName) && cityName != null) {
			SystemService.getInstance().isChinaEdition();
			searchPlaces(locationName);
		} else {
			Toast.makeText(this, getResources().getString(R.string.nearby_search_location_address),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Redraws the result list and stops any pull-to-refresh spinner that started the load.
	 */
	private void refreshSearchLocation(){
		searchLocationAdapter.notifyDataSetChanged();
		searchLocationListView.onRefreshComplete();
	}


	private ArrayList<JsonObject> poiAddrInfoArrayList;// 地址信息
	/**
	 * Filled by init() from LocationService; when it is null, each place's distance is left empty.
	 */
	private double[] gpsInfo;// 0：经度；1：纬度
	private String cityName; // 城市名称

	/**
	 * Same checks as getLocationList, but the text comes from the address field; called on every
	 * typed insertion.
	 */
	private void getSuggestionList() {
		if (!"".equals(address.getText().toString()) && cityName != null) {
			SystemService.getInstance().isChinaEdition();
			searchPlaces(address.getText().toString());
		} else {
			Toast.makeText(this, getResources().getString(R.string.nearby_search_location_address),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Looks the text up with the platform geocoder in the box around googleLatlng, PAGE_SIZE places
	 * a page: page currentPage is added to the list (a first page replaces it), then shown.
	 */
	private void searchPlaces(final String text) {
		// The geocoder takes no offset, so each page asks for every place up to its own end: page
		// 0 wants 10, page 2 wants 30, and the loop below keeps only the new ones.
		final int wanted = (currentPage + 1) * PAGE_SIZE;
		// An exception thrown by the geocoder inside create, such as a failed network lookup,
		// reaches the error handler below instead of the list.
		disposables.add(Observable.<List<Address>>create(emitter -> emitter.onNext(new Geocoder(this).getFromLocationName(text, wanted,
				BOUNDS_GREATER_SYDNEY.southwest.latitude, BOUNDS_GREATER_SYDNEY.southwest.longitude,
				BOUNDS_GREATER_SYDNEY.northeast.latitude, BOUNDS_GREATER_SYDNEY.northeast.longitude)))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(addresses -> {
					// Page 0 replaces earlier results; later pages append.
					if (currentPage == 0) {
						poiAddrInfoArrayList.clear();
					}
					// Starts at the first place of the current page; if fewer places came back
					// than that index, nothing is added.
					for (int i = currentPage * PAGE_SIZE; i < addresses.size(); i++) {
						Address place = addresses.get(i);
						JsonObject poi = new JsonObject();
						poi.addProperty("name", place.getFeatureName() != null ? place.getFeatureName() : text);
						poi.addProperty("latitude", place.getLatitude());
						poi.addProperty("longitude", place.getLongitude());
						// distance is text such as "457 m" or "3.14 km" from getDistance.
						poi.addProperty("distance", gpsInfo == null ? "" : getDistance(gpsInfo, new LatLng(place.getLatitude(), place.getLongitude())));
						poi.addProperty("cityName", place.getLocality() != null ? place.getLocality() : "");
						// getMaxAddressLineIndex is -1 when the address has no lines, so the first
						// line is read only when one exists.
						poi.addProperty("address", place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : "");
						poiAddrInfoArrayList.add(poi);
					}
					// a full page may have more places after it
					totalPage = addresses.size() == wanted ? currentPage + 2 : currentPage + 1;
					refreshSearchLocation();
				}, error -> {
					error.printStackTrace();
					// A failed lookup leaves the list as it was and only stops the spinner.
					searchLocationListView.onRefreshComplete();
				}));
	}

	private void init() {
		searchLocationListView.setVisibility(View.GONE);
		lsvSearchHistoryListView.setVisibility(View.VISIBLE);
		// 将已有历史记录读至列表中。
		searchHistoryList = new ArrayList<String>();
		searchHistoryList.clear();
		// History is a list of strings kept under the key "key" and written back by the delete
		// button in SearchHistoryAdapter.
		searchHistoryList.addAll(SharedPreferencesUtil.getListData("key", String.class));
		for (int i = 0; i < searchHistoryList.size(); i++) {
			Log.wtf(SEARCH_HISTORY_LIST, searchHistoryList.get(i));
		}
		gpsInfo = LocationService.getInstance().getLocation();
		// getGpsCity() must not return null here; its name is what lets getLocationList and
		// getSuggestionList search at all.
		cityName = LocationService.getInstance().getGpsCity().getName();
		poiAddrInfoArrayList = new ArrayList<JsonObject>();
		SystemService.getInstance().isChinaEdition();

	}

	@Override
	protected void onDestroy() {
		// Disposes pending lookups first, so no result handler touches the views after
		// destruction.
		disposables.clear();
		super.onDestroy();

		SystemService.getInstance().isChinaEdition();

	}

	/**
	 * Combines two gpsInfo angles and the point's two coordinates through the spherical law of
	 * cosines on a sphere of radius r, then formats the distance as text.
	 */
	public String getDistance(double[] gpsInfo, LatLng googleLatlng) {
		String distance = "";
		double distanceDouble;
		double radLat1 = gpsInfo[0] * (Math.PI / 180.0);
		double radLon1 = googleLatlng.longitude * (Math.PI / 180.0);
		double radLat2 = gpsInfo[1] * (Math.PI / 180.0);
		double radLon2 = googleLatlng.latitude * (Math.PI / 180.0);
		// 浮点误差可能使参数略大于 1，此时 acos 返回 NaN
		double a = Math.acos(Math.min(1.0, Math.sin(radLat2) * Math.sin(radLon2) + Math.cos(radLat2) * Math.cos(radLon2)
				* Math.cos(radLon1 - radLat1)));
		double r = 6371.0; // 地球半径(单位：千米)
		distanceDouble = a * r;
		// Below 1 km the distance shows in whole metres, rounded half up: 0.4567 km gives "457 m";
		// otherwise it keeps two decimals, so 3.14159 gives "3.14 km".
		if (distanceDouble < 1.0) {
			BigDecimal bigDecimal = new BigDecimal(distanceDouble * 1000.0);
			bigDecimal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
			distance = bigDecimal + " m";
		} else {
			BigDecimal bigDecimal = new BigDecimal(distanceDouble);
			bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			distance = bigDecimal + " km";
		}
		return distance;
	}

	/**
	 * Keeps the two row views in each recycled history row's tag, so getView does not search for
	 * them again.
	 */
	public final class ViewHolder {
		public ImageView delete;
		public TextView name;
	}

	/**
	 * Shows searchHistoryList with a name and a delete icon per row; it reads the activity's own
	 * list, so a removal here changes what init loaded.
	 */
	private class SearchHistoryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;


		public SearchHistoryAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return searchHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are inflated once and then recycled, with the holder carried in the view's tag.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.activity_search_history_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.textview_searchhistory_name);
				holder.delete = (ImageView) convertView.findViewById(R.id.imageview_delete);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(searchHistoryList.get(position));
			// Listeners are set again on each bind, so a recycled row acts on its current position
			// and not the one it was first built for.
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the entry, redraws, and saves the shorter list under "key" so it
					// stays gone next time.
					searchHistoryList.remove(position);
					searchHistoryAdapter.notifyDataSetChanged();
					SharedPreferencesUtil.putListData("key", searchHistoryList);
				}
			});

			holder.name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Runs the lookup on the stored text without putting it in the address field.
					getLocationList(searchHistoryList.get(position));
				}
			});

			return convertView;
		}

	}
}
