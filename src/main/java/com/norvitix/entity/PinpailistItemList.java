package com.norvitix.entity;

import java.io.Serializable;

/**
 * 品牌条目
 */
public class PinpailistItemList implements Serializable {
    /**
     * Each item carries two cars: plain fields for the first, suffix 2 for the second. The
     * index_desc fields use "_2" instead.
     */
    public int id;
    public String cpp_name;//车品牌名称
    public int ziying;//自营：0 非自营，1自营
    public int price_type;//价格代表文案
    public String cpp_detail_name;//车品牌车型名称
    public String car_detail_name;//车品牌车型车款名称
    public String cpp_detail_image;//车品牌车型图标
    public int zhi_dao_jia;//车品牌车型车款指导价
    public int current_price;//车品牌车型车款现价
    public int yi_chu_shou;//车品牌车型车款已出售数量
    public String index_desc1;//对应价格类型描述
    public String index_desc2;//对应价格类型描述
    public String index_desc3;//对应价格类型描述
    /**
     * An id2 of 0 cannot be told apart from an unset second car.
     */
    public int id2;
    public String cpp_name2;//车品牌名称
    public int ziying2;//自营：0 非自营，1自营
    public int price_type2;//价格代表文案
    public String cpp_detail_name2;//车品牌车型名称
    public String car_detail_name2;//车品牌车型车款名称
    public String cpp_detail_image2;//车品牌车型图标
    public int zhi_dao_jia2;//车品牌车型车款指导价
    public int current_price2;//车品牌车型车款现价
    public String index_desc1_2;//对应价格类型描述
    public String index_desc2_2;//对应价格类型描述
    public String index_desc3_2;//对应价格类型描述
    public int yi_chu_shou2;//车品牌车型车款已出售数量

}
