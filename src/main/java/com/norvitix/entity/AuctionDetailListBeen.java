/*
 * Serializable record row whose aid, uid, money and create_time are all strings.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class AuctionDetailListBeen implements Serializable {
	public String id;
	public String aid;
	public String uid;
	public String money;
	public String create_time;
}
