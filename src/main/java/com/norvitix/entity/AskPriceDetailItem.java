/*
 * Offer row with int record, offer, dealer and con ids, a float price and reduce_price, long
 * offer_time and create_time, and chat and contact strings.
 */
package com.norvitix.entity;

public class AskPriceDetailItem {
	public int record_id;
	public int offer_id;
	public int dealer_id;
	public int con_id;
	public float price;
	public String chat_id;
	public long offer_time;
	public String name;
	public int id;
	public String phone;
	public long create_time;
	public int index_t;
	public String image;
	public float reduce_price;
}
