/*
 * Home-list entry whose payload is a MyBottleElement kept in homeDataMap. It also declares a
 * static nested, serializable value class holding bottle and sender fields plus paging numbers.
 * Each of that class's properties is a private field with a plain getter and setter and no checks.
 */
package com.obvanor.sns.elements;

import java.io.Serializable;

public class NewButtleElement extends HomeBaseElement implements Serializable {

	/**
	 * Because the outer class is Serializable, serializing an instance also writes homeDataMap.
	 * That only succeeds if MyBottleElement is serializable or the field is null.
	 */
	private MyBottleElement homeDataMap;

	public MyBottleElement getHomeDataMap() {
		return homeDataMap;
	}

	public void setHomeDataMap(MyBottleElement homeDataMap) {
		this.homeDataMap = homeDataMap;
	}

	/**
	 * Being static, this class holds no reference to an enclosing NewButtleElement, so it can be
	 * created and serialized on its own. No serialVersionUID is declared, so the JVM computes one
	 * from the class structure, and any field change makes earlier serialized forms unreadable.
	 */
	public static class HomeDataMapEntity implements Serializable {
		private String phoneUniqueKey;
		private String status;
		private int pageSize;
		private String buttleLocation;
		private String buttleContent;
		private String buttleId;
		private int endRow;
		private String headImgPreview;
		private String buttleUserId;
		private String nickName;
		private int startRow;
		private String userSex;
		private String createDate;

		public void setPhoneUniqueKey(String phoneUniqueKey) {
			this.phoneUniqueKey = phoneUniqueKey;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setButtleLocation(String buttleLocation) {
			this.buttleLocation = buttleLocation;
		}

		public void setButtleContent(String buttleContent) {
			this.buttleContent = buttleContent;
		}

		public void setButtleId(String buttleId) {
			this.buttleId = buttleId;
		}

		public void setEndRow(int endRow) {
			this.endRow = endRow;
		}

		public void setHeadImgPreview(String headImgPreview) {
			this.headImgPreview = headImgPreview;
		}

		public void setButtleUserId(String buttleUserId) {
			this.buttleUserId = buttleUserId;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public void setStartRow(int startRow) {
			this.startRow = startRow;
		}

		public void setUserSex(String userSex) {
			this.userSex = userSex;
		}

		public void setCreateDate(String createDate) {
			this.createDate = createDate;
		}

		public String getPhoneUniqueKey() {
			return phoneUniqueKey;
		}

		public String getStatus() {
			return status;
		}

		public int getPageSize() {
			return pageSize;
		}

		public String getButtleLocation() {
			return buttleLocation;
		}

		public String getButtleContent() {
			return buttleContent;
		}

		public String getButtleId() {
			return buttleId;
		}

		public int getEndRow() {
			return endRow;
		}

		public String getHeadImgPreview() {
			return headImgPreview;
		}

		public String getButtleUserId() {
			return buttleUserId;
		}

		public String getNickName() {
			return nickName;
		}

		public int getStartRow() {
			return startRow;
		}

		public String getUserSex() {
			return userSex;
		}

		public String getCreateDate() {
			return createDate;
		}
	}
}
