/*
 * Keeps a local SQLite table of group chats looked up by groupId, with name, image and member
 * count stored as text. As in the friends store, each method opens a writable database from the
 * inherited dbHelper into the shared db field and closes and clears it in finally. createTable
 * empties an existing table and creates it only when the delete fails. insertUserGroup upserts by
 * checking for the groupId before it updates or inserts. The remaining methods read all groups,
 * read one count, delete a group or patch a single column by groupId.
 */
package com.obvanor.sns.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obvanor.sns.elements.GroupChatElement;

import java.util.ArrayList;

/**
 * SQLite 群组表操作
 *
 */
public class SqLiteGroupObject extends SqliteObject
{

	private static final String SqlLogTag = "SqlMessage";// log 标签

	/**
	 * Non-null only during a call; every method closes it and resets it to null in finally.
	 */
	private SQLiteDatabase db = null;

	private static SqLiteGroupObject instance = null;

	public SqLiteGroupObject(Context context)
	{
		super(context);
	}

	public static SqLiteGroupObject getInstance(Context _context, int action)
	{
		// Action 0 forces a fresh instance bound to the given context; otherwise the cached one is
		// returned.
		if (instance == null || action == 0)
		{
			instance = new SqLiteGroupObject(_context);
		}
		return instance;
	}

	/**
	 * 创建表
	 */
	public void createTable()
	{
		db = dbHelper.getWritableDatabase();
		String sql = "";
		// Same clear-or-create pattern as the friends table: the create statement runs only when
		// deleting from a missing table throws.
		try
		{
			// 先删除
			sql = "delete from groups ";
			db.execSQL(sql);
			Log.i(SqlLogTag, "好友表 清空 执行成功");
		}
		catch (SQLException ex)
		{
			// 创建新的表
			sql = "create table if not exists groups (id integer primary key, groupId varchar,groupName varchar,groupImg varchar,groupCount varchar);";
			db.execSQL(sql);
			Log.i(SqlLogTag, "群组表 创建 执行成功\n" + ex.toString());
		}
		finally
		{
			if (db != null && db.isOpen())
			{
				db.close();
				db = null;
			}
		}
	}

	/**
	 * 将群组信息添加到数据库 如果存在，执行修改操作，如果不存在，执行新增操作
	 */
	public void insertUserGroup(GroupChatElement el)
	{
		db = dbHelper.getWritableDatabase();
		String sql = null;
		try
		{
			// The cursor is closed right after the check, so only the existence flag is kept; an
			// existing groupId gets its other three columns overwritten, otherwise a new row is
			// added.
			Cursor c = db.rawQuery("select * from groups where groupId = ?", new String[] { String.valueOf(el.groupId) });// 数据库的查询
			boolean exists = c.moveToNext();
			c.close();
			if (exists)
			{// 如果存在，则执行修改操作
				sql = "update groups set groupName =?,groupImg=?,groupCount=? where groupId =?";
				db.execSQL(sql, new Object[] { String.valueOf(el.groupName), String.valueOf(el.groupImg), String.valueOf(el.count), String.valueOf(el.groupId) });
			}
			else
			{// 如果不存在，则执行新增操作
				sql = "insert into groups (groupId,groupName,groupImg,groupCount) values (?,?,?,?)";
				db.execSQL(sql, new Object[] { String.valueOf(el.groupId), String.valueOf(el.groupName), String.valueOf(el.groupImg), String.valueOf(el.count) });
			}
			// 记录日志
			Log.i(SqlLogTag, "群组表 添加及修改 执行成功");
		}
		catch (SQLException ex)
		{
			Log.i(SqlLogTag, "群组表 添加及修改 执行失败" + sql + "\n" + ex.toString());
		}
		finally
		{
			if (db != null && db.isOpen())
			{
				db.close();
				db = null;
			}
		}
	}

	/**
	 * 批量插入数据
	 */
	public void insertUserGroup(ArrayList<GroupChatElement> groupArr)
	{
		db = dbHelper.getWritableDatabase();
		String sql = null;
		try
		{
			// All elements share one open database; a failure on one element stops the loop and
			// keeps the earlier writes, since no transaction wraps them.
			for (GroupChatElement el : groupArr)
			{
				Cursor c = db.rawQuery("select * from groups where groupId = ?", new String[] { String.valueOf(el.groupId) });// 数据库的查询
				boolean exists = c.moveToNext();
				c.close();
				if (exists)
				{// 如果存在，则执行修改操作
					sql = "update groups set groupName =?,groupImg=?,groupCount=? where groupId =?";
					db.execSQL(sql, new Object[] { String.valueOf(el.groupName), String.valueOf(el.groupImg), String.valueOf(el.count), String.valueOf(el.groupId) });
				}
				else
				{// 如果不存在，则执行新增操作
					sql = "insert into groups (groupId,groupName,groupImg,groupCount) values (?,?,?,?)";
					db.execSQL(sql, new Object[] { String.valueOf(el.groupId), String.valueOf(el.groupName), String.valueOf(el.groupImg), String.valueOf(el.count) });
				}
			}
			
			// 记录日志
			Log.i(SqlLogTag, "群组表 添加及修改 执行成功");
		}
		catch (SQLException ex)
		{
			Log.i(SqlLogTag, "群组表 添加及修改 执行失败" + sql + "\n" + ex.toString());
		}
		finally
		{
			if (db != null && db.isOpen())
			{
				db.close();
				db = null;
			}
		}
	}

	/**
	 * 查询群组列表
	 */
	public ArrayList<GroupChatElement> selectUserGroup()
	{
		db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from groups", null);
		ArrayList<GroupChatElement> arr = new ArrayList<GroupChatElement>();
		try
		{
			while (c.moveToNext())
			{
				GroupChatElement bean = new GroupChatElement();
				bean.groupId = c.getString(c.getColumnIndex("groupId"));
				bean.groupName = c.getString(c.getColumnIndex("groupName"));
				bean.groupImg = c.getString(c.getColumnIndex("groupImg"));
				bean.count = c.getString(c.getColumnIndex("groupCount"));
				arr.add(bean);
			}
			Log.i(SqlLogTag, "群组表 查询操作 成功 数量：" + arr.size());
		}
		catch (Exception ex)
		{
			Log.i(SqlLogTag, "群组表 查询操作 异常\n" + ex.toString());
		}
		finally
		{
			if (!c.isClosed())
				c.close();
			if (db != null && db.isOpen())
			{
				db.close();
				db = null;
			}
		}

		return arr;
	}

	/**
	 * 查询群数量
	 */
	public String getGroupCount(String gId)
	{
		db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from groups where groupId = ?", new String[] { String.valueOf(gId) });
		String i = "";
		try
		{
			// If several rows share gId, the last one's count is returned; with none, the result
			// is the empty string.
			while (c.moveToNext())
			{
				i = c.getString(c.getColumnIndex("groupCount"));
			}
			Log.i(SqlLogTag, "群组表 数量查询 成功" + i);
		}
		catch (SQLException ex)
		{
			Log.i(SqlLogTag, "群组表 数量查询 异常");
		}
		finally
		{
			if (!c.isClosed())
				c.close();
			if (db != null && db.isOpen())
			{
				db.close();
				db = null;
			}
		}
		return i;
	}

	/**
	 * 删除群组数据
	 */
	public boolean deleteUserGroup(String id)
	{
		boolean flag = false;
		db = dbHelper.getWritableDatabase();
		String sql = "";
		try
		{
			sql = "delete from groups where groupId = ?";
			db.execSQL(sql, new Object[] { String.valueOf(id) });
			// flag only reports that the statement ran without error, so deleting an unknown
			// groupId still returns true.
			flag = true;
			// 记录日志
			Log.i(SqlLogTag, "群组表 删除记录 执行成功");
		}
		catch (Exception ex)
		{
			Log.i(SqlLogTag, "群组表 删除记录 执行失败" + sql + "\n" + ex.toString());
		}
		finally
		{
			if (db != null && db.isOpen())
			{
				db.close();
				db = null;
			}
		}
		return flag;
	}

	/**
	 * 修改群名称
	 */
	public void updateGroupName(String groupId, String nickName)
	{
		db = dbHelper.getWritableDatabase();
		String sql;
		// An unknown groupId updates no row and is still logged as success.
		sql = "update groups set groupName = ? where groupId = ?";
		try
		{
			// A null nickName is stored as the text "null", since String.valueOf(Object) returns
			// that for null.
			db.execSQL(sql, new Object[] { String.valueOf(nickName), String.valueOf(groupId) });
			// 记录日志
			Log.i(SqlLogTag, "群组表 修改群名称 执行成功");
		}
		catch (Exception ex)
		{
			Log.i(SqlLogTag, "群组表 修改群名称 执行失败\n" + ex.toString());
		}
		finally
		{
			if (db != null && db.isOpen())
			{
				db.close();
				db = null;
			}
		}
	}

	/**
	 * 修改群数量
	 */
	public void updateGroupCount(String groupId, String count)
	{
		db = dbHelper.getWritableDatabase();
		String sql;
		// As with the name update, a groupId with no row changes nothing; the count is stored as
		// text.
		sql = "update groups set groupCount = ? where groupId = ?";
		try
		{
			db.execSQL(sql, new Object[] { String.valueOf(count), String.valueOf(groupId) });
			// 记录日志
			Log.i(SqlLogTag, "群组表 修改群数量 执行成功");
		}
		catch (Exception ex)
		{
			Log.i(SqlLogTag, "群组表 修改群数量 执行失败\n" + ex.toString());
		}
		finally
		{
			if (db != null && db.isOpen())
			{
				db.close();
				db = null;
			}
		}
	}

}
