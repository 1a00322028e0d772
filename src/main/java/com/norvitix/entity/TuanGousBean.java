package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds one named result group with an int total, a firstFlag string and a list of TuanGousList
 * rows.
 */
public class TuanGousBean implements Serializable {
    public String name;
    public int total;
    public String firstFlag;
    public ArrayList<TuanGousList> list;

    /**
     * TuanGousList is a non-static inner class, so every row holds a reference to its outer
     * TuanGousBean and needs one to be created.
     */
    public class TuanGousList implements Serializable {
        public String car_detail_name;
        public String tid;
        public String cpp_detail_name;
        public String tgcdid;
        public int baoming_count;
        public String cpp_name;
        public int cpp_detail_id;
        /**
         * price1 to price3 and u_count1 to u_count3 are six separate int fields, and each reads 0
         * when unset.
         */
        public int price1;
        public int price2;
        public int price3;
        public int u_count1;
        public int u_count2;
        public int u_count3;
        public int desc_price;
        public int desc_xc;
        public int desc_type;
        public  long end_time;
    }
}
