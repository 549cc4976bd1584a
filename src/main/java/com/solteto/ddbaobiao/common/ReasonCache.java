/*
 * Caches code and value pairs in the SQLite table named by TABLE_NAME through the shared
 * DbOpenHelper. saveList overwrites the stored rows with a list of Reason objects, getList reads
 * them back in cursor order, and deleteAll clears any table by name. Rows carry only code and
 * value; nothing here writes the id column.
 */
package com.solteto.ddbaobiao.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solteto.ddbaobiao.data.Reason;

import java.util.ArrayList;
import java.util.List;

public class ReasonCache {

    public static final String TABLE_NAME = "reason";
    public static final String ID = "id";
    public static final String CODE = "code";
    public static final String VALUE = "value";
    private DbOpenHelper dbHelper;

    public ReasonCache(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    public void saveList(List<Reason> list) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Clearing first means repeated saves never accumulate duplicates; an empty list
            // simply empties the table.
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
     * Deletes every row of whichever table is named, not just this cache's own table; the context
     * parameter is unused.
     */
    public void deleteAll(String table, Context context) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(table, null, null);
        db.close();
    }

    /**
     * 获取原因列表
     *
     * @return
     */
    public ArrayList<Reason> getList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<Reason> list = new ArrayList<Reason>();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery(
                    "select * from " + TABLE_NAME, null);

            // Each row becomes a new Reason, with columns looked up by name rather than position.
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
