/*
 * Home-list entry whose payload is a goods record in the nested HomeDataMapEntity. The entity is a
 * flat mutable bean: goods id, name, description, price, stock count, status, insert and update
 * times, nine picture URLs and three paging numbers. Each is read and written only through plain
 * accessors with no validation.
 */
package com.obvanor.sns.elements;

/**
 * 首页 商家新品实体
 */
public class NewGoodsElements extends HomeBaseElement{
	
	/**
	 * Null until setHomeDataMap runs; the getter returns the same object that was last set.
	 */
	private HomeDataMapEntity homeDataMap;

	public void setHomeDataMap(HomeDataMapEntity homeDataMap) {
		this.homeDataMap = homeDataMap;
	}

	public HomeDataMapEntity getHomeDataMap() {
		return homeDataMap;
	}

	/**
	 * Static, so an entity can be built without a NewGoodsElements instance. Unlike the nested
	 * class in NewButtleElement, it is not Serializable.
	 */
	public static class HomeDataMapEntity {
		/**
		 * goodsId : 55 picUrl2 : picUrl2 picUrl1 : picUrl1 updateTime : status
		 * : picUrl4 : picUrl3 : pageSize : 0 goodsNum : 2 endRow : 0
		 * insertTime : startRow : 0 picUrl5 : picUrl5 picUrl6 : picUrl6
		 * goodsPrice : 56 picUrl7 : picUrl7 picUrl8 : picUrl8 goodsDesc :
		 * goodsDesc picUrl9 : picUrl9 goodsName : goodsName
		 */
		private int goodsId;
		/**
		 * The nine picture URLs are separate fields rather than an array, so code that walks them
		 * has to call each of getPicUrl1 to getPicUrl9. Any URL that is never set stays null.
		 */
		private String picUrl2;
		private String picUrl1;
		private String updateTime;
		private String status;
		private String picUrl4;
		private String picUrl3;
		/**
		 * The int paging fields and goodsNum are 0 when never set, so 0 cannot tell an unset value
		 * from a real zero.
		 */
		private int pageSize;
		private int goodsNum;
		private int endRow;
		private String insertTime;
		private int startRow;
		private String picUrl5;
		private String picUrl6;
		/**
		 * goodsPrice is a String while goodsId and goodsNum are ints, so the price keeps the text
		 * it was given and must be parsed before arithmetic. A value such as "56" parses, but an
		 * unset price is null.
		 */
		private String goodsPrice;
		private String picUrl7;
		private String picUrl8;
		private String goodsDesc;
		private String picUrl9;
		private String goodsName;

		public void setGoodsId(int goodsId) {
			this.goodsId = goodsId;
		}

		public void setPicUrl2(String picUrl2) {
			this.picUrl2 = picUrl2;
		}

		public void setPicUrl1(String picUrl1) {
			this.picUrl1 = picUrl1;
		}

		public void setUpdateTime(String updateTime) {
			this.updateTime = updateTime;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setPicUrl4(String picUrl4) {
			this.picUrl4 = picUrl4;
		}

		public void setPicUrl3(String picUrl3) {
			this.picUrl3 = picUrl3;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setGoodsNum(int goodsNum) {
			this.goodsNum = goodsNum;
		}

		public void setEndRow(int endRow) {
			this.endRow = endRow;
		}

		public void setInsertTime(String insertTime) {
			this.insertTime = insertTime;
		}

		public void setStartRow(int startRow) {
			this.startRow = startRow;
		}

		public void setPicUrl5(String picUrl5) {
			this.picUrl5 = picUrl5;
		}

		public void setPicUrl6(String picUrl6) {
			this.picUrl6 = picUrl6;
		}

		public void setGoodsPrice(String goodsPrice) {
			this.goodsPrice = goodsPrice;
		}

		public void setPicUrl7(String picUrl7) {
			this.picUrl7 = picUrl7;
		}

		public void setPicUrl8(String picUrl8) {
			this.picUrl8 = picUrl8;
		}

		public void setGoodsDesc(String goodsDesc) {
			this.goodsDesc = goodsDesc;
		}

		public void setPicUrl9(String picUrl9) {
			this.picUrl9 = picUrl9;
		}

		public void setGoodsName(String goodsName) {
			this.goodsName = goodsName;
		}

		public int getGoodsId() {
			return goodsId;
		}

		public String getPicUrl2() {
			return picUrl2;
		}

		public String getPicUrl1() {
			return picUrl1;
		}

		public String getUpdateTime() {
			return updateTime;
		}

		public String getStatus() {
			return status;
		}

		public String getPicUrl4() {
			return picUrl4;
		}

		public String getPicUrl3() {
			return picUrl3;
		}

		public int getPageSize() {
			return pageSize;
		}

		public int getGoodsNum() {
			return goodsNum;
		}

		public int getEndRow() {
			return endRow;
		}

		public String getInsertTime() {
			return insertTime;
		}

		public int getStartRow() {
			return startRow;
		}

		public String getPicUrl5() {
			return picUrl5;
		}

		public String getPicUrl6() {
			return picUrl6;
		}

		public String getGoodsPrice() {
			return goodsPrice;
		}

		public String getPicUrl7() {
			return picUrl7;
		}

		public String getPicUrl8() {
			return picUrl8;
		}

		public String getGoodsDesc() {
			return goodsDesc;
		}

		public String getPicUrl9() {
			return picUrl9;
		}

		public String getGoodsName() {
			return goodsName;
		}
	}
}
