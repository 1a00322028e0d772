/*
 * Keeps a history of viewed news items in the app's local database through a lazily created shared
 * instance; reading returns at most 20 items, newest first by insert_time.
 */
package com.norvitix.service;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.NewsListItem;

import java.util.List;

public class NewsHistoryService {
	private static NewsHistoryService newsHistoryService;

	public static NewsHistoryService getInstance() {
		if (newsHistoryService == null) {
			newsHistoryService = new NewsHistoryService();
		}
		return newsHistoryService;
	}

	/**
	 * 插入浏览记录
	 */
	public void insertNewsHistory(final NewsListItem newsListItem) {
		// Viewing the same id again deletes its newest stored row before saving, so the item moves
		// to the top; older duplicates stay.
		NewsListItem newsla = LocalApplication.getInstance().db
				.findOneBySql(NewsListItem.class, " id = ?", new String[] { String.valueOf(newsListItem.getId()) },
						" insert_time desc");
		// 如果有数据，则先删除，因为原来浏览记录要放到最上面
		if (newsla != null) {
			LocalApplication.getInstance().db.delete(newsla);
		}
		LocalApplication.getInstance().db.save(newsListItem);
	}

	/**
	 * 查询浏览记录
	 */
	public List<NewsListItem> queryByAll() {
		return LocalApplication.getInstance().db
				.findAll(NewsListItem.class, "insert_time desc limit 20");
	}
}
