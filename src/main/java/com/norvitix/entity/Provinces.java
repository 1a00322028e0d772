package com.norvitix.entity;

/**
 * Holds a province's name and id, both as Strings.
 */
public class Provinces {
    public String provinces_name;
    public String provinces_id;
}
