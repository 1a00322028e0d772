/*
 * Keeps a browsing history of BrandCarCover rows in the app's local database through a lazily
 * created shared instance; reading returns at most 20 rows, newest first by create_time.
 */
package com.norvitix.service;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.BrandCarCover;

import java.util.List;

public class CarHistoryService {
	private static CarHistoryService carHistoryService;

	public static CarHistoryService getInstance() {
		if (carHistoryService == null) {
			carHistoryService = new CarHistoryService();
		}
		return carHistoryService;
	}

	/**
	* 插入浏览记录
	*/
	public void insertCarHistory(final BrandCarCover brandCarCover) {
		// Viewing the same alias_id again deletes its newest stored row before saving, so the
		// entry moves to the top; older duplicates stay.
		BrandCarCover carCover = LocalApplication.getInstance().db
				.findOneBySql(BrandCarCover.class, " alias_id = ?", new String[]{String.valueOf(brandCarCover.getAlias_id())}, " create_time desc");
		// 如果有数据，则先删除，因为原来浏览记录要放到最上面
		if (carCover != null) {
			LocalApplication.getInstance().db.delete(carCover);
		}
		LocalApplication.getInstance().db.save(brandCarCover);
	}

	/**
	* 查询浏览记录
	*/
	public List<BrandCarCover> queryByAll() {
		return LocalApplication.getInstance().db
				.findAll(BrandCarCover.class, "create_time desc limit 20");
	}
}
