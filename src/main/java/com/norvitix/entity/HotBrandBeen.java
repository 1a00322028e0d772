/*
 * Brand record with every value held as a String. Only id, name and image have accessors, and only
 * name and image can be changed through setters.
 */
package com.norvitix.entity;

public class HotBrandBeen {

    public String displayorder;
    public String level;
    public String nameSpell;
    public String nian_xian;
    public String logoImage;
    public String parentId;
    public String hot;
    public String nameFenci;
    public String id;
    public String yi_che_pin_pai_id;
    public String name;
    /**
     * image starts as a fixed base address, and setImage replaces it whole; nothing here appends
     * id or logoImage to it.
     */
    public String image = "http://www.app-server.example/file/a/carlogo/";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
