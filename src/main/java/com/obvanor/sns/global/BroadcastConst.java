/*
 * Holds eight public static final string values for notifications: the first is a bare word and
 * the rest are dotted names starting with com. Being compile-time constants, they are copied into
 * each class that reads them.
 */
package com.obvanor.sns.global;

public class BroadcastConst
{
	public final static String	Broadcast_Notify	= "notify";									// 通知消息
	public final static String	Broadcast_Location	= "com.gps.location.notify";				// gps位置
	public final static String	Broadcast_Regist	= "com.user.regist.notify";				// 用户登记
	public final static String	Broadcast_Icon		= "com.user.icon.notify";					// 用户头像
	public final static String	Broadcast_Login		= "com.user.login.notify";				// 用户登陆
	public final static String	Broadcast_LoginOut	= "com.user.loginout.notify";				// 用户注销退出登陆
	public final static String	Broadcast_Friend	= "com.user.friend.notify";				// 好友列表
	public final static String	Broadcast_Across	= "com.user.across.notify";				// 跨区
}
