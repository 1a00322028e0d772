/*
 * Collects everything one home-page load carries: banner and advert lists, city activities,
 * special and hot-selling cars, browsing and purchase history, brands, seckill and other lists,
 * plus a few counters and a phone number. Every list starts as an empty ArrayList, so readers can
 * iterate without null checks unless a field is reassigned to null. The non-list objects advert
 * and velariums stay null until set.
 */
package com.norvitix.entity;

import java.util.ArrayList;
import java.util.List;

public class QctmDataBean {
    public List<Advert> adverts = new ArrayList<>(); //banner
    /**
     * A single advert sits alongside the adverts list; it has no initializer, so it may be null.
     */
    public QctmDataAdvertBean advert;
    public List<QctmDataCityBean> cityInfo = new ArrayList<>();// 城市的活动
    public List<QctmDataIndexBean> index = new ArrayList<>();
    public List<QctmDataTejiaBean> tejiache = new ArrayList<>();// 特价车
    public List<QctmDataAdvertBean> qctmList = new ArrayList<>();
    public List<SpecialListBean> specialList = new ArrayList<>(); //直降好车
    public List<NowDayList> nowDayList = new ArrayList<>(); //当期热销车型
    public List<BrowseList> browseList = new ArrayList<>();//用户浏览过的车型
    public List<OrderList> orderList = new ArrayList<>();//最近购买列表
    public List<PinpaiList> pinpaiList = new ArrayList<>(); //热门车型品牌
    public List<QctmCarsInfoBean> indexCars = new ArrayList<>();
    public List<SeckillsBean> seckills = new ArrayList<>();  //秒杀车
    public List<JinRiBean> jinri = new ArrayList<>();
    public VelariumsBean velariums; //隐形车衣
    /**
     * The counters are ints, so a value that was never set reads 0; for num, 0 means no prize.
     */
    public int num;//中奖信息：0 ：未中奖，1中奖
    public int orderNum;//提交订单数
    public int peoNum;//围观人数
    public int show_type;
    public String tel;//400电话
    public int dealer_id;
}
