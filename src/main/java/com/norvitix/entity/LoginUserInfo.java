/*
 * Account details nested in LoginInfo.info, using the same names as LoginInfo's fields minus
 * is_disable, is_delete, session, serverTime, loginType and info.
 */
package com.norvitix.entity;

public class LoginUserInfo {
    public int experience;
    public String head;
    public String email;
    public String token;
    public int sex;
    public int silver;
    public String invite_code;
    public String fans;
    public String id;
    public int level;
    public String nick;
    public int emailBind;
    public String source;
    public int gold;
    public int cityId;
    public String cityName;
    public String phone;
    public String focus;
}
