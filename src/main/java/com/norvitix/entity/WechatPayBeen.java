package com.norvitix.entity;

/**
 * Holds payment request values as strings, including timestamp and sign, plus an oid. None of them
 * is checked or derived here.
 */
public class WechatPayBeen {

    public String noncestr;
    public String partnerid;
    public String package_c;
    public String prepayid;
    public String appid;
    public String sign;
    public String oid;
    public String timestamp;
}
