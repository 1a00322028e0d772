/*
 * A shop list that starts empty, plus a consultant entry typed as BuyCarAdBean.
 */
package com.norvitix.entity;

import java.util.ArrayList;
import java.util.List;

/**
 *品牌经销商
 */
public class BuyCarShopListBean
{
    public List<BuyCarShopBean> shopList=new ArrayList<>();
    public BuyCarAdBean consultant;
}
