/*
 * Holds one activity card: its title, cover, types, sign-up state and count, sponsor, models and a
 * detail url.
 */
package com.norvitix.entity;

/**
 * 抢购车贴数据实体类
 */
public class PreferentialList {
    public int id;
    public String title;//标题
    public String  cover_image;
    public int type;
    public int isBaoming;//是否报名0=无,1=已报名
    public int type2;
    /**
     * activity_time is a long; isBaoming reads 0, meaning not signed up, when unset.
     */
    public long activity_time;
    public String sponsor;//发起方
    public String cppdetail_names;//车型
    public int already_total_count;//已报名总人数
    public String point_to_url;//点击进入详情的Url
    public int cid;
}
