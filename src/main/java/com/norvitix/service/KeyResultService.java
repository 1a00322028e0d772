/*
 * Stores KeyResult rows in the local database, lists them, and clears them through one lazily
 * created shared instance. Saving first deletes the newest existing row with the same thirdId, so
 * re-saving a result replaces it instead of stacking copies.
 */
package com.norvitix.service;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.KeyResult;

import java.util.List;

public class KeyResultService {

	private static KeyResultService instance;
	
	public static KeyResultService getInstance() {
		if (instance == null) {
			instance = new KeyResultService();
		}
		return instance;
	}
	
	public void saveKeyResult(KeyResult keyResult) {
		// 有最新的，删除旧的
		KeyResult oldResult = LocalApplication.getInstance().db.findOneBySql
				(KeyResult.class, " thirdId = ?", new String[] {String.valueOf(keyResult.getThirdId())}, " create_time desc");
		
		if (oldResult != null) {
			LocalApplication.getInstance().db.delete(oldResult);
		}
		LocalApplication.getInstance().db.save(keyResult);
	}
	
	public List<KeyResult> findAllKeyResults() {
		// The order text also carries "limit 20", which caps the list at the 20 newest rows by
		// create_time.
		return LocalApplication.getInstance().db.findAll(KeyResult.class, "create_time desc limit 20");
	}
	
	public void deleteAllKeyResults() {
		LocalApplication.getInstance().db.deleteAll(KeyResult.class);
	}
}
