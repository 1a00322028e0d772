/*
 * Serializable post record with user, location, count and ext_ fields and nested ZanUser,
 * AutoComment and AutoCar lists; setImage fills image from a JSON string.
 */
package com.norvitix.entity;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norvitix.util.http.HttpHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class AutoTalking implements Serializable {

	public String id;
	public String uid;
	public String u_head;
	public String u_nick;
	public int type;
	public List<String> image;
	public String content;
	public double map_lat;
	public double map_lng;
	public String map_name;
	public String map_province;
	public String map_province_id;
	public String map_city;
	public String map_city_id;
	public String create_time;
	public String u_cppdetail_logo;
	public int zan_count;
	public String zan_random;
	public int comment_count;
	public int isZan;
	public int isVote;

	public long end_time;
	public String ext_s1;
	public String ext_s2;
	public String ext_s3;
	public String ext_1;
	public int type2;

	public List<ZanUser> zanUserList;
	public List<AutoComment> commentList;
	public List<AutoCar> objList;
	public boolean isOpen;


	/**
	 * Parses a JSON array string, so ["a.jpg","b.jpg"] becomes a two-element list; a null or empty
	 * string leaves image unchanged.
	 */
	public void setImage(String json) {
		try {
			if (!TextUtils.isEmpty(json)) {
				// The anonymous TypeReference keeps the List<String> element type at run time,
				// which a plain List.class would lose to erasure.
				image = HttpHelper.mapper.readValue(json, new TypeReference<List<String>>() {
				});
			}
		} catch (IOException e) {
			// A malformed string only prints the stack trace, so image keeps its previous value
			// and no exception reaches the caller.
			e.printStackTrace();
		}
	}
}
