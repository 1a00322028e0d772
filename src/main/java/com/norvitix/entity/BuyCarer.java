/*
 * One purchase-agent request: requester uid, name and phone, the brand and series it concerns,
 * seller, address and invoice details, an audit status with its note, and a long create_time.
 */
package com.norvitix.entity;

public class BuyCarer {
	public int id;
	public int uid;
	public String name;
	public String phone;
	public int source;//0,网页上用户填写的与APP分享。1为车型详情页申请代购,2为菜单中代购页面提交消息
	public int cpp_id;//0,品牌id;
	public String cpp_name;
	public int cpp_detail_id;//0,车款系列id;
	public String cpp_detail_name;//0,车款系列名称;
	public int tid;//0
	public String seller;//0
	public String address;//0
	public String car_invoice;//0,发票
	public int audit_status;//0，0表示未处理,1表示已同意,2表示未通过;
	public String audit_content;//0,处理内容说明.和用户备注
	public long create_time;
}
