package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one group with its id, type, cpp_id, name and image, plus a list of PinpailistItemList
 * entries.
 */
public class SpecialListBean implements Serializable {

    public int id;
    public int type;
    public int cpp_id;
    public String name;
    public String image;
    /**
     * list starts as an empty ArrayList, so callers can iterate or add without a null check unless
     * the field is later replaced with null.
     */
    public List<PinpailistItemList> list = new ArrayList<PinpailistItemList>();
}
