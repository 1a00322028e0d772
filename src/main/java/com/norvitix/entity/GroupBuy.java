/*
 * Pairs one Tuangou object with a list of Chexi objects and holds no logic.
 */
package com.norvitix.entity;

import java.util.List;

public class GroupBuy {

    public Tuangou tuangou;

    public List<Chexi> chexi;
}
