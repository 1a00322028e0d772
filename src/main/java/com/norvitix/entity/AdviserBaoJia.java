/*
 * Quote record joining dc_ adviser fields to a dealer, with an int offer, a gift string and an int
 * bizmode_name.
 */
package com.norvitix.entity;

/**销售顾问 报价*/
public class AdviserBaoJia {

	public String id;
	public String dealer_id;
	public float service_score;
	public String dc_name;
	public String dc_id;
	public String dealerName;
	public int bizmode_name;
	public String service_num;
	public int offer;
	public String gift;
	public String dc_image;
}
