/*
 * Maps one stored comment row through the afinal SQLite annotations: @Table ties the class to a
 * fixed table and @Id marks id as its key. All fields are private and boxed, reached only through
 * getter and setter pairs that copy values in and out unchanged, so a column left unset reads back
 * as null rather than 0.
 */
package com.norvitix.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The table name is fixed here, so renaming the class leaves the stored table unchanged, while
 * changing this value points the class at a different table.
 */
@Table(name = "NEWS_COMMENT")
public class Comment
{
    private Integer aid;
    private Long create_time;
    @Id
    private Integer id;
    private String fristContent;
    private Integer fristId;
    private String head;
    private String nick;
    private String s_head;
    private String s_nick;
    private String secendContent;
    private Integer secendId;
    private Integer uid;
    private Integer zan_count;
    
    public Integer getId()
    {
        return this.id;
    }
    
    public void setId(final Integer id)
    {
        this.id = id;
    }
    
    public String getS_head()
    {
        return this.s_head;
    }
    
    public void setS_head(final String s_head)
    {
        this.s_head = s_head;
    }
    
    public String getS_nick()
    {
        return this.s_nick;
    }
    
    public void setS_nick(final String s_nick)
    {
        this.s_nick = s_nick;
    }
    
    public String getSecendContent()
    {
        return this.secendContent;
    }
    
    public void setSecendContent(final String secendContent)
    {
        this.secendContent = secendContent;
    }
    
    public Integer getSecendId()
    {
        return this.secendId;
    }
    
    public void setSecendId(final Integer secendId)
    {
        this.secendId = secendId;
    }
    
    public Integer getAid()
    {
        return this.aid;
    }
    
    public void setAid(final Integer aid)
    {
        this.aid = aid;
    }
    
    /**
     * create_time is a boxed Long, so it may be null; nothing here converts it to a date.
     */
    public Long getCreate_time()
    {
        return this.create_time;
    }
    
    public void setCreate_time(final Long create_time)
    {
        this.create_time = create_time;
    }
    
    public String getFristContent()
    {
        return this.fristContent;
    }
    
    public void setFristContent(final String fristContent)
    {
        this.fristContent = fristContent;
    }
    
    public Integer getFristId()
    {
        return this.fristId;
    }
    
    public void setFristId(final Integer fristId)
    {
        this.fristId = fristId;
    }
    
    public String getHead()
    {
        return this.head;
    }
    
    public void setHead(final String head)
    {
        this.head = head;
    }
    
    public String getNick()
    {
        return this.nick;
    }
    
    public void setNick(final String nick)
    {
        this.nick = nick;
    }
    
    public Integer getUid()
    {
        return this.uid;
    }
    
    public void setUid(final Integer uid)
    {
        this.uid = uid;
    }
    
    public Integer getZan_count()
    {
        return this.zan_count;
    }
    
    public void setZan_count(final Integer zan_count)
    {
        this.zan_count = zan_count;
    }
}
