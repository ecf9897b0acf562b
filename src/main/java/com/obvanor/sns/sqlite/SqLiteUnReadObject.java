/*
 * Keeps the messages received for each conversation in the unreadmessage table and reports a total
 * count across all conversations. Each method opens the writable database from the inherited
 * helper, runs one statement or query, and closes the connection in finally, logging instead of
 * throwing on failure. Rows are added one per message and removed only per conversation, through
 * deleteUnRead. readElement maps a cursor row to a MessageChatElement and is shared within the
 * package.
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
 * 未读消息表的SQL代码：会话打开前收到的消息
 */
public class SqLiteUnReadObject extends SqliteObject {

	private static final String SqlLogTag = "SqlUnRead";// log 标签

	private SQLiteDatabase db = null;

	private static SqLiteUnReadObject instance = null;

	public SqLiteUnReadObject(Context _context) {
		super(_context);
	}

	/**
	 * An action of 0 forces a fresh instance, which rereads the current user's database name;
	 * other values reuse the cached one.
	 */
	public static SqLiteUnReadObject getInstance(Context _context, int action) {
		if (instance == null || action == 0) {
			instance = new SqLiteUnReadObject(_context);
		}
		return instance;
	}

	/**
	 * 创建表
	 */
	public void createTable() {
		db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("create table if not exists unreadmessage (id integer primary key, userId varchar,"
					+ "userMessageId varchar,userNickName varchar,userImg varchar,message varchar,"
					+ "messageImg varchar,dateTime varchar,lastTime varchar,messageType integer,"
					+ "enlargeImage varchar,duration varchar,isRead integer,isSuccess integer);");
			Log.i(SqlLogTag, "未读消息表 创建 执行成功");
		} catch (SQLException ex) {
			Log.i(SqlLogTag, "未读消息表 创建 执行失败\n" + ex.toString());
		} finally {
			close();
		}
	}

	public void insertUnReadMessage(MessageChatElement el) {
		db = dbHelper.getWritableDatabase();
		try {
			// Values are bound in array order, so the thirteen entries must stay aligned with the
			// thirteen listed columns.
			db.execSQL("insert into unreadmessage (userId,userMessageId,userNickName,userImg,message,"
					+ "messageImg,dateTime,lastTime,messageType,enlargeImage,duration,isRead,isSuccess)"
					+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { el.userId, el.userMessageId, el.userNickName, el.userImg,
							el.message, el.messageImg, el.dateTime, el.lastTime, el.messageType,
							el.enlargeImage, el.duration, el.isRead, el.isSuccess });
			Log.i(SqlLogTag, "未读消息表 添加 执行成功" + el.userId);
		} catch (SQLException ex) {
			Log.i(SqlLogTag, "未读消息表 添加 执行失败\n" + ex.toString());
		} finally {
			close();
		}
	}

	/**
	 * 会话的未读消息，按收到的顺序
	 */
	public ArrayList<MessageChatElement> selectUnReadMessage(String userId) {
		ArrayList<MessageChatElement> arr = new ArrayList<MessageChatElement>();
		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			// id is an integer primary key, so each insert gets an id above every existing one,
			// and ordering by id gives arrival order.
			c = db.rawQuery("select * from unreadmessage where userId = ? order by id",
					new String[] { String.valueOf(userId) });
			while (c.moveToNext()) {
				arr.add(readElement(c));
			}
			Log.i(SqlLogTag, "未读消息表 查询 成功 数量：" + arr.size());
		} catch (Exception ex) {
			Log.i(SqlLogTag, "未读消息表 查询 异常\n" + ex.toString());
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			close();
		}
		return arr;
	}

	/**
	 * 全部未读消息的数量
	 */
	public int selectUnReadCount() {
		int count = 0;
		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			// Counts rows across every conversation, not just one userId.
			c = db.rawQuery("select count(*) from unreadmessage", null);
			if (c.moveToNext()) {
				count = c.getInt(0);
			}
		} catch (Exception ex) {
			Log.i(SqlLogTag, "未读消息表 查询 异常\n" + ex.toString());
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			close();
		}
		return count;
	}

	/**
	 * Removes every stored message of the conversation at once; a failure is logged and otherwise
	 * ignored.
	 */
	public void deleteUnRead(String userId) {
		db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("delete from unreadmessage where userId = ?",
					new Object[] { String.valueOf(userId) });
			Log.i(SqlLogTag, "未读消息表 删除 执行成功" + userId);
		} catch (SQLException ex) {
			Log.i(SqlLogTag, "未读消息表 删除 执行失败\n" + ex.toString());
		} finally {
			close();
		}
	}

	/**
	 * Arguments follow the MessageChatElement constructor's parameter order. Columns are looked up
	 * by name on each row, so the query must return all thirteen columns, as select * does.
	 */
	static MessageChatElement readElement(Cursor c) {
		return new MessageChatElement(c.getString(c.getColumnIndex("userId")),
				c.getString(c.getColumnIndex("userMessageId")),
				c.getString(c.getColumnIndex("userNickName")),
				c.getString(c.getColumnIndex("userImg")),
				c.getString(c.getColumnIndex("message")),
				c.getString(c.getColumnIndex("messageImg")),
				c.getString(c.getColumnIndex("dateTime")),
				c.getString(c.getColumnIndex("lastTime")),
				c.getInt(c.getColumnIndex("messageType")),
				c.getString(c.getColumnIndex("enlargeImage")),
				c.getString(c.getColumnIndex("duration")),
				c.getInt(c.getColumnIndex("isRead")),
				c.getInt(c.getColumnIndex("isSuccess")));
	}

	/**
	 * Nulls the field after closing so each method starts from a freshly opened connection.
	 */
	private void close() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}
}
