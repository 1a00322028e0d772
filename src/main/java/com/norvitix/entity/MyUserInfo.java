/*
 * Holds a user's profile in public fields. Unlike MyPageFragmentBean, uid, focus, fans and sex are
 * ints here and read 0 when never assigned.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class MyUserInfo implements Serializable{
    public String nick;
    public String head;
    public int uid;
    public String phone_num;
    public String email;
    public int email_bind;
    public String birthday;
    public String signature;
    public int focus;
    public String area_name;
    public int sex;
    public int fans;
    public int status;
    public String aiche_icon;
    public String aiche_name;
    public int area_id;
    public int article_num;
    public int is_focus;
}
