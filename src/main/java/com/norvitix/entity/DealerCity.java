/*
 * Groups a city's id and name with its Dealer list in s4_info and an int num kept apart from that
 * list's size.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

public class DealerCity implements Serializable
{
    public String city_id;
    public String city_name;
    public int num;
    public List<Dealer> s4_info;
}
