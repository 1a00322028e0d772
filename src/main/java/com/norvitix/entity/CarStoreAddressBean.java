/*
 * Serializable city name plus a list of dealer entries, each with ids, text coordinates, payment
 * figures and a price.
 */
package com.norvitix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CarStoreAddressBean implements Serializable {

	public ArrayList<CityNameList> list;
	public String cityName;
	
	/**
	 * A non-static inner class, so each CityNameList needs an enclosing CarStoreAddressBean
	 * instance to be created.
	 */
	public class CityNameList implements Serializable{
		public String tid;//经销商id
		public String city_name;//经销商城市名称
		public String yg;
		public String shoufu;
		public String map_lng;
		public String map_lat;
		public String s4_city_id;
		public String sale_address;//经销商销售区域
		public String s4name;
		public int s4id;
		public int price;
	}
}
