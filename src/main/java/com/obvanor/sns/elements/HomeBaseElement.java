/*
 * A serializable base that stores the bubble type code and picture shared by home-feed bubble
 * entities; subclasses add their own payload.
 */
package com.obvanor.sns.elements;

import java.io.Serializable;

/**
 * 首页气泡的公共实体：homeType 区分类型（111111 用户、222222 动态、555555 商品、666666 瓶子、777777 优惠券、888888 信息流），homePic 为气泡图片
 */
public class HomeBaseElement implements Serializable {

	private String homeType;
	private String homePic;

	public String getHomeType() {
		return homeType;
	}

	public void setHomeType(String homeType) {
		this.homeType = homeType;
	}

	public String getHomePic() {
		return homePic;
	}

	public void setHomePic(String homePic) {
		this.homePic = homePic;
	}
}
