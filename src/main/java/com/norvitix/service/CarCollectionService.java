/*
 * Persistence helpers over LocalApplication's db for two record kinds: collected cars, listed
 * newest first by create_time, and CarPkModel rows keyed by carId. Each method forwards straight
 * to the db object through one lazily created shared instance.
 */
package com.norvitix.service;

import com.norvitix.application.LocalApplication;
import com.norvitix.entity.CarPkModel;
import com.norvitix.entity.CollectCar;

import java.util.ArrayList;
import java.util.List;

/**
 * @Descripiton 收藏车型
 */
public class CarCollectionService {
	
	private static CarCollectionService instance;
	
	public static CarCollectionService getInstance() {
		if (instance == null) {
			instance = new CarCollectionService();
		}
		return instance;
	}
	
	public void saveCollectCar(CollectCar car) {
		LocalApplication.getInstance().db.save(car);
	}
	
	/**
	 * Matches on id and picks the newest row by create_time if more than one matches.
	 */
	public CollectCar findCollectCar(int id) {
		return LocalApplication.getInstance().db.findOneBySql(CollectCar.class, " id = ?", new String[] {String.valueOf(id)}, " create_time desc");
	}
	
	public List<CollectCar> findAllCollectCars() {
		return LocalApplication.getInstance().db.findAll(CollectCar.class, " create_time desc");
	}
	
	public CarPkModel findCarPkModel(int carId){
		return LocalApplication.getInstance().db.findOneBySql(CarPkModel.class, "carId=?", new String[]{carId+""}, null);
	}
	public List<CarPkModel> findAllCarPkModels() {
		// Results are copied into a fresh list, so callers get an empty list instead of null when
		// the db returns nothing.
		List<CarPkModel> carPkModels = new ArrayList<CarPkModel>();
		List<CarPkModel> findAll = LocalApplication.getInstance().db.findAll(CarPkModel.class);
		if(findAll !=null)
			carPkModels.addAll(findAll);
		return carPkModels;
	}

	public void saveCarPkModel(CarPkModel model) {
		LocalApplication.getInstance().db.save(model);
	}
	
	public void deleteCarPkModel(CarPkModel model) {
		// Deletes by carId rather than by object, so every row sharing this model's carId is
		// removed.
		LocalApplication.getInstance().db.deleteByWhere(CarPkModel.class, "carId = ?", new String[] {""+model.getCarId()});
	}

	public void updateCarPkModel(CarPkModel model) {
		// Hands the whole object to db.update; which row it matches is decided by the db layer,
		// not by carId here.
		LocalApplication.getInstance().db.update(model);
	}
}
