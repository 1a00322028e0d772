/*
 * One daily-special entry: two int amounts, bao_jia and zhi_dao_jia, and the int ids that tie it
 * to car, city, dealer and consultant.
 */
package com.norvitix.entity;

/**
 * 天天特价
 */
public class BuyCarSpecailToday
{
	public int bao_jia;
	public int zhi_dao_jia;
	public int car_detail_id;
	public int city_id;
	public String cpp_detail_name;
	public int cpp_detail_id;
	public int dealer_id;
	public int consultant_id;
}
