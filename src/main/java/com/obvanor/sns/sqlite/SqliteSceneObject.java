/*
 * Caches scene records per user id in the scenes table, writing them from ScenceElement fields and
 * reading them back in insertion order. Each method opens the writable database from the inherited
 * helper and closes it in finally, logging SQL failures rather than throwing. Single statements go
 * through execute, which reports no result. isExsit lets a caller test for a scene before
 * inserting it, since insert itself never checks for duplicates.
 */
package com.obvanor.sns.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obvanor.sns.elements.ScenceElement;

import java.util.ArrayList;

/**
 * 场景缓存表的SQL代码：userId 为 "0" 的是默认场景，其余是用户订阅的场景
 */
public class SqliteSceneObject extends SqliteObject {

	private static final String SqlLogTag = "SqlScene";// log 标签

	private SQLiteDatabase db = null;

	private static SqliteSceneObject instance = null;

	public SqliteSceneObject(Context _context) {
		super(_context);
	}

	/**
	 * Unlike the other table classes there is no action argument, so the database file chosen from
	 * the user id at the first call stays in use for as long as the static instance lives.
	 */
	public static SqliteSceneObject getInstance(Context _context) {
		if (instance == null) {
			instance = new SqliteSceneObject(_context);
		}
		return instance;
	}

	/**
	 * 创建表
	 */
	public void createTable() {
		db = dbHelper.getWritableDatabase();
		try {
			// isOrder stores a boolean as 1 or 0; mSceneIsToday and tag are plain integers.
			db.execSQL("create table if not exists scenes (id integer primary key, userId varchar,"
					+ "sceneId varchar,sceneName varchar,sceneDisplayName varchar,sceneType varchar,"
					+ "sceneUrl varchar,sceneNameFull varchar,sceneNameShort varchar,sceneOrder varchar,"
					+ "sceneTopic varchar,footPrint varchar,isOrder integer,sendWord varchar,"
					+ "sortLetters varchar,mSceneDate varchar,mSceneIsToday integer,tag integer);");
			Log.i(SqlLogTag, "场景表 创建 执行成功");
		} catch (SQLException ex) {
			Log.i(SqlLogTag, "场景表 创建 执行失败\n" + ex.toString());
		} finally {
			close();
		}
	}

	/**
	 * Wraps the element in a one-item list so both insert paths share the same loop.
	 */
	public void insert(ScenceElement el) {
		ArrayList<ScenceElement> arr = new ArrayList<ScenceElement>();
		arr.add(el);
		insert(arr);
	}

	public void insert(ArrayList<ScenceElement> arr) {
		// The whole list is written over one connection without a transaction. An SQLException
		// ends the loop, so rows before it stay stored and rows after it are skipped.
		db = dbHelper.getWritableDatabase();
		try {
			for (ScenceElement el : arr) {
				// No existence check is made here, so inserting a scene that is already stored
				// adds a second row for it.
				db.execSQL("insert into scenes (userId,sceneId,sceneName,sceneDisplayName,sceneType,"
						+ "sceneUrl,sceneNameFull,sceneNameShort,sceneOrder,sceneTopic,footPrint,isOrder,"
						+ "sendWord,sortLetters,mSceneDate,mSceneIsToday,tag)"
						+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { el.userId, el.sceneId, el.sceneName, el.sceneDisplayName,
								el.sceneType, el.sceneUrl, el.sceneNameFull, el.sceneNameShort,
								el.sceneOrder, el.sceneTopic, el.footPrint, el.isOrder ? 1 : 0,
								el.sendWord, el.sortLetters, el.mSceneDate, el.mSceneIsToday, el.tag });
			}
			Log.i(SqlLogTag, "场景表 添加 执行成功" + arr.size());
		} catch (SQLException ex) {
			Log.i(SqlLogTag, "场景表 添加 执行失败\n" + ex.toString());
		} finally {
			close();
		}
	}

	/**
	 * 用户的场景，按保存的顺序
	 */
	public ArrayList<ScenceElement> select(String userId) {
		ArrayList<ScenceElement> arr = new ArrayList<ScenceElement>();
		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			// Ordering by id returns scenes in the order they were inserted, since each new id
			// exceeds all existing ones.
			c = db.rawQuery("select * from scenes where userId = ? order by id",
					new String[] { String.valueOf(userId) });
			while (c.moveToNext()) {
				ScenceElement el = new ScenceElement();
				el.userId = c.getString(c.getColumnIndex("userId"));
				el.sceneId = c.getString(c.getColumnIndex("sceneId"));
				el.sceneName = c.getString(c.getColumnIndex("sceneName"));
				el.sceneDisplayName = c.getString(c.getColumnIndex("sceneDisplayName"));
				el.sceneType = c.getString(c.getColumnIndex("sceneType"));
				el.sceneUrl = c.getString(c.getColumnIndex("sceneUrl"));
				el.sceneNameFull = c.getString(c.getColumnIndex("sceneNameFull"));
				el.sceneNameShort = c.getString(c.getColumnIndex("sceneNameShort"));
				el.sceneOrder = c.getString(c.getColumnIndex("sceneOrder"));
				el.sceneTopic = c.getString(c.getColumnIndex("sceneTopic"));
				el.footPrint = c.getString(c.getColumnIndex("footPrint"));
				// Any stored value other than 1 reads back as false.
				el.isOrder = c.getInt(c.getColumnIndex("isOrder")) == 1;
				el.sendWord = c.getString(c.getColumnIndex("sendWord"));
				el.sortLetters = c.getString(c.getColumnIndex("sortLetters"));
				el.mSceneDate = c.getString(c.getColumnIndex("mSceneDate"));
				el.mSceneIsToday = c.getInt(c.getColumnIndex("mSceneIsToday"));
				el.tag = c.getInt(c.getColumnIndex("tag"));
				arr.add(el);
			}
			Log.i(SqlLogTag, "场景表 查询 成功 数量：" + arr.size());
		} catch (Exception ex) {
			Log.i(SqlLogTag, "场景表 查询 异常\n" + ex.toString());
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			close();
		}
		return arr;
	}

	public boolean isExsit(String userId, String sceneId) {
		boolean exist = false;
		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select id from scenes where userId = ? and sceneId = ?",
					new String[] { String.valueOf(userId), String.valueOf(sceneId) });
			// True when at least one row matches both ids; a query failure is logged and counted
			// as absent.
			exist = c.moveToNext();
		} catch (Exception ex) {
			Log.i(SqlLogTag, "场景表 查询 异常\n" + ex.toString());
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			close();
		}
		return exist;
	}

	/**
	 * Drops every scene stored under the id; for example, "0" removes all default scenes.
	 */
	public void delete(String userId) {
		execute("delete from scenes where userId = ?", new Object[] { String.valueOf(userId) });
	}

	public void delete(String userId, String sceneId) {
		execute("delete from scenes where userId = ? and sceneId = ?",
				new Object[] { String.valueOf(userId), String.valueOf(sceneId) });
	}

	/**
	 * Returns nothing, so callers cannot tell whether the statement failed; failures appear only
	 * in the log.
	 */
	private void execute(String sql, Object[] args) {
		db = dbHelper.getWritableDatabase();
		try {
			db.execSQL(sql, args);
			Log.i(SqlLogTag, "场景表 执行成功 " + sql);
		} catch (SQLException ex) {
			Log.i(SqlLogTag, "场景表 执行失败 " + sql + "\n" + ex.toString());
		} finally {
			close();
		}
	}

	private void close() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}
}
