/*
 * Serves location requests from the web layer and answers through jsCallbackContext with either a
 * position object or an error object whose code is 1, 2, 3 or 5. getCurrentPosition goes through
 * requestLocation, which checks the fine-location permission, may answer from a cached position
 * kept in default SharedPreferences, and checks the GPS provider. It then either opens
 * SelectLocationActivity so the user can pick a place or subscribes to LocationService for a
 * single fix. A fix passes through successCallback, which validates it, stores it as the new cache
 * and sends it, while a picked place comes back in onActivityResult. The fields type and
 * reverseGeocoding hold the options of the latest request and are read when its result arrives;
 * onDestroy resets them and disposes every subscription.
 */
package com.brarara.mundo.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.android.location.activity.SelectLocationActivity;
import com.brarara.android.location.config.LocationAccuracy;
import com.brarara.android.location.config.LocationParams;
import com.brarara.common.JsonUtil;
import com.brarara.mundo.R;
import com.brarara.service.service.BaseLocationService;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.SystemService;
import com.brarara.service.utils.JsonUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;

/**
 * 位置接口
 *
 */
public class LocationController extends MundoController
{
    private static final String TAG = "LocationController";

    /**
     * Preference key for the last successful result as JSON text; successCallback writes it and
     * requestLocation reads it for the maximumAge check.
     */
    public static final String CACHED_LOCATION = "cachedLocation";
    /**
     * Error codes sent to JS in the "code" field of the error object.
     */
    private static final int PERMISSION_DENIED = 1;
    private static final int POSITION_UNAVAILABLE = 2;
    private static final int TIMEOUT = 3; // 定位获取超时
    private static final int CANCLE = 5; // 搜索页面返回


    /**
     * Values of the "type" option; BAIDU also serves as the request code for the location picker
     * activity.
     */
    private static final int GPS = 0;
    private static final int BAIDU = 1;

    private Handler handler;
    private boolean isWatchPosition = false;
    private boolean reverseGeocoding;
    private int type = GPS; // 0=GPS（默认），1=百度

    /**
     * Subscription of the most recent fix request; it is also added to disposables, so earlier
     * subscriptions are still disposed in onDestroy after this one is replaced.
     */
    private Disposable currentDisposable;

    private List<Disposable> disposables = new ArrayList<>();

    /**
     * Returns the option fields to their defaults and disposes the current subscription and every
     * earlier one, so no fix is delivered after destruction.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        reverseGeocoding = false;
        handler = null;
        isWatchPosition = false;
        type = GPS;
        if (currentDisposable != null && !currentDisposable.isDisposed())
        {
            currentDisposable.dispose();
        }
        for (Disposable disposable: disposables)
        {
            if (!disposable.isDisposed())
            {
                disposable.dispose();
            }
        }
    }

    /**
     * Requests a single fix; the watch flag is cleared before requestLocation runs.
     */
    public void getCurrentPosition(JsonObject params)
    {
        isWatchPosition = false;
        requestLocation(params);
    }


    /**
     * Sets the watch flag; it starts no request and sends no callback.
     */
    public void watchPosition(JsonObject params)
    {
        isWatchPosition = true;
    }

    /**
     * Reports success at once with no data.
     */
    public void clearWatch(JsonObject params)
    {
        jsCallbackContext.success();
    }

    /**
     * The steps run in a fixed order: permission, then cache, then the GPS check, then the picker
     * or a live request. Each early exit sends its one callback and returns.
     */
    private void requestLocation(JsonObject params)
    {
        // Without fine-location permission the request ends at once with code 1.
        boolean permission = checkLocationPermission();
        if (!permission)
        {
            JsonObject errorObject = new JsonObject();
            errorObject.addProperty("code", PERMISSION_DENIED);
            jsCallbackContext.error(errorObject);
            return;
        }

        Activity ctx = mMundoWebView.getMundoActivity();


        // Kept in fields rather than locals because successCallback runs later and reads
        // reverseGeocoding from here.
        type = JsonUtil.jsonElementToInteger(params.get("type"));
        reverseGeocoding = JsonUtil.jsonElementToBoolean(params.get("reverseGeocoding"));
        boolean highAccuracy = JsonUtil.jsonElementToBoolean(params.get("enableHighAccuracy"));
        boolean locationMap = JsonUtil.jsonElementToBoolean(params.get("isLocationMap"));
        JsonArray searchKeyWordArr = JsonUtil.jsonElementToArray(params.get("searchKeyWord"));
        JsonArray searchCategoryArr = JsonUtil.jsonElementToArray(params.get("searchCategory"));
        List<String> searchKeyWordList = JsonUtil.jsonElemenToListString(searchKeyWordArr);
        List<String> searchCategoryList = JsonUtil.jsonElemenToListString(searchCategoryArr);
        int searchRadius = JsonUtil.jsonElementToInteger(params.get("searchRadius"));
        int timeout = JsonUtil.jsonElementToInteger(params.get("timeout"));//定位超时时间（毫秒）
        int mGecodingType = JsonUtil.jsonElementToInteger(params.get("reverseGeocodingType"));
        long timestamp = JsonUtil.jsonElementToLong(params.get("maximumAge"));//允许从缓存中获取地理信息（毫秒），默认为0 即使不需要检测
        String cachedLocationInfo = PreferenceManager.getDefaultSharedPreferences(ctx).getString(CACHED_LOCATION, "");

        // A cached result is reused only when maximumAge is non-zero and the cache is at most that
        // old. With maximumAge 60000 and a cache written 30000 ms ago, 30000 <= 60000, so the
        // cached object is sent as it is and nothing else runs; a cache 90000 ms old leads on to a
        // fresh request.
        if (timestamp != 0 && StringUtils.isNotEmpty(cachedLocationInfo))
        {
            // The cache holds the full result object built by successCallback, including the
            // timestamp field read on the next line.
            JsonObject location = new JsonParser().parse(cachedLocationInfo).getAsJsonObject();
            long time = JsonUtil.jsonElementToLong(location.get("timestamp"));
            // 计算retainTime时间之前时间戳的毫秒数
            long retainTimes = System.currentTimeMillis() - time;
            // 检测retainTimes时间内是否有数据
            if (retainTimes <= timestamp)
            {
                jsCallbackContext.success(location);
                return;
            }
        }


        // 如果当前类型为GPS且Gps未打开
        if (!checkGpsStatus() && type == GPS)
        {
            // Reported with code 1, the same code as a missing permission.
            JsonObject errObject = new JsonObject();
            errObject.addProperty("code", PERMISSION_DENIED);
            jsCallbackContext.error(errObject);
            return;
        }

        // A GPS-type request with GPS off has already returned above, so this hint toast can only
        // appear for the other types, and only in the China edition.
        if (!isOPen(ctx) && SystemService.getInstance().isChinaEdition())
        {
            Toast.makeText(mMundoActivity, "打开GPS定位更精准哦!", Toast.LENGTH_LONG).show();
        }

        // Picker path: the answer arrives later in onActivityResult under request code BAIDU.
        if (locationMap)
        {
            // 启动定位地图
            Intent intent = new Intent(mMundoActivity, SelectLocationActivity.class);

            // Only the first keyword and the first category are passed on; with no keyword, the
            // fixed default term below is sent instead.
            if (searchKeyWordList.size() > 0)
            {
                intent.putExtra("searchKeyWord", searchKeyWordList.get(0) + "");
            }
            else
            {
                String[] array = new String[1];
                //关键字检索
                String tags = "商场";
                array[0] = tags;
                intent.putExtra("searchKeyWord", array[0] + "");
            }
            if (searchCategoryList.size() > 0)
            {
                intent.putExtra("searchCategory", searchCategoryList.get(0) + "");
            }
            // A radius of 0 or below becomes 250.
            intent.putExtra("searchRadius", searchRadius > 0 ? searchRadius : 250);
            mMundoActivity.startActivityForResult(this, intent, BAIDU);
        }
        else
        {
            // 判断使用的定位类型
            switch (type)
            {
                // The GPS type starts no request in this branch.
                case GPS: // GPS
                    break;

                case BAIDU: // 百度

                    // Asks for one update with no interval, a distance setting of 100 and the
                    // caller's timeout; high accuracy maps to HIGH and anything else to MEDIUM.
                    LocationParams.Builder locationParamsBuilder = new LocationParams.Builder()
                            .setGecodingType(mGecodingType)
                            .setDistance(100)
                            .setInterval(0)
                            .setTimeout(timeout)
                            .setGetCityCode(false)
                            .setNumUpdate(1)
                            .setLocationType(LocationParams.LocationType.BAIDU);

                    if (highAccuracy)
                    {
                        locationParamsBuilder.setAccuracy(LocationAccuracy.HIGH);
                    }
                    else
                    {
                        locationParamsBuilder.setAccuracy(LocationAccuracy.MEDIUM);
                    }
                    LocationParams locationParams = locationParamsBuilder.build();
                    // The request is subscribed on the io scheduler and observed on the main
                    // thread, so the callbacks below run on the main thread.
                    currentDisposable =
                            LocationService.getInstance().getLocationUpdates(locationParams)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .doOnError(throwable ->
                                    {
                                        throwable.printStackTrace();
                                    })
                                    .subscribe(new BaseLocationService.DefaultLocationDisposable()
                                    {
                                        // Every emitted fix goes to successCallback, which chooses
                                        // between a success and an error reply.
                                        @Override
                                        public void accept(BaseLocationService.LocationInfo locationInfo)
                                        {
                                            successCallback(locationInfo);
                                        }

                                        @Override
                                        public void error(Throwable throwable)
                                        {
                                            // A TimeoutException is reported to JS as code 3; any
                                            // other error is reported as code 2.
                                            if (throwable instanceof TimeoutException)
                                            {
                                                JsonObject error = new JsonObject();
                                                error.addProperty("code", TIMEOUT);
                                                jsCallbackContext.error(error);
                                            }
                                            else
                                            {
                                                JsonObject error = new JsonObject();
                                                error.addProperty("code", POSITION_UNAVAILABLE);
                                                jsCallbackContext.error(error);
                                            }
                                        }
                                    }, new Consumer<Throwable>()
                                    {
                                        // Applies the same timeout-or-unavailable mapping as
                                        // error() above, for errors passed to this consumer.
                                        @Override
                                        public void accept(Throwable throwable) throws Exception
                                        {
                                            if (throwable instanceof TimeoutException)
                                            {
                                                JsonObject error = new JsonObject();
                                                error.addProperty("code", TIMEOUT);
                                                jsCallbackContext.error(error);
                                            }
                                            else
                                            {
                                                JsonObject error = new JsonObject();
                                                error.addProperty("code", POSITION_UNAVAILABLE);
                                                jsCallbackContext.error(error);
                                            }
                                        }
                                    }, new Action()
                                    {
                                        // Completion sends nothing to JS.
                                        @Override
                                        public void run() throws Exception
                                        {
                                        }
                                    });

                    // Kept so that onDestroy can dispose it even after currentDisposable is
                    // replaced by a later request.
                    disposables.add(currentDisposable);
                    break;

                default:
                    break;

            }

        }
    }

    /**
     * Static check of the GPS provider for any given context; it gives the same answer as
     * checkGpsStatus but does not need the web view.
     */
    public static final boolean isOPen(final Context context)
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);


        if (gps)
        {
            return true;
        }

        return false;

    }

    /**
     * Turns one fix into the JS position object, or sends code 2 when the service marks the fix
     * with type -1 or its coordinates fail validation.
     */
    private void successCallback(final BaseLocationService.LocationInfo locationInfo)
    {
        int type = locationInfo.getType();
        if (type == -1)
        {
            JsonObject error = new JsonObject();
            error.addProperty("code", POSITION_UNAVAILABLE);
            jsCallbackContext.error(error);
        }
        else
        {
            JsonObject resultObject = new JsonObject();
            // Here code carries the fix's coordinate type, not an error code.
            resultObject.addProperty("message", getString(R.string.locate_success));//message
            resultObject.addProperty("code", locationInfo.getCoorType());//coorType

            JsonObject coordsObject = new JsonObject();
            double latitude = locationInfo.getLatitude();
            double longitude = locationInfo.getLongitude();
            double altitude = locationInfo.getAltitude();
            float accuracy = locationInfo.getRadius();

            // The fix supplies no altitude accuracy, so 0.0 is always sent.
            double altitudeAccuracy = 0.0;
            double direction = locationInfo.getDirection();
            double speed = locationInfo.getSpeed();
            // A non-empty gpsTime is parsed as a long; an empty one falls back to the current
            // time.
            long timestamp = locationInfo.getGpsTime().isEmpty() ? System.currentTimeMillis() : Long.parseLong(locationInfo.getGpsTime());


            // Rejects a fix whose latitude equals its longitude, such as 0.0 and 0.0, and any
            // latitude whose Java text form uses an exponent. For example, 1.0E-4 prints as
            // "1.0E-4", indexOf("E") gives 3 and the fix is refused, while 31.2 gives -1 and
            // passes.
            if ((latitude != longitude) && (String.valueOf(latitude).indexOf("E") <= 0))
            {
                String message = "";
                coordsObject.addProperty("latitude", latitude);
                coordsObject.addProperty("longitude", longitude);
                coordsObject.addProperty("altitude", altitude);
                coordsObject.addProperty("accuracy", accuracy);
                coordsObject.addProperty("altitudeAccuracy", altitudeAccuracy);
                coordsObject.addProperty("heading", direction);
                coordsObject.addProperty("speed", speed);
                resultObject.add("coords", coordsObject);
                resultObject.addProperty("timestamp", timestamp);

                Activity ctx = mMundoWebView.getMundoActivity();

                // The reverseGeocoding field comes from the request that started this fix; without
                // it "address" is an empty string, although addressDetail is still filled.
                if (this.reverseGeocoding)
                {
                    message = (locationInfo.getAddrStr() != null) ? locationInfo.getAddrStr() : "";
                }

                JsonObject addressDetail = new JsonObject();
                String city = StringUtils.defaultString(locationInfo.getCity());
                String district = StringUtils.defaultString(locationInfo.getDistrict());
                String province = StringUtils.defaultString(locationInfo.getProvince());
                String street = StringUtils.defaultString(locationInfo.getStreet());
                String streetNumber = StringUtils.defaultString(locationInfo.getStreetNumber());
                addressDetail.addProperty("city", city);
                addressDetail.addProperty("district", district);
                addressDetail.addProperty("province", province);
                addressDetail.addProperty("street", street);
                addressDetail.addProperty("streetNumber", streetNumber);
                resultObject.addProperty("address", message);
                resultObject.add("addressDetail", addressDetail);

                //save cache
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(ctx);
                // The cache is written before the callback and committed synchronously, so a later
                // request with a maximumAge can reuse it at once.
                SharedPreferences.Editor editor = preference.edit();
                String cachedLocationInfo = resultObject.toString();
                editor.putString(CACHED_LOCATION, cachedLocationInfo);
                editor.commit();
                // Missing address fields are already sent as empty strings.
                JsonObject parseToJsonObject = JsonUtils.parseToJsonObject(resultObject.toString());
                jsCallbackContext.success(parseToJsonObject);
            }
            else
            {
                JsonObject error = new JsonObject();
                error.addProperty("code", POSITION_UNAVAILABLE);
                jsCallbackContext.error(error);
            }

        }
    }


    /**
     * Handles the picker opened by requestLocation; only request code BAIDU is acted on, and
     * result codes other than OK and CANCELED are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case BAIDU:

                    JsonObject res = new JsonObject();
                    res.addProperty("message", getString(R.string.locate_success));//message
                    res.addProperty("code", "");

                    JsonObject cds = new JsonObject();
                    // Missing extras default to 0, so absent coordinates give 0 == 0 and are
                    // rejected with code 2 by the check below.
                    double lat = data.getDoubleExtra("latitude", 0);
                    double lng = data.getDoubleExtra("longitude", 0);
                    long timestamp = System.currentTimeMillis();

                    // 验证经纬度
                    if ((lat == lng) || (String.valueOf(lat).indexOf("E") > 0))
                    {
                        JsonObject errObject = new JsonObject();
                        errObject.addProperty("code", POSITION_UNAVAILABLE);
                        jsCallbackContext.error(errObject);
                        return;
                    }

                    cds.addProperty("latitude", lat);
                    cds.addProperty("longitude", lng);

                    JsonObject optionalCds = new JsonObject();
                    double orginalLat = data.getDoubleExtra("optionalLatitude", 0);
                    double orginalLng = data.getDoubleExtra("optionalLongitude", 0);

                    // The optional point uses the same test; when it fails, the main coordinates
                    // are copied in, so optionalCoords then matches coords.
                    if ((orginalLat == orginalLng) || (String.valueOf(orginalLat).indexOf("E") > 0))
                    {
                        orginalLat = lat;
                        orginalLng = lng;
                    }

                    optionalCds.addProperty("latitude", orginalLat);
                    optionalCds.addProperty("longitude", orginalLng);

                    res.add("optionalCoords", optionalCds);
                    res.add("coords", cds);
                    // Both timestamps are the time the result arrived here, not the time of any
                    // fix.
                    res.addProperty("optionalTimestamp", timestamp);
                    res.addProperty("timestamp", timestamp);

                    JsonObject addressDetail = new JsonObject();
                    String city = StringUtils.defaultString(data.getStringExtra("city"));
                    String province = StringUtils.defaultString(data.getStringExtra("province"));
                    String streetNumber = StringUtils.defaultString(data.getStringExtra("streetNumber"));
                    String address = StringUtils.defaultString(data.getStringExtra("address"));
                    addressDetail.addProperty("city", city);
                    addressDetail.addProperty("province", province);
                    addressDetail.addProperty("streetNumber", streetNumber);
                    // The picker supplies no district or street, so both are sent empty and the
                    // keys match those of successCallback's addressDetail.
                    addressDetail.addProperty("district", "");
                    addressDetail.addProperty("street", "");

                    JsonObject optionalAddressDetail = new JsonObject();
                    String optionalCity = StringUtils.defaultString(data.getStringExtra("optionalCity"));
                    String optionalProvince = StringUtils.defaultString(data.getStringExtra("optionalProvince"));
                    String optionalStreetNumber = StringUtils.defaultString(data.getStringExtra("optionalStreetNumber"));
                    String optionalAddress = StringUtils.defaultString(data.getStringExtra("optionalAddress"));
                    optionalAddressDetail.addProperty("city", optionalCity);
                    optionalAddressDetail.addProperty("province", optionalProvince);
                    optionalAddressDetail.addProperty("streetNumber", optionalStreetNumber);
                    optionalAddressDetail.addProperty("district", "");
                    optionalAddressDetail.addProperty("street", "");
                    res.addProperty("optionalAddress", optionalAddress);
                    res.add("optionalAddressDetail", optionalAddressDetail);


                    res.addProperty("address", address);
                    res.add("addressDetail", addressDetail);
                    JsonObject parseToJsonObject = JsonUtils.parseToJsonObject(res.toString());
                    jsCallbackContext.success(parseToJsonObject);

                    break;
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            switch (requestCode)
            {
                // Leaving the picker without a result reports code 5.
                case BAIDU:
                    JsonObject callbackJson = new JsonObject();
                    callbackJson.addProperty("code", CANCLE);
                    jsCallbackContext.error(callbackJson);
                    break;
            }
        }
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked, so coarse permission alone counts as not granted.
     */
    private boolean checkLocationPermission()
    {
        Context context = mMundoWebView.getMundoActivity();
        int permissionFine = ContextCompat.checkSelfPermission((Activity) context, "android.permission.ACCESS_FINE_LOCATION");
        if (permissionFine == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        return false;
    }


    /**
     * 判断Gps是否打开
     */
    public boolean checkGpsStatus()
    {
        // Reads the GPS provider state through the web view's activity; requestLocation acts on it
        // only for GPS-type requests.
        Activity ctx = mMundoWebView.getMundoActivity();
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
