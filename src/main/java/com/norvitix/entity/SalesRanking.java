package com.norvitix.entity;

/**
 * Holds one ranking row. SellNum and advicePrice are strings, while CsId is an int.
 */
public class SalesRanking {

    public String SellNum;
    public int CsId;
    public String ImgUrl;
    public String advicePrice;
    public String csName;
    public String carlevel;
}
