/*
 * Stores one row per conversation in the nearmessage table of the per-user database and reads the
 * rows back as MessageUserElement objects. Every public method opens the writable database from
 * the inherited helper into the shared db field and closes it in a finally block, so no connection
 * stays open between calls. Single-value reads go through selectInt and single-statement writes go
 * through execute. Both log failures rather than throw. createTable must have run once on the
 * file, or the other statements fail and are only logged.
 */
package com.obvanor.sns.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obvanor.sns.elements.MessageUserElement;

import java.util.ArrayList;

/**
 * 最近聊天表的SQL代码：每个会话（好友、群或系统消息）一行
 */
public class SqLiteNearMsgObject extends SqliteObject {

	private static final String SqlLogTag = "SqlNearMessage";// log 标签

	/**
	 * Holds the connection only for the span of one method; close resets it to null.
	 */
	private SQLiteDatabase db = null;

	private static SqLiteNearMsgObject instance = null;

	public SqLiteNearMsgObject(Context _context) {
		super(_context);
	}

	/**
	 * Builds a new instance when none exists yet or when action is 0, which also rereads the
	 * logged-in user id for the file name. Any other action reuses the cached object.
	 */
	public static SqLiteNearMsgObject getInstance(Context _context, int action) {
		if (instance == null || action == 0) {
			instance = new SqLiteNearMsgObject(_context);
		}
		return instance;
	}

	/**
	 * 创建表
	 */
	public void createTable() {
		db = dbHelper.getWritableDatabase();
		try {
			// Columns operation and disturb default to 0, so a new conversation starts unpinned
			// and with notifications on.
			db.execSQL("create table if not exists nearmessage (id integer primary key, userId varchar,"
					+ "nickName varchar,userImg varchar,content varchar,type varchar,source varchar,"
					+ "lastTime varchar,count integer,readState integer,operation integer default 0,"
					+ "disturb integer default 0);");
			Log.i(SqlLogTag, "最近消息表 创建 执行成功");
		} catch (SQLException ex) {
			Log.i(SqlLogTag, "最近消息表 创建 执行失败\n" + ex.toString());
		} finally {
			close();
		}
	}

	/**
	 * 保存会话的最新消息：已有则修改（保留置顶和免打扰），没有则新增。 未读数存为传入的数量（收到的消息传入原未读数加一，自己发出的传0）。
	 */
	public void insertNM(MessageUserElement el) {
		db = dbHelper.getWritableDatabase();
		try {
			// The lookup decides between update and insert, so this method keeps at most one row
			// per userId.
			Cursor c = db.rawQuery("select id from nearmessage where userId = ?",
					new String[] { String.valueOf(el.userId) });
			boolean exist = c.moveToNext();
			c.close();
			// One argument array serves both statements. Its order, with userId last, matches both
			// the update's placeholders (including the where clause) and the insert's column list.
			// Reordering either SQL text means reordering this array too.
			Object[] args = new Object[] { String.valueOf(el.nickName),
					String.valueOf(el.userImg), String.valueOf(el.content),
					String.valueOf(el.type), String.valueOf(el.source),
					String.valueOf(el.lastTime), el.count, el.readState,
					String.valueOf(el.userId) };
			if (exist) {
				// The update leaves operation and disturb untouched, so a pinned or muted
				// conversation stays that way when a new message is saved.
				db.execSQL("update nearmessage set nickName=?,userImg=?,content=?,type=?,source=?,"
						+ "lastTime=?,count=?,readState=? where userId=?", args);
			} else {
				db.execSQL("insert into nearmessage (nickName,userImg,content,type,source,lastTime,"
						+ "count,readState,userId) values (?,?,?,?,?,?,?,?,?)", args);
			}
			Log.i(SqlLogTag, "最近消息表 保存 执行成功" + el.userId);
		} catch (SQLException ex) {
			Log.i(SqlLogTag, "最近消息表 保存 执行失败\n" + ex.toString());
		} finally {
			close();
		}
	}

	/**
	 * 查询全部会话：置顶的在前，其余按时间倒序
	 */
	public ArrayList<MessageUserElement> selectNM() {
		ArrayList<MessageUserElement> arr = new ArrayList<MessageUserElement>();
		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			// Pinned rows have larger operation numbers, so the most recently pinned row comes
			// first, followed by unpinned rows sorted by lastTime compared as text. Example:
			// operations 5, 2, 0, 0 give the 5 row, then the 2 row, then the two 0 rows, newest
			// text first.
			c = db.rawQuery("select * from nearmessage order by operation desc, lastTime desc", null);
			while (c.moveToNext()) {
				MessageUserElement el = new MessageUserElement(
						c.getString(c.getColumnIndex("userId")),
						c.getString(c.getColumnIndex("userImg")),
						c.getString(c.getColumnIndex("nickName")),
						c.getString(c.getColumnIndex("content")),
						c.getString(c.getColumnIndex("type")),
						c.getInt(c.getColumnIndex("count")),
						c.getString(c.getColumnIndex("source")),
						c.getString(c.getColumnIndex("lastTime")),
						c.getInt(c.getColumnIndex("readState")));
				el.operation = c.getInt(c.getColumnIndex("operation"));
				el.disturb = c.getInt(c.getColumnIndex("disturb"));
				arr.add(el);
			}
			Log.i(SqlLogTag, "最近消息表 查询 成功 数量：" + arr.size());
		} catch (Exception ex) {
			Log.i(SqlLogTag, "最近消息表 查询 异常\n" + ex.toString());
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			close();
		}
		return arr;
	}

	/**
	 * 查询会话的未读数，没有记录为0
	 */
	public int selectCountNM(String userId) {
		return selectInt("select count from nearmessage where userId = ?", new String[] { String.valueOf(userId) });
	}

	/**
	 * 查询会话是否免打扰，没有记录为0
	 */
	public int selectDisturb(String userId) {
		return selectInt("select disturb from nearmessage where userId = ?", new String[] { String.valueOf(userId) });
	}

	/**
	 * 置顶用的序号：当前最大值加一
	 */
	public int selectMaxOperationNM() {
		// Example: if the highest stored operation is 3, this returns 4, so a newly pinned
		// conversation sorts above every earlier one in selectNM.
		return selectInt("select max(operation) from nearmessage", null) + 1;
	}

	/**
	 * 未读数清零
	 */
	public void updateCountNM(String userId) {
		execute("update nearmessage set count = 0 where userId = ?",
				new Object[] { String.valueOf(userId) });
	}

	public void updateNameNM(String userId, String nickName) {
		execute("update nearmessage set nickName = ? where userId = ?",
				new Object[] { String.valueOf(nickName), String.valueOf(userId) });
	}

	/**
	 * 聊天记录删除后清空最新消息
	 */
	public void updateContentNM(String userId) {
		execute("update nearmessage set content = '' where userId = ?",
				new Object[] { String.valueOf(userId) });
	}

	/**
	 * 置顶序号，0为不置顶
	 */
	public boolean updateOperationNM(int operation, String userId) {
		return execute("update nearmessage set operation = ? where userId = ?",
				new Object[] { operation, String.valueOf(userId) });
	}

	/**
	 * 免打扰，1为免打扰
	 */
	public boolean updateDisturbNM(int disturb, String userId) {
		return execute("update nearmessage set disturb = ? where userId = ?",
				new Object[] { disturb, String.valueOf(userId) });
	}

	public boolean deleteNM(String userId) {
		return execute("delete from nearmessage where userId = ?",
				new Object[] { String.valueOf(userId) });
	}

	/**
	 * 查询结果第一行第一列的整数，没有记录为0
	 */
	private int selectInt(String sql, String[] args) {
		// Stays 0 when the query yields no row or throws. This is how a missing conversation reads
		// as 0 unread and not muted.
		int value = 0;
		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args);
			if (c.moveToNext()) {
				value = c.getInt(0);
			}
		} catch (Exception ex) {
			Log.i(SqlLogTag, "最近消息表 查询 异常\n" + ex.toString());
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			close();
		}
		return value;
	}

	/**
	 * Returns true whenever the statement ran without an SQLException, even if an update matched
	 * no row.
	 */
	private boolean execute(String sql, Object[] args) {
		db = dbHelper.getWritableDatabase();
		try {
			db.execSQL(sql, args);
			Log.i(SqlLogTag, "最近消息表 执行成功 " + sql);
			return true;
		} catch (SQLException ex) {
			Log.i(SqlLogTag, "最近消息表 执行失败 " + sql + "\n" + ex.toString());
			return false;
		} finally {
			close();
		}
	}

	/**
	 * Sets db to null after closing so a closed connection is never reused; every method reopens
	 * through dbHelper first.
	 */
	private void close() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}
}
