/*
 * Pairs one OrderDetailsInfoBeen with a list of YHQInfoBeen; both are null until set.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetailsBeen implements Serializable {
    public OrderDetailsInfoBeen order;
    public ArrayList<YHQInfoBeen> yhq_list;
}
