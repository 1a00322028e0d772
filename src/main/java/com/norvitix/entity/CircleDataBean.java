/*
 * Aggregates one circle screen's data: text fields, the post list, a CircleNewsBean and a
 * CircleUserBean, all nullable references.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

public class CircleDataBean implements Serializable
{
    public String adv;
    public String adv_url;
    public String bg;
    public List<CircleBean> fcircleList;
    public CircleNewsBean msg;
    public String title;
    public CircleUserBean userInfo;
}
