package com.norvitix.entity;

/**
 * Holds a single provinces_name String.
 */
public class Province {
    public String provinces_name;

}
