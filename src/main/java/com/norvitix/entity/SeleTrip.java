package com.norvitix.entity;

/**
 * Holds a year and a month, both kept as strings.
 */
public class SeleTrip {
    public String year;
    public String month;
}
