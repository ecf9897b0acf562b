/*
 * Opens one SQLite file per logged-in user, named from the user id saved in shared preferences.
 * Table creation is left to each subclass's createTable, because onCreate and onUpgrade do
 * nothing.
 */
package com.obvanor.sns.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvanor.sns.global.DBaseConst;

/**
 * 本地数据库操作对象的基类。每个登录用户一个数据库文件，各表由子类的 createTable 创建。
 */
public class SqliteObject {

	private static final int DB_VERSION = 1;

	protected SQLiteOpenHelper dbHelper;

	public SqliteObject(Context context) {
		String userId = context.getSharedPreferences(DBaseConst.APP_SHARE_NAME, 0)
				.getString(DBaseConst.USER_ID, "");
		// Example: a stored id of 42 gives the file sns_42.db. Using the application context keeps
		// the helper from holding on to an activity.
		dbHelper = new DBHelper(context.getApplicationContext(), "sns_" + userId + ".db");
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context, String name) {
			super(context, name, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
