package com.norvitix.entity;

/**
 * Holds one entry made of an int id and an image string.
 */
public class SaleZanzhu {

    public int id;
    public String image;
}
