package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Groups two Advert lists and two Sale lists.
 */
public class SpecialSaleBean implements Serializable {
    /**
     * Each list is created empty at construction, so readers get an empty list rather than null
     * unless a field is reassigned.
     */
    public List<Advert> head_introduce = new ArrayList<>();
    public List<Advert> national_litimg = new ArrayList<>();
    public List<Sale> tmhList = new ArrayList<>();
    public List<Sale> tmhLocal = new ArrayList<>();
}
