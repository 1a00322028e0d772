/*
 * Keeps one newest cover per alias_id in the app's local database. Saving first removes the newest
 * stored cover with the same alias_id. Callers reach it through a single shared instance that is
 * created lazily.
 */
package com.norvitix.service;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.BrandCarCover;

/**
 * @Descripiton 维护品牌车型封面图片的Service类
 */
public class BrandCarCoverService {

	private static BrandCarCoverService instance;
	
	public static BrandCarCoverService getInstance() {
		if (instance == null) {
			instance = new BrandCarCoverService();
		}
		return instance;
	}
	
	/**
	 * 保存车型的最新照片
	 * @param cover
	 */
	public void saveCover(BrandCarCover cover) {
		// 有最新的，删除旧的
		BrandCarCover oldCover = LocalApplication.getInstance().db.findOneBySql
				(BrandCarCover.class, " alias_id = ?", new String[] {String.valueOf(cover.getAlias_id())}, " create_time desc");
		
		// Only the single newest row for this alias_id (by create_time desc) is removed before the
		// insert. Any older rows with the same alias_id stay in the table.
		if (oldCover != null) {
			LocalApplication.getInstance().db.delete(oldCover);
		}
		LocalApplication.getInstance().db.save(cover);
	}
}
