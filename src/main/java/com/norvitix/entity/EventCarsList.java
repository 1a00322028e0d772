/*
 * Plain record of four int ids and cpp_detail_name, the innermost level below Event and
 * EventBrandList.
 */
package com.norvitix.entity;

public class EventCarsList
{
    public int cid;
    public int cpp_detail_id;
    public String cpp_detail_name;
    public int id;
    public int pid;
}
