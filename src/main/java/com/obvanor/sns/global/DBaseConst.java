/*
 * Defines string constants naming host programs, user profile and session items, first-run flags,
 * privacy and notification settings, and new-user guide steps. Every value equals its own field
 * name except APP_SHARE_NAME, so a constant's text can be read straight from its declaration. All
 * fields are final compile-time constants, inlined into readers, except RECEIVER_MODE, which any
 * code may reassign.
 */
package com.obvanor.sns.global;

public class DBaseConst
{
	public final static String	HOST_APP					= "HOST_APP";							// 宿主程序
	public final static String	HOST_IMAGE					= "HOST_IMAGE";							// 图片缓存

	/**
	 * Unlike every other field here, its value is not its own name, so code matching on the text
	 * must use the value, not the field name.
	 */
	public final static String	APP_SHARE_NAME				= "SHOWMEUSER";							// APP
	public final static String	WELCOME_MESSAGE				= "WELCOME_MESSAGE";					// 欢迎词
	public final static String	VERSION_DATE				= "VERSION_DATE";						// 版本时间日期
	public final static String	USER_ID						= "USER_ID";							// ID
	public final static String	USER_SEX					= "USER_SEX";							// 性别
	public final static String	USER_BUBBLE_NUMBER			= "USER_BUBBLE_NUMBER";				// 气泡个数
	public final static String	USER_POINTS					= "USER_POINTS";						// 金币数
	public final static String	USER_LOGIN_SESSION			= "USER_LOGIN_SESSION";				// 登陆Session
	public final static String	USER_OPENKEY				= "USER_OPENKEY";						// 唯一识别号
	public final static String	USER_NAME					= "USER_NAME";							// 姓名
	public final static String	USER_NICK					= "USER_NICK";							// 呢称
	public final static String	USER_PWD					= "USER_PWD";							// 密码
	public final static String	USER_TOKEN					= "USER_TOKEN";							// 登陆Token
	public final static String	USER_ICON					= "USER_ICON";							// 头像
	public final static String	USER_SIGNATURE				= "USER_SIGNATURE";					// 签名
	public final static String	USER_AUTO_LOGIN				= "USER_AUTO_LOGIN";					// 是否自动登陆
	public final static String	CURRENT_SCENCE_ID			= "CURRENT_SCENCE_ID";					// 当前场景ID
	public final static String	CURRENT_SCENCE_TOPIC		= "CURRENT_SCENCE_TOPIC";				// 当前场景话题

	public final static String	INSTALL_FIRST				= "INSTALL_FIRST";				// 首次安装
	public final static String	LOGIN_FIRST					= "LOGIN_FIRST";				// 首次登陆
	
	// 设置相关
	public final static String	RECEIVE_NEW_NOTIFICATION	= "RECEIVE_NEW_NOTIFICATION";				// 接收新消息通知
	public final static String	VOICE_NOTIFY				= "VOICE_NOTIFY";				// 声音提醒
	public final static String	VIBRATE_NOTIFY				= "VIBRATE_NOTIFY";				// 振动提醒
	
	/**
	 * Not final, so readers fetch it from the field at run time instead of getting an inlined
	 * copy, and an assignment anywhere changes the value every later reader sees.
	 */
	public static String 	  	RECEIVER_MODE				= "RECEIVER_MODE";
	public final static String	SEARCH_BY_MOBILE_NO_TO_ME	= "SEARCH_BY_MOBILE_NO_TO_ME";				// 是否允许通过手机查找到我
	public final static String	STRANGER_CHAT				= "STRANGER_CHAT";				// 是否允许陌生人聊天
	public final static String	MAKE_FRIEND_VALIDATE		= "MAKE_FRIEND_VALIDATE";				// 是否任何人都能加你为好友
	/**
	 * CommuConst declares this constant and STRANGER_SEE_ALL with identical values, so the two
	 * classes' strings compare equal; editing one class alone would split them.
	 */
	public final static String	STRANGER_SEE_10_DYNAMIC		= "STRANGER_SEE_10_DYNAMIC";				// 是否允许陌生人查看最近10条动态
	public final static String	STRANGER_SEE_ALL			= "STRANGER_SEE_ALL";				// 是否允许陌生人查看所有动态留言
	public final static String	ONLY_SELF					= "ONLY_SELF";				// 只允许自己查看动态留言
	public final static String	FRIEND						= "FRIEND";				// 好友
	public final static String	ATTENTION					= "ATTENTION";				// 关注
	public final static String	SCENE						= "SCENE";				// 场景

	// 新手引导
	public final static String	Guide_ONE					= "Guide_ONE";
	/**
	 * With Guide_ONE these make nine distinct strings, one per guide step, so each step has its
	 * own name.
	 */
	public final static String	Guide_TWO					= "Guide_TWO";
	public final static String	Guide_THREE					= "Guide_THREE";
	public final static String	Guide_FOUR					= "Guide_FOUR";
	public final static String	Guide_FIVE					= "Guide_FIVE";
	public final static String	Guide_SIX					= "Guide_SIX";
	public final static String	Guide_SEVEN					= "Guide_SEVEN";
	public final static String	Guide_EIGHT					= "Guide_EIGHT";
	public final static String	Guide_NINE					= "Guide_NINE";

}
