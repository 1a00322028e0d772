/*
 * Serializable contact card for a manager: name fields, chexi, phone, head and uid, all as
 * Strings.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class MyManagerBean implements Serializable{

    public String manager_mess_name;
    public String manager_name;
    public String manager_chexi;
    public String manager_phone;
    public String manager_head;
    public String manager_uid;
}
