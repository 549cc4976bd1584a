/*
 * Keeps a local copy of code and value pairs in the SQLite table named by TABLE_NAME, reached
 * through the shared DbOpenHelper instance. saveList overwrites the table with a given list of
 * Reason objects, and getList reads every row back into new Reason objects. query is separate: it
 * runs a select against any table and returns one string.
 */
package com.solteto.ddbaobiao.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solteto.ddbaobiao.data.Reason;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存问题列表的工具类
 * 
 */
public class ProblemCache {

	public static final String TABLE_NAME = "problem";
	public static final String ID = "id";
	public static final String CODE = "code";
	public static final String VALUE = "value";
	private DbOpenHelper dbHelper;

	public ProblemCache(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * The delete runs before the inserts, so afterwards the table holds exactly the passed
	 * entries; an empty list leaves it empty.
	 */
	public void saveList(List<Reason> list) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, null, null);
			for (Reason reason : list) {
				ContentValues values = new ContentValues();
				values.put(CODE, reason.code);
				values.put(VALUE, reason.value);
				db.insert(TABLE_NAME, null, values);
			}
			db.close();
		}
	}
	
	/**
	 * The context argument is not read. A null search selects every row. On no match or on any
	 * exception the empty string is returned, e.g. rows "a","b" give "b".
	 */
	public String query(Context context, String table,
			String[] column, String search,
			String[] value)
	{
	  String Name = "";
	  try
	  {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
	    Cursor cursor = db.query(table,
	    		column, search, value, null, null, null);
	    // 取最后一行的第一列
	    while (cursor.moveToNext())
	      Name = cursor.getString(0);
	    cursor.close();
	    db.close();
	    return Name;
	  }
	  catch (Exception e)
	  {
	  }
	  return Name;
	}

	/**
	 * 获取问题列表
	 * 
	 * @return
	 */
	public ArrayList<Reason> getList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<Reason> list = new ArrayList<Reason>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from " + TABLE_NAME, null);

			// Columns are found by name, so their order in the table does not matter.
			while (cursor.moveToNext()) {
				Reason data = new Reason();
				data.code = cursor.getString(cursor
						.getColumnIndex("code"));
				data.value = cursor.getString(cursor
						.getColumnIndex("value"));
				list.add(data);
			}
			cursor.close();
		}
		return list;
	}

	public void deleteMessage(String from) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {

		}
	}

}
