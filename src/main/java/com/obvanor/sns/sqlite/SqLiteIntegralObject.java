/*
 * Manages the integralmessage SQLite table. createTable creates it if absent, and
 * selectIntegralMessage reads one user's rows, turning each into a MessageChatElement with
 * SqLiteUnReadObject.readElement. Each method opens the database through the inherited dbHelper
 * and closes it in finally, so the db field holds a connection only during a call.
 */
package com.obvanor.sns.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obvanor.sns.elements.MessageChatElement;

import java.util.ArrayList;

/**
 * 钥匙（积分劵）消息表的SQL代码，列同未读消息表
 */
public class SqLiteIntegralObject extends SqliteObject {

	private static final String SqlLogTag = "SqlIntegral";// log 标签

	private SQLiteDatabase db = null;

	private static SqLiteIntegralObject instance = null;

	public SqLiteIntegralObject(Context _context) {
		super(_context);
	}

	public static SqLiteIntegralObject getInstance(Context _context, int action) {
		// action 0 always builds a new instance with the given context; any other value reuses the
		// cached one, creating it on the first call.
		if (instance == null || action == 0) {
			instance = new SqLiteIntegralObject(_context);
		}
		return instance;
	}

	/**
	 * 创建表
	 */
	public void createTable() {
		db = dbHelper.getWritableDatabase();
		try {
			// "if not exists" makes repeated calls harmless; a failure is logged and not thrown.
			db.execSQL("create table if not exists integralmessage (id integer primary key, userId varchar,"
					+ "userMessageId varchar,userNickName varchar,userImg varchar,message varchar,"
					+ "messageImg varchar,dateTime varchar,lastTime varchar,messageType integer,"
					+ "enlargeImage varchar,duration varchar,isRead integer,isSuccess integer);");
			Log.i(SqlLogTag, "钥匙消息表 创建 执行成功");
		} catch (SQLException ex) {
			Log.i(SqlLogTag, "钥匙消息表 创建 执行失败\n" + ex.toString());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * 会话的钥匙消息，按保存的顺序
	 */
	public ArrayList<MessageChatElement> selectIntegralMessage(String userId) {
		ArrayList<MessageChatElement> arr = new ArrayList<MessageChatElement>();
		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			// userId is bound as a parameter; String.valueOf turns a null userId into the text
			// "null" rather than SQL NULL.
			c = db.rawQuery("select * from integralmessage where userId = ? order by id",
					new String[] { String.valueOf(userId) });
			while (c.moveToNext()) {
				arr.add(SqLiteUnReadObject.readElement(c));
			}
			Log.i(SqlLogTag, "钥匙消息表 查询 成功 数量：" + arr.size());
		} catch (Exception ex) {
			// On any error, the rows read before it are still returned.
			Log.i(SqlLogTag, "钥匙消息表 查询 异常\n" + ex.toString());
		} finally {
			// The cursor is closed before the database it came from.
			if (c != null && !c.isClosed())
				c.close();
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return arr;
	}
}
