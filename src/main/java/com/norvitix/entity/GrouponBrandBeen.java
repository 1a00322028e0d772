/*
 * Serializable brand entry holding a cpp_id with its logo and name.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class GrouponBrandBeen implements Serializable{

    public String cpp_id;
    public String cpp_logo;
    public String cpp_name;
}
