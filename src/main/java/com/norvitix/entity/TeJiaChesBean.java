package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds one named result group with an int total, a firstFlag string and a list of TeJiaChesList
 * rows.
 */
public class TeJiaChesBean implements Serializable {
    public String name;

    public int total;
    public String firstFlag;

    public ArrayList<TeJiaChesList> list;

    /**
     * TeJiaChesList is a non-static inner class, so each instance keeps a reference to an
     * enclosing TeJiaChesBean. Creating a row therefore needs an outer object, and serializing a
     * row also serializes that outer object.
     */
    public class TeJiaChesList implements Serializable {

        public String cpp_name;
        public String cpp_detail_name;
        public String car_detail_name;
        public String id;
        public int current_price;
        public int zhi_dao_jia;
        public String cpp_detail_image;
        public int ziying;
        public int shoufu;
        public int price_type;
        public String yi_chu_shou;

    }
}
