/*
 * Serializable row carrying two cars side by side: the unsuffixed fields describe the first and
 * the fields ending in 2 describe the second. Each car has its own name, image, brand, current and
 * guide prices, price type, down payment and monthly figure, all as ints or Strings.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class QctmDataTejiaBean implements Serializable{
    public int id;
    /**
     * When a row holds only one car, the 2-suffixed ints read 0 and the Strings read null, so
     * readers can test id2 or a name to detect this.
     */
    public int id2;
    public String car_detail_name;
    public String car_detail_name2;
    public String cpp_detail_image2;
    public String cpp_detail_name2;
    public String cpp_name2;
    public int current_price2;
    public int price_type2;
    public int zhi_dao_jia2;
    public int shoufu2;
    public int monthFor2;
    public String cpp_detail_image;
    public String cpp_detail_name;
    public String cpp_name;
    public int current_price;
    public int price_type;
    public int zhi_dao_jia;
    public int shoufu;
    public int monthFor;
}
