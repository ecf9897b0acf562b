/*
 * Carries a user's profile, session and paging data as strings and is Serializable. parseJson
 * fills each string field from the JSON key of the same name, except sessionId, which comes from
 * "STOKEN". parseConfig separately turns an array of name/value objects into the config map.
 * Neither parser touches isApply or isMe, which change only through their setters or direct field
 * access. The getters and setters mirror the public fields and add no checks.
 */
package com.obvanor.sns.elements;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserElement extends BaseElement implements Serializable{
	public String serialVersionUID;
	
	public String phoneUniqueKey;
	public String operSystem; //操作系统
	public String userPwd; //密码
	public String registerDate; //注册日期
	public String pageSize; //分页大小
	public String userSource; //登录版本
	public String clientToken;
	public String endRow; //结束行
	public String totalNum;
	public String nickName; //昵称
	public String startRow; //开始行
	public String downloadSource; //下载渠道
	/**
	 * Starts as "0" for a new object, but parseJson overwrites it with an empty string when the
	 * JSON has no userId.
	 */
	public String userId = "0"; //用户ID，注册时不用填写
	public String userSex; //性别
	public String longitude;
	public String currentPage; //当前页
	public String latitude;
	public String mobileNo; //手机号
	public String lastLoginTime; //最后登录时间
	public String loginName; //登录账号
	public String userPoints; //用户积分
	public String useCategoryId; //实用分类ID集合
	public String status; //是否有效
	public String sessionId; //会话ID
	public String headImg; //用户头像
	public String headImgPreview; //用户头像缩略图
	public String userMood; //用户心情
	public String QRCodeUrl; //二维码图片URL
	public String locationDesc;//地理信息
	public String userDistance; //与扫码用户距离
	public String userVCR;
	public String userH2Value;//用户头像与领域H2关联度
	public String userPraise;
	public String bubbleNumber;
	public String relation;
	public String userPhizId;//约吧号
    public String userPhizEndTime;//约吧过期时间
	public String openKey;
	/**
	 * Starts empty. parseConfig replaces it with a new map, so a reference taken earlier from
	 * getConfig does not see the new entries.
	 */
	public HashMap<String, String> config = new HashMap<String, String>(); //用户配置
	public boolean isApply; //是否为约吧主
	public boolean isMe; //是否为自己

	/**
	 * Leaves userId at "0", config empty and the other string fields null until parseJson or a
	 * setter fills them.
	 */
	public UserElement() {
		super();
	}
	
	/**
	 * Builds a minimal user from id and avatar only; the other string fields stay null until
	 * parseJson or a setter fills them.
	 */
	public UserElement(String id, String photo) {
		super();
		this.userId = id;
		this.headImg = photo;
	}
	
	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getUserPhizId() {
		return userPhizId;
	}

	public void setUserPhizId(String userPhizId) {
		this.userPhizId = userPhizId;
	}

	public String getUserPhizEndTime() {
		return userPhizEndTime;
	}

	public void setUserPhizEndTime(String userPhizEndTime) {
		this.userPhizEndTime = userPhizEndTime;
	}

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		// Every lookup here falls back to an empty string, so no field this method assigns is left
		// null after parsing.
		phoneUniqueKey = jsonObj.optString("phoneUniqueKey", "");
		operSystem = jsonObj.optString("operSystem", "");
		userPwd = jsonObj.optString("userPwd", "");
		registerDate = jsonObj.optString("registerDate", "");
		pageSize = jsonObj.optString("pageSize", "");
		userSource = jsonObj.optString("userSource", ""); //登录版本
		clientToken = jsonObj.optString("clientToken", "");
		endRow = jsonObj.optString("endRow", "");
		totalNum = jsonObj.optString("totalNum", "");
		nickName = jsonObj.optString("nickName", "");
		startRow = jsonObj.optString("startRow", "");
		downloadSource = jsonObj.optString("downloadSource", ""); //下载渠道
		userId = jsonObj.optString("userId", "");
		userSex = jsonObj.optString("userSex", "");
		serialVersionUID = jsonObj.optString("serialVersionUID", "");
		longitude = jsonObj.optString("longitude", "");
		currentPage = jsonObj.optString("currentPage", "");
		// Coordinates stay text. No numeric parsing or range check happens here, and toString
		// prints them as received.
		latitude = jsonObj.optString("latitude", "");
		mobileNo = jsonObj.optString("mobileNo", "");
		lastLoginTime = jsonObj.optString("lastLoginTime", "");
		loginName = jsonObj.optString("loginName", "");
		userPoints = jsonObj.optString("userPoints", "");
		useCategoryId = jsonObj.optString("useCategoryId", "");
		status = jsonObj.optString("status", "");
		// The session id arrives under the key "STOKEN", not "sessionId".
		sessionId = jsonObj.optString("STOKEN", "");
		headImg = jsonObj.optString("headImg", "");
		headImgPreview = jsonObj.optString("headImgPreview", "");
		userMood = jsonObj.optString("userMood", "");
		locationDesc = jsonObj.optString("locationDesc", "");
		userDistance = jsonObj.optString("userDistance", "");
		userVCR = jsonObj.optString("userVCR", "");
		relation = jsonObj.optString("relation", "");
		openKey = jsonObj.optString("openKey", "");
		userH2Value = jsonObj.optString("userH2Value", "");
		userPraise = jsonObj.optString("userPraise", "");
		bubbleNumber=jsonObj.optString("bubbleNumber", "");
		// The key and the field share the same capitalised spelling, so renaming either one breaks
		// the match.
		QRCodeUrl = jsonObj.optString("QRCodeUrl", "");
		userPhizId=jsonObj.optString("userPhizId","");
		userPhizEndTime=jsonObj.optString("userPhizEndTime","");
	}
	
	/**
	 * 用户配置项解析
	 * @param jsonArr
	 * @throws Exception
	 */
	public void parseConfig(JSONArray jsonArr) throws Exception {
		// A fresh map replaces the old one, so entries from an earlier call are dropped rather
		// than merged.
		config = new HashMap<String, String>();
		// An empty array leaves config as a new empty map.
		for (int i = 0; i < jsonArr.length(); i++) {
			// getJSONObject throws if an element is not an object, which ends parsing with the
			// earlier entries already in the new map. A repeated configName keeps the value that
			// comes last, e.g. entries "a"→"1" then "a"→"2" leave "a"→"2".
			JSONObject obj = jsonArr.getJSONObject(i);
			config.put(obj.optString("configName"), obj.optString("configValue"));
		}
	}
	
	@Override
	public String toString() {
		// Joins id, latitude and longitude with single spaces, e.g. "12 30.5 104.1"; an unset
		// field prints as null.
		return userId + " " + latitude + " " + longitude; 
	}

	public String getPhoneUniqueKey() {
		return phoneUniqueKey;
	}
	public void setPhoneUniqueKey(String phoneUniqueKey) {
		this.phoneUniqueKey = phoneUniqueKey;
	}
	public String getOperSystem() {
		return operSystem;
	}
	public void setOperSystem(String operSystem) {
		this.operSystem = operSystem;
	}
	public String getUserPwd() {
		return userPwd;
	}
	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
	public String getRegisterDate() {
		return registerDate;
	}
	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}
	public String getPageSize() {
		return pageSize;
	}
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
	public String getUserSource() {
		return userSource;
	}
	public void setUserSource(String userSource) {
		this.userSource = userSource;
	}
	public String getClientToken() {
		return clientToken;
	}
	public void setClientToken(String clientToken) {
		this.clientToken = clientToken;
	}
	public String getEndRow() {
		return endRow;
	}
	public void setEndRow(String endRow) {
		this.endRow = endRow;
	}
	public String getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getStartRow() {
		return startRow;
	}
	public void setStartRow(String startRow) {
		this.startRow = startRow;
	}
	public String getDownloadSource() {
		return downloadSource;
	}
	public void setDownloadSource(String downloadSource) {
		this.downloadSource = downloadSource;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserSex() {
		return userSex;
	}
	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}
	public String getSerialVersionUID() {
		return serialVersionUID;
	}
	public void setSerialVersionUID(String serialVersionUID) {
		this.serialVersionUID = serialVersionUID;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	public String getLastLoginTime() {
		return lastLoginTime;
	}
	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getUserPoints() {
		return userPoints;
	}
	public void setUserPoints(String userPoints) {
		this.userPoints = userPoints;
	}
	public String getUseCategoryId() {
		return useCategoryId;
	}
	public void setUseCategoryId(String useCategoryId) {
		this.useCategoryId = useCategoryId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public String getHeadImgPreview() {
		return headImgPreview;
	}
	public void setHeadImgPreview(String headImgPreview) {
		this.headImgPreview = headImgPreview;
	}
	public String getUserMood() {
		return userMood;
	}
	public void setUserMood(String userMood) {
		this.userMood = userMood;
	}
	public String getLocationDesc() {
		return locationDesc;
	}

	public void setLocationDesc(String locationDesc) {
		this.locationDesc = locationDesc;
	}

	public String getUserDistance() {
		return userDistance;
	}

	public void setUserDistance(String userDistance) {
		this.userDistance = userDistance;
	}

	public String getUserVCR() {
		return userVCR;
	}

	public void setUserVCR(String userVCR) {
		this.userVCR = userVCR;
	}

	public String getUserH2Value() {
		return userH2Value;
	}

	public void setUserH2Value(String userH2Value) {
		this.userH2Value = userH2Value;
	}

	public String getUserPraise() {
		return userPraise;
	}

	public void setUserPraise(String userPraise) {
		this.userPraise = userPraise;
	}

	public String getBubbleNumber() {
		return bubbleNumber;
	}

	public void setBubbleNumber(String bubbleNumber) {
		this.bubbleNumber = bubbleNumber;
	}

	public String getQRCodeUrl() {
		return QRCodeUrl;
	}

	/**
	 * The parameter differs from the field only in case, so the bare name here refers to the
	 * field.
	 */
	public void setQRCodeUrl(String qRCodeUrl) {
		QRCodeUrl = qRCodeUrl;
	}

	/**
	 * Returns the live map, not a copy, so changes made through it show up in this object.
	 */
	public HashMap<String, String> getConfig() {
		return config;
	}

	/**
	 * Stores the given map itself. A null makes later getConfig calls return null until
	 * parseConfig installs a new map.
	 */
	public void setConfig(HashMap<String, String> config) {
		this.config = config;
	}

	/**
	 * Neither parser sets this, so it returns only what callers stored through setIsApply or the
	 * public field.
	 */
	public boolean isApply() {
		return isApply;
	}

	public void setIsApply(boolean isApply) {
		this.isApply = isApply;
	}

	/**
	 * Like isApply, only callers set this; parsing leaves it false.
	 */
	public boolean isMe() {
		return isMe;
	}

	public void setIsMe(boolean isMe) {
		this.isMe = isMe;
	}
}
