/*
 * Serializable topic with start and end time strings and a PinpailistItemList list, which the
 * constructor creates empty so that it starts non-null.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActTopicBean implements Serializable {
	public String id;
    public String name;
    public String image;
    public String start_time;
    public String end_time;
    public List<PinpailistItemList> list;

    public ActTopicBean() {
        this.list = new ArrayList<PinpailistItemList>();
    }
}
