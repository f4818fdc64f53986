/*
 * Lets the user search for a place by typing an address, tapping a saved search, or pulling the
 * suggestion list, and returns the chosen place's name and coordinates to the caller. onCreate
 * reads the search center and city id from the launching intent. init loads the saved history and
 * creates the suggestion list, and only then are both list adapters built over those shared lists.
 * Each search goes through doSearch, which sends an asynchronous place-only suggestion request;
 * results replace the shared suggestion list on the UI thread and refresh its adapter. The history
 * list is saved under the key "key" whenever an entry is added or deleted.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.AutoSuggest;
import com.here.android.mpa.search.AutoSuggestPlace;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.TextAutoSuggestionRequest;
import com.brarara.service.service.LocationService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.AutoSuggestAdapter;
import com.brarara.wcs.util.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * 搜索位置界面
 */

public class SearchHereLocationActivity extends AppCompatActivity {

    /**
     * Search center for every suggestion request, built from the intent's latitude and longitude
     * extras; each defaults to 0 when absent.
     */
    private GeoCoordinate geoCoordinateLatlng;
    /**
     * Shared with searchLocationAdapter: results are copied into this same list instance rather
     * than replacing it, so the adapter keeps seeing them.
     */
    private ArrayList<AutoSuggest> m_autoSuggests;
    private SearchListener m_searchListener;
    /**
     * Backing list for SearchHistoryAdapter, read directly by its getCount and getView; loaded in
     * init and saved again after each add or delete.
     */
    private List<String> searchHistoryList;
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

    private AutoSuggestAdapter searchLocationAdapter;
    private SearchHistoryAdapter searchHistoryAdapter;
    private long cityId;
    public static final String SEARCH_HISTORY_LIST = "searchhistory";
    private double[] gpsInfo;
    private String cityName;
    /**
     * Paging counters that resetParam zeroes together; only the pull-up handler advances
     * currentPage and page.
     */
    private int totalPage = 0;
    private int currentPage = 0;
    private int page = 0;
    private LatLngBounds BOUNDS_GREATER_SYDNEY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        ButterKnife.bind(this);
        getSupportActionBar().hide();
        linearLayoutContainer.setBackgroundColor(getResources().getColor(R.color.ms_actionbar_color));
        // Runs before init(), which reads the saved history through the same utility.
        SharedPreferencesUtil.getInstance(this, SEARCH_HISTORY_LIST);
        geoCoordinateLatlng = new GeoCoordinate(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
        cityId = getIntent().getLongExtra("cityId", -1);
        // init must run here because it creates m_autoSuggests and searchHistoryList, which the
        // adapters below are built over.
        init();

        searchHistoryAdapter = new SearchHistoryAdapter(this);
        // Inflated with a null parent and added as a header row above the history entries.
        View contentView = LayoutInflater.from(this).inflate(R.layout.heard_search_history, null);
        lsvSearchHistoryListView.addHeaderView(contentView);
        lsvSearchHistoryListView.setAdapter(searchHistoryAdapter);
        searchHistoryAdapter.notifyDataSetChanged();

        searchLocationAdapter = new AutoSuggestAdapter(this,
                android.R.layout.simple_list_item_1, m_autoSuggests, geoCoordinateLatlng);
        searchLocationListView.setAdapter(searchLocationAdapter);
        searchLocationAdapter.notifyDataSetChanged();
        searchLocationListView.onRefreshComplete();
        setOnClickListener();
    }

    /**
     * 监听响应方法
     */
    private void setOnClickListener() {
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Items are cast to AutoSuggestPlace, so the list is expected to hold place
                // suggestions, which the request filter asks for.
                AutoSuggestPlace autosuggestPlace = (AutoSuggestPlace) parent.getItemAtPosition(position);
                Intent locationIntent = new Intent();
                if (autosuggestPlace.getType() == AutoSuggest.Type.PLACE) {

                    locationIntent.putExtra("name", autosuggestPlace.getTitle());
                    locationIntent.putExtra("latitude", autosuggestPlace.getPosition().getLatitude());
                    locationIntent.putExtra("longitude", autosuggestPlace.getPosition().getLongitude());
                }
                // Result code 1 is sent for every click; a non-PLACE item returns an intent
                // without name or coordinate extras.
                setResult(1, locationIntent);
                finish();

            }
        });
        searchLocationListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh
                    (PullToRefreshBase<ListView> refreshView) {
                Toast.makeText(SearchHereLocationActivity.this, getResources().getString(R.string.pull_to_refresh_pullup_label), Toast.LENGTH_SHORT).show();
                searchLocationListView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Toast.makeText(SearchHereLocationActivity.this, getResources().getString(R.string.pull_to_refresh_pullup_label), Toast.LENGTH_SHORT).show();
                // When totalPage is at or below page, both counters advance by one and the current
                // text is searched again; otherwise a no-more-data toast is shown. For example,
                // after resetParam sets all three to zero, the first pull-up sets currentPage and
                // page to 1. doSearch takes no page number, so the request is the same text query.
                if (totalPage <= page) {
                    currentPage = currentPage + 1;
                    page = currentPage;
                    doSearch(address.getText().toString());
                } else {
                    Toast.makeText(SearchHereLocationActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                }
            }
        });

        imageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetParam();
                // Compares the text against every saved entry. An exact match or an empty field
                // leaves the history unchanged, so "Park" is stored once but "park" is stored
                // separately.
                boolean isSaveHistory = true;
                for (int i = 0; i < searchHistoryList.size(); i++) {
                    if (searchHistoryList.get(i).equals(address.getText().toString())) {
                        isSaveHistory = false;
                    }
                }
                if (isSaveHistory && !"".equals(address.getText().toString())) {
                    searchHistoryList.add(address.getText().toString());
                    //保存搜索数据
                    SharedPreferencesUtil.putListData("key", searchHistoryList);
                }
                // Searches even when nothing was saved; an empty field only produces the prompt
                // toast from doSearch.
                doSearch(address.getText().toString());
            }
        });

        //输入地址框
        address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Shown on every edit; onTextChanged below then decides which list stays visible.
                lsvSearchHistoryListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted, so only typing or pasting starts a
                // search. A pure deletion, such as backspacing "abc" to "ab", gives count 0 and
                // shows the history even though text remains.
                if (count > 0) {
                    resetParam();
                    getSuggestionList();
                    searchLocationListView.setVisibility(View.VISIBLE);
                    lsvSearchHistoryListView.setVisibility(View.INVISIBLE);
                } else {
                    searchLocationListView.setVisibility(View.GONE);
                    lsvSearchHistoryListView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

    }

    /**
     * Called before each new search from the search icon or from typing.
     */
    private void resetParam() {
        currentPage = 0;
        page = 0;
        totalPage = 0;
    }

    /**
     * 刷新Listview
     */
    private void refreshSearchLocation() {
        // Runs after the shared suggestion list has been refilled, and also ends any
        // pull-to-refresh animation.
        searchLocationAdapter.notifyDataSetChanged();
        searchLocationListView.onRefreshComplete();
    }

    /**
     * 搜索地址接口
     */
    private void getSuggestionList() {
        // Empty text gets a prompt toast instead of a request.
        if (!"".equals(address.getText().toString())) {
            doSearch("" + address.getText().toString());
        } else {
            Toast.makeText(this, getResources().getString(R.string.nearby_search_location_address), Toast.LENGTH_SHORT).show();
        }
    }


    private void init() {
        searchLocationListView.setVisibility(View.GONE);
        lsvSearchHistoryListView.setVisibility(View.VISIBLE);
        m_searchListener = new SearchListener();
        m_autoSuggests = new ArrayList<AutoSuggest>();
        searchHistoryList = new ArrayList<String>();
        searchHistoryList.clear();
        // Fills the list with the entries that the search and delete handlers saved under "key".
        searchHistoryList.addAll(SharedPreferencesUtil.getListData("key", String.class));
        gpsInfo = LocationService.getInstance().getLocation();

        cityName = LocationService.getInstance().getGpsCity().getName();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //根据经纬度算距离
    public String getDistance(double[] start, LatLng end) {
        // 地球半径（千米）
        final double EARTH_RADIUS = 6371.0;

        // Expects start as {longitude, latitude} in degrees, because index 0 is paired with
        // end.longitude; all four values are converted to radians.
        double lon1 = Math.PI / 180 * start[0];
        double lon2 = Math.PI / 180 * end.longitude;
        double lat1 = Math.PI / 180 * start[1];
        double lat2 = Math.PI / 180 * end.latitude;
        // 两点间的距离
        double s = Math.acos(Math.sin(lat1) * Math.sin(lat2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) * EARTH_RADIUS;
        // The spherical law of cosines gives the great-circle distance s in km. Under 1 km it is
        // shown as whole meters, otherwise as kilometers to two decimals, both rounded half up: s
        // = 0.4567 gives "457 m" and s = 3.456 gives "3.46 km".
        return s < 1.0 ? new BigDecimal(s * 1000).setScale(0, BigDecimal.ROUND_HALF_UP) + " m" : new BigDecimal(s).setScale(2, BigDecimal.ROUND_HALF_UP) + " km";
    }

    private void doSearch(String searchTerm) {
        // This guard covers every caller, including pull-up and history taps.
        if ("".equals(searchTerm)) {
            Toast.makeText(this, getResources().getString(R.string.nearby_search_location_address), Toast.LENGTH_SHORT).show();
            return;
        }
        TextAutoSuggestionRequest request = new TextAutoSuggestionRequest(searchTerm);
        // Suggestions are ranked around the coordinates passed in by the launching intent.
        request.setSearchCenter(geoCoordinateLatlng);
        // Apply result filters to request
        applyResultFiltersToRequest(request);

        // The request runs asynchronously; the callback passes successful results to
        // processSearchResults, which moves the list update onto the UI thread.
        request.execute(new ResultListener<List<AutoSuggest>>() {
            @Override
            public void onCompleted(List<AutoSuggest> data, ErrorCode error) {
                if (error == ErrorCode.NONE) {
                    processSearchResults(data);
                } else {
                    handleError(error);
                }
            }
        });
    }

    private void applyResultFiltersToRequest(TextAutoSuggestionRequest request) {

        List<TextAutoSuggestionRequest.AutoSuggestFilterType> filterList = new ArrayList<>(
                TextAutoSuggestionRequest.AutoSuggestFilterType.values().length);

        filterList.add(TextAutoSuggestionRequest.AutoSuggestFilterType.PLACE);

        // Only set filter if at least one filter is selected
        if (!filterList.isEmpty()) {
            // EnumSet.copyOf throws IllegalArgumentException for an empty collection, so the
            // emptiness check guards it; here the list always holds PLACE.
            request.setFilters(EnumSet.copyOf(filterList));
        }
    }

    private void processSearchResults(final List<AutoSuggest> autoSuggest) {
        // The shared list and adapter are only changed on the UI thread. The list is cleared and
        // refilled in place because the adapter holds this same instance.
        runOnUiThread(new Runnable() {
            public void run() {
                m_autoSuggests.clear();
                m_autoSuggests.addAll(autoSuggest);
                refreshSearchLocation();
            }
        });
    }

    private void handleError(ErrorCode error) {
        // The dialog shows the enum name of the error code, unless the screen was left meanwhile.
        searchLocationListView.onRefreshComplete();
        if (!isFinishing()) showMessage("Error", "Error description: " + error.name(), true);
    }

    private void showMessage(String title, String message, boolean error) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(title).setMessage(message);
        if (error) {
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        } else {
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
        }
        // A null listener means OK just dismisses the dialog.
        alertDialogBuilder.setNeutralButton("OK", null);
        alertDialogBuilder.create().show();
    }

    /**
     * Search-as-you-type for a SearchView: non-empty text searches and shows the suggestions, and
     * empty text shows the history. Returning false from both methods leaves the SearchView's
     * default handling in place.
     */
    private class SearchListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (!newText.isEmpty()) {
                doSearch(newText);
                searchLocationListView.setVisibility(View.VISIBLE);
                lsvSearchHistoryListView.setVisibility(View.INVISIBLE);
            } else {
                searchLocationListView.setVisibility(View.GONE);
                lsvSearchHistoryListView.setVisibility(View.VISIBLE);
            }

            return false;
        }
    }


    /*
    显示搜索历史adapter
     */

    private class SearchHistoryAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SearchHistoryAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the activity's history list directly, so calling notifyDataSetChanged after
            // any change to that list is enough to redraw.
            return searchHistoryList.size();
        }

        @Override
        public Object getItem(int position) {
            // No item objects are exposed; row taps are handled by the listeners set in getView
            // rather than through the list.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse the ViewHolder stored as the view's tag, which avoids repeated
            // findViewById calls.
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
            // Listeners are rebound on every getView call, so a recycled row acts on its current
            // position.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry by index, redraws the list and saves the shortened list.
                    searchHistoryList.remove(position);
                    searchHistoryAdapter.notifyDataSetChanged();
                    SharedPreferencesUtil.putListData("key", searchHistoryList);
                }
            });

            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setText also fires the text watcher, which resets paging and starts its own
                    // search when the text is non-empty; the doSearch below then sends a second
                    // request for the same text.
                    address.setText(searchHistoryList.get(position));
                    doSearch(searchHistoryList.get(position));
                }
            });
            return convertView;
        }
    }

    /**
     * Holds one history row's views and is stored as that row's tag.
     */
    public final class ViewHolder {
        public TextView name;
        public ImageView delete;
    }

}
