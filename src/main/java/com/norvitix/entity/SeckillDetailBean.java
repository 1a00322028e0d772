package com.norvitix.entity;

import java.io.Serializable;

/**
 * Wraps one SeckillItemBean with an int payOrder, which SeckillItemBean also declares as its own
 * field.
 */
public class SeckillDetailBean implements Serializable {

    public SeckillItemBean seckill;
    public int payOrder;
}
