/*
 * Serializable group with a name, a total, a flag and a list of the nested PinPaisList entries.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PinPaisBean implements Serializable {
    public String name;
    public int total;
    public String firstFlag;

    public ArrayList<PinPaisList> list;

    /**
     * This is a non-static inner class, so each entry holds a hidden reference to its PinPaisBean
     * and needs one to be created; serializing an entry also writes the outer bean.
     */
    public class PinPaisList implements Serializable{
        public String cpp_detail_id;
        public String cpp_id;
        public String    second_name;
        public String    cpp_name;
        public String    cpp_detail_name;
        public String    picture;
        public int level;
        public String dealer_price;
    }
}
