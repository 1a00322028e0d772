/*
 * Groups car entries under one set of cpp fields. The individual entries are held as a list of
 * SaleDetailCarDetailBeen.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

public class SaleDetailCarBeen implements Serializable {

    public String cpp_id;
    public String cpp_detail_image;
    public String cpp_detail_id;
    public String cpp_detail_name;
    public List<SaleDetailCarDetailBeen> car_list;
}
