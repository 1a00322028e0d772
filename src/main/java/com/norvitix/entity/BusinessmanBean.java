/*
 * Dealer-page payload of top adverts, a phone number and three lists; each list field starts as an
 * empty ArrayList, so it is non-null until something assigns null.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 头部经销商
 */
public class BusinessmanBean implements Serializable
{
    public List<Advert> topAdv = new ArrayList<>();
    public String tel;
    public List<SelfSupport> self_support = new ArrayList<>();
    public List<LatestSource> latest_source = new ArrayList<>();
    public List<LatestSource> demand_info = new ArrayList<>();
}
