/*
 * Stores Sina authorization records in a local SQLite table through a private SQLiteOpenHelper,
 * which creates the table on first use. open must be called before create, delete or
 * getAccessInfo, since they use the database it obtains, and close afterwards. Rows are only
 * appended, so getAccessInfo picks the newest by descending _id.
 */
package com.norlalix.share.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlalix.entity.AccessInfo;

/**
 * 新浪微博授权信息（用户ID、access token、access secret）的本地数据库
 */
public class AccessInfoHelper {

	private static final String DB_NAME = "sina_access.db";
	private static final String TABLE = "access_info";
	private static final String[] COLUMNS = { "user_id", "access_token", "access_secret" };

	private final DBHelper dbHelper;
	private SQLiteDatabase db;

	public AccessInfoHelper(Context context) {
		dbHelper = new DBHelper(context);
	}

	public void open() {
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public void create(AccessInfo accessInfo) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[0], accessInfo.getUserID());
		values.put(COLUMNS[1], accessInfo.getAccessToken());
		values.put(COLUMNS[2], accessInfo.getAccessSecret());
		// Inserts rather than replaces, so earlier records stay until delete clears them.
		db.insert(TABLE, null, values);
	}

	// 删除全部授权信息
	public void delete() {
		db.delete(TABLE, null, null);
	}

	// 最近保存的授权信息，没有时返回null
	public AccessInfo getAccessInfo() {
		AccessInfo accessInfo = null;
		// Descending _id with a limit of 1 gives the newest row. The cursor indexes 0 to 2 follow
		// the order of COLUMNS.
		Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, "_id DESC", "1");
		try {
			if (cursor.moveToFirst()) {
				accessInfo = new AccessInfo();
				accessInfo.setUserID(cursor.getString(0));
				accessInfo.setAccessToken(cursor.getString(1));
				accessInfo.setAccessSecret(cursor.getString(2));
			}
		} finally {
			// The cursor is closed even when reading fails.
			cursor.close();
		}
		return accessInfo;
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMNS[0] + " TEXT, " + COLUMNS[1] + " TEXT, " + COLUMNS[2] + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 只有第一版，无需升级
		}
	}
}
