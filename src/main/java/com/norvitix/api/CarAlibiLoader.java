/*
 * Loads one page of owner reviews for a car model, together with its positive and negative tag
 * lists and a sales-location record. parseResponse fills four fields from a single JSON object.
 * The goodTag and badTag arrays map straight to CarAlibiTag, location maps to CarAlibiLocation,
 * and each reviewList entry is built field by field with its own tag list. load() then sends
 * what=1 with the reviews as obj and the tags and location in a Bundle; a failed request sends
 * what=-1 with no data.
 */
package com.norvitix.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvitix.entity.CarAlibiLocation;
import com.norvitix.entity.CarAlibiReview;
import com.norvitix.entity.CarAlibiReviewTag;
import com.norvitix.entity.CarAlibiTag;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarAlibiLoader extends NetworkRequest {
	private Handler handler;
	private String url = ApiEndpoints.apiBaseUrl + "m_koubei.x";
	private List<CarAlibiTag> goodTags = ListUtil.newList();
	private List<CarAlibiTag> badTags = ListUtil.newList();
	private List<CarAlibiReview> reviews = ListUtil.newList();
	/**
	 * Null until a response supplies a location; it is sent as null if parsing stops before
	 * reaching it.
	 */
	private CarAlibiLocation location;

	public CarAlibiLoader(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Appends the page parameters to url; a second call appends them again, so call it once before
	 * load().
	 */
	public void setQuery(int cppDetailId, int page, int pageSize) {
		this.url += "?cppDetailId=" + cppDetailId + "&page=" + page
				+ "&pageSize=" + pageSize;
	}

	public void load() {
		requestWithCallback(url, null, new ResponseCallback() {
			@Override
			public void onSuccess(Object t) {
				String response = t.toString();
				parseResponse(response);
				// what is 1 whenever a response arrives, even if parsing threw partway, so the
				// receiver gets whatever the lists held at that point.
				Message msg = handler.obtainMessage(1, reviews);
				Bundle bundle = new Bundle();
				// These casts require the lists from ListUtil.newList to implement Serializable;
				// otherwise a ClassCastException is thrown here.
				bundle.putSerializable("goodTagList", (Serializable) goodTags);
				bundle.putSerializable("badTagList", (Serializable) badTags);
				bundle.putSerializable("carAlibiLocation", location);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String strMsg) {
				Message msg = handler.obtainMessage(-1);
				handler.sendMessage(msg);
			}
		});
	}

	public void parseResponse(String s) {
		// Trims to the span from the first '{' to the last '}', dropping any wrapper around the
		// JSON object.
		if(StringUtil.isNotBlank(s) && s.indexOf("{") >= 0) {
			s = s.substring(s.indexOf("{"),s.lastIndexOf("}")+1);
		}
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			JSONObject obj = new JSONObject(s);
			// 取标签
			JSONArray arrayGoodTags = obj.getJSONArray("goodTag");
			// A readValue or JSON failure in any of these loops jumps to the single outer catch,
			// so nothing after that point is read.
			for (int i = 0; i < arrayGoodTags.length(); i++) {
				JSONObject obj_1 = arrayGoodTags.getJSONObject(i);
				String temp = obj_1.toString();
				CarAlibiTag goodTag = new CarAlibiTag();
				goodTag = mapper.readValue(temp, CarAlibiTag.class);
				goodTags.add(goodTag);
			}
			JSONArray arrayBadTags = obj.getJSONArray("badTag");
			for (int i = 0; i < arrayBadTags.length(); i++) {
				JSONObject obj_1 = arrayBadTags.getJSONObject(i);
				String temp = obj_1.toString();
				CarAlibiTag badTag = new CarAlibiTag();
				badTag = mapper.readValue(temp, CarAlibiTag.class);
				badTags.add(badTag);
			}
			// 取销售点信息
			String temp = obj.getString("location");
			// getString returns the location value as JSON text, which Jackson then maps into a
			// CarAlibiLocation.
			location = mapper.readValue(temp, CarAlibiLocation.class);

			// 取点评信息
			JSONArray array = obj.getJSONArray("reviewList");
			for (int i = 0; i < array.length(); i++) {
				// A new tag list is created for each review, so tags never carry over from one
				// review to the next.
				List<CarAlibiReviewTag> tagList = ListUtil.newList();
				JSONObject obj_2 = array.getJSONObject(i);
				CarAlibiReview review = new CarAlibiReview();
				// Every key read below is required: a missing key or wrong type throws
				// JSONException and ends the whole parse, losing this review and all later ones.
				review.setId(obj_2.getInt("id"));
				review.setUserName(obj_2.getString("userName"));
				// Scores arrive as JSON numbers and are narrowed from double to float.
				review.setWai_guan_score((float)obj_2.getDouble("wai_guan_score"));
				review.setNei_shi_score((float)obj_2.getDouble("nei_shi_score"));
				review.setKong_jian_score((float)obj_2.getDouble("kong_jian_score"));
				review.setDong_li_score((float)obj_2.getDouble("dong_li_score"));
				review.setCao_kong_score((float)obj_2.getDouble("cao_kong_score"));
				review.setPei_zhi_score((float)obj_2.getDouble("pei_zhi_score"));
				review.setShu_shi_du_score((float)obj_2.getDouble("shu_shi_du_score"));
				review.setXing_jia_bi_score((float)obj_2.getDouble("xing_jia_bi_score"));
				review.setContent(obj_2.getString("content"));
				review.setNian_xian(obj_2.getInt("nian_xian"));
				review.setCarName(obj_2.getString("carName"));
				review.setCreate_time(obj_2.getLong("create_time"));
				// 取标签
				JSONArray array_2 = obj_2.getJSONArray("tagList");
				for (int j = 0; j < array_2.length(); j++) {
					JSONObject obj_3 = array_2.getJSONObject(j);
					String temp_1 = obj_3.toString();
					CarAlibiReviewTag reviewTag = new CarAlibiReviewTag();
					reviewTag = mapper.readValue(temp_1, CarAlibiReviewTag.class);
					tagList.add(reviewTag);
				}
				review.setTagList(tagList);
				reviews.add(review);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
