/*
 * Stores comment notifications in the SQLite table t_Comment and tracks whether each has been seen
 * through a text read column. Every method opens a writable database from the inherited dbHelper
 * into the shared db field, then closes it and clears the field in its finally block, so no
 * connection is held between calls. Rows enter as unRead through insertInToTb, are listed by
 * selectUnReadTb, counted by selectUnReadNum and switched to read by upDateTb. createTable has to
 * have run before any of these can find the table.
 */
package com.obvanor.sns.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obvanor.sns.elements.CommentNotifyElement;

import java.util.ArrayList;

public class SqLiteCommentNotifyObject extends SqliteObject {
	//数据库中的表名
	private static final String tb_name = "t_Comment";
	//Log标签
	private static final String SqlLogTag = "SqlComment";
	//单例数据库操作对象
	private static SqLiteCommentNotifyObject instance = null;
	/**
	 * Holds a connection only while one method runs; each method assigns it at the start and sets
	 * it back to null after closing it.
	 */
	private SQLiteDatabase db = null;

	/**
	 * 构造函数
	 * @param context
	 */
	public SqLiteCommentNotifyObject(Context context) {
		super(context);
	}

	/**
	 * 获取数据库操作对象的单例实例
	 * @return SqLiteCommentNotifyObject
	 */
	public static SqLiteCommentNotifyObject getInstance(Context context,int type) {
		// A type of 0 always builds a new object and replaces the stored one; any other value
		// returns the stored object and creates it only on the first call.
		if (instance == null || type == 0) {
			instance = new SqLiteCommentNotifyObject(context);
		}
		return instance;
	}

	public void createTable() {
		db = dbHelper.getWritableDatabase();
		String tb = "create table if not exists "+tb_name;
		// Every column except id is varchar, so dates and counts are stored and compared as text;
		// "if not exists" lets createTable be called again without error.
		String sql = " (id integer primary key, " +
				"dynamicId varchar," +
				"nickName varchar," +
				"headImgPreview varchar," +
				"commentContent varchar," +
				"type varchar," +
				"date varchar, " +
				"userId varchar, " +
				"pointsNum varchar, " +
				"unit varchar, " +
				"dynamicContent varchar, " +
				"dynamicPic varchar, " +
				"dynamicType varchar, " +
				"replyToNickName varchar, " +
				"read varchar);";

		try {
			db.execSQL(tb + sql);
			Log.e(SqlLogTag, "评论表 创建 执行成功");
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(SqlLogTag, "评论表 创建 执行异常\n"+e.toString());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}

	}

	public void clearTable(){
		db = dbHelper.getWritableDatabase();
		String sql1 = "delete from "+tb_name+";";
		try {
			db.execSQL(sql1);
			Log.e(SqlLogTag, "评论表 清空 执行成功");
		} catch (SQLException ex) {
			ex.printStackTrace();
			Log.e(SqlLogTag, "评论表 清空 执行失败");
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}

	public void insertInToTb(CommentNotifyElement d){
		db = dbHelper.getWritableDatabase();
		String insertSql = "insert into "+tb_name+"(dynamicId," +
				"nickName," +
				"headImgPreview," +
				"commentContent," +
				"type," +
				"date," +
				"userId," +
				"pointsNum," +
				"unit," +
				"dynamicContent," +
				"dynamicPic," +
				"dynamicType," +
				"replyToNickName," +
				"read" +
				") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			// The last value is fixed to unRead, so each new row counts toward selectUnReadNum
			// until upDateTb runs. An SQLException, for example when the table has not been
			// created yet, is caught and logged and no row is added.
			db.execSQL(insertSql,new Object[]{
					d.dynamicId,
					d.nickName,
					d.headImgPreview,
					d.commentContent,
					d.type,
					d.date,
					d.userId,
					d.pointsNum,
					d.unit,
					d.dynamicContent,
					d.dynamicPic,
					d.dynamicType,
					d.replyToNickName,
					"unRead"
			});
			Log.e(SqlLogTag, "评论表 insert操作 执行成功");
		} catch (SQLException ex) {
			ex.printStackTrace();
			Log.e(SqlLogTag, "评论表 insert操作 执行失败/n"+ex.toString());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}

	public ArrayList<CommentNotifyElement> selectUnReadTb(boolean isRead){
		db = dbHelper.getWritableDatabase();
		String sql= "select * from "+tb_name +" where read = 'unRead'";
		// With isRead false only rows whose read column is unRead are returned; true drops the
		// filter and returns every row.
		if(isRead){
			sql= "select * from "+tb_name;
		}
		// Because date is text, the descending order follows string comparison, so "2" sorts above
		// "10".
		sql = sql + " order by date desc ";
		Cursor c = db.rawQuery(sql,null);
		ArrayList<CommentNotifyElement> arr= new ArrayList<>();
		try {
			while (c.moveToNext()) {
				CommentNotifyElement d = new CommentNotifyElement();
				d.dynamicId = c.getString(c.getColumnIndex("dynamicId"));
				d.nickName = c.getString(c.getColumnIndex("nickName"));
				d.headImgPreview = c.getString(c.getColumnIndex("headImgPreview"));
				d.commentContent = c.getString(c.getColumnIndex("commentContent"));
				d.type = c.getString(c.getColumnIndex("type"));
				d.date = c.getString(c.getColumnIndex("date"));
				d.userId = c.getString(c.getColumnIndex("userId"));
				d.pointsNum = c.getString(c.getColumnIndex("pointsNum"));
				d.unit = c.getString(c.getColumnIndex("unit"));
				d.dynamicContent = c.getString(c.getColumnIndex("dynamicContent"));
				d.dynamicPic = c.getString(c.getColumnIndex("dynamicPic"));
				d.dynamicType = c.getString(c.getColumnIndex("dynamicType"));
				// The id and read columns are not copied, so the returned elements do not show
				// whether a row was read.
				d.replyToNickName = c.getString(c.getColumnIndex("replyToNickName"));
				arr.add(d);
			}
			Log.e(SqlLogTag, "评论表 查询未读操作 成功"+arr.size());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(SqlLogTag, "评论表 查询未读操作 异常");
		} finally {
			if (!c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		// An exception while reading rows is logged and the elements gathered so far are returned;
		// an empty table gives an empty list.
		return arr;
	}

	public void dropTable(boolean isSelf){
		db = dbHelper.getWritableDatabase();
		// Removes the whole table, so createTable must run again before inserts or queries can
		// succeed.
		String sql = "DROP TABLE IF EXISTS "+tb_name+";";
		try {
			db.execSQL(sql);
			Log.e(SqlLogTag, "评论表 删除 执行成功");
		} catch (SQLException ex) {
			ex.printStackTrace();
			Log.e(SqlLogTag, "评论表 删除 执行失败");
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}

	public void upDateTb(){
		db = dbHelper.getWritableDatabase();
		String sql = null;
		try {
			// One statement marks all unread rows as read; rows already marked read are left
			// unchanged.
			sql = "update "+tb_name+" set read = 'read' where read = 'unRead'";
			db.execSQL(sql);
			Log.e(SqlLogTag, "评论表 修改 执行成功");
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(SqlLogTag, "评论表 修改 执行失败"+sql+"\n"+e.toString());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}

	public String selectUnReadNum(){
		db = dbHelper.getWritableDatabase();
		// count(1) yields exactly one row, so the loop sets count once. If an exception occurs the
		// method returns "0"; otherwise it returns the count as a decimal string such as "3".
		String sql = "select count(1)from "+tb_name +" where read = 'unRead'";
		int count = 0;
		Cursor c = db.rawQuery(sql,null);
		try {
			while (c.moveToNext()) {
				count = c.getInt(0);
			}
			Log.e(SqlLogTag, "评论表 查询条目 执行成功");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(SqlLogTag, "评论表 查询条目 异常");
			return "0";
		} finally {
			if (!c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return count+"";
	}
}
