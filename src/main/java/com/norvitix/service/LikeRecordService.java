/*
 * Records likes in the local database and reports whether any like exists for a given aid, through
 * one lazily created shared instance.
 */
package com.norvitix.service;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.LikeRecord;

import java.util.List;

public class LikeRecordService {

	private static LikeRecordService instance;
	
	public static LikeRecordService getInstance() {
		if (instance == null) {
			instance = new LikeRecordService();
		}
		return instance;
	}
	
	public void saveLikeRecord(LikeRecord record) {
		LocalApplication.getInstance().db.save(record);
	}
	
	public boolean hasLikeRecord(Integer aid) {
		List<LikeRecord> list = LocalApplication.getInstance().db.findAllByWhere(LikeRecord.class, " aid = ?", new String[] {String.valueOf(aid)}, "like_time desc");
		// True when at least one row matches aid. The like_time ordering does not affect the
		// count.
		return (list.size() == 0) ? false : true;
	}
}
