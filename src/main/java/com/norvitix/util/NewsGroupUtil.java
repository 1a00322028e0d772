/*
 * Regroups flat news rows into one list per main message. Each row carries a main message and may
 * carry one sub message in its s-prefixed fields. A group opens with a copy of the main message,
 * then takes a copy of each sub message for as long as consecutive rows share its id. Only
 * adjacent rows merge, so the input order decides the groups.
 */
package com.norvitix.util;

import android.text.TextUtils;

import com.norvitix.entity.NewsList;

import java.util.ArrayList;
import java.util.List;

public class NewsGroupUtil {
	
	public static List<List<NewsList>> groupNewsById(List<NewsList> lstNewsDate){

		// Holds the id of the group that is open now; aewsList is that group's list and receives
		// the sub messages that follow.
		String tmpId = "0";
		// 新的对象
		List<List<NewsList>> initDateItems = new ArrayList<List<NewsList>>();
		List<NewsList> aewsList = null;
		for (NewsList newsData : lstNewsDate) {
			
			String mNewsId=newsData.getId();
			// 与上一条ID不同时开始新的一组
			if (!tmpId.equals(mNewsId)) {
				// Rows A+s1, A+s2 and B with no sub give [[A, s1, s2], [B]]. Rows A, B, A would
				// give three groups.
				aewsList = new ArrayList<NewsList>();
				NewsList initNewsListMain = new NewsList();
				initNewsListMain.setId(mNewsId);
				initNewsListMain.setTitle(newsData.getTitle());
				initNewsListMain.setDigest(newsData.getDigest());
				initNewsListMain.setCover_image(newsData.getCover_image());
				initNewsListMain.setPoint_to_url(newsData.getPoint_to_url());
				initNewsListMain.setType(newsData.getType());
				initNewsListMain.setMess_type(newsData.getMess_type());
				initNewsListMain.setCreate_time(newsData.getCreate_time());
				aewsList.add(initNewsListMain);
				if (!TextUtils.isEmpty(newsData.getsId())) {
					// Unlike the main copy, the sub copy gets no create_time.
					NewsList initNewsListSun = new NewsList();
					initNewsListSun.setId(newsData.getsId());
					initNewsListSun.setTitle(newsData.getsTitle());
					initNewsListSun.setDigest(newsData.getsDigest());
					initNewsListSun.setCover_image(newsData.getsCover());
					initNewsListSun.setPoint_to_url(newsData.getsPoint());
					initNewsListSun.setType(newsData.getsType());
					initNewsListSun.setMess_type(newsData.getsMessType());
					aewsList.add(initNewsListSun);
				}
				initDateItems.add(aewsList);
				tmpId = newsData.getId();
			} else {
				// 与上一条同一消息ID时，只把子消息追加到当前组
				if (!TextUtils.isEmpty(newsData.getsId())) {
					NewsList initNewsListSun = new NewsList();
					initNewsListSun.setId(newsData.getsId());
					initNewsListSun.setTitle(newsData.getsTitle());
					initNewsListSun.setDigest(newsData.getsDigest());
					initNewsListSun.setCover_image(newsData.getsCover());
					initNewsListSun.setPoint_to_url(newsData.getsPoint());
					initNewsListSun.setType(newsData.getsType());
					initNewsListSun.setMess_type(newsData.getsMessType());
					aewsList.add(initNewsListSun);
				}
			}
		}
		return initDateItems;
	}
	
}
