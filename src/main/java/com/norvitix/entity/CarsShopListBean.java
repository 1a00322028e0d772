/*
 * Pairs rows and a hot list with a total count; both lists are created empty in the constructor,
 * so callers can iterate or add without null checks.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarsShopListBean implements Serializable
{
    public List<PinpailistItemList> hotList;
    public List<CarsShopListItemBean> rows;
    public int total;
    
    public CarsShopListBean() {
        this.hotList = new ArrayList<PinpailistItemList>();
        this.rows = new ArrayList<CarsShopListItemBean>();
    }
}
