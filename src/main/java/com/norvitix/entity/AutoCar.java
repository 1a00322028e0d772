/*
 * Serializable entry that links an id and a bid to cpp and cpp_detail ids, names and a cover
 * image, plus two int vote counts.
 */
package com.norvitix.entity;

import java.io.Serializable;

public class AutoCar implements Serializable{
		public String id;
		public String bid;
		public String cpp_id;
		public String cpp_cover_image;
		public String cpp_name;
		public String cpp_detail_id;
		public String cpp_detail_name;
		public int vote_weixin_count;
		public int vote_zsmc_count;
}
