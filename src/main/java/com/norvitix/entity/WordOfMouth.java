package com.norvitix.entity;

import java.util.List;

/**
 * Holds an int result and total with a list of CarAlibiReview entries.
 */
public class WordOfMouth {

    public int result;
    public int total;
    public List<CarAlibiReview> info;
}
