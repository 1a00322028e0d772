package com.norvitix.entity;

/**
 * Wraps an int result code and one PushQuotesinfo, which is null until set.
 */
public class PushQuotes {

    public int result;
    public PushQuotesinfo info;
}
