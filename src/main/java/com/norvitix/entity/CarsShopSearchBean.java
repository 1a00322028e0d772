/*
 * Flattens one search result row, its three index_desc text fields and a hot list into a single
 * Serializable object with no behaviour.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarsShopSearchBean implements Serializable
{
    public String car_detail_name;
    public String cpp_detail_image;
    public String cpp_detail_name;
    public String cpp_name;
    public int current_price;
    public int id;
    public String index_desc1;
    public String index_desc2;
    public String index_desc3;
    public List<PinpailistItemList> hotList;
    public String monthFor;
    public String pNum;
    public int price_type;
    public String shoufu;
    public int status;
    public int type;
    public int yi_chu_shou;
    public int zhi_dao_jia;
    public int ziying;
    
    /**
     * Only hotList is initialised, to an empty list; the other reference fields stay null and the
     * int fields 0 until set.
     */
    public CarsShopSearchBean() {
        this.hotList = new ArrayList<PinpailistItemList>();
    }
}
