/*
 * One brand entry, cpp_id and cpp_name, that holds its chexiList of EventCarsList items.
 */
package com.norvitix.entity;

import java.util.List;

public class EventBrandList
{
    public List<EventCarsList> chexiList;
    public int cpp_id;
    public String cpp_name;
}
