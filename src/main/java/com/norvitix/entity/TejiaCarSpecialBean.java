package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pairs one ZhuanTiBean with a list of TeJiaCheListBean rows.
 */
public class TejiaCarSpecialBean implements Serializable {
    public ZhuanTiBean zhuanti;
    public ArrayList<TeJiaCheListBean> tejiacheList;
}
