package com.norvitix.entity;

import java.io.Serializable;

/**
 * Serializable entry holding an activity's id, its city label and its prize text.
 */
public class QctmDataCityBean implements Serializable{
    public int id;
    public String map_city; // 活动区域的城市名称 eg：南宁站
    public String baoming_gift; // 奖品
}
