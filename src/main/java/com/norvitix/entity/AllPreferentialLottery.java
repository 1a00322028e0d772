/*
 * Pairs one AllPreferential with one Lottery in a single object.
 */
package com.norvitix.entity;

public class AllPreferentialLottery {
    public AllPreferential allPreferential;
    public Lottery lottery;
}
