/*
 * Holds focus_uid with the focus_ name, head and signature strings, an int status and aiche_icon.
 */
package com.norvitix.entity;

public class AttentionFans {

    public int focus_uid;
    public String focus_name;
    public String focus_head;
    public String focus_signature;
    public int status;
    public String aiche_icon;
}
