/*
 * Serializable detail record made mostly of String fields; guide_price is the only int, and
 * carDemandId and car_demand_id are two separate fields that nothing here keeps in step.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class FaBuDetailBean implements Serializable
{
    public String carDemandId;
    public String carDetailId;
    public String carDetailName;
    public String car_demand_id;
    public String city_id;
    public String city_string;
    public String color_string;
    public String contact_number;
    public String cover_img;
    public String cppDetailId;
    public String cppId;
    public String effective_days;
    public int guide_price;
    public String inventory;
    public String publish_time;
    public String remark;
    public String cppName;
    public String cppdName;
    
    /**
     * cppName and cppdName start as empty strings rather than null, so joining them into text
     * never yields "null"; every other String field still starts null.
     */
    public FaBuDetailBean() {
        this.cppName = "";
        this.cppdName = "";
    }
}
