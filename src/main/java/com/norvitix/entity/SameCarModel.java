package com.norvitix.entity;

import java.io.Serializable;

/**
 * Holds one car model with an int id, an alias name, a picture and a dealer_price string.
 */
public class SameCarModel implements Serializable{

    public int id;
    public String alias_name;
    public String picture;
    public String dealer_price;
}
