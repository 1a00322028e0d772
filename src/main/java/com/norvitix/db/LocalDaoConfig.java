/*
 * Extends afinal's FinalDb.DaoConfig and is also its DbUpdateListener, but onUpgrade is empty, so
 * a version change runs no migration here.
 */
package com.norvitix.db;

import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.FinalDb;

/**
 * 数据配置
 */
public class LocalDaoConfig extends FinalDb.DaoConfig implements FinalDb.DbUpdateListener {
	public static LocalDaoConfig instance = null;

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
