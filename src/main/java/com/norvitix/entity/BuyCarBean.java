/*
 * Purchase-page payload whose shop and special-price lists start empty, whose two adverts start
 * null, and whose apply_count is kept as a String.
 */
package com.norvitix.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 果铁购车
 */
public class BuyCarBean
{
    public List<BuyCarShopBean> shopList = new ArrayList<>();
    public List<QctmDataTejiaBean> tejiacheList = new ArrayList<>();
    public BuyCarAdBean top_adv; //顶部广告
    public BuyCarAdBean mid_adv; //中部广告
    public String apply_count;//组团参与人数
}
