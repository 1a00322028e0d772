/*
 * Holds one record of car data as private fields behind plain getter and setter pairs, with no
 * logic, checks or derived values between them. Each accessor reads or writes only its own field,
 * so a value set is the value read back, and unset fields stay null except jiage. Serializable
 * lets whole instances be written out and rebuilt, and every field is a String, Integer, Double or
 * double, which serialize without extra work.
 */
package com.norvitix.entity;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit no-argument one leaves every reference field null
 * and jiage at 0.0; the object is filled only through the setters.
 */
public class CarStyleLocation implements Serializable
{
    private String baoxiu;
    private Integer biansuxiang;
    private Integer chekuanid;
    private String chekuanname;
    private String chexingname;
    private Integer firstid;
    private String firstname;
    /**
     * jiage is a primitive double, unlike the boxed price fields below, so it can never be null
     * and reads 0.0 until set; code that checks for a missing value must treat this field
     * differently from maxprice or minprice.
     */
    private double jiage;
    private Integer jibie;
    private String jin_qi_xing_shi;
    /**
     * maxprice and minprice are boxed Double and may be null; nothing here keeps minprice at or
     * below maxprice.
     */
    private Double maxprice;
    private Double minprice;
    private Integer nianxian;
    private String pailiang;
    private Integer pdid;
    private String picture;
    private Integer pid;
    private String pingpainame;
    private String plogo;
    /**
     * yiChekuanId is a separate field from chekuanid; no code here links or copies one to the
     * other.
     */
    private Integer yiChekuanId;
    private Double youhao;
    
    public Integer getFirstid()
    {
        return this.firstid;
    }
    
    public void setFirstid(final Integer firstid)
    {
        this.firstid = firstid;
    }
    
    public String getFirstname()
    {
        return this.firstname;
    }
    
    public void setFirstname(final String firstname)
    {
        this.firstname = firstname;
    }
    
    public String getPingpainame()
    {
        return this.pingpainame;
    }
    
    public void setPingpainame(final String pingpainame)
    {
        this.pingpainame = pingpainame;
    }
    
    public Integer getJibie()
    {
        return this.jibie;
    }
    
    public void setJibie(final Integer jibie)
    {
        this.jibie = jibie;
    }
    
    public String getPlogo()
    {
        return this.plogo;
    }
    
    public void setPlogo(final String plogo)
    {
        this.plogo = plogo;
    }
    
    public Integer getPdid()
    {
        return this.pdid;
    }
    
    public void setPdid(final Integer pdid)
    {
        this.pdid = pdid;
    }
    
    /**
     * Returns the primitive, so a caller gets 0.0 rather than null when setJiage was never called.
     */
    public double getJiage()
    {
        return this.jiage;
    }
    
    public void setJiage(final double jiage)
    {
        this.jiage = jiage;
    }
    
    public Integer getChekuanid()
    {
        return this.chekuanid;
    }
    
    public void setChekuanid(final Integer chekuanid)
    {
        this.chekuanid = chekuanid;
    }
    
    public Integer getPid()
    {
        return this.pid;
    }
    
    public void setPid(final Integer pid)
    {
        this.pid = pid;
    }
    
    public Double getMaxprice()
    {
        return this.maxprice;
    }
    
    public void setMaxprice(final Double maxprice)
    {
        this.maxprice = maxprice;
    }
    
    /**
     * The accessor names keep the field's underscores, so property-name based mapping sees
     * jin_qi_xing_shi spelled the same way.
     */
    public String getJin_qi_xing_shi()
    {
        return this.jin_qi_xing_shi;
    }
    
    public void setJin_qi_xing_shi(final String jin_qi_xing_shi)
    {
        this.jin_qi_xing_shi = jin_qi_xing_shi;
    }
    
    public Integer getBiansuxiang()
    {
        return this.biansuxiang;
    }
    
    public void setBiansuxiang(final Integer biansuxiang)
    {
        this.biansuxiang = biansuxiang;
    }
    
    public String getPicture()
    {
        return this.picture;
    }
    
    public void setPicture(final String picture)
    {
        this.picture = picture;
    }
    
    public String getChexingname()
    {
        return this.chexingname;
    }
    
    public void setChexingname(final String chexingname)
    {
        this.chexingname = chexingname;
    }
    
    public String getBaoxiu()
    {
        return this.baoxiu;
    }
    
    public void setBaoxiu(final String baoxiu)
    {
        this.baoxiu = baoxiu;
    }
    
    public String getPailiang()
    {
        return this.pailiang;
    }
    
    public void setPailiang(final String pailiang)
    {
        this.pailiang = pailiang;
    }
    
    public Double getYouhao()
    {
        return this.youhao;
    }
    
    public void setYouhao(final Double youhao)
    {
        this.youhao = youhao;
    }
    
    public Double getMinprice()
    {
        return this.minprice;
    }
    
    public void setMinprice(final Double minprice)
    {
        this.minprice = minprice;
    }
    
    public String getChekuanname()
    {
        return this.chekuanname;
    }
    
    public void setChekuanname(final String chekuanname)
    {
        this.chekuanname = chekuanname;
    }
    
    public Integer getYiChekuanId()
    {
        return this.yiChekuanId;
    }
    
    public void setYiChekuanId(final Integer yiChekuanId)
    {
        this.yiChekuanId = yiChekuanId;
    }
    
    public Integer getNianxian()
    {
        return this.nianxian;
    }
    
    public void setNianxian(final Integer nianxian)
    {
        this.nianxian = nianxian;
    }
}
