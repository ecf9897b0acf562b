/*
 * A home-feed bubble of the post kind: the inherited type and picture, plus a nested serializable
 * HomeDataMapEntity with the post's fields, its author and nine picture slots. The nested class
 * offers getters and setters for every field except the two picture lists. Those lists have no
 * setters and are filled by adding to the lists their getters return.
 */
package com.obvanor.sns.elements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页 动态实体
 */
public class NewDynamicElement extends HomeBaseElement {

	/**
	 * Null until setHomeDataMap is called; the getter returns it as it is.
	 */
	private HomeDataMapEntity homeDataMap;

	public void setHomeDataMap(HomeDataMapEntity homeDataMap) {
		this.homeDataMap = homeDataMap;
	}

	public HomeDataMapEntity getHomeDataMap() {
		return homeDataMap;
	}

	/**
	 * 动态的数据。picUrls、picPreviewUrls 不来自服务器，由解析时从 picUrl1..9 填入。
	 */
	public static class HomeDataMapEntity implements Serializable {
		private String dynamicId;
		private String dynamicType;
		private String dynamicContent;
		private String createTime;
		private String locationDesc;
		/**
		 * Like most fields here, this is stored as a String; unlikeCount is the only int.
		 */
		private String isAnonymous;
		private String mediaUrl;
		private String praisePoint;
		private int unlikeCount;
		/**
		 * The author. This field is not transient, so UserElement must be serializable for the
		 * entity to serialize.
		 */
		private UserElement createUser;
		/**
		 * Nine fixed picture slots kept beside the lists; setting a slot does not update picUrls
		 * or picPreviewUrls.
		 */
		private String picUrl1;
		private String picUrl2;
		private String picUrl3;
		private String picUrl4;
		private String picUrl5;
		private String picUrl6;
		private String picUrl7;
		private String picUrl8;
		private String picUrl9;
		/**
		 * Created empty with the object and never replaced, so it is never null.
		 */
		private List<String> picUrls = new ArrayList<String>();
		/**
		 * Filled separately from picUrls; nothing in this class ties their contents together.
		 */
		private List<String> picPreviewUrls = new ArrayList<String>();

		public String getDynamicId() {
			return dynamicId;
		}

		public void setDynamicId(String dynamicId) {
			this.dynamicId = dynamicId;
		}

		public String getDynamicType() {
			return dynamicType;
		}

		public void setDynamicType(String dynamicType) {
			this.dynamicType = dynamicType;
		}

		public String getDynamicContent() {
			return dynamicContent;
		}

		public void setDynamicContent(String dynamicContent) {
			this.dynamicContent = dynamicContent;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getLocationDesc() {
			return locationDesc;
		}

		public void setLocationDesc(String locationDesc) {
			this.locationDesc = locationDesc;
		}

		public String getIsAnonymous() {
			return isAnonymous;
		}

		public void setIsAnonymous(String isAnonymous) {
			this.isAnonymous = isAnonymous;
		}

		public String getMediaUrl() {
			return mediaUrl;
		}

		public void setMediaUrl(String mediaUrl) {
			this.mediaUrl = mediaUrl;
		}

		public String getPraisePoint() {
			return praisePoint;
		}

		public void setPraisePoint(String praisePoint) {
			this.praisePoint = praisePoint;
		}

		public int getUnlikeCount() {
			return unlikeCount;
		}

		public void setUnlikeCount(int unlikeCount) {
			this.unlikeCount = unlikeCount;
		}

		public UserElement getCreateUser() {
			return createUser;
		}

		public void setCreateUser(UserElement createUser) {
			this.createUser = createUser;
		}

		public String getPicUrl1() {
			return picUrl1;
		}

		public void setPicUrl1(String picUrl1) {
			this.picUrl1 = picUrl1;
		}

		public String getPicUrl2() {
			return picUrl2;
		}

		public void setPicUrl2(String picUrl2) {
			this.picUrl2 = picUrl2;
		}

		public String getPicUrl3() {
			return picUrl3;
		}

		public void setPicUrl3(String picUrl3) {
			this.picUrl3 = picUrl3;
		}

		public String getPicUrl4() {
			return picUrl4;
		}

		public void setPicUrl4(String picUrl4) {
			this.picUrl4 = picUrl4;
		}

		public String getPicUrl5() {
			return picUrl5;
		}

		public void setPicUrl5(String picUrl5) {
			this.picUrl5 = picUrl5;
		}

		public String getPicUrl6() {
			return picUrl6;
		}

		public void setPicUrl6(String picUrl6) {
			this.picUrl6 = picUrl6;
		}

		public String getPicUrl7() {
			return picUrl7;
		}

		public void setPicUrl7(String picUrl7) {
			this.picUrl7 = picUrl7;
		}

		public String getPicUrl8() {
			return picUrl8;
		}

		public void setPicUrl8(String picUrl8) {
			this.picUrl8 = picUrl8;
		}

		public String getPicUrl9() {
			return picUrl9;
		}

		public void setPicUrl9(String picUrl9) {
			this.picUrl9 = picUrl9;
		}

		public List<String> getPicUrls() {
			// Returns the internal list itself, not a copy, so changes made by callers are stored
			// in the entity.
			return picUrls;
		}

		public List<String> getPicPreviewUrls() {
			return picPreviewUrls;
		}
	}
}
