/*
 * Serializable car mall title entry with id, name, type and its list of style rows.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

public class CarMallTitleBeen implements Serializable {

    public String id;
    public String name;
    public int type;
    public List<CarMallStyleBeen> rowList;
}
