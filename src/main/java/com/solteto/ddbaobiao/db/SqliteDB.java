package com.solteto.ddbaobiao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solteto.ddbaobiao.ui.brand.FilterBrandBean;
import com.solteto.ddbaobiao.ui.brand.FilterCategoryBean;
import com.solteto.ddbaobiao.ui.brand.FilterModelBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 查询 DBManager 从 raw 资源解压出的数据库 ddbaobiaodb：
 * area（province, city, city_code）、brand（code, name, logo, aleph）、
 * series（code, brand_code, name, group_name）、model（code, series_code, name, year, car_type）
 */
public class SqliteDB {

	private String dbPath;

	public SqliteDB(Context context) {
		dbPath = context.getDatabasePath("ddbaobiaodb").getPath();
	}

	private SQLiteDatabase open() {
		return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * 根据省、市名称查地市编码，找到时 map 中有 "cityCode"
	 */
	public HashMap<String, Integer> getAreaCode(String province, String city) {
		HashMap<String, Integer> codeMap = new HashMap<String, Integer>();
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(
				"select city_code from area where province = ? and city = ?",
				new String[] { province, city });
		if (cursor.moveToFirst()) {
			codeMap.put("cityCode", cursor.getInt(0));
		}
		cursor.close();
		db.close();
		return codeMap;
	}

	/**
	 * 全部品牌，按首字母分组排序
	 */
	public ArrayList<FilterBrandBean> getBrandList() {
		ArrayList<FilterBrandBean> list = new ArrayList<FilterBrandBean>();
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(
				"select code, name, logo, aleph from brand order by aleph, code", null);
		while (cursor.moveToNext()) {
			FilterBrandBean bean = new FilterBrandBean();
			bean.setCode(cursor.getInt(0));
			bean.setName(cursor.getString(1));
			bean.setLogo(cursor.getString(2));
			bean.setAleph(cursor.getString(3));
			list.add(bean);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 品牌下的车系，按分组排序
	 */
	public ArrayList<FilterCategoryBean> getCategoryList(int brandid) {
		ArrayList<FilterCategoryBean> list = new ArrayList<FilterCategoryBean>();
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(
				"select code, name, group_name from series where brand_code = ? order by group_name, code",
				new String[] { String.valueOf(brandid) });
		while (cursor.moveToNext()) {
			FilterCategoryBean bean = new FilterCategoryBean();
			bean.setCode(cursor.getInt(0));
			bean.setName(cursor.getString(1));
			bean.setGroupName(cursor.getString(2));
			list.add(bean);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 车系下的车型，新年款在前
	 */
	public ArrayList<FilterModelBean> getModelList(int categoryid) {
		ArrayList<FilterModelBean> list = new ArrayList<FilterModelBean>();
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(
				"select code, name, year, car_type from model where series_code = ? order by year desc, code",
				new String[] { String.valueOf(categoryid) });
		while (cursor.moveToNext()) {
			FilterModelBean bean = new FilterModelBean();
			bean.setCode(cursor.getInt(0));
			bean.setName(cursor.getString(1));
			bean.setYear(cursor.getString(2));
			bean.setCarType(cursor.getString(3));
			list.add(bean);
		}
		cursor.close();
		db.close();
		return list;
	}
}
