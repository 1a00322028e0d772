/*
 * Holds one car entry. zhi_dao_jia and car_detail_id are ints, so they read as 0 when unset.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class SaleDetailCarDetailBeen implements Serializable {
    public int zhi_dao_jia;
    public String con1;
    public String con2;
    public int car_detail_id;
    public String car_detail_name;
}
