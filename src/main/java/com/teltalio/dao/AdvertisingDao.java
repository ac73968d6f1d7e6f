/*
 * Stores advertisements by type in a SQLite table, as a type name and URL pair. Replacing one
 * type's ads takes clean followed by insertAdvertising, since inserting alone adds rows next to
 * the old ones. Writes use getDb(true) and reads use getDb(false).
 */
package com.teltalio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltalio.db.DBManager;
import com.teltalio.model.Advertising;
import com.teltalio.systemdefine.Define;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告表: 按类型保存最近一次从服务器取得的广告
 */
public class AdvertisingDao {
	/**
	 * One table, with an autoincrement _id that keeps rows in insertion order.
	 */
	private static final String TABLE = "advertising";

	public static void creat(SQLiteDatabase db) {
		// IF NOT EXISTS makes repeated calls harmless.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, url TEXT)");
	}

	public static void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
	}

	public static List<Advertising> getAdvertisingsByType(Define.AdvertisingType type, DBManager dm) {
		List<Advertising> list = new ArrayList<Advertising>();
		// The type is stored as the enum's name(), so renaming a constant leaves its old rows
		// unmatched. Ordering by _id returns ads in the order they were inserted.
		Cursor c = dm.getDb(false).query(TABLE, new String[] { "url" }, "type = ?",
				new String[] { type.name() }, null, null, "_id");
		while (c.moveToNext()) {
			// Each row comes back as an Advertising with the requested type and its URL.
			list.add(new Advertising(type, c.getString(0)));
		}
		// The cursor is closed once all rows are read.
		c.close();
		return list;
	}

	public static void clean(Define.AdvertisingType type, DBManager dm) {
		// Deletes only the given type's rows.
		dm.getDb(true).delete(TABLE, "type = ?", new String[] { type.name() });
	}

	public static void insertAdvertising(List<Advertising> ads, DBManager dm) {
		SQLiteDatabase db = dm.getDb(true);
		for (Advertising ad : ads) {
			ContentValues values = new ContentValues();
			values.put("type", ad.getType().name());
			values.put("url", ad.getUrl());
			// Inserts one row per ad, each as its own statement. An empty list writes nothing.
			db.insert(TABLE, null, values);
		}
	}
}
