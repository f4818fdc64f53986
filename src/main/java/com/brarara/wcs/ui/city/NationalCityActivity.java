/*
 * Lets the user pick a city from a pinyin-sorted, letter-indexed list or from a prefix search,
 * after the city data loads and a GPS lookup runs. init builds the GPS header row and both
 * adapters, then waits for SystemService.initCities before it wires the listeners, asks for the
 * fine-location permission and calls getGpsCity. The location result fills the header with a
 * cleaned city name and stores a default country code in Prefs, then calls getAllCity. getAllCity
 * refills the shared sortedCities list that the sticky list, the sidebar index and the search
 * filters all read. Choosing a city either records it in LocationService and finishes the screen,
 * or opens CheckCityOnStartDialog; in both cases the GPS and chosen city ids go to UserService.
 */
package com.brarara.wcs.ui.city;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.brarara.android.location.config.LocationAccuracy;
import com.brarara.android.location.config.LocationParams;
import com.brarara.common.JsonUtil;
import com.brarara.service.entity.City;
import com.brarara.service.entity.HereCity;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.service.service.AdminService;
import com.brarara.service.service.BaseLocationService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.NationalLocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.adapter.CityGroupAdapter;
import com.brarara.wcs.adapter.holder.SearchCityViewHolder;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.dialog.CheckCityOnStartDialog;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.widget.SegmentedRadioGroup;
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
 * Receives checks from the action-bar segment group, letter touches from the sidebar, and
 * permission results from EasyPermissions; each of these either refills or scrolls the city list,
 * or restarts the location lookup.
 */
public class NationalCityActivity extends BaseWebViewActivity implements RadioGroup.OnCheckedChangeListener
        , SideBar.OnTouchingLetterChangedListener, EasyPermissions.PermissionCallbacks {

    /**
     * Action-bar view inflated in initActionBar from a layout that depends on the edition; it
     * holds the segment group and the close image.
     */
    View mCustomView;

    /**
     * Set before init runs, because init's callbacks and selectCity read the GPS city from it and
     * store the selection through it.
     */
    LocationService mLocationService;
    /**
     * Shown while initCities loads and dismissed on both its success and error paths.
     */
    protected KProgressHUD mKProgressHUD;

    @BindView(R.id.search_edittext)
    EditText searchEditText;

    //Sticky list
    @BindView(R.id.sticky_listview)
    StickyListHeadersListView stickyListView;
    /**
     * Not bound by ButterKnife; initActionBar looks it up inside the custom action-bar view.
     */
    SegmentedRadioGroup segmentRadioGroup;

    /**
     * Lives in the list header row; it holds the located city name, the retry text or nothing, and
     * its click listener behaves differently for each.
     */
    private TextView gpsCityTextView;
    private TextView gpsCityTitleTextView;
    /**
     * Wraps the same sortedCities instance, so refilling that list in place and calling
     * notifyDataSetChanged is enough to refresh it.
     */
    private CityGroupAdapter cityGroupAdapter;
    private FrameLayout hotCitiesFrameLayout;
    private TextView hotTextView;

    @BindView(R.id.results_framelayout)
    FrameLayout resultsFrameLayout;
    @BindView(R.id.stickylist_wrapper)
    FrameLayout stickyListWrapper;

    @BindView(R.id.show_textview)
    TextView showTextView;

    @BindView(R.id.result_listview)
    ListView resultListView;
    @BindView(R.id.empty_textview)
    TextView emptyTextView;

    @BindView(R.id.sidebar)
    SideBar sidebar;

    /**
     * One list instance for the whole activity, refilled in place by getAllCity and
     * getNationalCity; because of the header row, sticky list position p maps to index p - 1.
     */
    private List<City> sortedCities;
    /**
     * Backing list of searchAdapter; only filterCities changes it, and the result list has no
     * header, so click positions index it directly.
     */
    private List<City> searchCities;
    private EasyAdapter<City> searchAdapter;


    /**
     * setContentView must come before ButterKnife.bind so the bound ids exist, and initActionBar
     * must run before any segment check, since it assigns segmentRadioGroup.
     */
    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {

        setContentView(R.layout.activity_city);
        ButterKnife.bind(this);
        initActionBar();
        mLocationService = LocationService.getInstance();

        init();
    }

    private void init() {

        // Inflated without a parent and added as the sticky list header, so it occupies position
        // 0; its hot-city parts are hidden, so only the GPS row shows.
        View view = getLayoutInflater().inflate(R.layout.hot_cities_part_item, null);
        gpsCityTextView = (TextView) getView(view, R.id.gps_city_textview);
        gpsCityTitleTextView = (TextView) getView(view, R.id.gps_city_title_textview);

        getView(view, R.id.text_hot).setVisibility(View.GONE);
        getView(view, R.id.hot_cities_framelayout).setVisibility(View.GONE);

        // Both lists are created before their adapters because each adapter keeps a reference to
        // its list instance.
        sortedCities = new ArrayList<>();
        searchCities = new ArrayList<>();
        searchAdapter = new EasyAdapter<City>(this, SearchCityViewHolder.class, searchCities);

        resultListView.setAdapter(searchAdapter);

        sidebar.setOnTouchingLetterChangedListener(this);
        cityGroupAdapter = new CityGroupAdapter(this, sortedCities);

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

        // initCities runs on the io scheduler with results on the main thread; listeners are only
        // attached after it succeeds, so taps made during loading do nothing, and on error only
        // the HUD is dismissed.
        SystemService.getInstance().initCities().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnError(error -> mKProgressHUD.dismiss())
                .subscribe(s -> {
                    // The dialog shown here is closed by dismissDialog in getAllCity or
                    // getNationalCity.
                    showProgressDialog();
                    setListener();

                    mKProgressHUD.dismiss();
                    // requirePermissions also calls getGpsCity itself when the permission is
                    // already held.
                    requirePermissions();
                    getGpsCity();
                }, error -> {
                });
    }

    private void setListener() {

        stickyListView.setOnItemClickListener((AdapterView<?> parent, final View view, int position, long id) -> {
            // Position 0 is the GPS header row; for example, position 3 selects sortedCities index
            // 2.
            if (position == 0) {
                return;
            } else {
                selectCity(sortedCities.get(position - 1));
            }
        });

        resultListView.setOnItemClickListener((AdapterView<?> adapterView, View view, int i, long l) -> {
            selectCity(searchCities.get(i));
        });

        gpsCityTextView.setOnClickListener((View view) -> {
            // An empty label means no lookup has finished; the retry text triggers a new lookup;
            // any other text selects the city stored in LocationService.
            String gpsCity = gpsCityTextView.getText().toString();
            if (StringUtils.isEmpty(gpsCity)) {
                return;
            }
            if (gpsCity.equals(getResources().getString(R.string.retry))) {
                getGpsCity();
            } else {
                City city = mLocationService.getGpsCity();
                selectCity(city);
            }
        });

        // The empty-results label also acts as the close-search control; onKeyUp reaches it
        // through performClick when Back is pressed during a search.
        emptyTextView.setOnClickListener((View view) -> {
            ActivityUtility.closeSoftInput(this, searchEditText);
            searchEditText.clearFocus();
            resultsFrameLayout.setVisibility(View.GONE);
            stickyListWrapper.setVisibility(View.VISIBLE);
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            // Every edit refilters with the trimmed text, so leading or trailing spaces do not
            // block a match.
            public void afterTextChanged(Editable s) {
                filterCities(s.toString().trim());
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus swaps the result panel and the sticky list; with blank text, filtering
                // empties the result list, and a text of only spaces, passed untrimmed, shows the
                // not-found label.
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
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key down refilters and returns true, which consumes the event; any
                // other key returns false and passes on.
                if (KeyEvent.KEYCODE_ENTER == keyCode
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    filterCities(searchEditText.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Used by the location error and failure paths, after the default country is stored, and by
     * the first segment button; it sorts with PinyinComparator and closes the loading dialog.
     */
    private void getAllCity() {
        NationalLocationService nationalLocationService = NationalLocationService.getInstance();

        sortedCities.clear();
        sortedCities.addAll(nationalLocationService.getCities());

        PinyinComparator pinyinComparator = new PinyinComparator();
        Collections.sort(sortedCities, pinyinComparator);

        cityGroupAdapter.notifyDataSetChanged();
        dismissDialog();
    }

    /**
     * Same refill as getAllCity but from getNationalCities; only the second segment button calls
     * it.
     */
    private void getNationalCity() {
        NationalLocationService nationalLocationService = NationalLocationService.getInstance();

        sortedCities.clear();
        sortedCities.addAll(nationalLocationService.getNationalCities());

        PinyinComparator pinyinComparator = new PinyinComparator();
        Collections.sort(sortedCities, pinyinComparator);

        cityGroupAdapter.notifyDataSetChanged();
        dismissDialog();
    }

    private void getGpsCity() {

        // Builds a single high-accuracy fix with a 10-second timeout; the Cambodia edition
        // switches the geocoding type and does not ask for a city code.
        int gecodingType = 1;
        boolean getCityCode = true;

        if (SystemService.getInstance().isCambodiaEdition()) {
            gecodingType = 2;
            getCityCode = false;
        }

        LocationParams locationParams = new LocationParams.Builder()
                .setAccuracy(LocationAccuracy.HIGH)
                .setTimeout(10 * 1000)
                .setGecodingType(gecodingType)
                .setGetCityCode(getCityCode)
                .setDistance(100)
                .setInterval(0).setNumUpdate(1)
                .build();

        // doOnError fills the full list, so the list is populated even when locating fails.
        mLocationService.getLocationUpdates(locationParams).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(throwable -> {
                    getAllCity();
                    throwable.printStackTrace();
                })
                .subscribe(new BaseLocationService.DefaultLocationSubscriber() {
                    @Override
                    public void success(BaseLocationService.LocationInfo locationInfo) {

                        // A type of -1 marks a failed lookup; the list is still filled, and the
                        // empty-string concatenation turns a null message into the text "null"
                        // instead of passing null.
                        if (locationInfo.getType() != -1) {

                            String currentCity = locationInfo.getCity();
                            City city = mLocationService.getGPSCity(currentCity);
                            String language = SystemService.getInstance().getLanguage();
                            String currentCityName;

                            // In the Cambodia edition, the located name is first matched to a
                            // HereCity to find the list City; language "zh" shows the Chinese
                            // name, "km" shows the localized HereCity name unless it is missing or
                            // empty, and every other language shows the English name.
                            if (SystemService.getInstance().isCambodiaEdition()) {
                                HereCity hereCity = NationalLocationService.getInstance().getCityByCityName(currentCity);
                                if (hereCity != null) {
                                    city = NationalLocationService.getInstance().getCity(hereCity.getCityId());
                                }

                                if (language != null && language.contains("zh")) {
                                    currentCityName = city.getName();
                                } else if (language != null && language.contains("km")) {
                                    if (hereCity == null || hereCity.getLocalizedName() == null || "".equals(hereCity.getLocalizedName())) {
                                        currentCityName = city.getEname();
                                    } else {
                                        currentCityName = hereCity.getLocalizedName();
                                    }
                                } else {
                                    currentCityName = city.getEname();
                                }
                            } else {
                                if (language != null && language.contains("zh")) {
                                    currentCityName = city.getName();
                                } else {
                                    currentCityName = city.getEname();
                                }
                            }

                            // A missing name leaves the retry text, which the header's click
                            // listener recognizes as a request to locate again.
                            if (StringUtils.isEmpty(currentCityName)) {
                                gpsCityTitleTextView.setText(getResources().getString(R.string.city_not_located));
                                gpsCityTextView.setText(getResources().getString(R.string.retry));
                                getAllCity();
                            } else {
                                // Strips administrative words before display, for example "Negeri
                                // X" becomes "X"; "联邦" is removed only when a space follows it,
                                // while "州", "省", "市" and "Province" are removed anywhere, and the
                                // result is trimmed.
                                if (currentCityName.contains("Negeri")) {
                                    currentCityName = currentCityName
                                            .replace("Negeri ", "")
                                            .replace("Negeri", "");
                                }
                                if (currentCityName.contains("联邦")) {
                                    currentCityName = currentCityName
                                            .replace("联邦 ", "");
                                }
                                if (currentCityName.contains("州")) {
                                    currentCityName = currentCityName
                                            .replace("州", "");
                                }

                                currentCityName = currentCityName
                                        .replace("省", "")
                                        .replace("市", "")
                                        .replace("Province", "")
                                        .trim();
                                gpsCityTextView.setText(currentCityName);
                                gpsCityTitleTextView.setText(getResources().getString(R.string.city_location_gps));

                                // getAllCity runs only after DEFAULT_COUNTRY is written: the
                                // Cambodia edition stores a fixed 855, while other editions look
                                // the code up from the located country name.
                                if (SystemService.getInstance().isCambodiaEdition()) {
                                    Prefs.putInt(NationalLocationService.DEFAULT_COUNTRY, 855);
                                    getAllCity();
                                } else {
                                    AdminService.getInstance().getCodeByCountryName(locationInfo.getCountry())
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new DefaultSubscriber() {
                                                @Override
                                                public void success(JsonObject data) {
                                                    // Reads countryCode from the response object and
                                                    // stores it as an int under DEFAULT_COUNTRY.
                                                    int defaultCountryCode = JsonUtil.jsonElementToInteger(data.get("countryCode"));
                                                    Prefs.putInt(NationalLocationService.DEFAULT_COUNTRY, defaultCountryCode);
                                                    getAllCity();
                                                }
                                            });
                                }
                            }

                        } else {
                            getAllCity();
                            Toast.makeText(NationalCityActivity.this, locationInfo.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void filterCities(String str) {

        // The label text is set before matching; an empty query leaves it blank, so no not-found
        // message appears before the user types.
        if (str.length() > 0) {
            emptyTextView.setText(R.string.city_not_found);
        } else {
            emptyTextView.setText("");
        }
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");

        Matcher matcher = pattern.matcher(str);

        searchCities.clear();

        // Only all-Latin-letter queries search English names, and only queries made wholly of CJK
        // ideographs in U+4E00–U+9FA5 search Chinese names; mixed text, digits, inner spaces or an
        // empty string match neither pattern, which leaves the list empty.
        if (matcher.matches()) {
            searchCities.addAll(getCities(str, 1002));
        } else {
            pattern = Pattern.compile("^[\u4e00-\u9fa5]+$");
            matcher = pattern.matcher(str);
            if (matcher.matches()) {
                searchCities.addAll(getCities(str, 1001));
            }
        }

        searchAdapter.notifyDataSetChanged();
        // The label is visible exactly when there are no results, including for an empty query,
        // where its text is blank.
        if (searchCities.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 1001 selects the Chinese-name search and 1002 the English-name search; filterCities passes
     * only these two codes.
     */
    private List<City> getCities(String str, int type) {
        switch (type) {
            case 1001:
                return getCitiesByName(str);
            case 1002:
                return getCitiesByEName(str);
            default:
                return null;
        }
    }

    /**
     * Case-sensitive prefix match over sortedCities in order, so results keep the pinyin sort
     * order.
     */
    private List<City> getCitiesByName(String str) {
        List<City> cities = new ArrayList<City>();
        for (City city : sortedCities) {
            if (city.getName().startsWith(str)) {
                cities.add(city);
            }
        }

        return cities;
    }

    private List<City> getCitiesByEName(String str) {
        List<City> cities = new ArrayList<City>();
        for (City city : sortedCities) {
            // Both sides are lowercased, so "ku" and "KU" match the same cities.
            if (city.getEname().toLowerCase().startsWith(str.toLowerCase())) {
                cities.add(city);
            }
        }
        return cities;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button ends the screen with RESULT_OK and the slide-down exit animation.
        if (id == android.R.id.home) {
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(R.anim.anim_nothing, R.anim.anim_hide_from_bottom);
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes an open search panel through the label's click handler, and only
        // finishes the screen when the panel is hidden; the method returns false for every key.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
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

    /**
     * Compares ids with the GPS city; a match stores the selection and finishes, while a different
     * city either opens the confirmation dialog, which leaves this screen open, or stores it and
     * finishes, depending on WcsDateFormat.isShowDialog.
     */
    private void selectCity(City city) {

        City currentCity = mLocationService.getGpsCity();
        if (currentCity.getCityId() == city.getCityId()) {
            mLocationService.setSelectedCity(city.getCityId());

            // On first launch, open the main screen once a city is chosen
            if (Prefs.getBoolean("firstSetting", true)) {
                ActivityUtility.switchTo(this, MainActivity.class);
                Prefs.putBoolean("firstSetting", false);
            }
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(R.anim.anim_nothing, R.anim.anim_hide_from_bottom);
        } else {
            if (WcsDateFormat.isShowDialog()) {
                CheckCityOnStartDialog dialog = new CheckCityOnStartDialog(this, city, currentCity, false);
                dialog.show();
            } else {
                LocationService.getInstance().setSelectedCity(city.getCityId());
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(R.anim.anim_nothing, R.anim.anim_hide_from_bottom);
            }
        }

        // Runs in every branch, including after finish, so the server always receives both ids.
        updateCityId(currentCity, city);

    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Segment control layout depends on the edition
        if (SystemService.getInstance().isMalaysiaEdition()) {
            mCustomView = getLayoutInflater().inflate(R.layout.city_select, null);
        } else {
            mCustomView = getLayoutInflater().inflate(R.layout.city_select_km, null);
        }
        actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        segmentRadioGroup = (SegmentedRadioGroup) actionBar.getCustomView().findViewById(R.id.segmentRadioGroup);
        segmentRadioGroup.setOnCheckedChangeListener(this);

        // setDisplayOptions replaces the whole option mask, so the home area is shown after all
        // and the title stays hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

        ImageView imageViewClear = (ImageView) actionBar.getCustomView().findViewById(R.id.imageView_clear);
        imageViewClear.setOnClickListener(v -> {
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(R.anim.anim_nothing, R.anim.anim_hide_from_bottom);
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == segmentRadioGroup) {

            if (SystemService.getInstance().isMalaysiaEdition()) {
                if (checkedId == R.id.button_one) {
                    ((RadioButton) group.getChildAt(0)).setTextColor(getResources().getColor(R.color.ms_actionbar_color));
                    ((RadioButton) group.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                    getAllCity();
                } else if (checkedId == R.id.button_two) {
                    ((RadioButton) group.getChildAt(1)).setTextColor(getResources().getColor(R.color.ms_actionbar_color));
                    ((RadioButton) group.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
                    getNationalCity();
                }
            } else {
                if (checkedId == R.id.button_one) {
                    ((RadioButton) group.getChildAt(0)).setTextColor(getResources().getColor(R.color.km_actionbar_color));
                    ((RadioButton) group.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                    getAllCity();
                } else if (checkedId == R.id.button_two) {
                    ((RadioButton) group.getChildAt(1)).setTextColor(getResources().getColor(R.color.km_actionbar_color));
                    ((RadioButton) group.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
                    getNationalCity();
                }
            }

        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Shows the touched letter for 1.5 seconds; the locate and hot labels jump to the header,
        // while any other letter jumps to its first city.
        if (!StringUtils.isEmpty(s)) {
            showTextView.setVisibility(View.VISIBLE);
            showTextView.setText(s);

            new Handler().postDelayed(() -> {
                showTextView.setVisibility(View.GONE);
            }, 1500);

            if (s.equals(getResources().getString(R.string.city_locate))) {
                stickyListView.setSelection(0);
            } else if (s.equals(getResources().getString(R.string.hot))) {
                stickyListView.setSelection(0);
            } else {
                int position = alphaIndexer(s);
                // Index 0 is ambiguous, so the first city is checked directly; with English names
                // Alor, Bentong, Cheras, "B" gives 1 and scrolls to 2, "A" gives 0 and scrolls to
                // 1, and "Z" does not scroll.
                if (position > 0 || (!sortedCities.isEmpty() && sortedCities.get(0).getEname().startsWith(s))) {
                    stickyListView.setSelection(position + 1);
                }
            }

        }
    }

    /**
     * Returns the index of the first city whose English name starts with s (case-sensitive), or 0
     * when there is none. When 0 is returned the caller checks the first city itself.
     */
    public int alphaIndexer(String s) {
        int position = 0;
        if (sortedCities != null) {

            for (int i = 0; i < sortedCities.size(); i++) {
                // Cities whose toString is blank are skipped, so they can never be returned as a
                // match.
                String pinyin = sortedCities.get(i).toString().trim().toLowerCase();
                if (pinyin != null && !"".equals(pinyin)) {

                    // First city whose English name starts with the touched letter
                    String sortString = sortedCities.get(i).getEname();
                    if (sortString.startsWith(s)) {
                        position = i;
                        break;
                    }
                }
            }

        }
        return position;
    }


    private void updateCityId(City gpsCity, City selectedCity) {
        // Double.parseDouble throws if either coordinate string is null or not a number; the
        // update's response is ignored.
        double latitude = Double.parseDouble(gpsCity.getLatitude());
        double longitude = Double.parseDouble(gpsCity.getLongitude());
        UserService
                .getInstance()
                .updateCityIdV2(selectedCity.getCityId(), gpsCity.getCityId(), latitude, longitude)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError(error -> {
                })
                .subscribe(new WcsSubscriber(this) {
                    @Override
                    public void success(JsonObject data) {
                    }
                });
    }


    /**
     * Request code 123 links this method, the permission request and onRequestPermissionsResult,
     * so EasyPermissions can run this method again once the permission is granted.
     */
    @AfterPermissionGranted(123)
    private void requirePermissions() {
        String[] perms = {"android.permission.ACCESS_FINE_LOCATION"};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Have permissions, do the thing!
            getGpsCity();
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, getString(R.string.confirmation),
                    123, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Each grant starts a new lookup, which refreshes the header and refills the list.
        getGpsCity();
    }

    /**
     * Denial adds no step; init has already called getGpsCity, whose failure paths fill the list.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result to EasyPermissions, which dispatches to the callbacks above and to
        // the annotated method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
