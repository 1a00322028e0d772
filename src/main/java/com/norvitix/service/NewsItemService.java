/*
 * Saves news list items to the local database through one lazily created shared instance. It first
 * deletes the newest stored row with the same id (by insert_time), so re-saving an item refreshes
 * it instead of adding a copy.
 */
package com.norvitix.service;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.NewsListItem;

public class NewsItemService {
	
	private static NewsItemService instance;
	
	public static NewsItemService getInstance() {
		if (instance == null) {
			instance = new NewsItemService();
		}
		return instance;
	}
	
	public void saveNewsItem(NewsListItem item) {
		// 有最新的，删除旧的
		NewsListItem oldItem = LocalApplication.getInstance().db.findOneBySql
				(NewsListItem.class, " id = ?", new String[] {String.valueOf(item.getId())}, " insert_time desc");
		
		if (oldItem != null) {
			LocalApplication.getInstance().db.delete(oldItem);
		}
		LocalApplication.getInstance().db.save(item);
	}
}
