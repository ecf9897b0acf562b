/*
 * Caches feed entries in two SQLite tables with identical columns, t_Dynamic and t_DynamicOfSelf;
 * every method except createTable uses its isSelf flag to pick one of them. createTable builds
 * both tables. insertInToDynamicTb flattens each entry into one row, including its creating user's
 * id, nickname and head image, and selectDynamicTb rebuilds entries and their picture lists from
 * those rows. deleteDynamicTb empties a table while dropTable removes it, after which createTable
 * has to run again. Each method opens a writable connection from the inherited dbHelper into the
 * shared db field and closes and clears it in finally.
 */
package com.obvanor.sns.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.elements.DynamicElement;
import com.obvanor.sns.elements.UserElement;

import java.util.ArrayList;
import java.util.List;

public class SqLiteDynamicObject extends SqliteObject {
	//数据库中的表名
	private static final String tb_name = "t_Dynamic";
	/**
	 * Has the same columns as t_Dynamic and is used whenever a method is called with isSelf true.
	 */
	private static final String tb_name_self = "t_DynamicOfSelf";
	//Log标签
	private static final String SqlLogTag = "SqlDynamic";
	//单例数据库操作对象
	private static SqLiteDynamicObject instance = null;
	private SQLiteDatabase db = null;

	/**
	 * 构造函数
	 * @param context
	 */
	private SqLiteDynamicObject(Context context) {
		// The constructor is private, so instances come only from getInstance.
		super(context);
	}

	/**
	 * 获取数据库操作对象的单例实例
	 * @return SqLiteDynamicObject
	 */
	public static SqLiteDynamicObject getInstance(Context context,int type) {
		// A type of 0 always replaces the stored instance with a new one; any other value reuses
		// it, creating it only on the first call.
		if (instance == null || type == 0) {
			instance = new SqLiteDynamicObject(context);
		}
		return instance;
	}

	public void createTable() {
		db = dbHelper.getWritableDatabase();
		String tb1 = "create table if not exists "+tb_name;
		String tb2 = "create table if not exists "+tb_name_self;
		// One column list serves both tables; the author is flattened into the createUser_ columns
		// and up to nine pictures into picUrl1 to picUrl9.
		String sql = " (id integer primary key, " +
				"dynamicId varchar," +
				"dynamicContent varchar," +
				"praisePoint varchar," +
				"unlikeCount varchar," +
				"locationDesc varchar," +
				"dynamicType varchar, " +
				"createUser_userId varchar, " +
				"createUser_nickName varchar, " +
				"createUser_headImg varchar, " +
				"createTime varchar, " +
				"commentCount varchar, " +
				"sceneTopic varchar, " +
				"sceneIds varchar, " +
				"picUrl1 varchar, " +
				"picUrl2 varchar, " +
				"picUrl3 varchar, " +
				"picUrl4 varchar, " +
				"picUrl5 varchar, " +
				"picUrl6 varchar, " +
				"picUrl7 varchar, " +
				"picUrl8 varchar, " +
				"picUrl9 varchar, " +
				"mediaUrl varchar, " +
				"unSee varchar);";

		try {
			// Both statements share one try, so if the first throws, the second is not attempted.
			db.execSQL(tb1 + sql);
			db.execSQL(tb2 + sql);
			Log.e(SqlLogTag, "信息流表 创建 执行成功");
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(SqlLogTag, "信息流表 创建 执行失败");
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		
	}

	public void dropTable(boolean isSelf){
		db = dbHelper.getWritableDatabase();
		String tb;
		if(isSelf){
			tb = tb_name_self;
		}else{
			tb = tb_name;
		}
		// Only the table chosen by isSelf is removed; the other one keeps its rows.
		String sql = "DROP TABLE IF EXISTS "+tb+";";
		try {
			db.execSQL(sql);
			Log.e(SqlLogTag, "信息流表 删除 执行成功");
		} catch (SQLException ex) {
			ex.printStackTrace();
			Log.e(SqlLogTag, "信息流表 删除 执行失败");
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}

	}

	public void insertInToDynamicTb(List<DynamicElement> datas,boolean isSelf){
		db = dbHelper.getWritableDatabase();
		String tb;
		if(isSelf){
			tb = tb_name_self;
		}else{
			tb = tb_name;
		}
		String insertSql = "insert into "+tb+"(dynamicId," +
				"dynamicContent," +
				"praisePoint," +
				"unlikeCount," +
				"locationDesc," +
				"dynamicType," +
				"createUser_userId," +
				"createUser_nickName," +
				"createUser_headImg," +
				"createTime," +
				"commentCount," +
				"sceneTopic," +
				"sceneIds," +
				"picUrl1," +
				"picUrl2," +
				"picUrl3," +
				"picUrl4," +
				"picUrl5," +
				"picUrl6," +
				"picUrl7," +
				"picUrl8," +
				"picUrl9," +
				"mediaUrl," +
				"unSee" +
				") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			// Rows are inserted one statement at a time with no transaction, so an SQLException on
			// one element stops the loop and keeps the rows already written; an empty list inserts
			// nothing.
			for(int i = 0;i<datas.size();i++){
				DynamicElement d = datas.get(i);
				// d.createUser must be non-null. A NullPointerException here is not an
				// SQLException, so it leaves the method, although the finally block still closes
				// the database.
				db.execSQL(insertSql,new Object[]{
						d.dynamicId,
						d.dynamicContent,
						d.praisePoint,
						d.unlikeCount,
						d.locationDesc,
						d.dynamicType,
						d.createUser.userId,
						d.createUser.nickName,
						d.createUser.headImgPreview,
						d.createTime,
						d.commentCount,
						d.sceneTopic,
						d.sceneIds,
						d.picUrl1,
						d.picUrl2,
						d.picUrl3,
						d.picUrl4,
						d.picUrl5,
						d.picUrl6,
						d.picUrl7,
						d.picUrl8,
						d.picUrl9,
						d.mediaUrl,
						d.unSee
				});
			}
			Log.e(SqlLogTag, "信息流表 insert操作 执行成功");
		} catch (SQLException ex) {
			ex.printStackTrace();
			Log.e(SqlLogTag, "信息流表 insert操作 执行失败/n"+ex.toString());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}

	public ArrayList<DynamicElement> selectDynamicTb(boolean isSelf){
		db = dbHelper.getWritableDatabase();
		String tb;
		if(isSelf){
			tb = tb_name_self;
		}else{
			tb = tb_name;
		}
		// The query has no order by clause, so entries come back in whatever order SQLite returns
		// the rows.
		Cursor c = db.rawQuery("select * from "+tb,null);
		ArrayList<DynamicElement> arr= new ArrayList<>();
		try {
			while (c.moveToNext()) {
				DynamicElement d = new DynamicElement();
				d.dynamicId = c.getString(c.getColumnIndex("dynamicId"));
				d.dynamicContent = c.getString(c.getColumnIndex("dynamicContent"));
				d.praisePoint = c.getString(c.getColumnIndex("praisePoint"));
				d.unlikeCount = c.getString(c.getColumnIndex("unlikeCount"));
				d.locationDesc = c.getString(c.getColumnIndex("locationDesc"));
				d.dynamicType = c.getString(c.getColumnIndex("dynamicType"));
				d.createTime = c.getString(c.getColumnIndex("createTime"));
				d.commentCount = c.getString(c.getColumnIndex("commentCount"));
				d.sceneTopic = c.getString(c.getColumnIndex("sceneTopic"));
				d.sceneIds = c.getString(c.getColumnIndex("sceneIds"));
				d.picUrl1 = c.getString(c.getColumnIndex("picUrl1"));
				d.picUrl2 = c.getString(c.getColumnIndex("picUrl2"));
				d.picUrl3 = c.getString(c.getColumnIndex("picUrl3"));
				d.picUrl4 = c.getString(c.getColumnIndex("picUrl4"));
				d.picUrl5 = c.getString(c.getColumnIndex("picUrl5"));
				d.picUrl6 = c.getString(c.getColumnIndex("picUrl6"));
				d.picUrl7 = c.getString(c.getColumnIndex("picUrl7"));
				d.picUrl8 = c.getString(c.getColumnIndex("picUrl8"));
				d.picUrl9 = c.getString(c.getColumnIndex("picUrl9"));
				d.mediaUrl = c.getString(c.getColumnIndex("mediaUrl"));
				d.unSee = c.getString(c.getColumnIndex("unSee"));
				// A picture slot is kept only when StringTools.isNull returns false for it and it
				// is not the literal text null. Kept slots are appended in order 1 to 9 with gaps
				// closed, so if only picUrl1 and picUrl3 are set, they land at indexes 0 and 1.
				// The preview list gets the stored URL and the full list gets the same URL with
				// every _s removed, so pic_s.jpg becomes pic.jpg.
				if(!StringTools.isNull(d.picUrl1)&&!d.picUrl1.equals("null")){
					d.picPreviewUrls.add(d.picUrl1);
					d.picUrls.add(d.picUrl1.replace("_s",""));
				}
				if(!StringTools.isNull(d.picUrl2)&&!d.picUrl2.equals("null")){
					d.picPreviewUrls.add(d.picUrl2);
					d.picUrls.add(d.picUrl2.replace("_s",""));
				}
				if(!StringTools.isNull(d.picUrl3)&&!d.picUrl3.equals("null")){
					d.picPreviewUrls.add(d.picUrl3);
					d.picUrls.add(d.picUrl3.replace("_s",""));
				}
				if(!StringTools.isNull(d.picUrl4)&&!d.picUrl4.equals("null")){
					d.picPreviewUrls.add(d.picUrl4);
					d.picUrls.add(d.picUrl4.replace("_s",""));
				}
				if(!StringTools.isNull(d.picUrl5)&&!d.picUrl5.equals("null")){
					d.picPreviewUrls.add(d.picUrl5);
					d.picUrls.add(d.picUrl5.replace("_s",""));
				}
				if(!StringTools.isNull(d.picUrl6)&&!d.picUrl6.equals("null")){
					d.picPreviewUrls.add(d.picUrl6);
					d.picUrls.add(d.picUrl6.replace("_s",""));
				}
				if(!StringTools.isNull(d.picUrl7)&&!d.picUrl7.equals("null")){
					d.picPreviewUrls.add(d.picUrl7);
					d.picUrls.add(d.picUrl7.replace("_s",""));
				}
				if(!StringTools.isNull(d.picUrl8)&&!d.picUrl8.equals("null")){
					d.picPreviewUrls.add(d.picUrl8);
					d.picUrls.add(d.picUrl8.replace("_s",""));
				}
				if(!StringTools.isNull(d.picUrl9)&&!d.picUrl9.equals("null")){
					d.picPreviewUrls.add(d.picUrl9);
					d.picUrls.add(d.picUrl9.replace("_s",""));
				}
				// Only the author's id, nickname and head image were stored, so the rebuilt
				// UserElement carries just those three fields.
				UserElement u = new UserElement();
				u.userId = c.getString(c.getColumnIndex("createUser_userId"));
				u.nickName = c.getString(c.getColumnIndex("createUser_nickName"));
				u.headImgPreview = c.getString(c.getColumnIndex("createUser_headImg"));
				d.createUser = u;
				arr.add(d);
			}
			Log.e(SqlLogTag, "信息流表 查询操作 成功"+arr.size());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(SqlLogTag, "信息流表 查询操作 异常");
		} finally {
			if (!c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		// An exception while reading rows is logged and the entries gathered so far are returned.
		return arr;
	}

	public void deleteDynamicTb(boolean isSelf){
		String tb;
		if(isSelf){
			tb = tb_name_self;
		}else{
			tb = tb_name;
		}
		db = dbHelper.getWritableDatabase();
		String sql = "";
		try {
			// Deletes every row but keeps the table, so later inserts work without calling
			// createTable. Any Exception is caught and logged together with the statement, not
			// only SQLException.
			sql = "delete from "+tb;
			db.execSQL(sql);
			Log.e(SqlLogTag, "信s息流表 清空 执行成功");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(SqlLogTag, "信息流表 清空 执行失败"+sql+"\n"+e.toString());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}
}
