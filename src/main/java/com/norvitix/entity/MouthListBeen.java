/*
 * Serializable review record carrying author, car and series ids and names, comment text, agree
 * and disagree counts, and per-aspect scores. Most values, counts and scores included, are
 * Strings; only level and zong_he_score are floats, and isTrue is a Boolean. Every field is public
 * and also has a getter and setter, so direct access and the accessors reach the same storage. The
 * full constructor sets all 27 fields, and toString prints each of them.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * It implements Serializable, so every field type must also be serializable; String, float and
 * Boolean all are.
 */
public class MouthListBeen implements Serializable {
    /**
     * agree_count and disagree_count are Strings, so sorting or summing them needs parsing;
     * compared as text, "10" sorts before "9".
     */
    public String agree_count;//对questionId这条数据的点赞数量
    public String cao_kong_score;
    public String carName;//车名
    public String car_detail_id;
    public String click_count;//浏览次数
    /**
     * code is a String, so checks against its 0 and 1 values need equals on "0" and "1" rather
     * than an int comparison.
     */
    public String code;//用户，0普通用户，1车主
    public String content;//评论内容
    public String cppName;//车系名
    public String cpp_detail_id;//车系id
    public String create_time;//创建时间
    public String disagree_count;//对questionId这条数据的点踩（负分）数量
    public String dong_li_score;//动力
    public String head;//头像
    public String id;//评论id 同时是主贴的id
    public String kong_jian_score;//空间
    /**
     * level is a float, unlike the String scores around it, so a missing value reads as 0.0 rather
     * than null.
     */
    public float level;//评论等级
    public String nei_shi_score;
    public String nian_xian;
    public String pei_zhi_score;
    public String shu_shi_du_score;
    public String tagList;
    public String uid;
    public String userName;//用户名
    public String wai_guan_score;//外观
    /**
     * isTrue is a boxed Boolean initialised to false; after setIsTrue(null), getIsTrue returns
     * null, and unboxing that in a condition throws NullPointerException.
     */
    public Boolean isTrue=false;
    public String xing_jia_bi_score;//性价比
    public float zong_he_score;//总分

    /**
     * The accessors map one to one onto the public fields with no checks or conversion, so the
     * setters accept null and any text.
     */
    public String getAgree_count() {
        return agree_count;
    }

    public void setAgree_count(String agree_count) {
        this.agree_count = agree_count;
    }

    public Boolean getIsTrue() {
        return isTrue;
    }

    public void setIsTrue(Boolean isTrue) {
        this.isTrue = isTrue;
    }

    public String getCao_kong_score() {
        return cao_kong_score;
    }

    public void setCao_kong_score(String cao_kong_score) {
        this.cao_kong_score = cao_kong_score;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getCar_detail_id() {
        return car_detail_id;
    }

    public void setCar_detail_id(String car_detail_id) {
        this.car_detail_id = car_detail_id;
    }

    public String getClick_count() {
        return click_count;
    }

    public void setClick_count(String click_count) {
        this.click_count = click_count;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCppName() {
        return cppName;
    }

    public void setCppName(String cppName) {
        this.cppName = cppName;
    }

    public String getCpp_detail_id() {
        return cpp_detail_id;
    }

    public void setCpp_detail_id(String cpp_detail_id) {
        this.cpp_detail_id = cpp_detail_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getDisagree_count() {
        return disagree_count;
    }

    public void setDisagree_count(String disagree_count) {
        this.disagree_count = disagree_count;
    }

    public String getDong_li_score() {
        return dong_li_score;
    }

    public void setDong_li_score(String dong_li_score) {
        this.dong_li_score = dong_li_score;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKong_jian_score() {
        return kong_jian_score;
    }

    public void setKong_jian_score(String kong_jian_score) {
        this.kong_jian_score = kong_jian_score;
    }

    /**
     * getLevel and getZong_he_score return primitives, so they always yield a number, 0.0 when
     * never set.
     */
    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public String getNei_shi_score() {
        return nei_shi_score;
    }

    public void setNei_shi_score(String nei_shi_score) {
        this.nei_shi_score = nei_shi_score;
    }

    public String getNian_xian() {
        return nian_xian;
    }

    public void setNian_xian(String nian_xian) {
        this.nian_xian = nian_xian;
    }

    public String getPei_zhi_score() {
        return pei_zhi_score;
    }

    public void setPei_zhi_score(String pei_zhi_score) {
        this.pei_zhi_score = pei_zhi_score;
    }

    public String getShu_shi_du_score() {
        return shu_shi_du_score;
    }

    public void setShu_shi_du_score(String shu_shi_du_score) {
        this.shu_shi_du_score = shu_shi_du_score;
    }

    /**
     * tagList is a single String, not a collection, and nothing here splits it.
     */
    public String getTagList() {
        return tagList;
    }

    public void setTagList(String tagList) {
        this.tagList = tagList;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getWai_guan_score() {
        return wai_guan_score;
    }

    public void setWai_guan_score(String wai_guan_score) {
        this.wai_guan_score = wai_guan_score;
    }

    public String getXing_jia_bi_score() {
        return xing_jia_bi_score;
    }

    public void setXing_jia_bi_score(String xing_jia_bi_score) {
        this.xing_jia_bi_score = xing_jia_bi_score;
    }

    public float getZong_he_score() {
        return zong_he_score;
    }

    public void setZong_he_score(float zong_he_score) {
        this.zong_he_score = zong_he_score;
    }

    /**
     * The no-argument constructor leaves every field at its default: null for Strings, 0.0 for
     * floats, and false for isTrue through its initializer.
     */
    public MouthListBeen() {
    }

    /**
     * Takes the fields in declaration order with isTrue moved to the end, so neighbouring String
     * arguments are easy to swap; passing car_detail_id before carName, for example, silently
     * stores each value in the other's field.
     */
    public MouthListBeen(String agree_count, String cao_kong_score, String carName, String car_detail_id, String click_count, String code, String content, String cppName, String cpp_detail_id, String create_time, String disagree_count, String dong_li_score, String head, String id, String kong_jian_score, float level, String nei_shi_score, String nian_xian, String pei_zhi_score, String shu_shi_du_score, String tagList, String uid, String userName, String wai_guan_score, String xing_jia_bi_score, float zong_he_score, Boolean isTrue) {
        this.agree_count = agree_count;
        this.cao_kong_score = cao_kong_score;
        this.carName = carName;
        this.car_detail_id = car_detail_id;
        this.click_count = click_count;
        this.code = code;
        this.content = content;
        this.cppName = cppName;
        this.cpp_detail_id = cpp_detail_id;
        this.create_time = create_time;
        this.disagree_count = disagree_count;
        this.dong_li_score = dong_li_score;
        this.head = head;
        this.id = id;
        this.kong_jian_score = kong_jian_score;
        this.level = level;
        this.nei_shi_score = nei_shi_score;
        this.nian_xian = nian_xian;
        this.pei_zhi_score = pei_zhi_score;
        this.shu_shi_du_score = shu_shi_du_score;
        this.tagList = tagList;
        this.uid = uid;
        this.userName = userName;
        this.wai_guan_score = wai_guan_score;
        this.xing_jia_bi_score = xing_jia_bi_score;
        this.zong_he_score = zong_he_score;
        this.isTrue = isTrue;
    }

    /**
     * Builds the text by concatenation and wraps every value in single quotes, numbers and the
     * Boolean included, so level 4.5 prints as level='4.5' and a null head prints as head='null'.
     * isTrue appears between wai_guan_score and xing_jia_bi_score, matching the field order.
     */
    @Override
    public String toString() {
        return "MouthListBeen{" +
                "agree_count='" + agree_count + '\'' +
                ", cao_kong_score='" + cao_kong_score + '\'' +
                ", carName='" + carName + '\'' +
                ", car_detail_id='" + car_detail_id + '\'' +
                ", click_count='" + click_count + '\'' +
                ", code='" + code + '\'' +
                ", content='" + content + '\'' +
                ", cppName='" + cppName + '\'' +
                ", cpp_detail_id='" + cpp_detail_id + '\'' +
                ", create_time='" + create_time + '\'' +
                ", disagree_count='" + disagree_count + '\'' +
                ", dong_li_score='" + dong_li_score + '\'' +
                ", head='" + head + '\'' +
                ", id='" + id + '\'' +
                ", kong_jian_score='" + kong_jian_score + '\'' +
                ", level='" + level + '\'' +
                ", nei_shi_score='" + nei_shi_score + '\'' +
                ", nian_xian='" + nian_xian + '\'' +
                ", pei_zhi_score='" + pei_zhi_score + '\'' +
                ", shu_shi_du_score='" + shu_shi_du_score + '\'' +
                ", tagList='" + tagList + '\'' +
                ", uid='" + uid + '\'' +
                ", userName='" + userName + '\'' +
                ", wai_guan_score='" + wai_guan_score + '\'' +
                ", isTrue='" + isTrue + '\'' +
                ", xing_jia_bi_score='" + xing_jia_bi_score + '\'' +
                ", zong_he_score='" + zong_he_score + '\'' +
                '}';
    }
}
