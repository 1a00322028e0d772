/*
 * Serializable dealer record; map_lat and map_lng are primitive doubles, so they read 0.0 when
 * never set.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class Dealer implements Serializable
{
    public String id;
    public double map_lat;
    public double map_lng;
    public String name;
    public String sale_address;
}
