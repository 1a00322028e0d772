package com.norvitix.entity;

/**
 * Holds a long time value and an isStart flag that defaults to false.
 */
public class TestEntity {

    public long time;
    public boolean isStart;
}
