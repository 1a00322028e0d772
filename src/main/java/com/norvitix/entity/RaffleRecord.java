/*
 * Non-Serializable record of one raffle entry: ids, user, gift, code, three time Strings, sources,
 * phone, head image, type and rid.
 */
package com.norvitix.entity;

public class RaffleRecord {

    public String id;
    public String gid;
    public String uid;
    public String u_nick;
    public String g_name;
    public String g_image;
    public String code;
    public String create_time;
    public String open_time;
    public String award_time;
    public int sources;
    public String phone;
    public String u_head;
    public int type;
    public String rid;

}
