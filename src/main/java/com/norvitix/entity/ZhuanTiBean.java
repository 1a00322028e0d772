package com.norvitix.entity;

import java.io.Serializable;

/**
 * Holds an id, name, image, start_time and end_time, all as strings.
 */
public class ZhuanTiBean implements Serializable {
    public String id;
    public String name;
    public String image;
    public String start_time;
    public String end_time;
}
