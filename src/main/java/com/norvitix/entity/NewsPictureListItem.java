/*
 * Serializable list item with an id, cover, title and an image_list that is kept as a single
 * String.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class NewsPictureListItem implements Serializable {

    public String id;
    public String cover_image; // 题图
    public String title;
    public String image_list;  // 题图List
}
