/*
 * Serializable pair of an int count and a head string, nested in CircleDataBean.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class CircleNewsBean implements Serializable
{
    public int count;
    public String head;
}
