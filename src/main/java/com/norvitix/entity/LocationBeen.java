/*
 * Serializable record of brand, series and level ids and names, with a dealer price, images, nine
 * float score fields, and review and image counts.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class LocationBeen implements Serializable {
    public int thirdId;     //车系id
    public int firstId;     //品牌id
    public int   level;       //0 代表全国，3代表省，4代表市，5代表县
    public int secondId;
    public int yi_che_pin_pai_id;
    public String secondName;
    public String dealer_price;
    public String logo_logo_image;
    public String picture;
    public String thirdName;
    public String firstName;

    /**
     * These scores are floats here, while MouthListBeen keeps most of the same score names as
     * Strings.
     */
    public float zong_he_score;     //总分
    public float kong_jian_score;
    public float xing_jia_bi_score;
    public float wai_guan_score;
    public float shu_shi_du_score;
    public float nei_shi_score;
    public float pei_zhi_score;
    public float dong_li_score;
    public float cao_kong_score;
    public int review_count;
    public int image_total;
    public int ycppdid;

}
