package com.norvitix.entity;

/**
 * Extends LoginUserInfo with profile fields. focus, fans, is_focus and article_num are ints, so
 * they read as 0 when absent.
 */
public class UserInfo extends LoginUserInfo {

    public String phone_num;
    public int focus;
    public int fans;
    public int is_focus;
    public int article_num;
    public String invite_code;
    public String signature;
    public String aiche_name;
    public String aiche_icon;

}
