/*
 * One selectable calculator option: a label, a type code held as a String, a checked flag and its
 * list position.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * 计算器
 */
public class Calculator implements Serializable
{
    public String name;
    public String type;//0按月 1按比例
    public boolean check;
    public int position;
}
