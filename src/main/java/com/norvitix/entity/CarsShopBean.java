/*
 * Groups one page of rows with a hot list plus size and type ints; the constructor creates both
 * lists, so they start empty, not null.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarsShopBean implements Serializable
{
    public List<PinpailistItemList> hotList;
    public List<CarsShopListItemBean> rows;
    public int size;
    public int type;
    
    public CarsShopBean() {
        this.hotList = new ArrayList<PinpailistItemList>();
        this.rows = new ArrayList<CarsShopListItemBean>();
    }
}
