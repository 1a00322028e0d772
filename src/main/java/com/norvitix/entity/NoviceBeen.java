/*
 * Serializable entry with content, counters and display flags. zan_count is an int, while
 * comment_count and click_count are Strings that need parsing.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class NoviceBeen implements Serializable {
    public int id;
    public String content;
    public int index_t;
    public int menu_id;
    public String menu_name;
    public String comment_count;
    public String click_count;
    public int zan_count;
    public int zan_random;
    public int hot;
    public int jing;
    public int show_flag;
    public String create_time;
    public String image;
}
