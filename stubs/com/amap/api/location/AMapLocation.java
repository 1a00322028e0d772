package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's location fix (its location service is a device that can't be had here): a
 * Location with its address parts and an error code (0 is a fix).
 */
public class AMapLocation extends Location {
    private String country, province, city, district, address, adCode;
    private int errorCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    /** A copy of the location, with its address parts if it is an AMapLocation. */
    public AMapLocation(Location location) {
        super(location);
        if (location instanceof AMapLocation) {
            AMapLocation a = (AMapLocation) location;
            country = a.country;
            province = a.province;
            city = a.city;
            district = a.district;
            address = a.address;
            adCode = a.adCode;
            errorCode = a.errorCode;
        }
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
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

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    void setAddress(String address) {
        this.address = address;
    }

    public String getAdCode() {
        return adCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
