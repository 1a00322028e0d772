/*
 * Plain record of four strings, cpp_detail_id, id, name and value, with no behaviour.
 */
package com.norvitix.entity;

public class FlagColorBean
{
    public String cpp_detail_id;
    public String id;
    public String name;
    public String value;
}
