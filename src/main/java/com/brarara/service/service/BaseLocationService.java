package com.brarara.service.service;

import android.location.Location;

import com.brarara.android.location.config.LocationParams;
import com.brarara.android.location.gps.ReactiveGPSLocationProvider;
import com.brarara.service.common.LabaConstants;
import com.brarara.service.entity.City;
import com.pixplicity.easyprefs.library.Prefs;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Base of the edition's location service (NationalLocationService), to which LocationService
 * forwards. The subclass supplies the city tables and the reverse geocoding; this class supplies
 * the raw GPS fixes, the selected and GPS cities, and the last located position and address,
 * all kept in the preferences so they outlive the process.
 */
public abstract class BaseLocationService extends BaseService {

    /**
     * Same key NationalLocationService.getGPSCity writes.
     */
    private static final String KEY_GPS_CITY_ID = "gpsCityId";
    private static final String KEY_LONGITUDE = "location_longitude";
    private static final String KEY_LATITUDE = "location_latitude";
    private static final String KEY_PROVINCE = "location_province";
    private static final String KEY_COUNTRY = "location_country";
    private static final String KEY_DISTRICT = "location_district";
    private static final String KEY_STREET = "location_street";

    public abstract List<City> getCities();

    public abstract List<City> getNationalCities();

    public abstract City getCity(Long cityId);

    public abstract List<City> getCities(Long[] cityIds);

    /**
     * Loads the bundled city data into the tables; false when it could not be read.
     */
    public abstract boolean initCities();

    public abstract City getDefaultCity();

    /**
     * The city row matching a geocoded city name, or the default city; stored as the GPS city.
     */
    public abstract City getGPSCity(String city);

    public abstract Observable<LocationInfo> getLastKnownLocation();

    /**
     * GPS fixes for the params, reverse geocoded into addresses.
     */
    public abstract Observable<LocationInfo> getLocationUpdates(LocationParams params);

    public abstract Observable<LocationInfo> geoCoderReverse(double latitude, double longitude,
            boolean getCityCode, int geocodingType);

    /**
     * Distance text from the last located position, e.g. "1.23km".
     */
    public abstract String calculateDualDistance(double latitude, double longitude);

    /**
     * Refreshes the city tables from the server.
     */
    public abstract void updateCity();

    /**
     * The cached fix of the GPS provider, if it has one; completes without a value otherwise.
     */
    public Observable<LocationInfo> getLastKnownGPSLocation() {
        return new ReactiveGPSLocationProvider(defaultContext).getLastKnownLocation()
                .map(new Function<Location, LocationInfo>() {
                    @Override
                    public LocationInfo apply(Location location) throws Exception {
                        return toLocationInfo(location);
                    }
                });
    }

    /**
     * Fixes as the params ask (one for numUpdate 1). The request waits on a looper of its own, so
     * it gets a new thread. Fails with a TimeoutException when no fix comes within
     * params.getTimeout() milliseconds.
     */
    public Observable<LocationInfo> getUpdatedGPSLocation(LocationParams params) {
        return new ReactiveGPSLocationProvider(defaultContext).getUpdatedLocation(params)
                .subscribeOn(Schedulers.newThread())
                .timeout(params.getTimeout(), TimeUnit.MILLISECONDS)
                .map(new Function<Location, LocationInfo>() {
                    @Override
                    public LocationInfo apply(Location location) throws Exception {
                        return toLocationInfo(location);
                    }
                });
    }

    /**
     * The city the user chose, or the default city before any choice.
     */
    public City getSelectedCity() {
        long cityId = Prefs.getLong(LabaConstants.SELECT_CITY_ID, -1);
        City city = cityId == -1 ? null : getCity(cityId);
        return city != null ? city : getDefaultCity();
    }

    /**
     * Also stores the city's display name, which the city list marks as selected.
     */
    public void setSelectedCity(long cityId) {
        Prefs.putLong(LabaConstants.SELECT_CITY_ID, cityId);
        City city = getCity(cityId);
        if (city != null) {
            Prefs.putString(LabaConstants.SELECT_CITY_NAME,
                    LocationService.getInstance().getDisplayCityName(city));
        }
    }

    /**
     * Whether the user has chosen a city yet.
     */
    public boolean isSelect() {
        return Prefs.getLong(LabaConstants.SELECT_CITY_ID, -1) != -1;
    }

    public void setGPSCity(long cityId) {
        Prefs.putLong(KEY_GPS_CITY_ID, cityId);
    }

    /**
     * The city of the last located position, or the default city before the first fix.
     */
    public City getGpsCity() {
        long cityId = Prefs.getLong(KEY_GPS_CITY_ID, -1);
        City city = cityId == -1 ? null : getCity(cityId);
        return city != null ? city : getDefaultCity();
    }

    /**
     * {longitude, latitude} of the last located position, or null before the first fix.
     */
    public double[] getLocation() {
        String longitude = Prefs.getString(KEY_LONGITUDE, null);
        String latitude = Prefs.getString(KEY_LATITUDE, null);
        if (longitude == null || latitude == null) {
            return null;
        }
        return new double[] {Double.parseDouble(longitude), Double.parseDouble(latitude)};
    }

    public String getProvince() {
        return Prefs.getString(KEY_PROVINCE, "");
    }

    public String getCountry() {
        return Prefs.getString(KEY_COUNTRY, "");
    }

    public String getDistrict() {
        return Prefs.getString(KEY_DISTRICT, "");
    }

    public String getStreet() {
        return Prefs.getString(KEY_STREET, "");
    }

    /**
     * Keeps a geocoded fix as the last located position and address.
     */
    protected void updateGPSCityInfo(LocationInfo locationInfo) {
        Prefs.putString(KEY_LONGITUDE, String.valueOf(locationInfo.getLongitude()));
        Prefs.putString(KEY_LATITUDE, String.valueOf(locationInfo.getLatitude()));
        Prefs.putString(KEY_PROVINCE, locationInfo.getProvince());
        Prefs.putString(KEY_COUNTRY, locationInfo.getCountry());
        Prefs.putString(KEY_DISTRICT, locationInfo.getDistrict());
        Prefs.putString(KEY_STREET, locationInfo.getStreet());
    }

    /**
     * A LocationInfo of type -1 carrying the reason in msg.
     */
    protected LocationInfo getErrorLocationInfo(String msg) {
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.type = -1;
        locationInfo.msg = msg;
        return locationInfo;
    }

    private LocationInfo toLocationInfo(Location location) {
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setLatitude(location.getLatitude());
        locationInfo.setLongitude(location.getLongitude());
        locationInfo.altitude = location.getAltitude();
        locationInfo.radius = location.getAccuracy();
        locationInfo.direction = location.getBearing();
        locationInfo.speed = location.getSpeed();
        locationInfo.gpsTime = String.valueOf(location.getTime());
        return locationInfo;
    }

    /**
     * A fix or a geocoded place. type is -1 for a failed request, with the reason in msg, and 0
     * otherwise. Coordinates are WGS84, as Android reports them; radius is the accuracy in metres,
     * direction the bearing in degrees, speed in metres per second, and gpsTime the fix time in
     * milliseconds as text ("" for a place that did not come from a fix).
     */
    public static class LocationInfo extends com.brarara.android.location.entity.LocationInfo {

        private int type;

        private String msg;

        private String coorType = "wgs84";

        private double altitude;

        private float radius;

        private float direction;

        private float speed;

        private String gpsTime = "";

        private String country;

        private String district = "";

        private String street = "";

        public int getType() {
            return type;
        }

        public String getMsg() {
            return msg;
        }

        public String getCoorType() {
            return coorType;
        }

        public double getAltitude() {
            return altitude;
        }

        public float getRadius() {
            return radius;
        }

        public float getDirection() {
            return direction;
        }

        public float getSpeed() {
            return speed;
        }

        public String getGpsTime() {
            return gpsTime;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getStreet() {
            return street;
        }
    }

    /**
     * Observer of location results for screens: every result, failed ones (type -1) included,
     * goes to success; an error is only logged.
     */
    public static abstract class DefaultLocationSubscriber implements Observer<LocationInfo> {

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(LocationInfo locationInfo) {
            success(locationInfo);
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void onComplete() {
        }

        public abstract void success(LocationInfo locationInfo);
    }

    /**
     * onNext consumer for subscribe(onNext, onError, onComplete), which returns the Disposable.
     * Each result goes to success; an exception thrown there goes to error.
     */
    public static class DefaultLocationDisposable implements Consumer<LocationInfo> {

        @Override
        public void accept(LocationInfo locationInfo) {
            try {
                success(locationInfo);
            } catch (Exception e) {
                error(e);
            }
        }

        public void success(LocationInfo locationInfo) {
        }

        public void error(Throwable throwable) {
        }
    }
}
