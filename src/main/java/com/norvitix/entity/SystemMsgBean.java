package com.norvitix.entity;

import java.io.Serializable;

/**
 * Holds one system message as public fields. Type, count and status codes are ints, while
 * create_time and point_to_url are strings.
 */
public class SystemMsgBean implements Serializable {

    public int id;
    public String title;
    public int send_type;
    public String cover_image;
    public String content;
    public String digest;
    public int receive_type;
    public int parent_id;
    public int mess_type;
    public int click_count;
    public String point_to_url;
    public int status;
    public String create_time;
}
