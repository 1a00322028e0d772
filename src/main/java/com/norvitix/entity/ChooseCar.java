/*
 * Bundles one Advert with two lists, allList and hotlist, all null until assigned.
 */
package com.norvitix.entity;

import java.util.List;

public class ChooseCar
{
    public Advert advert;
    public List<AllBrandBeen> allList;
    public List<HotBrandBeen> hotlist;
}
