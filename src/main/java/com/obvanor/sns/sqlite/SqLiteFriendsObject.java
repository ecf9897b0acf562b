/*
 * Keeps a local SQLite table of users linked to the current account, each row holding a userId,
 * display fields and an integer relation (getFriendRelation names 1 attention, 2 fans, 3 friend,
 * and reports a missing row as stranger). Every method opens a writable database from the
 * inherited dbHelper into the shared db field, then closes and clears it in its finally block, so
 * no connection lasts beyond one call. createTable is the only method here that creates the table.
 * changeFriendUser turns action codes into these stored relations. The getters read rows back and
 * filter on relation in Java rather than in SQL.
 */
package com.obvanor.sns.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.elements.FriendElement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 好友表的SQL代码
 */
public class SqLiteFriendsObject extends SqliteObject {

	private static final String SqlLogTag = "SqlMessage";// log 标签

	/**
	 * Connection for the call in progress; each method assigns it and sets it back to null after
	 * closing, so it is non-null only while a call runs.
	 */
	private SQLiteDatabase db = null;

	private static SqLiteFriendsObject instance = null;

	public SqLiteFriendsObject(Context _context) {
		super(_context);
	}

	public static SqLiteFriendsObject getInstance(Context _context, int action) {
		// A new instance bound to _context replaces the cached one whenever action is 0 or none
		// exists yet; any other action reuses the cached instance even if a different context is
		// passed.
		if (instance == null || action == 0) {
			instance = new SqLiteFriendsObject(_context);
		}
		return instance;
	}

	/**
	 * 创建表
	 */
	public void createTable() {
		db = dbHelper.getWritableDatabase();
		String sql = "";
		// Clearing keeps the schema; the create branch is reached only when the delete throws,
		// which happens when the table does not exist yet, so on an existing table this method
		// just empties it.
		try {
			// 先删除
			sql = "delete from friends ";
			db.execSQL(sql);
			Log.i(SqlLogTag, "好友表 清空 执行成功");
		} catch (SQLException ex) {
			// 创建新的表
			sql = "create table if not exists friends (id integer primary key, userId varchar,"
					+ "userName varchar,userImg varchar,userSignature varchar"
					+ ",userAddress varchar,phizId varchar,relation integer);";
			db.execSQL(sql);

			Log.i(SqlLogTag, "好友表 创建 执行成功\n" + ex.toString());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * 根据用户ID修改好友关系
	 */
	public void changeFriendUser(String id, int relation) {
		// Only codes 3 to 6 are forwarded; the element carries just the id, so the other fields
		// keep FriendElement's defaults for any statement that reads them.
		if (relation == 3 || relation == 4 || relation == 5 || relation == 6) {
			Log.i("roman", "" + relation);
			FriendElement friendElement = new FriendElement();
			friendElement.id = id;
			changeFriendUser(friendElement, relation);
		}
	}

	/**
	 * 根据操作类型修改好友信息：记录存在则修改或删除，不存在则新增或删除
	 */
	public void changeFriendUser(FriendElement element, int relation) {
		// Looks up the row by userId, then chooses one statement from the action code and whether
		// a row exists; a code with no matching branch leaves sql null, and nothing is written.
		db = dbHelper.getWritableDatabase();
		String sql = null;
		Object[] args = new Object[0];
		try {
			Log.i("roman", "sdfewfewf" + relation);
			Cursor c = db
					.rawQuery(
							"select * from friends where userId = ?",
							new String[] { String.valueOf(element.id) });// 数据库的查询
			// With a row present, codes rewrite the stored relation: 1 and 5 set 3 (friend), 4
			// sets 1, 6 sets 2, 3 deletes the row, and 7 refreshes name, image and signature but
			// keeps relation; 2 matches nothing. Example: a stored fan (2) receiving code 1
			// becomes 3.
			if (c.moveToNext()) {

				int r = c.getInt(c.getColumnIndex("relation"));
				if (relation == 6) {
					sql = "update friends set relation = 2 where userId = ?";
					args = new Object[] { String.valueOf(element.id) };
				}
				if (relation == 3) {
					sql = "delete from friends where userId = ?";
					args = new Object[] { String.valueOf(element.id) };
				}
				if (relation == 4) {
					sql = "update friends set relation = 1 where userId = ?";
					args = new Object[] { String.valueOf(element.id) };
				}
				if (relation == 5) {
					sql = "update friends set relation = 3 where userId = ?";
					args = new Object[] { String.valueOf(element.id) };
				}

				if (relation == 7) {
					sql = "update friends set userName=?,userImg=?"
							+ ",userSignature=? where userId =?";
					args = new Object[] { String.valueOf(element.name),
							String.valueOf(element.img),
							String.valueOf(element.signature),
							String.valueOf(element.id) };
				}
				if (relation == 1) {
					sql = "update friends set relation = 3 where userId = ?";
					args = new Object[] { String.valueOf(element.id) };
				}
			} else {
				// With no row, 1 inserts as relation 1, 2 as relation 2 and 5 as relation 3, the
				// last two also storing phizId; 4 runs a delete that matches nothing, and 3, 6 and
				// 7 write nothing.
				switch (relation) {
				case 1:// 陌生人 已经关注
					sql = "insert into friends (userId,userName,userImg,userSignature,userAddress,relation) values (?,?,?,?,?,1)";
					args = new Object[] { String.valueOf(element.id),
							String.valueOf(element.name),
							String.valueOf(element.img),
							String.valueOf(element.signature),
							String.valueOf(element.address) };
					break;
				case 2:// 粉丝
					sql = "insert into friends (userId,userName,userImg,userSignature,userAddress,phizId,relation) values (?,?,?,?,?,?,2)";
					args = new Object[] { String.valueOf(element.id),
							String.valueOf(element.name),
							String.valueOf(element.img),
							String.valueOf(element.signature),
							String.valueOf(element.address),
							String.valueOf(element.phizId) };
					break;
				case 4:// 取关
					sql = "delete from friends where userId = ?";
					args = new Object[] { String.valueOf(element.id) };
					break;
				case 5:// 增加好友
					sql = "insert into friends (userId,userName,userImg,userSignature,userAddress,phizId,relation) values (?,?,?,?,?,?,3)";
					args = new Object[] { String.valueOf(element.id),
							String.valueOf(element.name),
							String.valueOf(element.img),
							String.valueOf(element.signature),
							String.valueOf(element.address),
							String.valueOf(element.phizId) };
					Log.i("roman", "新增好雨" + element.name);
					break;
				default:
					break;
				}
			}
			c.close();
			Log.i("roman", "3232323" + relation);
			// The null check skips the write for unmatched codes instead of passing a null
			// statement to execSQL.
			if (sql != null)
				db.execSQL(sql, args);
			Log.i("roman", "aasda" + relation);
			Log.i(SqlLogTag, "好友表 修改 执行成功" + relation);
		} catch (SQLException ex) {
			Log.i(SqlLogTag, "好友表 修改 执行失败" + relation + sql + "\n"
					+ ex.toString());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * 批量添加好友
	 */
	public void insertUserFriends(ArrayList<FriendElement> userArr, int type) {
		db = dbHelper.getWritableDatabase();
		String sql = null;
		try {
			// Each element is appended with relation taken from type, which is concatenated into
			// the SQL text. No existing row is looked up, so a repeated userId adds another row.
			// An exception ends the loop and leaves the earlier inserts in place.
			for (FriendElement el : userArr) {
				sql = "insert into friends (userId,userName,userImg,userSignature,userAddress,relation) values (?,?,?,?,?,"
						+ type + ")";

				// userName gets the note unless StringTools.isNull reports it empty, in which case
				// it gets the name, so a set note takes precedence.
				db.execSQL(sql, new Object[] { String.valueOf(el.id),
						String.valueOf((StringTools.isNull(el.note)) ? el.name : el.note),
						String.valueOf(el.img),
						String.valueOf(el.signature),
						String.valueOf(el.address) });
			}

			Log.i(SqlLogTag, "好友表  批量添加执行成功" + userArr.size());
		} catch (SQLException ex) {
			Log.i(SqlLogTag, "好友表 批量添加执行失败" + sql + "\n" + ex.toString());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * 查询好友
	 */
	public FriendElement getFriend(String id, int friedId) {
		db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(
				"select * from friends where userId = ?",
				new String[] { String.valueOf(id) });
		FriendElement bean = new FriendElement();
		try {
			// A FriendElement is returned in every case: if several rows share the userId, the
			// last one whose relation equals friedId fills it, and if none match, its fields stay
			// at their defaults.
			while (c.moveToNext()) {
				int relation = c.getInt(c.getColumnIndex("relation"));
				if (relation == friedId) {
					bean.id = c.getString(c.getColumnIndex("userId"));
					bean.name = c.getString(c.getColumnIndex("userName"));
					bean.img = c.getString(c.getColumnIndex("userImg"));
					bean.signature = c.getString(c
							.getColumnIndex("userSignature"));
					bean.address = c.getString(c.getColumnIndex("userAddress"));
					bean.phizId = c.getString(c.getColumnIndex("phizId"));
				}
			}
			Log.i(SqlLogTag, "好友表 昵称查询 成功" + bean.name);
		} catch (SQLException ex) {
			Log.i(SqlLogTag, "好友表 昵称查询 异常");
		} finally {
			if (!c.isClosed())
				c.close();
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return bean;
	}

	/**
	 * 查询好友关系
	 */
	public String getFriendRelation(String id) {
		db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(
				"select * from friends where userId = ?",
				new String[] { String.valueOf(id) });
		FriendElement bean = new FriendElement();
		int relation = 0;
		try {
			// The last matching row's relation wins; with no row, relation stays 0 and is reported
			// as stranger.
			while (c.moveToNext()) {
				relation = c.getInt(c.getColumnIndex("relation"));
			}
			Log.i(SqlLogTag, "好友表 关系查询 成功" + bean.name);
		} catch (SQLException ex) {
			Log.i(SqlLogTag, "好友表 关系查询 异常");
		} finally {
			if (!c.isClosed())
				c.close();
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		// A stored value outside 0 to 3 falls through to default and returns the empty string.
		String text = "";
		switch (relation) {
		case 0:
			text = "stranger";
			break;
		case 1:
			text = "attention";
			break;
		case 2:
			text = "fans";
			break;
		case 3:
			text = "friend";
			break;
		default:
			break;
		}
		return text;
	}

	/**
	 * 获取用户好友集合
	 */
	public ArrayList<FriendElement> getFriends(int type) {
		db = dbHelper.getWritableDatabase();
		// All rows are read and filtered on relation in Java, so type selects one category; for
		// example, 3 returns only friends.
		Cursor c = db.rawQuery("select * from friends", null);
		ArrayList<FriendElement> arr = new ArrayList<FriendElement>();
		try {
			while (c.moveToNext()) {
				int relation = c.getInt(c.getColumnIndex("relation"));
				if (relation == type) {
					FriendElement bean = new FriendElement(c.getString(c
							.getColumnIndex("userId")), c.getString(c
							.getColumnIndex("userName")), c.getString(c
							.getColumnIndex("userImg")), c.getString(c
							.getColumnIndex("userSignature")), c
							.getString(c.getColumnIndex("phizId")));
					arr.add(bean);
				}
			}
			Log.i(SqlLogTag, "好友表 查询操作 成功 数量：" + arr.size());
		} catch (Exception ex) {
			Log.i(SqlLogTag, "好友表 查询操作 异常\n" + ex.toString());
		} finally {
			if (!c.isClosed())
				c.close();
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return arr;
	}
	/**
	 * 获取用户好友头像信息
	 */
	
	public HashMap<String,String>  selectFriendImgs()
	{
		HashMap< String,String> friendsImgHash =new   HashMap< String,String>();
		db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from friends", null);
		try {
		
			while (c.moveToNext()) {
			
		        String id=c.getString(c.getColumnIndex("userId"));
		        String img=c.getString(c.getColumnIndex("userImg")); 
		        System.out.println("@@@@@@@@@@@@@@@"+img);
		        // Keyed by userId, so when two rows share a userId, the later row's image replaces
		        // the earlier one.
		        friendsImgHash.put(id, img);	
			} 
		}catch (Exception ex) {
			Log.i(SqlLogTag, "好友表 查询操作 异常\n" + ex.toString());
		} finally {
			if (!c.isClosed())
				c.close();
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		
		return friendsImgHash;
	}

	/**
	 * 根据名字查询好友
	 */
	public ArrayList<FriendElement> getFriendsByName(int type, String userName) {
		db = dbHelper.getWritableDatabase();
		// The name is bound inside % wildcards, so it matches anywhere in userName; a % or _ in
		// the input also acts as a wildcard. The log line below only rebuilds the text and is not
		// what runs.
		Cursor c = db.rawQuery("select * from friends where userName like ?",
				new String[] { "%" + userName + "%" });
		Log.i(SqlLogTag, "条件：" + userName
				+ "sql语句：select * from friends where userName like '%"
				+ userName + "%'");
		ArrayList<FriendElement> arr = new ArrayList<FriendElement>();
		try {
			while (c.moveToNext()) {
				Log.i(SqlLogTag, "name:" + c.getString(c.getColumnIndex("userName"))
						+"relation:" + c.getInt(c.getColumnIndex("relation")));
				// Rows whose name matches but whose relation differs from type are dropped after
				// the query.
				if (c.getInt(c.getColumnIndex("relation")) == type) {
					FriendElement bean = new FriendElement(c.getString(c
							.getColumnIndex("userId")), c.getString(c
							.getColumnIndex("userName")), c.getString(c
							.getColumnIndex("userImg")), c.getString(c
							.getColumnIndex("userSignature")), c
							.getString(c.getColumnIndex("phizId")));
					arr.add(bean);
				}
			}
			Log.i(SqlLogTag, "好友表 查询操作 成功 数量：" + arr.size());
		} catch (Exception ex) {
			Log.i(SqlLogTag, "好友表 查询操作 异常\n" + ex.toString());
		} finally {
			if (!c.isClosed())
				c.close();
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return arr;
	}
}
