/*
 * Holds one message entry as private fields behind get/set pairs. The setters store whatever they
 * are given, including null, and do no checking. The fields come in two parallel groups: a plain
 * group (type, point_to_url, id, digest, title, cover_image, mess_type) and an s-prefixed group
 * (sType, sPoint, sId, sDigest, sTitle, sCover, sMessType) with the same shape. The class is not
 * Serializable.
 */
package com.norvitix.entity;

public class NewsList {
private String cover_image;
   private  String mess_type;
    private String point_to_url;
    private String create_time;
    private String digest;//description
private String title;
    private String type;
    private String id;
    /**
     * The s-prefixed fields mirror the unprefixed ones one for one, and nothing in this class
     * copies values between the two groups.
     */
    private String sType;
    private String sPoint;
    private String sId;
    private String sDigest;
    private String sTitle;
    private String sCover;

    /**
     * sMessType is declared further down the class, which Java permits because field declarations
     * may follow the methods that use them.
     */
    public String getsMessType() {
        return sMessType;
    }

    public void setsMessType(String sMessType) {
        this.sMessType = sMessType;
    }

    /**
     * mess_type pairs with sMessType in the same way that the other plain fields pair with their
     * s-prefixed twins.
     */
    public String getMess_type() {
        return mess_type;
    }

    public void setMess_type(String mess_type) {
        this.mess_type = mess_type;
    }

    private String sMessType;

    public String getCover_image() {
        return cover_image;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public String getPoint_to_url() {
        return point_to_url;
    }

    public void setPoint_to_url(String point_to_url) {
        this.point_to_url = point_to_url;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public String getsDigest() {
        return sDigest;
    }

    public void setsDigest(String sDigest) {
        this.sDigest = sDigest;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getsPoint() {
        return sPoint;
    }

    public void setsPoint(String sPoint) {
        this.sPoint = sPoint;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getsType() {
        return sType;
    }

    public void setsType(String sType) {
        this.sType = sType;
    }

    /**
     * create_time is stored and returned as a String, so any time arithmetic needs parsing by the
     * caller.
     */
    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getsTitle() {
        return sTitle;
    }

    public void setsTitle(String sTitle) {
        this.sTitle = sTitle;
    }

    public String getsCover() {
        return sCover;
    }

    public void setsCover(String sCover) {
        this.sCover = sCover;
    }
}
