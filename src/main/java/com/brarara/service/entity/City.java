package com.brarara.service.entity;

/**
 * A city row of the city tables. Coordinates are kept as the text the tables store.
 */
public class City {

    private long cityId;

    /**
     * Chinese name.
     */
    private String name;

    /**
     * English name.
     */
    private String ename;

    private String latitude;

    private String longitude;

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
