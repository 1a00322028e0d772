/*
 * One option as a key/value pair with a type code and an isCheck state.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class CarShopTitleItemBean implements Serializable{

    public String key;
    public String value;
    public int type;
    public boolean isCheck;
}
