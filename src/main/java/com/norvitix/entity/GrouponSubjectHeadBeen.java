/*
 * Header record with an id, name, price text, sign-up count, image and a long end time.
 */
package com.norvitix.entity;

public class GrouponSubjectHeadBeen {

    public String id;
    public String name;
    public String desc_price;
    public String baoming_count;
    public String image;
    public long end_time;
}
