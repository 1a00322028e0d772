/*
 * Color option for a car style, with a boxed Integer id, image counts per part, name, value and
 * default image, each exposed through a getter/setter pair. The part counts and image_total are
 * separate fields, and nothing here keeps image_total equal to their sum; for example, counts of
 * 3, 5 and 2 do not set it to 10.
 */
package com.norvitix.entity;

public class CarStyleColor {
    private Integer id;//标识
    private Integer count_of_part_nei_shi;//内饰图片个数
    private String default_car_image;//默认图片
    private Integer count_of_part_wai_guan;//外观图片个数
    private Integer count_of_part_kong_jian;//空间图片个数
    private String name;//中文
    private Integer cpp_detail_id;//标识
    private String value;//英文
    /**
     * Stored independently of the three per-part counts and may be null when not sent.
     */
    private Integer image_total;
    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }
    /**
     * Returns a boxed Integer; adding it to the other counts as ints throws NullPointerException
     * if any of them is null.
     */
    public Integer getCount_of_part_nei_shi() {
        return count_of_part_nei_shi;
    }
    public void setCount_of_part_nei_shi(Integer count_of_part_nei_shi) {
        this.count_of_part_nei_shi = count_of_part_nei_shi;
    }
    public String getDefault_car_image() {
        return default_car_image;
    }
    public void setDefault_car_image(String default_car_image) {
        this.default_car_image = default_car_image;
    }
    public Integer getCount_of_part_wai_guan() {
        return count_of_part_wai_guan;
    }
    public void setCount_of_part_wai_guan(Integer count_of_part_wai_guan) {
        this.count_of_part_wai_guan = count_of_part_wai_guan;
    }
    public Integer getCount_of_part_kong_jian() {
        return count_of_part_kong_jian;
    }
    public void setCount_of_part_kong_jian(Integer count_of_part_kong_jian) {
        this.count_of_part_kong_jian = count_of_part_kong_jian;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Integer getCpp_detail_id() {
        return cpp_detail_id;
    }
    public void setCpp_detail_id(Integer cpp_detail_id) {
        this.cpp_detail_id = cpp_detail_id;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
	public Integer getImage_total() {
		return image_total;
	}
	public void setImage_total(Integer image_total) {
		this.image_total = image_total;
	}
    
}
