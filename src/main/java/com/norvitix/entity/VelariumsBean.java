package com.norvitix.entity;

import java.io.Serializable;

/**
 * Holds one item made of string text fields, an action string and an int apos.
 */
public class VelariumsBean implements Serializable{

    public String id;
    public String title;
    public String digest;
    public String cover_image;
    public String note;
    public String action;
    public int apos;
}
