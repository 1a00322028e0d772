/*
 * Serializable holder of two string lists, uList and hotList, with no logic.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HostorySearchBean implements Serializable {
    public ArrayList<String> uList;
    public ArrayList<String> hotList;
}
