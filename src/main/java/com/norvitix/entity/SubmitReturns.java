package com.norvitix.entity;

/**
 * Holds a submission outcome as an int result and an info string.
 */
public class SubmitReturns {

    public int result;
    public String info;

}
