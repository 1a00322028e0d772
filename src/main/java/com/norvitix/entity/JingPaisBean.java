/*
 * Serializable page holding a name, a firstFlag, a total count and a list of JingPaisList entries.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class JingPaisBean implements  Serializable {

    public String name;
    public String firstFlag;
    public int total;
    public ArrayList<JingPaisList> list;
}
