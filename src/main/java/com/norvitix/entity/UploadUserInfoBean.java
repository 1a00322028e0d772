package com.norvitix.entity;

/**
 * Holds four gouche_ string fields: name, phone, time and zhifu.
 */
public class UploadUserInfoBean {
    public String gouche_name;
    public String gouche_phone;
    public String gouche_time;
    public String gouche_zhifu;
}
