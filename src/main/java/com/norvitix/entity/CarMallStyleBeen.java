/*
 * Serializable car mall row with ids, a name, arr_mode and type values, and its list of item
 * cells.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

public class CarMallStyleBeen implements Serializable {

    public String id;
    public String pingdao_id;
    public int arr_mode;
    public int type;
    public String name;
    public List<CarMallItemBeen> cellList;
}
