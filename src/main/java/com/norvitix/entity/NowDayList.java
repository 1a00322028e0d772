/*
 * Serializable row describing one car listing, with its prices, sales count and three description
 * strings.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class NowDayList implements Serializable {
    public String car_detail_name;
    /**
     * current_price and shoufu are long, while zhi_dao_jia and monthFor are int, so comparisons
     * between them widen the int side to long.
     */
    public long current_price;
    public int id;
    public String cpp_detail_image;
    public long shoufu;
    public int zhi_dao_jia;
    public int yi_chu_shou;
    public int price_type; // 	介绍文案(0无1无忧2直降金额)
    public int monthFor;//月供
    public int ziying;
    public String cpp_detail_name;
    public int pNum;
    public String index_desc1;
    public String index_desc2;
    public String index_desc3;
    public String cpp_name;
}
