package com.brarara.android.location.entity;

/**
 * A place: its coordinates and the address parts a geocoder gave for it. The location services'
 * fixes (BaseLocationService.LocationInfo) extend it with the details of the fix.
 */
public class LocationInfo {

    private double latitude;

    private double longitude;

    /**
     * The full address line ("" when a geocoder gave none, like the parts below).
     */
    private String addrStr = "";

    /**
     * Address parts a geocoder did not give stay "" (screens and the JS bridge put them into JSON
     * as text).
     */
    private String province = "";

    private String city = "";

    private String streetNumber = "";

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreetNumber() {
        return streetNumber;
    }
}
