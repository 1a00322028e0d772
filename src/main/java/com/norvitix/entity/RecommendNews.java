/*
 * Holds only an id and a cover image, both as Strings.
 */
package com.norvitix.entity;

/**
 * 为你推荐的文章新闻数据
 */

public class RecommendNews {

    public String id;
    public String cover_image;
}
