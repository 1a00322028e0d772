/*
 * Serializable holder of four public fields, two int and two String, with no behaviour.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class CheXiInfo implements Serializable
{
    public int bid;
    public String cpp_detail_id;
    public String cpp_detail_name;
    public int tcdid;
}
