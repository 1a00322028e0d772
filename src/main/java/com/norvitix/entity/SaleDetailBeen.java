/*
 * Carries one sale detail as public fields: scalar text, map coordinates and names, and three
 * nested lists of SaleDetailCarBeen, SaleDetailPictureBeen and NewsListItem entries.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

public class SaleDetailBeen implements Serializable{

    public String top_img;
    public String title;
    public String canzhan_cpp;
    public String start_time;
    public String end_time;
    public String map_city_id;
    public String map_province_id;
    public String map_name;
    /**
     * map_lat and map_lng are doubles, so an absent value reads as 0.0 rather than null and cannot
     * be told apart from a real zero.
     */
    public double map_lat;
    public double map_lng;
    public String map_city;
    public String map_province;
    public String pmd_list;
    public String deposit_gift;
    public String baoming_gift;
    public String cover_image;
    public String status;
    public String result;
    public List<SaleDetailCarBeen> juhui_chexing;
    public List<SaleDetailPictureBeen> xianchangImage;
    public List<NewsListItem> zixunList;
}
