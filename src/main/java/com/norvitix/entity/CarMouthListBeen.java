/*
 * Serializable list response with a result code, a total and a list of MouthListBeen entries,
 * reachable both as public fields and through getter/setter pairs over the same values.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CarMouthListBeen implements Serializable {
    public int result;
    public int total;
    public ArrayList<MouthListBeen> info;
/**
 * Leaves result and total at 0 and info null, so an instance can be created empty and filled later
 * through the setters or fields.
 */
public CarMouthListBeen(){

}
    /**
     * Stores the given list reference as is, so later changes to that list show through getInfo.
     */
    public CarMouthListBeen(int result, int total, ArrayList<MouthListBeen> info) {
        this.result = result;
        this.total = total;
        this.info = info;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<MouthListBeen> getInfo() {
        return info;
    }

    public void setInfo(ArrayList<MouthListBeen> info) {
        this.info = info;
    }

    /**
     * Prints info through the list's own toString, so the output grows with the number of entries.
     */
    @Override
    public String toString() {
        return "CarMouthListBeen{" +
                "result=" + result +
                ", total=" + total +
                ", info=" + info +
                '}';
    }
}
