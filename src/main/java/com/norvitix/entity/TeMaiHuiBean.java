package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds one named result group with an int total, a firstFlag string and a list of TeMaiHuiList
 * rows.
 */
public class TeMaiHuiBean implements Serializable {
    public String name;
    public int total;
    public String  firstFlag;
    public ArrayList<TeMaiHuiList> list;

    /**
     * As a non-static inner class, TeMaiHuiList needs an enclosing TeMaiHuiBean to be created, and
     * it carries that outer object along when serialized.
     */
    public class TeMaiHuiList implements Serializable {
        public String cpp_name;
        public String second_name;
        public String cpp_detail_name;
        public String car_detail_name;
        public String cpp_detail_id;
        public String id;
        public String dealer_price;
        public int zhi_dao_jia;
        public String level;
        public String cpp_detail_image;
        public String picture;
        /**
         * map_lat and map_lng are strings here, so they must be parsed before numeric use, unlike
         * the double fields in SaleDetailBeen.
         */
        public String map_lat;
        public String map_lng;
        public String map_province;
        public String map_city;


    }
}
