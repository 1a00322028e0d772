/*
 * Non-Serializable group of CarStylePicture items with share data, a title, an image and an index;
 * the list starts null.
 */
package com.norvitix.entity;

import java.util.ArrayList;

public class PictureBeen {
    public String shareId;
    public String shareTitle;
    public String title;
    public String image;
    public int index;
    public ArrayList<CarStylePicture> list ;
}
