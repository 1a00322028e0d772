package com.norvitix.entity;

/**
 * Holds a phone string with a cpp_detail name and id, all kept as strings.
 */
public class UserPhoneAndCarBeen {
    public String phone;
    public String cpp_detail_name;
    public String cpp_detail_id;
}
