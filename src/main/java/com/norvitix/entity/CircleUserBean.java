/*
 * Serializable user summary of head, nick, role and uid, nested in the circle data beans.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class CircleUserBean implements Serializable
{
    public String head;
    public String nick;
    public int role;
    public String uid;
}
