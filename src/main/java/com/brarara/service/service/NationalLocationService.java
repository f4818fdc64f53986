/*
 * Supplies city data and GPS-derived location info. City lists come from a local SQLite store:
 * initCities seeds it from bundled JSON assets, and updateCity later adds newer server data. The
 * country filter and the data release number are kept in Prefs. Location fixes from the reactive
 * provider are reverse-geocoded by Google's web API, HERE's web API or the platform Geocoder,
 * chosen per call, and go through updateGPSCityInfo before they are emitted. Name-matching helpers
 * strip regional suffixes so geocoder names can be found in the city table, with each database use
 * bracketed by openDatabase and closeDatabase.
 */
package com.brarara.service.service;

import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarara.android.location.config.LocationAccuracy;
import com.brarara.android.location.config.LocationParams;
import com.brarara.service.entity.City;
import com.brarara.service.entity.HereCity;
import com.brarara.service.http.DefaultSubscriber;
import com.brarara.service.sqlite.DatabaseManager;
import com.brarara.service.sqlite.HereCityTable;
import com.brarara.service.sqlite.NCityTable;
import com.brarara.service.utils.JsonUtils;
import com.pixplicity.easyprefs.library.Prefs;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import pl.charmas.android.reactivelocation2.ReactiveLocationProvider;

public class NationalLocationService extends BaseLocationService {

    /**
     * Prefs key holding the country code that getCities and getNationalCities pass to NCityTable,
     * read through getDefaultCountryCode.
     */
    public static String DEFAULT_COUNTRY = "default_country";
    /**
     * Country code used when nothing has been stored under DEFAULT_COUNTRY.
     */
    private static int DEFAULT_COUNTRY_CODE = 60;
    /**
     * Prefs key for the city data release number; initCities stores the asset's value and
     * updateCity compares the server's value against it.
     */
    private static String ENABLED_RELEASE = "enabled_release";

    /**
     * Holder idiom: the instance is created by class initialization on the first getInstance call,
     * which happens once.
     */
    private static final class LocationServiceHolder {
        public static final NationalLocationService INSTANCE = new NationalLocationService();
    }

    public static synchronized NationalLocationService getInstance() {
        return LocationServiceHolder.INSTANCE;
    }

    /**
     * Returns the cities in the local table for the country code currently stored in Prefs.
     */
    @Override
    public List<City> getCities() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        List<City> cityList = NCityTable.getInstance().getAllCities(db, getDefaultCountryCode());
        DatabaseManager.getInstance().closeDatabase();
        return cityList;
    }

    /**
     * Unlike the NCityTable list queries, HERE cities are read without any country filter.
     */
    public List<HereCity> getHereCities() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        List<HereCity> cityList = HereCityTable.getInstance().getAllCities(db);
        DatabaseManager.getInstance().closeDatabase();
        return cityList;
    }

    /**
     * The name is passed to the table unchanged; no suffix stripping is done here, unlike in
     * getGPSCity.
     */
    public HereCity getCityByCityName(String cityName) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        HereCity city = HereCityTable.getInstance().getCityByCityName(db, cityName);
        DatabaseManager.getInstance().closeDatabase();
        return city;
    }

    @Override
    public List<City> getNationalCities() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        List<City> cityList = NCityTable.getInstance().getNationalCities(db, getDefaultCountryCode());
        DatabaseManager.getInstance().closeDatabase();
        return cityList;
    }

    /**
     * No country code is passed, so this lookup is not limited to the default country.
     */
    @Override
    public City getCity(Long cityid) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        City city = NCityTable.getInstance().getCityByCityId(db, cityid);
        DatabaseManager.getInstance().closeDatabase();
        return city;
    }

    @Override
    public List<City> getCities(Long[] cityIds) {
        return null;
    }

    /**
     * Rebuilds both city tables from bundled assets and returns true only when both the national
     * and HERE city data load without an exception.
     */
    @Override
    public boolean initCities() {
        JsonArray allCities = new JsonArray();
        try {
            String cityJson = readAsset("ncities.json");
            JsonObject jsonObject = JsonUtils.parseToJsonObject(cityJson);
            JsonObject cities = JsonUtils.jsonElementToJsonObject(jsonObject.getAsJsonObject("cities"));
            // defaultCountry is the code given to cities grouped under a non-numeric key;
            // enabledRelease is the data version that updateCity later compares against.
            int defaultCountry = JsonUtils.jsonElementToInteger(jsonObject.get("defaultCountry"));
            int enabledRelease = JsonUtils.jsonElementToInteger(jsonObject.get("enabledRelease"));
            // Stored before the database is rewritten, so this release number stays in Prefs even
            // if a later step fails.
            Prefs.putInt(ENABLED_RELEASE, enabledRelease);

            // Each key of "cities" is a country code mapped to an array of city objects; a key
            // "12" gives code 12, while a non-numeric key such as "other" takes defaultCountry.
            for (Map.Entry<String, JsonElement> entry : cities.entrySet()) {
                String key = entry.getKey();
                JsonArray country = JsonUtils.jsonElementToArray(entry.getValue());
                int countryCode;
                if (NumberUtils.isNumber(key)) {
                    countryCode = Integer.valueOf(key);
                } else {
                    countryCode = defaultCountry;
                }

                // Adds countryCode to each city object in place, so the objects carry it when the
                // array is appended to allCities.
                for (JsonElement jsonElement : country) {
                    JsonObject jsonObj = JsonUtils.jsonElementToJsonObject(jsonElement);
                    jsonObj.addProperty("countryCode", countryCode);
                }

                allCities.addAll(country);
            }
        } catch (Exception e) {
            // Any read or parse failure returns here, before the database is touched, so the
            // previous city rows remain.
            return false;
        }

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Existing rows are cleared before insertion, so cities no longer in the asset do not
        // linger.
        NCityTable.getInstance().removeAllCity(db);
        NCityTable.getInstance().createCity(db, allCities);
        DatabaseManager.getInstance().closeDatabase();

        // HERE cities load separately; if this step fails the method returns false even though the
        // national city table has already been replaced.
        try {
            String hereCityJson = readAsset("hereCities.json");
            JsonArray hereCities = JsonUtils.parseToJsonArray(hereCityJson);
            SQLiteDatabase db2 = DatabaseManager.getInstance().openDatabase();
            HereCityTable.getInstance().removeAllCity(db2);
            HereCityTable.getInstance().createCity(db2, hereCities);
            DatabaseManager.getInstance().closeDatabase();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Built in code on each call rather than read from the database, so it is available before
     * initCities has run; the edition flag picks which fixed city is returned.
     */
    @Override
    public City getDefaultCity() {
        City city = new City();
        if (SystemService.getInstance().isMalaysiaEdition()) {
            city.setCityId(6004L);
            city.setName("吉隆坡");
            city.setEname("Kuala Lumpur");
            city.setLatitude("3.148435");
            city.setLongitude("101.693791");
        } else {
            city.setCityId(8512L);
            city.setName("金边");
            city.setEname("Phnom Penh");
            city.setLatitude("11.544873");
            city.setLongitude("104.892166");
        }
        return city;
    }

    /**
     * Resolves a geocoder region name to a stored city by trying two cleaned forms of the name,
     * then the default city. The result's ID is saved in Prefs.
     */
    @Override
    public City getGPSCity(String city) {
        if (StringUtils.isEmpty(city)) {
            return getDefaultCity();
        }

        // ncity holds the name with only one matched regional marker removed. Each check works on
        // the original string, so when several markers are present the last matching check wins.
        // It stays null when no marker matches.
        String ncity = null;
        if (city.contains("Negeri")) {
            ncity = city.replace("Negeri ", "");
            ncity = ncity.replace("Negeri", "");
        }

        if (city.contains("州")) {
            ncity = city.replace("州", "");
        }

        if (city.contains("省")) {
            ncity = city.replace("省", "");
        }
        if (city.contains("直辖市")) {
            ncity = city.replace("直辖市", "");
        }
        if (city.contains("Wilayah Persekutuan")) {
            ncity = city.replace("Wilayah Persekutuan", "");
            ncity = ncity.replace("Wilayah Persekutuan ", "");
        }

        // city, by contrast, has every known suffix stripped at once. Example: "广东省" gives city
        // "广东" and ncity "广东". "Negeri Sembilan" leaves city as "Negeri Sembilan" and gives ncity
        // "Sembilan".
        city = city.replace("联邦直辖区", "");
        city = city.replace("直辖市", "");
        city = city.replace("省", "");
        city = city.replace("州", "");
        city = city.replace("市", "");
        city = city.replace("Province", "");
        city = city.trim();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        City gpsCity = NCityTable.getInstance().getCityByCityName(db, city);
        City gpsCity2 = NCityTable.getInstance().getCityByCityName(db, ncity);
        DatabaseManager.getInstance().closeDatabase();

        // The fully stripped name is preferred, then the single-marker form, then getDefaultCity.
        if (gpsCity == null) {
            if (gpsCity2 == null) {
                gpsCity = getDefaultCity();
            } else {
                gpsCity = gpsCity2;
            }
        }

        // Saved on every call, including the default-city fallback, so Prefs always holds the last
        // resolved GPS city ID.
        Prefs.putLong("gpsCityId", gpsCity.getCityId());
        return gpsCity;
    }

    /**
     * Maps each last-known fix to a geocoded LocationInfo. The inner observable runs the platform
     * Geocoder path on the io scheduler and emits its result after updating GPS city state.
     */
    @Override
    public Observable<LocationInfo> getLastKnownLocation() {
        return new ReactiveLocationProvider(defaultContext).getLastKnownLocation()
                .flatMap(new Function<Location, Observable<LocationInfo>>() {
                    @Override
                    public Observable<LocationInfo> apply(final Location location) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<LocationInfo>() {
                            @Override
                            public void subscribe(final ObservableEmitter<LocationInfo> emitter) throws Exception {
                                if (location != null) {
                                    // getCityCode false and type 0 select the platform Geocoder
                                    // branch of geoCoderReverse.
                                    geoCoderReverse(location.getLatitude(), location.getLongitude(), false, 0)
                                            .observeOn(Schedulers.io())
                                            .doOnError(throwable -> throwable.printStackTrace())
                                            .subscribeOn(Schedulers.io())
                                            .subscribe(new Consumer<LocationInfo>() {
                                                @Override
                                                public void accept(LocationInfo result) throws Exception {
                                                    // GPS city state is updated before the result
                                                    // reaches subscribers.
                                                    updateGPSCityInfo(result);
                                                    emitter.onNext(result);
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) throws Exception {
                                                    throwable.printStackTrace();
                                                }
                                            });
                                } else {
                                    // A missing fix is reported as a value built by
                                    // getErrorLocationInfo, not as an Rx error.
                                    emitter.onNext(getErrorLocationInfo("location is null"));
                                }
                            }
                        });
                    }
                })
                .doOnError(throwable -> throwable.printStackTrace());
    }

    /**
     * Geocodes each update from getUpdatedGPSLocation using the params' city-code flag and
     * geocoding type, which choose the geoCoderReverse branch.
     */
    @Override
    public Observable<LocationInfo> getLocationUpdates(final LocationParams params) {
        return getUpdatedGPSLocation(params).flatMap(new Function<LocationInfo, Observable<LocationInfo>>() {
            @Override
            public Observable<LocationInfo> apply(final LocationInfo location) throws Exception {
                return Observable.create(new ObservableOnSubscribe<LocationInfo>() {
                    @Override
                    public void subscribe(final ObservableEmitter<LocationInfo> emitter) throws Exception {
                        // Fixes whose type is -1 produce no emission from the inner observable.
                        if (location.getType() != -1) {
                            geoCoderReverse(location.getLatitude(), location.getLongitude(), params.getGetCityCode(), params.getGecodingType())
                                    .observeOn(Schedulers.io())
                                    .doOnError(throwable -> throwable.printStackTrace())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new Consumer<LocationInfo>() {
                                        @Override
                                        public void accept(LocationInfo result) throws Exception {
                                            updateGPSCityInfo(result);
                                            // The original fix's coordinates overwrite whatever
                                            // the geocoder branch set, so subscribers get the
                                            // fix's values whichever geocoder ran.
                                            result.setLongitude(location.getLongitude());
                                            result.setLatitude(location.getLatitude());
                                            emitter.onNext(result);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            throwable.printStackTrace();
                                        }
                                    });
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).doOnError(throwable -> throwable.printStackTrace());
    }

    /**
     * Chooses one of three geocoders: getCityCode true uses Google's web API, otherwise
     * geocodingType 2 uses HERE's web API, and any other type uses the platform Geocoder. Each
     * branch emits one LocationInfo per subscription.
     */
    @Override
    public Observable<LocationInfo> geoCoderReverse(final double latitude, final double longitude, final boolean getCityCode, final int geocodingType) {

        if (getCityCode) {
            return Observable.create(emitter -> {
                // Google request with the key from mSysConfig, English names, and results limited
                // to country, first-level administrative area and locality.
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append("https://maps.googleapis.com/maps/api/geocode/json?latlng=");
                urlBuilder.append(latitude).append(",").append(longitude);
                urlBuilder.append("&key=" + mSysConfig.google_gecoding_api_key);
                urlBuilder.append("&language=en&result_type=country|administrative_area_level_1|locality");

                // Pre-filled with the coordinates so that a failed request or an empty result
                // still emits a value that carries the position.
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setLatitude(latitude);
                locationInfo.setLongitude(longitude);

                try {
                    Response response = mWcsNetworkService.getDefaultOkHttp3()
                            .get(urlBuilder.toString(), null, null);

                    if (!response.isSuccessful()) {
                        emitter.onNext(locationInfo);
                    }

                    String responseStr = response.body().string();
                    JsonObject object = JsonUtils.parseToJsonObject(responseStr);
                    // Only the first result is read, and only when the API status is "OK"; its
                    // formatted_address becomes the address string.
                    if ("OK".equals(object.get("status").getAsString())) {
                        JsonArray resultArr = object.get("results").getAsJsonArray();
                        if (resultArr.size() > 0) {
                            JsonObject result = resultArr.get(0).getAsJsonObject();
                            JsonArray array = result.get("address_components").getAsJsonArray();
                            locationInfo.setAddrStr(result.get("formatted_address").getAsString());

                            // Component types are matched by substring on the array's JSON text. A
                            // later component of the same type overwrites an earlier one. Example:
                            // locality "George Town", administrative_area_level_1 "Penang" and
                            // country "Malaysia" give district George Town, city and province
                            // Penang, and country Malaysia.
                            for (int i = 0; i < array.size(); i++) {
                                JsonObject json = array.get(i).getAsJsonObject();
                                JsonArray types = json.get("types").getAsJsonArray();
                                if (types.toString().contains("country")) {
                                    locationInfo.setCountry(json.get("long_name").getAsString());
                                }
                                if (types.toString().contains("locality")) {
                                    locationInfo.setDistrict(json.get("long_name").getAsString());
                                }
                                if (types.toString().contains("administrative_area_level_1")) {
                                    locationInfo.setCity(json.get("long_name").getAsString());
                                    locationInfo.setProvince(json.get("long_name").getAsString());
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // Only IOException is caught here; other exceptions thrown inside create, such
                    // as a missing JSON field, reach subscribers through onError.
                    e.printStackTrace();
                }

                emitter.onNext(locationInfo);

            });
        } else if (geocodingType == 2) {
            // HERE reverse geocoding
            return Observable.create(emitter -> {
                // HERE reverse-geocode query asking for at most one result in retrieveAreas mode
                // around the given point, in English.
                Map<String, Object> map = new HashMap<>();
                map.put("app_id", "YOUR_HERE_APP_ID");
                map.put("app_code", "YOUR_HERE_APP_CODE");
                map.put("maxresults", 1);
                map.put("mode", "retrieveAreas");
                map.put("prox", latitude + "," + longitude);
                map.put("language", "en");

                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setLatitude(latitude);
                locationInfo.setLongitude(longitude);

                try {
                    Response response = mWcsNetworkService.getDefaultOkHttp3()
                            .get("https://reverse.geocoder.api.here.com/6.2/reversegeocode.json", map, null);

                    if (!response.isSuccessful()) {
                        emitter.onNext(locationInfo);
                    }
                    if (response.body() != null) {
                        String responseStr = response.body().string();
                        JsonObject object = JsonUtils.parseToJsonObject(responseStr);
                        // Each level is checked by substring on its JSON text before the code
                        // descends into it. When a level is absent, parsing stops and the info is
                        // emitted with coordinates only.
                        if (object != null && object.toString().contains("Response")) {
                            JsonObject Response = object.get("Response").getAsJsonObject();
                            if (Response != null && Response.toString().contains("View")) {
                                JsonArray View = Response.get("View").getAsJsonArray();
                                if (View != null && View.size() > 0 && View.toString().contains("Result")) {
                                    JsonObject View0 = View.get(0).getAsJsonObject();
                                    JsonArray Result = View0.get("Result").getAsJsonArray();
                                    if (Result != null && Result.size() > 0 && Result.toString().contains("Location")) {
                                        JsonObject Result0 = Result.get(0).getAsJsonObject();
                                        JsonObject Location = Result0.get("Location").getAsJsonObject();
                                        JsonObject Address = Location.get("Address").getAsJsonObject();
                                        JsonArray AdditionalData = Address.get("AdditionalData").getAsJsonArray();
                                        locationInfo.setAddrStr(Address.get("Label").getAsString());
                                        // City and District are optional in the HERE address and
                                        // are set only when present.
                                        if (Address.get("City") != null) {
                                            locationInfo.setCity(Address.get("City").getAsString());
                                        }
                                        if (Address.get("District") != null) {
                                            locationInfo.setDistrict(Address.get("District").getAsString());
                                        }

                                        // Address.Country is the fallback; an AdditionalData entry
                                        // keyed "CountryName" replaces it, and the last such entry
                                        // wins.
                                        String country = Address.get("Country").getAsString();
                                        for (int i = 0; i < AdditionalData.size(); i++) {
                                            if ("CountryName".equals(AdditionalData.get(i).getAsJsonObject().get("key").getAsString())) {
                                                country = AdditionalData.get(i).getAsJsonObject().get("value").getAsString();
                                            }
                                        }
                                        locationInfo.setCountry(country);
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                emitter.onNext(locationInfo);

            });
        }

        // Platform Geocoder branch, using the device's default locale.
        return Observable.create(emitter -> {
            LocationInfo location = new LocationInfo();
            // A latitude of -1 acts as a no-location marker; no value is emitted in that case.
            if (latitude != -1f) {
                location.setLongitude(longitude);
                location.setLatitude(latitude);

                Geocoder geocoder = new Geocoder(defaultContext, Locale.getDefault());
                try {
                    List<Address> address = geocoder.getFromLocation(latitude, longitude, 1);
                    if (address != null && address.size() > 0) {
                        Address address1 = address.get(0);
                        location.setAddrStr(getAddressStr(address1));
                        location.setProvince(address1.getAdminArea());
                        // City and province both take the admin area, as in the Google branch,
                        // while district takes the locality.
                        location.setCity(address1.getAdminArea());
                        location.setCountry(address1.getCountryName());
                        location.setDistrict(address1.getLocality());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                emitter.onNext(location);
            }
        });
    }

    /**
     * Returns the straight-line distance from the current location to the given point as
     * kilometres with two decimals, or "" when no current location is known.
     */
    @Override
    public String calculateDualDistance(double latitude, double longitude) {
        float[] results = new float[1];
        double[] location = getLocation();
        if (location != null) {
            // getLocation's array is read as longitude at index 0 and latitude at index 1.
            Location.distanceBetween(location[1], location[0], latitude, longitude, results);
            // distanceBetween gives metres; for example, 1234.5 m becomes 1.2345 and is formatted
            // as "1.23km".
            double distance = results[0] / 1000f;
            return new DecimalFormat("#0.00").format(distance) + "km";
        }
        return "";
    }

    /**
     * Asks the server for city data newer than the stored release and, when there is some, writes
     * it into the national city table on the io scheduler.
     */
    @Override
    public void updateCity() {
        // Treated as release 1 when initCities has never stored a value.
        final int cityEnabledRelease = Prefs.getInt(ENABLED_RELEASE, 1);
        AdminService.getInstance().getEnabledNationalCitiesV2(cityEnabledRelease)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> {

                })
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void success(JsonObject data) {
                        int enabledRelease = JsonUtils.jsonElementToInteger(data.get("enabledRelease"));

                        // Only a strictly higher server release is applied; an equal or lower one
                        // leaves Prefs and the table unchanged.
                        if (enabledRelease > cityEnabledRelease) {
                            JsonArray allCities = new JsonArray();
                            JsonObject cities = JsonUtils.jsonElementToJsonObject(data.getAsJsonObject("cities"));
                            int defaultCountry = JsonUtils.jsonElementToInteger(data.get("defaultCountry"));
                            Prefs.putInt(ENABLED_RELEASE, enabledRelease);

                            // Same grouping as in initCities: numeric keys are country codes, and
                            // any other key takes defaultCountry.
                            for (Map.Entry<String, JsonElement> entry : cities.entrySet()) {
                                String key = entry.getKey();
                                JsonArray country = JsonUtils.jsonElementToArray(entry.getValue());
                                int countryCode;
                                if (NumberUtils.isNumber(key)) {
                                    countryCode = Integer.valueOf(key);
                                } else {
                                    countryCode = defaultCountry;
                                }

                                for (JsonElement jsonElement : country) {
                                    JsonObject jsonObj = JsonUtils.jsonElementToJsonObject(jsonElement);
                                    jsonObj.addProperty("countryCode", countryCode);
                                }

                                allCities.addAll(country);
                            }

                            // Rows are inserted without removeAllCity, unlike in initCities, so
                            // existing rows stay in the table.
                            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                            NCityTable.getInstance().createCity(db, allCities);
                            DatabaseManager.getInstance().closeDatabase();
                        }
                    }
                });
    }

    /**
     * Joins up to the first four address lines with no separator. Lines past index 3 are ignored,
     * and an address with no lines gives an empty string.
     */
    private String getAddressStr(Address address) {
        String str = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
        str += address.getMaxAddressLineIndex() >= 1 ? address.getAddressLine(1) : "";
        str += address.getMaxAddressLineIndex() >= 2 ? address.getAddressLine(2) : "";
        str += address.getMaxAddressLineIndex() >= 3 ? address.getAddressLine(3) : "";
        return str;
    }

    /**
     * Reads a whole asset into a String using IOUtils.toString(InputStream), which uses the
     * platform default charset; try-with-resources closes the stream even when reading fails.
     */
    private String readAsset(String name) throws IOException {
        try (InputStream in = defaultContext.getAssets().open(name)) {
            return IOUtils.toString(in);
        }
    }

    /**
     * Returns DEFAULT_COUNTRY_CODE when no country has been stored in Prefs.
     */
    private int getDefaultCountryCode() {
        return Prefs.getInt(DEFAULT_COUNTRY, DEFAULT_COUNTRY_CODE);
    }

    protected int getLocationMode(LocationParams params) {
        LocationAccuracy accuracy = params.getAccuracy();

        // Every accuracy level maps to the high-accuracy priority (100)
        int locationMode;
        switch (accuracy) {
            case HIGH:
            default:
                locationMode = 100;
                break;
            case MEDIUM:
                locationMode = 100;
                break;
            case LOW:
                locationMode = 100;
                break;
        }

        return locationMode;
    }

    /**
     * Resolves a position directly to a stored city ID through the platform Geocoder. It skips
     * LocationInfo and does not update GPS city state.
     */
    public Observable<Long> geoCoderReverse(double latitude, double longitude) {
        return Observable.<Long>create(emitter -> {
            String cityName = null;
            String district = null;
            Geocoder geocoder = new Geocoder(defaultContext, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    cityName = address.getAdminArea();
                    Log.d("CityCode", "cityName:" + cityName);
                    district = address.getLocality();
                    Log.d("CityCode", "district:" + district);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // When the geocoder fails or finds nothing, both names stay null, so getCityId emits
            // -1.
            emitter.onNext(getCityId(cityName, district));
        }).doOnError(throwable -> {
            throwable.printStackTrace();
        });
    }

    /**
     * Returns the ID of the city matching cityName, else of the city matching district, else -1. A
     * return of -1 also happens when both names are empty or null.
     */
    public long getCityId(String cityName, String district) {
        if (StringUtils.isEmpty(cityName) && StringUtils.isEmpty(district)) {
            return -1;
        }
        // Suffixes are stripped only from names that contain "市". For example, "深圳市" becomes "深圳",
        // while "Selangor Province" has no "市" and keeps "Province".
        if (cityName != null && cityName.contains("市")) {
            cityName = cityName.replace("市", "");
            cityName = cityName.replace("Province", "");
            cityName = cityName.trim();
        }
        if (district != null && district.contains("市")) {
            district = district.replace("市", "");
            district = district.replace("Province", "");
            district = district.trim();
        }

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        City city = NCityTable.getInstance().getCityByCityName(db, cityName);
        City citySub = NCityTable.getInstance().getCityByCityName(db, district);
        DatabaseManager.getInstance().closeDatabase();

        // A match on the administrative-area name takes precedence over a match on the locality.
        if (city == null) {
            if (citySub == null) {
                return -1;
            } else {
                return citySub.getCityId();
            }
        } else {
            return city.getCityId();
        }
    }

}
