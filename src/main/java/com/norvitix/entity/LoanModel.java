/*
 * Holds two float values, shoufu and yg, with no logic.
 */
package com.norvitix.entity;

public class LoanModel {
    public float shoufu;
    public float yg;//月供
}
