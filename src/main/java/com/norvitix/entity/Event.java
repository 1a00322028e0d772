/*
 * Bundles a Huodong object, an int isBaoming and the pinpaiList of EventBrandList entries.
 */
package com.norvitix.entity;

import java.util.List;

public class Event
{
    public Huodong huodong;
    public int isBaoming;
    public List<EventBrandList> pinpaiList;
}
