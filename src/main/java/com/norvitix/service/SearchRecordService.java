/*
 * Keeps a search history of KeyResult rows in the app's local database through a lazily created
 * shared instance, read back at most 20 at a time, newest first by create_time, and cleared in
 * full by deleteAll.
 */
package com.norvitix.service;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.KeyResult;

import java.util.List;

public class SearchRecordService {
	private static SearchRecordService searchRecordService;

	public static SearchRecordService getInstance() {
		if (searchRecordService == null) {
			searchRecordService = new SearchRecordService();
		}
		return searchRecordService;
	}

	/**
	 * 插入搜索记录
	 */
	public void insertSearchRecord(final KeyResult keyResult) {
		// Searching the same thirdId again deletes its newest stored row before saving, so the
		// record moves to the top.
		KeyResult keyResult2 = LocalApplication.getInstance().db
				.findOneBySql(KeyResult.class, " thirdId = ?", new String[] { String.valueOf(keyResult.getThirdId()) },
						" create_time desc");
		// 如果有数据，则先删除，因为原来搜索记录要放到最上面
		if (keyResult2 != null) {
			LocalApplication.getInstance().db.delete(keyResult2);
		}
		LocalApplication.getInstance().db.save(keyResult);
	}

	/**
	 * 查询搜索记录
	 */
	public List<KeyResult> queryByAll() {
		return LocalApplication.getInstance().db
				.findAll(KeyResult.class, "create_time desc limit 20");
	}

	/**
	 * 删除全部搜索记录
	 */
	public void deleteAll() {
		LocalApplication.getInstance().db.deleteAll(KeyResult.class);
	}

}
