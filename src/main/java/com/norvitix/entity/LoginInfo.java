/*
 * Login result holding account fields, token and session, currency and level counts, city, status
 * flags, serverTime and loginType, plus a nested LoginUserInfo.
 */
package com.norvitix.entity;

public class LoginInfo {
    public int experience;//积分
    public int is_disable;
    public String head;
    public String email;
    public String token;
    public int sex;
    public int silver;//银币
    public String invite_code;
    public String fans;
    public String id;
    public int level;
    public String nick;
    public int emailBind;
    public String source;
    public String session;
    public int gold;//金币
    /**
     * info shares most of its field names with this class, and nothing here keeps the two copies
     * in step.
     */
    public LoginUserInfo info;
    public int cityId;
    public String cityName;
    public int is_delete;
    public String phone;
    public String focus;
    public long serverTime;
    public int loginType;
}
