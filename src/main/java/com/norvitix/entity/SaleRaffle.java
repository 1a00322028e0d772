/*
 * Holds one raffle item made of an image, a title and an int id.
 */
package com.norvitix.entity;

public class SaleRaffle {

    public String image;
    public String title;
    public int id;
}
