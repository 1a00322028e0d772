/*
 * Plain holder of a type code, a pid string and a title.
 */
package com.norvitix.entity;

public class CarSetPreItem {
    public int type;
    public String pid;
    public String title;
}
