package com.brarara.service.entity;

/**
 * A city of the HERE city table (hereCities.json). localizedName is the name in the local
 * language, used for the km screens.
 */
public class HereCity {

    private long cityId;

    private String cityName;

    private String countryName;

    private String stateName;

    private String localizedName;

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public void setLocalizedName(String localizedName) {
        this.localizedName = localizedName;
    }
}
