/*
 * Location facade: the backend behind mBaseLocationService is chosen once from the configured
 * edition. GPS readings, city lists and selections, last-known address parts and distance
 * formatting are forwarded to that backend unchanged. Two methods work differently:
 * getDisplayCityName picks a city's display name from the app language and edition, and getCityId
 * reverse-geocodes through a freshly built NationalLocationService.
 */
package com.brarara.service.service;

import com.brarara.android.location.config.LocationParams;
import com.brarara.service.entity.City;

import io.reactivex.Observable;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 定位服务
 */
public class LocationService extends BaseService {

    /**
     * Edition-specific location backend; every method below except getDisplayCityName and
     * getCityId delegates to it.
     */
    private BaseLocationService mBaseLocationService;

    /**
     * Any edition other than "zh" gets a NationalLocationService; the edition comes from the
     * inherited mSysConfig.
     */
    public LocationService() {
        if (!"zh".equals(mSysConfig.edition)) {
           mBaseLocationService = new NationalLocationService();
        }
    }

    /**
     * Returns the holder's instance, constructed on the first call.
     */
    public static synchronized LocationService getInstance() {
        return LocationServiceHolder.INSTANCE;
    }

    /**
     * 获得GPS最后一个定位
     * @return
     */
    public Observable<BaseLocationService.LocationInfo> getLastKnownGPSLocation() {
        return mBaseLocationService.getLastKnownGPSLocation();
    }

    /**
     * 获得定位位置
     * @param params 参数
     * @return
     */
    public Observable<BaseLocationService.LocationInfo> getUpdatedGPSLocation(LocationParams params) {
        return mBaseLocationService.getUpdatedGPSLocation(params);
    }

    /**
     * 获取选中的城市信息
     * @return
     */
    public City getSelectedCity() {
        return mBaseLocationService.getSelectedCity();
    }

    /**
     * 设置选中城市Id
     * @param city
     * @return
     */
    public void setSelectedCity( long city) {
       mBaseLocationService.setSelectedCity(city);
    }

    public void setGPSCity(long cityId){
        mBaseLocationService.setGPSCity(cityId);
    }

    /**
     * 获取GPS定位的城市信息
     * @return
     */
    public City getGpsCity() {
        return mBaseLocationService.getGpsCity();
    }

    /**
     * 上次获得的经纬度
     * @return
     */
    public double[] getLocation() {
       return mBaseLocationService.getLocation();
    }

    /**
     * 初始化城市信息
     * @return
     */
    public boolean initCities() {
        return mBaseLocationService.initCities();
    }

    public List<City> getCities() {
        return mBaseLocationService.getCities();
    }

    public City getCity(Long selectedCity) {
        return mBaseLocationService.getCity(selectedCity);
    }

    public List<City> getCities(Long[] cityIds) {
        return mBaseLocationService.getCities(cityIds);
    }

    public City getDefaultCity() {
        return mBaseLocationService.getDefaultCity();
    }

    /**
     * 获取最后一次定位的省份
     * @return
     */
    public String getProvince() {
        return mBaseLocationService.getProvince();
    }

    /**
     * 获取国家英文简称
     * @return
     */
    public String getCountry() {
        return mBaseLocationService.getCountry();
    }

    /**
     * 获取最后一次定位的城市地区代码
     * @return
     */
    public String getDistrict() {
        return mBaseLocationService.getDistrict();
    }

    /**
     * 获取最后一次定位的街道
     * @return
     */
    public String getStreet() {
        return mBaseLocationService.getStreet();
    }

    /**
     * 尽可能快地从可用的位置提供程序获取最后一个已知位置。
     *
     * 请注意，到目前为止报告的最后位置可能已经很旧了。
     * @return
     */
    public Observable<BaseLocationService.LocationInfo> getLastKnownLocation() {
        return mBaseLocationService.getLastKnownLocation();
    }

    /**
     * 获取GPS定位的城市信息
     * @param cityName
     * @return
     */
    public City getGPSCity(String cityName) {
        return mBaseLocationService.getGPSCity(cityName);
    }


    /**
     * 获取定位Observable
     * @param params
     * @return
     */
    public Observable<BaseLocationService.LocationInfo> getLocationUpdates(LocationParams params) {
        return mBaseLocationService.getLocationUpdates(params);
    }

    /**
     * 计算距离
     * @param latitude
     * @param longitude
     * @return
     */
    public String calculateDualDistance(double latitude, double longitude) {
        return  mBaseLocationService.calculateDualDistance(latitude, longitude);
    }

    /**
     * 获取城市名称
     * @param city City对象
     * @return
     */
    public String getDisplayCityName(City city) {
        String language = SystemService.getInstance().getLanguage();
        // An empty or null language falls back to the city's primary name.
        if (StringUtils.isEmpty(language)){
            return city.getName();
        }
        String  displayCityName;
        // Choice by language: "zh-CN" gives getName(); "km" on the Cambodia edition gives the
        // localized name of the city found by its English name; any other language, such as "en",
        // gives getEname().
        if (language.contains("zh")){
            displayCityName = city.getName();
        }else if (language.contains("km") && SystemService.getInstance().isCambodiaEdition()){
            displayCityName = city.getEname() != null && NationalLocationService.getInstance().getCityByCityName(city.getEname()) != null
                    ? NationalLocationService.getInstance().getCityByCityName(city.getEname()).getLocalizedName()
                    : "";
            // If no city matches the English name, or its localized name is empty, the English
            // name is used instead.
            if("".equals(displayCityName) || displayCityName == null){
                displayCityName = city.getEname();
            }
        }else {
            displayCityName = city.getEname();
        }
        // A city without an English name still gets a name: for example, language "en" with ename
        // null returns getName().
        if (displayCityName == null){
            displayCityName = city.getName();
        }
        return displayCityName;
    }

    public boolean isSelect() {
        return mBaseLocationService.isSelect();
    }

    public void updateCity() {
        mBaseLocationService.updateCity();
    }

    /**
     * 获取地区id
     * @param latitude 纬度
     * @param longitude 经度
     * @param flag
     * @return
     */
    public Observable<Long> getCityId(double latitude, double longitude, int flag) {
        // The coordinates go to a new NationalLocationService rather than mBaseLocationService, so
        // this path does not depend on the edition chosen in the constructor.
        NationalLocationService nationalLocationService = new NationalLocationService();
        return nationalLocationService.geoCoderReverse(latitude,longitude);
    }

    private static final class LocationServiceHolder {
        public static final LocationService INSTANCE = new LocationService();
    }
}
