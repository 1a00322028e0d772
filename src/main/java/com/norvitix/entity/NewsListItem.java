/*
 * A serializable bean for one news list entry, with a getter and setter pair for each field. The
 * accessor names keep the underscored field names, so a mapper that works by property name sees
 * the same names as the fields. Boxed fields such as id and set_type stay null when they are never
 * set. The primitive ids and counters read as 0 when unset, and create_time as 0L.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One news list entry (article, picture set, special or banner), read from the news lists by Jackson.
 * FinalDb keeps opened entries as the reading history, keyed by the article id.
 */
public class NewsListItem implements Serializable {
	/**
	 * A fixed stream version for Java serialization; changing it makes instances serialized
	 * earlier unreadable as this class.
	 */
	private static final long serialVersionUID = 1L;
	private Integer id;//文章id
	private String title;
	private String title_simple;//短标题
	private String name;//栏目名称
	private String cover_image;//封面图
	private String point_to_url;//跳转信息(JSON)
	private String imgs;//题图url的JSON数组
	private Integer set_type;//列表项类型，决定点击后打开的页面
	/**
	 * source_id and extended_id1 are primitives, so an absent value reads as 0 and cannot be told
	 * apart from a real 0.
	 */
	private int source_id;
	private int extended_id1;
	private int comment_count;
	private int like_count;
	private long create_time;//毫秒
	/**
	 * The setter stores the list it is given, not a copy, so later changes to that list show
	 * through getImage_list.
	 */
	private List<ImageItem> image_list;//图集
	private Date insert_time;//浏览时间
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle_simple() {
		return title_simple;
	}
	public void setTitle_simple(String title_simple) {
		this.title_simple = title_simple;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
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
	public String getImgs() {
		return imgs;
	}
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
	public Integer getSet_type() {
		return set_type;
	}
	public void setSet_type(Integer set_type) {
		this.set_type = set_type;
	}
	public int getSource_id() {
		return source_id;
	}
	public void setSource_id(int source_id) {
		this.source_id = source_id;
	}
	public int getExtended_id1() {
		return extended_id1;
	}
	public void setExtended_id1(int extended_id1) {
		this.extended_id1 = extended_id1;
	}
	public int getComment_count() {
		return comment_count;
	}
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	public int getLike_count() {
		return like_count;
	}
	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public List<ImageItem> getImage_list() {
		return image_list;
	}
	public void setImage_list(List<ImageItem> image_list) {
		this.image_list = image_list;
	}
	public void setInsert_time(Date insert_time) {
		this.insert_time = insert_time;
	}
}
