package com.norvitix.entity;

/**
 * Holds one selectable option as an int id and a name.
 */
public class SelectListBean {
    public int id;
    public String name;
}
