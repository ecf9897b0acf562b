/*
 * Gathers the client's communication constants: integer request codes naming each server call,
 * result codes, fixed strings such as report types and page addresses, and mutable process-wide
 * fields for the token, device id and screen size. Request codes are mostly grouped by leading
 * digits: 2xxx login and registration, 3xxx user profile, 4xxx friends, follows and blacklists,
 * 5xxx bubbles, scenes, coupons and bottles, 6xxx dynamics, comments and emotions, 7xxx photos,
 * 8xxx group chat, and 999x and 1011x for subjects and questions. Final fields are inlined into
 * callers; the non-final ones are shared state read at run time.
 */
package com.obvanor.sns.network;

public class CommuConst
{
	/*************************************************************************************************
	 * 通信常量相关
	 *************************************************************************************************/
	public static final int		Result_OK						= 0;														// Activity回调getResult
	/**
	 * 555555 lies above every request code declared here, whose largest is 50018, so result codes
	 * and request codes never overlap.
	 */
	public static final int		Result_Error					= 555555;													// Activity回调getResult

	/**
	 * Distinct from Result_OK: 200 marks a successful request callback while 0 marks a successful
	 * activity result, so the two must not be swapped.
	 */
	public static final int		Return_Success					= 200;														// 请求接回调成功

	/** 系统通信 */
	public static final int		Request_Check_Version			= 1000;													// 升级检测
	/**
	 * Declared after the 1000 version check but numbered 999; codes are told apart by value, so
	 * declaration order carries no meaning.
	 */
	public static final int		Request_Send_Notification		= 999;														// 发送通知
	public static final int		Request_Check_Session			= 1010;													// Token查询是否过期
	public static final int		Request_Get_Welcome				= 1020;													// 欢迎信息
	public static final int		Request_Progress				= 1110;													// 进度
	/** 用户信息相关 */
	public static final int		Request_Get_Scene_Dynamic		= 6078;													// 获取场景动态
	/**
	 * 6077, 6078 and 6079 sit just above the consecutive 6071 to 6074 file and emotion codes
	 * declared further down.
	 */
	public static final int		Request_Get_Emotion_List		= 6077;													// 获取表情列表
	public static final int		Request_Get_Question_Private	= 6079;													// 多更私聊

	public static final int		Request_Get_Dynamic_ById		= 6051;													// 获取动态详情
	public static final int		Request_Get_Dynamic_Comment		= 6052;													// 获取动态的评论
	public static final int		Request_Get_Task_Coupon			= 5041;													// 任务下一张优惠卷
	/** 用户信息相关 */
	public static final String	Gold_Source						= "http://www.app-server.example/showMeServer/h5/point.html"; // 获取金币来源
	// 分页
	public static final int		PageStart						= 1;
	/**
	 * With PageStart at 1, pages count from one, so at this size page 1 covers items 1 to 10 and
	 * page 3 covers items 21 to 30.
	 */
	public static final int		PageSize						= 10;
	/**
	 * Held as text, like the report types below, so comparing it with another string needs equals
	 * rather than ==.
	 */
	public static final String	AppId							= "10001";													// AppID
	// 版本类型
	public static final String	ClientTpye						= "Android";
	/**
	 * Same names and values as the constants in DBaseConst; the fields are separate, so a change
	 * to one class does not reach the other.
	 */
	public static final String	STRANGER_SEE_10_DYNAMIC			= "STRANGER_SEE_10_DYNAMIC";								// 是否允许陌生人查看最近10条动态
	public static final String	STRANGER_SEE_ALL				= "STRANGER_SEE_ALL";										// 是否允许陌生人查看所有动态留言

	/**
	 * Source and each field after it through Login_Again is not final: each holds a default until
	 * code assigns it, the value is shared by the whole process, and readers fetch it at run time
	 * instead of an inlined copy.
	 */
	public static String		Source							= "ShowMe";
	// 客户端号；用于记录本次请求的手机端标识，例如iphone/android/windows
	public static String		CHANNEL							= "ShowMe";
	// 登录；用于记录本地登录用户的Token，如果is_logined为true则这里的Token为登录用户的Token；
	public static String		token							= "000001";
	// 设备标识
	public static String 		IMIE							= "000000";
	// 会话编号；用于通信时候的密钥；
	public static String		SessionId						= "";
	// 设备相关
	// 屏幕高度
	public static int			screenHeight					= 1776;
	// 屏幕宽度
	public static int			screenWidth						= 1776;
	// 版本更新，首次启动进入状态页面开关
	public static boolean		Status_First					= false;
	// 首次启动进入状态页面，引导页面开关
	public static boolean		Emotion_First					= true;
	// 第一次是否正在下载常用表情
	public static boolean		isLoadingEmotion				= false;
	// 重新登陆
	public static boolean		Login_Again						= false;
	// 用户登陆
	public static final int		Request_User_Login				= 2010;													// 用户登陆
	// 用户注册
	public static final int		Request_User_Register			= 2020;													// 用户注册
	// 验证码
	public static final int		Request_Sms_Verify				= 2000;													// 验证码
	// 用户修改密码
	public static final int		Request_User_ModifyLoginPwd		= 2030;													// 用户修改密码

	// 用户注销
	public static final int		Request_User_LogOut				= 2080;													// 用户注销
	// findUserInfoByOpenKey
	public static final int		Request_User_LoadInfo			= 3000;													// 获取用户信息
	// 上传用户头像
	public static final int		Request_UpLoad_HeadImage		= 3010;													// 上传用户头像
	// 获取用户信息配置
	public static final int		Request_Get_UserConfig			= 3050;													// 获取用户信息配置
	// 获取用户二维码
	public static final int		Request_User_QRcode				= 3021;													// 获取用户二维码

	// 获取用户轨迹
	public static final int		Request_Get_Track				= 3040;													// 获取用户轨迹

	// 修改用户信息
	public static final int		Request_User_ModifyInfo			= 3020;													// 修改用户信息

	// 获取对应ID用户的好友列表
	public static final int		Request_Get_UserFriend			= 4000;													// 获取好友列表

	// 性格测试
	public static final int		Request_Get_CharacterTest		= 3102;
	/**
	 * The character test uses three consecutive codes, 3102 to 3104, directly above
	 * Request_Get_LogsTimes at 3101.
	 */
	public static final int		Request_Get_TestOptions			= 3103;
	public static final int		Request_Test_Finish				= 3104;

	public static final int		Request_Get_LogsTimes			= 3101;													// 上传用户登陆的经纬度，获取最新广播

	// 添加一个气泡
	public static final int		Request_Add_Bubble				= 5000;													// 添加一个气泡
	// 获得场景气泡
	public static final int		Request_Get_SceneBubble			= 5011;													// 获取场景下的气泡

	// 获得周边气泡
	public static final int		Request_Get_NearBubble			= 5010;													// 获取周边气泡
	// 获取最新广播
	public static final int		Request_Get_Pub_Notice			= 5040;													// 获取最新广播

	// 查找好友
	public static final int		Request_Search_User				= 4090;													// 查询用户
	/**
	 * Both search codes carry the same comment but differ by one, 4090 and 4091, so a handler can
	 * still tell this request from Request_Search_User.
	 */
	public static final int		Request_Search_All				= 4091;													// 查询用户

	// 验证好友申请列表
	public static final int		Request_Get_FriendApply			= 4050;													// 验证申请列表
	// 被加好友列表
	public static final int		Request_Get_BeFollowUser		= 4200;													// 被关注查询
	/**
	 * Friend and follow actions surround the 4050 application list: apply 4040, pass 4060, ignore
	 * 4070, delete friend 4080, then add follow 4100, list follows 4110 and delete follow 4120.
	 */
	public static final int		Request_Apply_Friend			= 4040;
	public static final int		Request_Delete_Friend			= 4080;
	public static final int		Request_Pass_FriendApply		= 4060;
	public static final int		Request_Ignore_FriendApply		= 4070;
	public static final int		Request_Delete_FollowUser		= 4120;
	public static final int		Request_Add_FollowUser			= 4100;
	public static final int		Request_Get_FollowUser			= 4110;													// 获取关注列表
	// 动态未读消息
	public static final int		Request_Get_DynamicUnseed		= 4210;
	/**
	 * Get, add and delete for unseen dynamics step by ten from 4210, just after the 4200
	 * followed-by query.
	 */
	public static final int		Request_Add_DynamicUnseed		= 4220;
	public static final int		Request_Delete_DynamicUnseed	= 4230;

	// /////////////群//////////////////////////////////////////////////////////////////////////////////////
	public static final int		Request_Add_FriendGroup			= 4010;													// 创建分组
	/**
	 * Group codes share the 4xxx range with friend codes; creation and listing take 4010 and 4020,
	 * while deletion and adding members jump to 4150 and 4160.
	 */
	public static final int		Request_Get_FriendGroups		= 4020;													// 获取用户的群信息列表
	public static final int		Request_Delete_FriendGroup		= 4150;													// 删除分组
	public static final int		Request_Add_FriendGroupUser		= 4160;													// 添加好友到群组
// /////////////私信//////////////////////////////////////////////////////////////////////////////////////
	public static final int		Request_Get_GroupChat			= 8010;
	/**
	 * Group chat codes step by ten from 8000: add chat 8000, get chats 8010, add member 8020,
	 * rename 8030, list members 8040, remove member 8050, dismiss 8060, so declaration order
	 * differs from numeric order.
	 */
	public static final int		Request_Add_GroupChat			= 8000;
	public static final int		Request_Get_GroupChatUser		= 8040;
	public static final int		Request_Add_GroupChatUser		= 8020;
	public static final int		Request_Delete_GroupChatUser	= 8050;
	public static final int		Request_update_GroupChatName	= 8030;
	public static final int		Request_Dismiss_GroupChat		= 8060;													// 解散群

	public static final int		Request_Get_Dynamic_Preview		= 7010;													// 获取动态预览图
	public static final int		Request_Get_Photo_Id			= 7020;													// 根据ID获取头像
	public static final int		Request_Get_Photo_Preview		= 7000;													// 获取头像预览图
	// /////////////招呼//////////////////////////////////////////////////////////////////////////////////
	public static final int		Request_Get_UserRelation		= 4170;													// 获取用户关系
	/**
	 * Unlike and thumb-up differ by one, 6021 and 6020, pairing the undo with its action; comment
	 * 6010, delete comment 6030 and report 6040 step by ten.
	 */
	public static final int		Request_UnLike					= 6021;													// 取消点赞
	public static final int		Request_Thumb_Up				= 6020;													// 点赞
	public static final int		Request_Report					= 6040;													// 举报
	public static final int		Request_Comment					= 6010;													// 评论
	public static final int		Request_Get_Dynamic				= 6000;													// 动态
	public static final int		Request_Delete_COmment			= 6030;													// 删除评论
	public static final int		Request_Get_Collection			= 6060;													// 收藏列表

	public static final int		Request_Get_UserInfo_ByOpenKey	= 3001;															// 获取用户信息
	/**
	 * 6071 to 6074 are consecutive, but the dynamic photo code 6072 is declared after the video
	 * code 6073; values, not order, identify them.
	 */
	public static final int		Request_Get_Photo_File_Photo	= 6071;//通过缩略图路径获取图片
	public static final int		Request_Get_Video_File_Dynamic	= 6073;//通过缩略图路径获取视频
	public static final int		Request_Get_Photo_File_Dynamic	= 6072;//通过缩略图路径获取图片
	public static final int		Request_Get_Single_Emotion		= 6074;//获取单个表情
	/*************************************************** 更多 */
	public static final String	System_Activity					= "http://www.app-server.example/showMeServer/ece/Special.html";// 获取系统公告
	public static final int		Request_Get_UserPoints			= 5005;													// 获取 金币余额
	public static final int		Request_Praise_UserPoints		= 5008;													// 赞美添金币
	public static final int		Request_Get_Scene				= 5009;													// 获取场景名字
	public static final int		Request_Get_UserCoupon			= 5014;
	/**
	 * Blacklist add and delete are 4130 and 4190; the two blacklist queries further down take 4250
	 * and 4260.
	 */
	public static final int		Request_Add_DeFriend			= 4130;													// 拉黑
	public static final int		Request_Delete_DeFriend			= 4190;
	/**
	 * A second report code, separate from Request_Report at 6040 in the dynamic range.
	 */
	public static final int		Request_Add_Report				= 4140;													// 举报
	// 我注册会员的优惠卷
	public static final int		Request_Get_RegistCoupon		= 5028;													// 获取注册会员的优惠卷
	// 赠送出去的优惠卷
	public static final int		Request_Give_UserCoupon			= 5017;
	// 未使用的优惠卷
	public static final int		Request_Get_UnUsedCoupon		= 5016;
	// 赠送送花的优惠卷
	public static final int		Request_Give_Flower				= 5012;

	// 获取指定社区内的活动
	public static final int		Request_Scenes_ByName			= 5024;

	public static final int		Request_Get_MatchUser			= 5015;
	// 举报气泡信息
	public static final String	Report_Type_Bottle				= "777744";

	// 举报聊天信息
	public static final String	Report_Type_Picture				= "777711";
	// 举报动态
	public static final String	Report_Type_Dynamic				= "777722";

	// 举报评论
	public static final String	Report_Type_Commentary			= "777733";

	/**
	 * Report types are six-character strings sharing the prefix 7777 and differing in the last two
	 * digits, 00 for users and 11 to 55 for the others; Scenes_Type_Virtual below uses 777777, so
	 * it never equals a report type.
	 */
	public static final String	Report_Type_Group				= "777755";
	// 举报用户
	public static final String	Report_Type_User				= "777700";
	public static final int		Request_Get_UserBeBlackUser		= 4260;
	public static final int		Request_Get_UserBlackUser		= 4250;
	public static final int		Request_Get_UserWithVCR			= 4240;
	/***************************************************** 场景广场 ******************************************/
	public static final int		Request_Scenes_List				= 5020;													// 场景分组内的分页列表
	/**
	 * Scene square codes run 5019 to 5023, then continue with 5024 for scenes by name and 5025 to
	 * 5028 for cross-region names and coupons.
	 */
	public static final int		Request_Scenes_Default			= 5019;													// 获取默认首页场景
	public static final int		Request_Scenes_Order			= 5021;													// 设置场景顺序（例如每天9点更换一次指定分组场景）
	public static final int		Request_Scenes_Cancel			= 5022;													// 取消收藏指定场景
	public static final int		Request_Scenes_More				= 5023;													// 获取行政区域内的所有场景分组按人气升序）
	/** 行政区域ID */
	public final static String	Scenes_Type_City				= "666666";													// 获取行政区域场景（ID为行政区域ID）
	/** 跨区域名字 */
	public final static int		Scenes_Type_Cross				= 5025;												// 获取跨区域名字
	public final static int		Request_Scenes_Event			= 5026;												// 获取用户购买的场景优惠卷
	/**
	 * 50018, like the footprint code 50017 below, has five digits, so it lies outside the
	 * four-digit 5000 series despite sitting among those codes.
	 */
	public final static int		Request_Scenes_All				= 50018;
	/** 虚拟评论 */
	public final static String	Scenes_Type_Virtual				= "777777";
	public final static int		Request_foot_print				= 50017;													// 足迹

	/**
	 * Bottle codes are consecutive from 5030 to 5035: create, gather, reply, list replies, list
	 * own bottles, return to sea.
	 */
	public static final int		Request_Bottle_Create			= 5030;													// 创建虚拟瓶子
	public static final int		Request_Bottle_Gather			= 5031;													// 捞瓶子
	public static final int		Request_Bottle_Reply			= 5032;													// 回复瓶子
	public static final int		Request_Bottle_Reply_Records	= 5033;													// 瓶子回复记录
	public static final int		Request_Bottle_MyBottle			= 5034;													// 我的瓶子
	public static final int		Request_Bottle_ToSea			= 5035;													// 返瓶子到海里

	public static final int		Request_Get_Coupon				= 5013;													// 获取系统会员的优惠卷

	public static final int		Request_Abroad_Coupon			= 5027;													// 获取运营商提供的优惠卷
	/**************************************************************** 说吧 ********************************************************************/
	public static final int		Request_Add_NewSubject			= 9998;
	/**
	 * Subject codes count down from 9999 to 9994 in declaration order, with file upload at the top
	 * value.
	 */
	public static final int		Request_Upload_File				= 9999;
	public static final int		Request_Add_SubjectReplay		= 9997;
	public static final int		Request_Add_SubjectReplyUser	= 9996;
	public static final int		Request_Touch_MainLike			= 9995;
	public static final int		Request_Touch_ReplyLike			= 9994;

	/**
	 * Five-digit codes 10110 to 10112 sit above every four-digit group.
	 */
	public static final int		Request_Get_PubQuestion			= 10110;													// 求答
	public static final int		Request_Ans_PubQuestion			= 10111;													// 起答问题
	public static final int		Request_Task					= 10112;													// 角色任务
	/**************************************************************** 规章制度 ********************************************************************/
	// 用户服务协议
	public final static String	User_Agreement					= "http://www.app-server.example/showMeServer/h5/textBox.html";
	/**************************************************************** 帮助中心 ********************************************************************/
	public final static String	Help_URl						= "http://www.app-server.example/showMeServer/h5/fontText.html";
	/**************************************************************** 邀请好友 ********************************************************************/
	public final static String	Share_Invite_Url				= "http://www.app-server.example/showMeServer/h5/invite.html";

	/** 宣传分享和展示 */
	public final static String	Share_ImgUrl					= "http://www.app-server.example/media/toolImages/7see_logo.png";
	public final static String	Share_Title						= "7see";
	public final static String	Share_Show_Url					= "http://www.app-server.example/showMeServer/h5/box.html";

	/**************************************************************** 微信3.0支付 ********************************************************************/
	/** 正式 */
	public final static String	WXAppId							= "YOUR_WX_APP_ID"; // 微信开放平台审核通过的应用APPID
	/**
	 * Payment and platform identifiers are final strings, inlined at compile time like the page
	 * addresses above, so changing one means recompiling every class that reads it.
	 */
	public final static String	WXPartnerId						= "YOUR_WX_PARTNER_ID";												// 商户号
	/**************************************************************** 腾讯 ********************************************************************/
	public static final String	TenCentId						= "YOUR_TENCENT_APP_ID";
}
