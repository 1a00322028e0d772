/*
 * Plain string holder for the notify_url, private_key, oid and bzj_num fields.
 */
package com.norvitix.entity;

/**支付宝*/
public class AlipayaddBeen {
	public String notify_url;
	public String private_key;
	public String oid;
	public String bzj_num;

}
