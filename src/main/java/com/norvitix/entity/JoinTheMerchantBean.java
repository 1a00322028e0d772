/*
 * Serializable form that holds every value as a String, including lat and lng, so the coordinates
 * need parsing before any numeric use.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class JoinTheMerchantBean implements Serializable {
    public String bmName;
    public String cityId;
    public String addr;
    public String userName;
    public String lImage;
    public String dealerCpps;
    public String cityName;
    public String name;
    public String lat;
    public String fName;
    public String lng;
    public String tel;
    public String nameCity;
}
