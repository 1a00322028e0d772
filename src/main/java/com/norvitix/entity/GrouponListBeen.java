/*
 * Serializable list response with shared server, start and end times and ding_jin, plus a car list
 * and a brand list.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

public class GrouponListBeen implements Serializable{

    public long serverTime;
    public long start_time;
    public long end_time;
    public String ding_jin;
    public List<GrouponListCarBeen> cars;
    public List<GrouponBrandBeen> pinPaiList;
}
