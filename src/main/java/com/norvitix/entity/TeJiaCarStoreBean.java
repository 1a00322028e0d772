package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds an int total together with a list of RowsBean rows and a list of Advert items.
 */
public class TeJiaCarStoreBean implements Serializable {
    public int total;

    public ArrayList<RowsBean> rows;
    public ArrayList<Advert> adverts;

}
