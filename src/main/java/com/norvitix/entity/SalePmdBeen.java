/*
 * Wraps a single u_phone string. It has no other fields and does not implement Serializable.
 */
package com.norvitix.entity;

public class SalePmdBeen {

    public String u_phone;
}
