/*
 * SQLite helper at schema version 8 holding a user table and an address table. The constructor
 * opens the database at once, so onCreate or onUpgrade runs then. The same handle serves raw
 * queries and statements later. getList turns address rows into string maps by column position and
 * closes the cursor.
 */
package com.example.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteHelper extends SQLiteOpenHelper {

	private SQLiteDatabase db;

	public SQLiteHelper(Context context, String name) {

		super(context, name, null, 8);
		// This normally opens read-write, which lets insertData execute writes through the same
		// handle.
		db = getReadableDatabase(); 
	}

	// 用户信息 收件地址
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table  user(_id integer primary key,"
				+ "name,gender,image)");
		db.execSQL("create table  address(_id integer primary key autoincrement,"
				+ "name,type,pid integer," 
				+ "street,phone,address,"
				+ "area,shi_id,qu_id,sq_id,xq_id)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and recreates them empty, losing the stored rows.
		if (oldVersion < newVersion) {
			db.execSQL("drop table if exists user");
			db.execSQL("drop table if exists address");
			onCreate(db);
		} else if (oldVersion > newVersion) {
			db.execSQL("drop table if exists user");
			db.execSQL("drop table if exists address");
			onCreate(db);
		}
	}

	// 快速查询 cursor转化为 list
	public List<Map<String, String>> getList(Cursor cursor) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Positions 1 to 11 follow the address table's column order and skip _id. The cursor must
		// select the columns in that order, e.g. select * from address.
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", cursor.getString(1));
				map.put("type", cursor.getString(2));
				map.put("pid", cursor.getInt(3) + "");
				map.put("street", cursor.getString(4));
				map.put("phone", cursor.getString(5));
				map.put("address", cursor.getString(6));
				map.put("area", cursor.getString(7));
				map.put("shi_id", cursor.getString(8));
				map.put("qu_id", cursor.getString(9));
				map.put("sq_id", cursor.getString(10));
				map.put("xq_id", cursor.getString(11));
				list.add(map);
			} while (cursor.moveToNext());
		}
		// The cursor is closed even when it was empty, so callers must not reuse it.
		cursor.close();
		return list;
	}

	// 查询
	public Cursor getCursor(String sql) {

		return db.rawQuery(sql, null);
	} 
	
	// 执行SQL；只有不带参数执行时返回true
	public boolean insertData(String sql, Object[] args) {

		// Stays false on the argument path. Both paths throw SQLException on failure instead of
		// returning false.
		boolean result = false;
		if (args != null) {
			db.execSQL(sql, args);
		} else {
			db.execSQL(sql);
			result = true;
		}
		return result;
	}
}
