/*
 * Picture record extending CarStylePicture with boxed Integer ids and type codes plus two text
 * fields, all private and exposed through getter/setter pairs. Because the numeric fields are
 * boxed, each stays null until set, so a caller that unboxes one must check for null first.
 */
package com.norvitix.entity;

public class CarPicture extends CarStylePicture{
	private Integer id;//图片标识
	private Integer car_detail_id;//试驾车型标识
	private Integer color_id; //颜色标识
	private Integer image_of_part_type;//图片类型
	private Integer status;//状态
    private Integer cpp_detail_id;
    private Integer part_type;
    private String yi_che_url;
    private String pinpai_desc;
	/**
	 * Returns the stored Integer, which may be null; auto-unboxing it into an int throws
	 * NullPointerException.
	 */
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getCar_detail_id() {
		return car_detail_id;
	}
	public void setCar_detail_id(Integer car_detail_id) {
		this.car_detail_id = car_detail_id;
	}
	public Integer getColor_id() {
		return color_id;
	}
	public void setColor_id(Integer color_id) {
		this.color_id = color_id;
	}
	public Integer getImage_of_part_type() {
		return image_of_part_type;
	}
	public void setImage_of_part_type(Integer image_of_part_type) {
		this.image_of_part_type = image_of_part_type;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Integer getCpp_detail_id() {
		return cpp_detail_id;
	}
	public void setCpp_detail_id(Integer cpp_detail_id) {
		this.cpp_detail_id = cpp_detail_id;
	}
	public Integer getPart_type() {
		return part_type;
	}
	public void setPart_type(Integer part_type) {
		this.part_type = part_type;
	}
	public String getYi_che_url() {
		return yi_che_url;
	}
	public void setYi_che_url(String yi_che_url) {
		this.yi_che_url = yi_che_url;
	}
	public String getPinpai_desc() {
		return pinpai_desc;
	}
	public void setPinpai_desc(String pinpai_desc) {
		this.pinpai_desc = pinpai_desc;
	}
    
}
