/*
 * Fetches car reviews for one model page by page and parses the reply into good tags, bad tags, a
 * location object and a list of reviews with their own tags. Call setParams first, then getAlibi.
 * The handler receives what 1 with the review list as obj and the tags and location in the message
 * Bundle. It receives what -1 if the request fails or any part of the reply cannot be parsed.
 */
package com.norvitix.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarAlibiLocation;
import com.norvitix.entity.CarAlibiReview;
import com.norvitix.entity.CarAlibiReviewTag;
import com.norvitix.entity.CarAlibiTag;
import com.norvitix.util.ListUtil;
import com.norvitix.util.StringUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpGetCarAlibi {

	// 获取车型口碑
	private String url = "http://www.carportal.example/m_koubei.x";
	private List<CarAlibiTag> goodTagList = ListUtil.newArrayList();
	private List<CarAlibiTag> badTagList = ListUtil.newArrayList();
	private CarAlibiLocation carAlibiLocation;
	private List<CarAlibiReview> reviewList = ListUtil.newArrayList();
	private Handler handler;
	/**
	 * True unless the last analysisData call parsed every field; getAlibi checks it to choose
	 * between codes 1 and -1.
	 */
	private boolean parseFailed;

	public AsyncHttpGetCarAlibi(Handler handler) {
		this.handler = handler;
	}

	public void setParams(int cppDetailId, int pageIndex, int pageSize) {
		// Appends the model id, page and page size to url, so it must run once, before getAlibi.
		url += "?cppDetailId=" + cppDetailId + "&page=" + pageIndex
				+ "&pageSize=" + pageSize;
	}

	public void getAlibi() {
		LocalApplication.getInstance().finalHttp
				.get(url, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						analysisData(t);
						// Any parsing error sends only -1, so the handler never gets a partially
						// filled result.
						if (parseFailed) {
							handler.sendMessage(handler.obtainMessage(-1));
							return;
						}
						// The tag lists and location go into the Bundle under "goodTagList",
						// "badTagList" and "carAlibiLocation"; putSerializable needs the lists to
						// be Serializable at runtime for these casts.
						Message message = handler.obtainMessage(1, reviewList);
						Bundle bundle = new Bundle();
						bundle.putSerializable("goodTagList",
								(Serializable) goodTagList);
						bundle.putSerializable("badTagList",
								(Serializable) badTagList);
						bundle.putSerializable("carAlibiLocation",
								carAlibiLocation);
						message.setData(bundle);
						handler.sendMessage(message);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Message message = handler.obtainMessage(-1);
						handler.sendMessage(message);
					}
				});
	}

	public void analysisData(String resultJson) {
		// Trims the reply to the span from the first "{" to the last "}", removing any wrapper
		// around the JSON object.
		if (StringUtil.isNotBlank(resultJson) && resultJson.indexOf("{") >= 0 && resultJson.lastIndexOf("}") > resultJson.indexOf("{")) {
			resultJson = resultJson.substring(resultJson.indexOf("{"),
					resultJson.lastIndexOf("}") + 1);
		}

		ObjectMapper om = new ObjectMapper();
		// Set to true before parsing and cleared only after the last review is read, so an
		// exception at any step leaves it true.
		parseFailed = true;
		try {
			JSONObject jsonObject = new JSONObject(resultJson);

			JSONArray goodArray = jsonObject.getJSONArray("goodTag");
			for (int i = 0; i < goodArray.length(); i++) {
				JSONObject goodObject = goodArray.getJSONObject(i);
				String object = goodObject.toString();
				CarAlibiTag carAlibiTag = new CarAlibiTag();
				carAlibiTag = om.readValue(object, CarAlibiTag.class);
				goodTagList.add(carAlibiTag);
			}

			JSONArray badArray = jsonObject.getJSONArray("badTag");
			for (int i = 0; i < badArray.length(); i++) {
				JSONObject badObject = badArray.getJSONObject(i);
				String object = badObject.toString();
				CarAlibiTag carAlibiTag = new CarAlibiTag();
				carAlibiTag = om.readValue(object, CarAlibiTag.class);
				badTagList.add(carAlibiTag);
			}

			// The nested location object is read back as text and mapped with Jackson instead of
			// through org.json.
			String location = jsonObject.getString("location");
			carAlibiLocation = om.readValue(location, CarAlibiLocation.class);

			JSONArray reviewArray = jsonObject.getJSONArray("reviewList");
			for (int i = 0; i < reviewArray.length(); i++) {
				// A fresh tag list per review keeps one review's tags from leaking into the next.
				List<CarAlibiReviewTag> reviewTagList = ListUtil
						.newArrayList();
				JSONObject reviewObject = reviewArray.getJSONObject(i);
				CarAlibiReview carAlibiReview = new CarAlibiReview();
				carAlibiReview.setId(reviewObject.getInt("id"));
				carAlibiReview.setUserName(reviewObject.getString("userName"));
				// Each score is read with getDouble and narrowed to float. A missing key makes
				// getDouble, getInt or getLong throw JSONException, which fails the whole parse.
				carAlibiReview.setWai_guan_score((float) reviewObject
						.getDouble("wai_guan_score"));
				carAlibiReview.setNei_shi_score((float) reviewObject
						.getDouble("nei_shi_score"));
				carAlibiReview.setKong_jian_score((float) reviewObject
						.getDouble("kong_jian_score"));
				carAlibiReview.setDong_li_score((float) reviewObject
						.getDouble("dong_li_score"));
				carAlibiReview.setCao_kong_score((float) reviewObject
						.getDouble("cao_kong_score"));
				carAlibiReview.setPei_zhi_score((float) reviewObject
						.getDouble("pei_zhi_score"));
				carAlibiReview.setShu_shi_du_score((float) reviewObject
						.getDouble("shu_shi_du_score"));
				carAlibiReview.setXing_jia_bi_score((float) reviewObject
						.getDouble("xing_jia_bi_score"));
				carAlibiReview.setContent(reviewObject.getString("content"));
				carAlibiReview.setNian_xian(reviewObject.getInt("nian_xian"));
				carAlibiReview.setCarName(reviewObject.getString("carName"));
				carAlibiReview.setCreate_time(reviewObject
						.getLong("create_time"));

				JSONArray reviewTagArray = reviewObject.getJSONArray("tagList");
				for (int j = 0; j < reviewTagArray.length(); j++) {
					JSONObject reviewTagObject = reviewTagArray.getJSONObject(j);
					String object = reviewTagObject.toString();
					CarAlibiReviewTag carAlibiReviewTag = new CarAlibiReviewTag();
					carAlibiReviewTag = om
							.readValue(object, CarAlibiReviewTag.class);
					reviewTagList.add(carAlibiReviewTag);
				}
				carAlibiReview.setTagList(reviewTagList);
				reviewList.add(carAlibiReview);
			}
			// Reached only when all four top-level keys and every review field were read, which is
			// the one case that makes getAlibi send code 1.
			parseFailed = false;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
