package com.norvitix.entity;

import java.io.Serializable;

/**
 * Bundles search results by category, with one nested bean each for news, TeMaiHuiBean,
 * JingPaisBean, TuanGousBean, PinPaisBean and TeJiaChesBean, plus a result string.
 */
public class SearchSomethingBean implements Serializable {

    public NewsBean news;
    public TeMaiHuiBean teMaiHuis;
    public JingPaisBean jingPais;
    public TuanGousBean tuanGous;
    public PinPaisBean pinPais;
    public TeJiaChesBean teJiaChes;
    public String result;

}
