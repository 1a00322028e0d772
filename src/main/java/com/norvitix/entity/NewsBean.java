/*
 * Holds one titled group of items plus a total, with the items as a list of the nested NewsList
 * type.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsBean implements Serializable {

    public String name; // 视频栏目名字或「 下一页审车 车评」等
    public int total;
    public String firstFlag;//1=轮播图，2=今日热点

    /**
     * This list is null until it is assigned, so callers must check it before iterating.
     */
    public ArrayList<NewsBean.NewsList> list;

    /**
     * This is a non-static inner class, so each instance keeps a hidden reference to its enclosing
     * NewsBean and needs one to be created. Serializing an item therefore also writes that outer
     * bean.
     */
    public class NewsList implements Serializable {
        public String zan_count;//赞数量
        public String comment_count;
        public int jing;
        public int hot;
        public String name;
        public int show_flag;//:1直接显示,0按照热度排序
        public String qz_score;//权重
        public String like_count;
        public String menu_name;//导航名称
        public String id;
        public String title;
        public String menu_id;
        public String zan_random;
        public String content;
        public String cover_image;
        public String score;
        public String click_count;

        public String imgs;// 题图List
    }

}
