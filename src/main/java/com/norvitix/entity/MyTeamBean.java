/*
 * Serializable record of one team member, with uid, head, nick and phone all held as Strings.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class MyTeamBean implements Serializable{
    public String uid;
    public String head;
    public String nick;
    public String phone;

}
