package com.norvitix.entity;

import java.io.Serializable;

/**
 * Holds an int cityId plus cityName, name, emp_card, idcar and two id_card_ strings.
 */
public class UpgradeAdvisorBean implements Serializable{
    public int cityId;
    public String emp_card;
    public String name;
    public String idcar;
    public String id_card_positive;
    public String id_card_reverse;
    public String cityName;
}
