/*
 * Aggregates a friend circle screen: an Advert, the post list, a CircleNewsBean and a
 * CircleUserBean, plus the fansCount, focusCount and watched ints.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.List;

public class FriendCircleDataBean implements Serializable
{
    public Advert adv;
    public String bg;
    public int fansCount;
    public List<FriendCircleBean> fcircleList;
    public int focusCount;
    public CircleNewsBean msg;
    public String sysdate;
    public CircleUserBean userInfo;
    public int watched;
}
