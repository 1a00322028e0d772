package com.norvitix.entity;

import java.io.Serializable;

/**
 * Holds one car entry as public fields, with reduced_price as an int and the ids and names as
 * strings.
 */
public class SelfSupport implements Serializable {

    public String car_self_id;// 自营Id
    public String carDetailName;// 车款名
    public int reduced_price; // 自营价
    public String cover_img;// 封面
    /**
     * cppName and cppdName start as empty strings, so reading them before assignment gives ""
     * rather than null.
     */
    public String cppName = "";
    public String cppdName = "";

}
