/*
 * Serializable pair of an int id and a cpp_detail_image string.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class JinRiBean implements Serializable {
    public int id ;
    public String cpp_detail_image;
}
