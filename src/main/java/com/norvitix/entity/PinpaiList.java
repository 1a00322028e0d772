/*
 * Serializable group with id, name, type, cpp_id and image, plus its PinpailistItemList entries.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 热门车型品牌
 */
public class PinpaiList implements Serializable {
   public int id;
   public String name;
   public int type;
   public int cpp_id;
   public String image;

    /**
     * The list starts empty rather than null, so iterating it is safe unless another list is
     * assigned in its place.
     */
    public List<PinpailistItemList> list = new ArrayList<>();
}
