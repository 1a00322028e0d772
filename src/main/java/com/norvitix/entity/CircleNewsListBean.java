/*
 * Serializable record for one circle news entry; type is the only int field and defaults to 0, the
 * rest are nullable strings.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class CircleNewsListBean implements Serializable
{
    public String comment;
    public String create_time;
    public String fcid;
    public String fmessage;
    public String head;
    public String nick;
    public String opuid;
    public String pictures;
    public int type;
}
