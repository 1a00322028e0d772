/*
 * Serializable bean that flattens up to two cars into one object: the plain fields describe the
 * first car and the fields ending in 2 describe the second. It also carries its own copies of four
 * list types from QctmDataBean, each starting as an empty ArrayList.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 做耍车首页临时的bean
 */
public class QctmTempBean implements Serializable{
    /**
     * The first car has type and peoNum, which have no 2-suffixed counterpart, so those values
     * apply to the row as a whole or to the first car only.
     */
    public int id;//车型id
    public int type;
    public String cpp_detail_name;//车型名
    public int shoufu;//首付
    public int monthFor;//月供
    public int peoNum;//围观人数
    public String cpp_detail_image;//车型图片
    public String cpp_name;//品牌名
    public String car_detail_name;//车型车款名
    public int current_price;//现价
    public int price_type;
    public int zhi_dao_jia;//指导价
    /**
     * Unset second-car ints read 0 and Strings read null, which readers can use to detect a row
     * with a single car.
     */
    public int id2;
    public int shoufu2;//首付
    public int monthFor2;//月供
    public String cpp_detail_image2;//车型图片
    public int price_type2;
    public int current_price2;//现价
    public int zhi_dao_jia2;//指导价
    public String cpp_detail_name2;//车型名
    public String cpp_name2;//品牌名
    public String car_detail_name2;//车型车款名
    /**
     * These lists are never null at construction, so they can be appended to at once.
     */
    public List<QctmDataAdvertBean> qctmList = new ArrayList<>();
    public List<QctmDataCityBean> cityInfo = new ArrayList<>();// 城市的活动
    public List<QctmDataTejiaBean> tejiache = new ArrayList<>();// 特价车
    public List<QctmCarsInfoBean> indexCars = new ArrayList<>();
}
