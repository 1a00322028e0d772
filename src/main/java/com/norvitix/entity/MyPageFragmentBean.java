/*
 * Holds the data for a user's personal page in public, mutable fields and has no logic of its own.
 * It implements Serializable but declares no serialVersionUID, so Java computes the stream
 * identity from the class shape and any field change alters it.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class MyPageFragmentBean implements Serializable{
    public int dealer_id;// 0未选择经销商或者选择了未开通经销商;-2 订单列表有车顾问,没有经销商;-1 人工经销商; 大于0 开通了自动经销商 非0 禁用自动经销商列表 仅限首页多头展示
    public int team_num ;//团队人数
    public int manager_uid ;//大顾问id
    public String manager_name ;//大顾问姓名
    public String manager_phone ;//大顾问电话
    public String manager_mess_name ;//大顾问默认消息的文字
    public String cityId ;
    public String cityName ;
    public String id ;
    public int ds_id;//当前经销商ID
    public String nick;
    public String head;
    public String birthday;
    /**
     * gold, score, level, focus and fans are Strings, so numeric use requires parsing and has to
     * handle null for a value that was never set.
     */
    public String gold;
    public String score;
    public String level;
    public String focus;
    public String fans;
    public String signature;
    public String sex;
    public String invite_code;
    public String phone;
    public String is_delete;
    public String is_disable;
    public int show_dea;//0执行不同逻辑(如隐藏,显示),1 显示 2隐藏
    public int show_type;
}
