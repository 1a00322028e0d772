package com.norvitix.entity;

import java.io.Serializable;

/**
 * Serializable entry with title, id, digest, cover, action, note and an int apos.
 */
public class QctmDataAdvertBean implements Serializable {
    public String title;
    public int id;
    public String digest;
    public String cover_image;
    public String action;
    public String note;
    public int apos;
}
