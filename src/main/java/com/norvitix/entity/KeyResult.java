/*
 * Row of the search_record table, mapped through the afinal SQLite annotations with the @Id field
 * id as its key. It stores brand and series ids and names, a dealer price, a flag, an offer count,
 * a logo and a creation date. Each of these values is reached through a getter and a setter named
 * after its field.
 */
package com.norvitix.entity;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "search_record")
public class KeyResult {
    /**
     * id is a boxed Integer and stays null until it is assigned.
     */
    @Id
    private Integer id;
    private Integer firstId;    //品牌Id
    private Integer thirdId;    //车系Id
    private String thirdName;   //车系名称
    private String firstName;   //品牌名称
    private String dealer_price;//经销商报价
    private Integer flag;       //区别
    /**
     * offerCount alone starts at 0; the other Integer fields start null, and unboxing a null
     * returned by their getters throws NullPointerException.
     */
    private Integer offerCount = 0;
    private String logo_image;
    /**
     * create_time is a java.util.Date, unlike the String timestamps that most other records here
     * use.
     */
    private Date create_time;

    public String getDealer_price() {
        return dealer_price;
    }

    public void setDealer_price(String dealer_price) {
        this.dealer_price = dealer_price;
    }

    public Integer getOfferCount() {
        return offerCount;
    }

    public void setOfferCount(Integer offerCount) {
        this.offerCount = offerCount;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getThirdName() {
        return thirdName;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public Integer getThirdId() {
        return thirdId;
    }

    public void setThirdId(Integer thirdId) {
        this.thirdId = thirdId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLogo_image() {
        return logo_image;
    }

    public void setLogo_image(String logo_image) {
        this.logo_image = logo_image;
    }

    public Integer getFirstId() {
        return firstId;
    }

    public void setFirstId(Integer firstId) {
        this.firstId = firstId;
    }

}
