package com.norvitix.entity;

import java.io.Serializable;

/**
 * Holds one user entry whose head, nick and id fields are all kept as strings.
 */
public class ZanUser implements Serializable {

    public String u_head;
    public String id;
    public String bid;
    public String u_nick;
    public String uid;
}
