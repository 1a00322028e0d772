/*
 * Plain pair of city_id and city_name strings with no behaviour.
 */
package com.norvitix.entity;

public class CityGropon
{
    public String city_id;
    public String city_name;
}
