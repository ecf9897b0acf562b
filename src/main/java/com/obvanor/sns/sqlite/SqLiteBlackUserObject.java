/*
 * Keeps a local SQLite table, blackuser, of users in a blacklist relation. Each row holds profile
 * fields and a blackType, where 1 and 2 are the two one-way sides and 3 holds both. Callers take
 * the shared object from getInstance and run createTable to empty or create the table. They then
 * change one user with changeBlackUser, bulk-write with insertBlackUsers, and read back with the
 * query methods. Each database method opens a writable database from the inherited dbHelper into
 * db, then closes and nulls it in finally.
 */
package com.obvanor.sns.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obvanor.sns.elements.FriendElement;

import java.util.ArrayList;
import java.util.Iterator;

public class SqLiteBlackUserObject extends SqliteObject {
    private final static String SqlLogTag = "SqlMessage";
    /**
     * Set at the start of each database method and cleared in its finally block; no method relies
     * on a value left from an earlier call.
     */
    private SQLiteDatabase db = null;

    public SqLiteBlackUserObject(Context context) {
        super(context);
    }

    private static SqLiteBlackUserObject instance ;
    /**
     * Builds the instance on first use. Type 0 always replaces it with a new one bound to the
     * given context; any other type reuses the cached object.
     */
    public static SqLiteBlackUserObject getInstance(Context context ,int type) {
        if (instance == null || type==0)
            instance = new SqLiteBlackUserObject(context);
        return instance;
    }

    /**
     * Empties the table when it exists. If the delete fails with an SQLException, such as when the
     * table is missing, the catch creates it instead, so after success the table exists and is
     * empty.
     */
    public void createTable(){
        db = dbHelper.getWritableDatabase();
        String sql = null;
        try {
            sql = "delete from blackuser ";
            db.execSQL(sql);
            Log.i(SqlLogTag,"黑名单表 清空 执行成功");
        } catch (SQLException e) {
            sql = "create table if not exists blackuser (id integer primary key, userId varchar,userName varchar,userImg varchar,userSignature varchar,userAddress varchar,blackType int)";
            db.execSQL(sql);
            Log.i(SqlLogTag,"黑名单表 创建 执行成功\n" + e.toString());
        } finally {
            if(db!=null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
    }

    /**
     * @param type 为3或4时解除对应的拉黑关系，其他值不处理
     * */
    public void changeBlackUser(String userId, int type){
        // Only the id is filled because the removal paths of the overload read just element.id.
        if(type==3 || type==4){
            FriendElement f = new FriendElement();
            f.id = userId;
            changeBlackUser(f, type);
        }
    }

    /**
     * Reads the user's current blackType and picks one statement: types 1 and 2 add a side, 3
     * removes side 1 and 4 removes side 2. With no row, 1 or 2 inserts a row holding that side,
     * and 3 or 4 do nothing. Example: a row with 2 given type 1 becomes 3, and type 3 afterwards
     * leaves 2.
     */
    public void changeBlackUser(FriendElement element, int type){
        db = dbHelper.getWritableDatabase();
        String sql = null;
        Object[] bindArgs = null;
        String id = String.valueOf(element.id);
        try {
            Cursor c = db.rawQuery("select * from blackuser where userId = ?", new String[]{id});
            if(c.moveToNext()) {
                int i = c.getInt(c.getColumnIndex("blackType"));
                switch (type) {
                    case 1:
                    case 2://已有记录，更新为双向
                        // Adding a side the row already holds keeps it; adding the other side
                        // gives 3.
                        sql = "update blackuser set blackType = ? where userId = ?";
                        bindArgs = new Object[]{i == type ? i : 3, id};
                        break;
                    case 3:
                        // A two-way row keeps its other side; a row holding only this side is deleted.
                        if(i==3)
                            sql = "update blackuser set blackType = 2 where userId = ?";
                        else if(i==1)
                            sql = "delete from blackuser where userId = ?";
                        // When the row holds only side 2, neither branch sets sql, so nothing runs
                        // even though bindArgs is filled.
                        bindArgs = new Object[]{id};
                        break;
                    case 4:
                        // Mirrors type 3 for side 2: a 3 becomes 1, a lone 2 is deleted, and a
                        // lone 1 is left untouched.
                        if(i==3)
                            sql = "update blackuser set blackType = 1 where userId = ?";
                        else if(i==2)
                            sql = "delete from blackuser where userId = ?";
                        bindArgs = new Object[]{id};
                        break;
                }
            }else{
                switch (type) {
                    case 1://插入
                        sql = "insert into blackuser (userId,userName,userImg,userSignature,userAddress,blackType) values (?,?,?,?,?,1)";
                        bindArgs = new Object[]{id, element.name, element.img, element.signature, element.address};
                        break;
                    case 2://插入
                        sql = "insert into blackuser (userId,userName,userImg,userSignature,userAddress,blackType) values (?,?,?,?,?,2)";
                        bindArgs = new Object[]{id, element.name, element.img, element.signature, element.address};
                        break;
                }
            }
            // The cursor is closed before the write. sql stays null when no change applies, for
            // example type 3 with no row, and then execSQL is skipped.
            c.close();
            if(sql != null)
                db.execSQL(sql, bindArgs);
            Log.i(SqlLogTag,"黑名单表 修改 执行成功" + type);
        } catch (SQLException e) {
            Log.i(SqlLogTag,"黑名单表 修改 执行失败" + type + sql +"\n" + e.toString());
        }  finally {
            if(db!=null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
    }

    /**
     * Writes each user with the given blackType, updating an existing row or inserting a new one.
     * Unlike changeBlackUser, it overwrites blackType instead of merging sides, so a stored 3
     * written with type 1 becomes 1.
     */
    public void insertBlackUsers(ArrayList<FriendElement> userArr, int type){
        db = dbHelper.getWritableDatabase();
        String sql = null;
        try {
            // 录入表数据
            FriendElement el;
            for (Iterator iterator = userArr.iterator(); iterator.hasNext();) {
                el = (FriendElement) iterator.next();
                String id = String.valueOf(el.id);
                Cursor c = db.rawQuery("select * from blackuser where userId = ?", new String[]{id});
                Object[] bindArgs;
                if(c.moveToNext()) {
                    // The update leaves userAddress as stored; only the insert writes the address.
                    sql = "update blackuser set userName=?,userImg=?,userSignature=?,blackType=? where userId =?";
                    bindArgs = new Object[]{el.name, el.img, el.signature, type, id};
                }else {
                    sql = "insert into blackuser (userId,userName,userImg,userSignature,userAddress,blackType) values (?,?,?,?,?,?)";
                    bindArgs = new Object[]{id, el.name, el.img, el.signature, el.address, type};
                }
                c.close();

                // No transaction wraps the loop, so an SQLException stops at that user and the
                // rows already written stay; sql then holds the failing statement for the log.
                db.execSQL(sql, bindArgs);
            }
            Log.i(SqlLogTag,"黑名单表  批量添加执行成功"+userArr.size());
        } catch (SQLException e) {
            Log.i(SqlLogTag,"黑名单表 批量添加执行失败"+ sql + "\n" + e.toString());
        }  finally {
            if(db!=null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
    }


    /**
     * Only the id assignment sits under the if, so id is set only from a row whose blackType
     * equals type or 3. Name, image, signature and address are copied from every matching row.
     * With type 2 and a stored 1, the bean gets a name but no id from the row; with no row, every
     * field keeps its default.
     */
    public FriendElement getBlackUser(String userId, int type) {
        db = dbHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from blackuser where userId = ?", new String[]{String.valueOf(userId)});
        FriendElement bean = new FriendElement();
        try {
            while (c.moveToNext()) {
                if(c.getInt(c.getColumnIndex("blackType"))==type || c.getInt(c.getColumnIndex("blackType"))==3)//3表示双向
                    bean.id = c.getString(c.getColumnIndex("userId"));//只返回自己拉黑、别人拉黑
                bean.name = c.getString(c.getColumnIndex("userName"));
                bean.img = c.getString(c.getColumnIndex("userImg"));
                bean.signature = c.getString(c.getColumnIndex("userSignature"));
                bean.address = c.getString(c.getColumnIndex("userAddress"));
            }
            Log.i(SqlLogTag,"黑名单表 昵称查询 成功" + bean.name);
        } catch (SQLException e) {
            Log.i(SqlLogTag,"黑名单表 昵称查询 异常");
        }  finally {
            if(!c.isClosed()) {
                c.close();
            }
            if(db!=null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return bean;
    }

    /**
     * Lists users holding the requested side or both. With type 2, rows of 2 and 3 are returned
     * and rows of 1 are skipped. Address is not passed to the four-argument constructor.
     */
    public ArrayList<FriendElement> getBlackUsers(int type) {
        db = dbHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from blackuser", null);
        ArrayList<FriendElement> arr = new ArrayList<FriendElement>();
        try {
            while (c.moveToNext()) {
                if(c.getInt(c.getColumnIndex("blackType"))!=type && c.getInt(c.getColumnIndex("blackType"))!=3)//3表示双向
                    continue;
                FriendElement bean = new FriendElement(c.getString(c.getColumnIndex("userId")),c.getString(c.getColumnIndex("userName")),c.getString(c.getColumnIndex("userImg")),c.getString(c.getColumnIndex("userSignature")));
                arr.add(bean);
            }
            Log.i(SqlLogTag,"黑名单表 查询操作 成功 数量：" + arr.size());
        } catch (Exception e) {
            Log.i(SqlLogTag,"黑名单表 查询操作 异常\n" + e.toString());
        }  finally {
            if(!c.isClosed()) {
                c.close();
            }
            if(db!=null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return arr;
    }

    /**
     * Returns every row regardless of blackType, in the same four-field form as getBlackUsers.
     */
    public ArrayList<FriendElement> selectblackuser() {
        db = dbHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from blackuser", null);
        ArrayList<FriendElement> arr = new ArrayList<FriendElement>();
        try {
            while (c.moveToNext()) {
                FriendElement bean = new FriendElement(c.getString(c.getColumnIndex("userId")),c.getString(c.getColumnIndex("userName")),c.getString(c.getColumnIndex("userImg")),c.getString(c.getColumnIndex("userSignature")));
                arr.add(bean);
            }
            Log.i(SqlLogTag,"黑名单表 查询操作 成功 数量：" + arr.size());
        } catch (Exception e) {
            Log.i(SqlLogTag,"黑名单表 查询操作 异常\n" + e.toString());
        }  finally {
            if(!c.isClosed()) {
                c.close();
            }
            if(db!=null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return arr;
    }

    /**
     * 返回关系   陌生人    被拉黑对方(讨厌) |  拉黑对方(讨厌) | 我已拉黑对方且我被拉黑
     * */
    public String getBlackUserRelation(String userId){
        // Keeps the blackType of the last row read, or 0 when the user has no row, and maps it
        // only after the database is closed.
        db = dbHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from blackuser where userId = ?", new String[]{String.valueOf(userId)});
        String relationship = "stranger";
        int i = 0;
        try {
            while (c.moveToNext()) {
                i = c.getInt(c.getColumnIndex("blackType"));
            }
            Log.i(SqlLogTag,"好友表 关系查询 成功");
        } catch (SQLException e) {
            Log.i(SqlLogTag,"好友表 关系查询 异常");
        }  finally {
            if(!c.isClosed()) {
                c.close();
            }
            if(db!=null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        // Types 1 and 3 both map to "beBlacklist", so a two-way row reads the same as side 1
        // alone; any value outside 0 to 3 gives an empty string.
        switch ( i ){
            case 0:
                relationship="stranger";
                break;
            case 1://被拉黑
                relationship="beBlacklist";
                break;
            case 2://拉黑
                relationship="doBlack";
                break;
            case 3://被拉黑
                relationship="beBlacklist";
                break;
            default:
                relationship="";
                break;
        }
        return relationship;
    }
}
