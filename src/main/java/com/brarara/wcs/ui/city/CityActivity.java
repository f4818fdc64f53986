/*
 * Lets the user pick a city from a letter-grouped list, a hot-city grid, a GPS-located city or a
 * name search, then records the choice and closes. Creation builds the views and starts a city
 * load. Only when that load succeeds are listeners attached, the full list sorted, hot cities
 * fetched, a location requested and the title set. sortedCities, hotCities and searchCities are
 * shared with their adapters and are filled in place. Every selection path ends in selectCity,
 * which compares the pick with the GPS city, may ask for confirmation in a dialog, and reports
 * both cities to the user service.
 */
package com.brarara.wcs.ui.city;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brarara.android.location.config.LocationAccuracy;
import com.brarara.android.location.config.LocationParams;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.entity.City;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.BaseLocationService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.CityFilterAdapter;
import com.brarara.wcs.adapter.CityGroupAdapter;
import com.brarara.wcs.adapter.holder.HotCityViewHolder;
import com.brarara.wcs.adapter.holder.SearchCityViewHolder;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.dialog.CheckCityOnStartDialog;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.widget.SideBar;
import com.brarara.wcs.util.PinyinComparator;
import com.brarara.wcs.util.WcsDateFormat;
import com.brarara.wcs.util.system.ActivityUtility;
import com.pixplicity.easyprefs.library.Prefs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.co.bradedex.easyadapter.EasyAdapter;

/**
 * Serves as the side letter bar's listener and as the EasyPermissions callback target, so letter
 * touches and permission results both arrive here.
 */
@WcsActivityAnnotation(isPrivate = true, needDetectedNetwork = true)
public class CityActivity
        extends BaseWebViewActivity
        implements SideBar.OnTouchingLetterChangedListener, EasyPermissions.PermissionCallbacks {

    @BindView(R.id.wrapper_linearlayout)
    LinearLayout wrapperLinearLayout;

    @BindView(R.id.search_edittext)
    EditText searchEditText;

    @BindView(R.id.sticky_listview)
    StickyListHeadersListView stickyListView;

    @BindView(R.id.show_textview)
    TextView showTextView;

    @BindView(R.id.sidebar)
    SideBar sidebar;

    @BindView(R.id.stickylist_wrapper)
    FrameLayout stickyListWrapper;

    @BindView(R.id.results_framelayout)
    FrameLayout resultsFrameLayout;

    @BindView(R.id.result_listview)
    ListView resultListView;

    @BindView(R.id.empty_textview)
    TextView emptyTextView;

    /**
     * These views live in the list header inflated in onCreateHandledException, not in the
     * activity layout, so they are looked up in that header rather than bound like the fields
     * above.
     */
    private TextView gpsCityTitleTextView;
    private TextView gpsCityTextView;
    private GridView cityGridView;

    private FrameLayout hotCitiesFrameLayout;

    /**
     * Same list instance the hot-city grid adapter shows; it is appended to in place and never
     * reassigned.
     */
    private List<City> hotCities;

    /**
     * Same list instance the search adapter shows; filterCities clears and refills it and then
     * notifies the adapter, so the reference must stay the same.
     */
    private List<City> searchCities;

    private EasyAdapter<City> searchAdapter;

    private CityGroupAdapter cityGroupAdapter;

    private CityFilterAdapter cityFilterAdapter;

    /**
     * Backing list of the grouped list adapter and the source for letter indexing, name search and
     * row clicks; it is in PinyinComparator order after getAllCity.
     */
    private List<City> sortedCities;

    /**
     * Loading spinner for the city load; the user can cancel it, and it is dismissed on both
     * success and error.
     */
    protected KProgressHUD mKProgressHUD;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {

        setContentView(R.layout.activity_city);
        ButterKnife.bind(this);

        // Inflated without a parent and later added as the list header, so it takes row 0 and
        // shifts every city row down by one.
        View view = getLayoutInflater().inflate(R.layout.hot_cities_part_item, null);

        gpsCityTextView = getView(view, R.id.gps_city_textview);
        gpsCityTitleTextView = getView(view, R.id.gps_city_title_textview);
        cityGridView = getView(view, R.id.city_gridview);
        hotCitiesFrameLayout = getView(view, R.id.hot_cities_framelayout);

        //init  list
        hotCities = new ArrayList<City>();
        sortedCities = new ArrayList<City>();
        searchCities = new ArrayList<City>();

        //search result adapter
        searchAdapter = new EasyAdapter<>(this, SearchCityViewHolder.class, searchCities);
        resultListView.setAdapter(searchAdapter);

        sidebar.setOnTouchingLetterChangedListener(this);
        cityGroupAdapter = new CityGroupAdapter(this, sortedCities);

        // The header becomes position 0 of the sticky list, which is why the click and scroll code
        // offsets city indexes by one.
        stickyListView.addHeaderView(view);
        stickyListView.setAdapter(cityGroupAdapter);
        stickyListView.setDrawingListUnderStickyHeader(true);
        stickyListView.setAreHeadersSticky(true);
        stickyListView.setFastScrollAlwaysVisible(false);

        mKProgressHUD = KProgressHUD.create(this)
                .setSize(150, 150)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.load_city_list))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        // Everything that needs city data waits for initCities to emit. On error the spinner is
        // closed, and the empty error consumer keeps the failure away from RxJava's global error
        // handler, leaving the screen without listeners or lists.
        SystemService.getInstance().initCities()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> mKProgressHUD.dismiss())
                .subscribe(aBoolean -> {
                    setListener();
                    getAllCity();
                    getHotCities();
                    getGpsCity();
                    setTitle();
                    mKProgressHUD.dismiss();
                }, throwable -> {});

        // Runs at once, apart from the city load, so with permission already held a location
        // request can start before, and in addition to, the one from the success handler.
        requirePermissions();
    }

    private void setListener() {
        // Replaced by the hot-city listener in renderGridView once the hot-city load succeeds.
        cityGridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View view,
                                    int position, long id) {
                City city = sortedCities.get(position - 1);
                selectCity(city);
            }
        });

        stickyListView.setOnItemClickListener((parent, view, position, id) -> {
            // Position 0 is the header with the GPS and hot cities; other rows map to sortedCities
            // at position - 1, so row 3 is index 2.
            if (position == 0)
                return;
            City city = sortedCities.get(position - 1);
            selectCity(city);
        });

        resultListView.setOnItemClickListener((parent, view, position, id) -> {
            // The search list has no header, so positions index searchCities directly.
            selectCity(searchCities.get(position));
        });

        gpsCityTextView.setOnClickListener(view -> {
            // The label doubles as state: the retry text means location failed, and tapping it
            // re-runs getGpsCity. Any other non-empty text selects the city held by
            // LocationService rather than parsing the label.
            String city = gpsCityTextView.getText().toString();
            if(StringUtils.isEmpty(city)) return;
            if (city.equals(getResources().getString(R.string.retry))) {
                getGpsCity();
            } else {
                City gpsCity = LocationService.getInstance().getGpsCity();
                selectCity(gpsCity);
            }
        });

        emptyTextView.setOnClickListener(view -> {
            // Works as the close action for search: it hides the keyboard, drops focus and swaps
            // back to the grouped list. onKeyUp reuses it through performClick.
            ActivityUtility.closeSoftInput(this, searchEditText);

            searchEditText.clearFocus();
            resultsFrameLayout.setVisibility(View.GONE);
            stickyListWrapper.setVisibility(View.VISIBLE);
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable text) {
                String tempName = text.toString().trim();
                filterCities(tempName);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus shows the results panel in place of the grouped list; with blank
                // text, filterCities clears any old results.
                if (hasFocus) {
                    resultsFrameLayout.setVisibility(View.VISIBLE);
                    stickyListWrapper.setVisibility(View.GONE);
                    if (searchEditText.getText().toString().trim().length() == 0) {
                        filterCities(searchEditText.getText().toString());
                    }
                } else {
                    resultsFrameLayout.setVisibility(View.GONE);
                    stickyListWrapper.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter is consumed on key-down only; other keys and the key-up pass through to
                // the field.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    filterCities(searchEditText.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    private void setTitle() {
        // Falls back to the default city's name when the selected city's name is empty.
        String city = LocationService.getInstance().getSelectedCity().getName();
        if (StringUtils.isEmpty(city)) {
            setTitle(LocationService.getInstance().getDefaultCity().getName());
        } else {
            setTitle(city);
        }
    }

    /**
     * Shows a spinner over the hot-city area until the request ends; on error the spinner is
     * hidden and the grid stays unbound.
     */
    private void getHotCities() {

        showProgressView(hotCitiesFrameLayout);

        AdminService.getInstance()
                .getHotCitiesV2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> hideProgressView(hotCitiesFrameLayout))
                .subscribe(collection -> {
                    hotCities.addAll(collection);
                    hideProgressView(hotCitiesFrameLayout);
                    renderGridView();
                }, throwable -> {});
    }

    private void renderGridView() {
        // Row count is count / 3 rounded up, for three items per row. For example, 7 cities give
        // part 2 and mod 1, so 3 rows, and the height is 3 item heights plus 2 spacings.
        int count = hotCities.size();
        int part = count / 3;
        int mod = count % 3;
        if (mod != 0)
            part++;
        int height = ResourceReader.readDimen(this, R.dimen.city_hot_item_height);
        int spicing = ResourceReader.readDimen(this, R.dimen.city_hot_item__vertical_space);
        height = height * part + spicing * (part - 1);
        cityGridView.setVerticalSpacing(spicing);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        cityGridView.setLayoutParams(lp);
        // A new adapter wraps the shared hotCities list on each call, and this listener indexes
        // hotCities directly because the grid has no header.
        cityGridView.setAdapter(new EasyAdapter<City>(this, HotCityViewHolder.class, hotCities));
        cityGridView.setOnItemClickListener((parent, view, position, id) -> {
            City city = hotCities.get(position);
            selectCity(city);
        });
    }

    private void getAllCity() {
        // Refills the shared list in place so cityGroupAdapter, which holds the same list, sees
        // the change after the notify.
        sortedCities.clear();
        sortedCities.addAll(LocationService.getInstance().getCities());

        PinyinComparator comparator = new PinyinComparator();
        // This order drives both the group headers and the first-match search in alphaIndexer.
        Collections.sort(sortedCities, comparator);
        cityGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Requests one location fix and shows the outcome in the header: the located city name, a
     * not-located title with a retry prompt, or a toast with the failure message.
     */
    private void getGpsCity() {

        // Asks for a single high-accuracy fix, one update with no repeat interval, without
        // resolving a city code.
        LocationParams request =
                new LocationParams.Builder().setAccuracy(LocationAccuracy.HIGH)
                        .setGetCityCode(false)
                        .setDistance(100)
                        .setInterval(0)
                        .setNumUpdate(1).build();


        LocationService.getInstance()
                .getLocationUpdates(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> throwable.printStackTrace())
                .subscribe(new BaseLocationService.DefaultLocationSubscriber() {
                    @Override
                    public void success(BaseLocationService.LocationInfo locationInfo) {
                        // a type of -1 marks a failed location request
                        if (locationInfo.getType() != -1) {
                            String city = locationInfo.getCity();
                            // The located name goes to LocationService before the UI update, even
                            // when it is empty.
                            LocationService.getInstance().getGPSCity(city);
                            if (StringUtils.isEmpty(city)) {
                                // An empty name turns the GPS label into the retry prompt that the
                                // click listener in setListener checks for.
                                gpsCityTitleTextView.setText(R.string.city_not_located);
                                gpsCityTextView.setText(R.string.retry);
                            } else {
                                gpsCityTextView.setText(city);
                                gpsCityTitleTextView.setText(R.string.city_location_gps);
                            }
                        } else {
                            // String concatenation turns a null message into the text "null"
                            // rather than passing null to Toast.
                            Toast.makeText(CityActivity.this, locationInfo.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The up button is drawn with the close icon; pressing it is handled in onOptionsItemSelected.
     */
    protected void settingActionBar() {
        super.settingActionBar();
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.close);
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        // Empty letters are ignored. The letter overlay hides again after 1.5 seconds through a
        // Handler on the calling UI thread's looper.
        if (StringUtils.isEmpty(letter))return;
        showTextView.setVisibility(View.VISIBLE);
        showTextView.setText(letter);
        new Handler().postDelayed(() -> showTextView.setVisibility(View.GONE), 1500);
        // The locate and hot entries both scroll to row 0, the header with the GPS city and
        // hot-city grid.
        if (letter.equals(getResources().getString(R.string.city_locate))) {
            stickyListView.setSelection(0);
        } else if (letter.equals(getResources().getString(R.string.hot))) {
            stickyListView.setSelection(0);
        } else {
            int position = alphaIndexer(letter);
            // alphaIndexer also returns 0 when no city matches, so index 0 is used only when the
            // first city matches. Row positions are one past the index because of the header.
            if (position > 0 || (!sortedCities.isEmpty()
                    && sortedCities.get(0).getEname().startsWith(letter))) {
                stickyListView.setSelection(position + 1);
            }
        }
    }

    /**
     * Linear, case-sensitive search for the first sorted city whose English name starts with the
     * letter. It returns 0 when none match, the same as a match at index 0. For example, if index
     * 0 is the only A city and index 1 is the first B city, letter "B" gives 1 and the caller
     * selects row 2.
     */
    public int alphaIndexer(String letter) {
        int position = 0;
        if (sortedCities != null) {
            for (int i = 0; i < sortedCities.size(); i++) {
                String sortStr = sortedCities.get(i).toString().trim().toLowerCase();
                // Entries whose string form is blank are skipped.
                if (sortStr == null || "".equals(sortStr))
                    continue;

                String name = sortedCities.get(i).getEname();
                if (name.startsWith(letter)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterCities(String name) {

        // A non-empty query prepares the not-found message; an empty query blanks it, so the empty
        // view shows no text.
        if (name.length() > 0) {
            emptyTextView.setText(R.string.city_not_found);
        } else {
            emptyTextView.setText("");
        }

        // English-name search needs a query made only of ASCII letters, and Chinese-name search
        // needs one made only of characters in the common CJK range. Mixed text, digits, spaces or
        // an empty query match neither and leave the results empty; for example "bei" searches
        // English names and "bei北" finds nothing.
        Matcher engMatcher = Pattern.compile("^[A-Za-z]+$").matcher(name);
        searchCities.clear();
        if (engMatcher.matches()) {
            List<City> temp = getCities(name, 1002);
            searchCities.addAll(temp);
        } else {
            Matcher chineseMatcher = Pattern.compile("^[\u4e00-\u9fa5]+$").matcher(name);
            if (chineseMatcher.matches()) {
                List<City> temp = getCities(name, 1001);
                searchCities.addAll(temp);
            }
        }
        searchAdapter.notifyDataSetChanged();

        if (searchCities.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Dispatches on the code filterCities passes: 1001 for Chinese names, 1002 for English names;
     * any other code returns null.
     */
    private List<City> getCities(String name, int type) {
        switch (type) {
            case 1001:
                return getCitiesByName(name);
            case 1002:
                return getCitiesByEName(name);
        }
        return null;
    }

    /**
     * Case-sensitive prefix match on the Chinese name, kept in sortedCities order.
     */
    private List<City> getCitiesByName(String query) {
        List<City> cities = new ArrayList<>();
        for (City city : sortedCities) {
            if (city.getName().startsWith(query)) {
                cities.add(city);
            }
        }
        return cities;
    }

    /**
     * Prefix match on the English name with both sides lower-cased, so "sh" and "SH" find the same
     * cities.
     */
    private List<City> getCitiesByEName(String query) {
        List<City> cities = new ArrayList<>();
        String lowerQuery = query.toLowerCase();
        for (City city : sortedCities) {
            if (city.getEname().toLowerCase().startsWith(lowerQuery)) {
                cities.add(city);
            }
        }
        return cities;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Reports RESULT_OK even with no city picked, the same result selectCity sets.
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(R.anim.anim_nothing, R.anim.anim_hide_from_bottom);
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open search through the empty view's click handler, and only
            // otherwise closes the screen; false is returned for every key.
            if (resultsFrameLayout.getVisibility() == View.VISIBLE) {
                emptyTextView.performClick();
            } else {
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(R.anim.anim_nothing, R.anim.anim_hide_from_bottom);
            }
        }
        return false;
    }

    private void selectCity(City county) {

        // The GPS city from LocationService is the reference point. Picking it sets the selection
        // directly, while picking another city may need confirmation.
        City city = LocationService.getInstance().getGpsCity();

        if (city.getCityId() == county.getCityId()) {
            LocationService.getInstance().setSelectedCity(county.getCityId());

            // On the first selection the main screen is opened and the flag cleared, so later
            // picks only close this screen.
            if (Prefs.getBoolean("firstSetting", true)) {
                ActivityUtility.switchTo(this, MainActivity.class);
                Prefs.putBoolean("firstSetting", false);
            }

            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(R.anim.anim_nothing, R.anim.anim_hide_from_bottom);
        } else {
            // WcsDateFormat.isShowDialog decides whether a different choice is confirmed in
            // CheckCityOnStartDialog; in that branch this method neither sets the selection nor
            // finishes.
            if (WcsDateFormat.isShowDialog()) {
                new CheckCityOnStartDialog(this, county, city, false).show();
            } else {
                LocationService.getInstance().setSelectedCity(county.getCityId());
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(R.anim.anim_nothing, R.anim.anim_hide_from_bottom);
            }
        }
        // Runs on every path, including when the dialog is shown, sending both the chosen and the
        // GPS city.
        updateCityId(city, county);
    }

    /**
     * Sends the chosen city id with the GPS city's id and coordinates, and ignores both the
     * response and errors. The latitude and longitude strings must parse as doubles, or
     * parseDouble throws before any request is made.
     */
    private void updateCityId(City city, City selectedCity) {
        double lat = Double.parseDouble(city.getLatitude());
        double lng = Double.parseDouble(city.getLongitude());
        UserService.getInstance()
                .updateCityIdV2(selectedCity.getCityId(), city.getCityId(), lat, lng)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject jsonObject) {

                    }
                });

    }

    private static final int RC_PHONE_PERMISSION = 123;

    /**
     * With permission already held the location lookup starts at once; otherwise EasyPermissions
     * shows the rationale string and asks. After a grant, EasyPermissions can invoke this method
     * again as well as calling onPermissionsGranted.
     */
    @AfterPermissionGranted(RC_PHONE_PERMISSION)
    private void requirePermissions() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            getGpsCity();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.confirmation),
                    RC_PHONE_PERMISSION,
                    perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        getGpsCity();
    }

    /**
     * A denial leaves the GPS label unchanged; the rest of the screen works without location.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the results so EasyPermissions can dispatch to the granted and denied callbacks
        // and the annotated method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
