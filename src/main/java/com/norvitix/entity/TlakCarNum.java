package com.norvitix.entity;

/**
 * Wraps an int result together with a BlogNum info object.
 */
public class TlakCarNum {

    public int result;
    public BlogNum info;

}
