/*
 * Carries one car entry in public fields; the constructor only seeds image with a fixed URL
 * prefix, and every other field starts null.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class CarsInfoBeen implements Serializable
{
    public String alias_id;
    public String alias_name;
    public String dealer_price;
    public String id;
    public String image;
    public String name;
    
    public CarsInfoBeen() {
        this.image = "http://www.carsite.example/file/a/carcover/";
    }
}
