/*
 * Stores favourite cars in the app's local database through a lazily created shared instance, with
 * add, lookup by id, delete by id and a list of all rows ordered newest first by create_time.
 */
package com.norvitix.service;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CollectCar;

import java.util.List;

public class CollectCarService {
	private static CollectCarService collectCarService;

	public static CollectCarService getInstance() {
		if (collectCarService == null) {
			collectCarService = new CollectCarService();
		}
		return collectCarService;
	}

	/**
	 * 添加收藏
	 * 
	 * @param collectCar
	 */
	public void insertCollectCar(final CollectCar collectCar) {
		// Saves without checking for an existing row; queryByCarId tells whether the car is
		// already stored.
		LocalApplication.getInstance().db.save(collectCar);
	}

	/**
	 * 查询是否已经收藏了
	 * 
	 * @param id
	 */
	public CollectCar queryByCarId(int id) {
		return LocalApplication.getInstance().db
				.findOneBySql(CollectCar.class, " id = ?", new String[] { String.valueOf(id) },
						" create_time desc");
	}

	/**
	 * 取消收藏
	 * 
	 * @param id
	 */
	public void deleteCollectCar(int id) {
		// Removes every row with this id, not just the newest one.
		LocalApplication
				.getInstance().db.deleteByWhere(CollectCar.class, " id = ?",
						new String[] { String.valueOf(id) });
	}
	/**
	 * 查询全部收藏
	 */
	public List<CollectCar> queryByAll(){
		return LocalApplication.getInstance().db
				.findAll(CollectCar.class, " create_time desc");
	}
	
}
