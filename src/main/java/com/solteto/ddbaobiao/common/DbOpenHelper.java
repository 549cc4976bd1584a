/*
 * Provides one shared SQLite helper for the cache database and creates the problem and reason
 * tables, each with an autoincrement id and code and value text columns.
 */
package com.solteto.ddbaobiao.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地缓存数据库：问题类型表 problem 和取消原因表 reason（id, code, value）
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ddbaobiao_cache.db";
	private static final int DATABASE_VERSION = 1;

	private static DbOpenHelper instance;

	private DbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * synchronized so that concurrent first calls build only one helper; the application context
	 * keeps the helper from holding an activity.
	 */
	public static synchronized DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + ProblemCache.TABLE_NAME + " (" + ProblemCache.ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + ProblemCache.CODE + " TEXT, "
				+ ProblemCache.VALUE + " TEXT)");
		db.execSQL("CREATE TABLE " + ReasonCache.TABLE_NAME + " (" + ReasonCache.ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + ReasonCache.CODE + " TEXT, "
				+ ReasonCache.VALUE + " TEXT)");
	}

	/**
	 * Empty, so a raised DATABASE_VERSION leaves existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
