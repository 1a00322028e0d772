/*
 * Non-Serializable pair of a name and an int type.
 */
package com.norvitix.entity;

public class PopAdviser {
    public String name;
    public int type;
}
