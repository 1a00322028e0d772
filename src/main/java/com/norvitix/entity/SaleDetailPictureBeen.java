/*
 * Holds one picture reference: its url, plus id and tid kept as strings.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class SaleDetailPictureBeen implements Serializable {

    public String id;
    public String tid;
    public String url;
}
