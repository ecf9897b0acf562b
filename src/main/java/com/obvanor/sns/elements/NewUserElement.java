/*
 * Home-list entry of HomeBaseElement whose payload is one UserElement, held in homeDataMap.
 */
package com.obvanor.sns.elements;

/**
 * 首页  猜你喜欢
 */
public class NewUserElement extends HomeBaseElement{

	private UserElement homeDataMap;

	public void setHomeDataMap(UserElement homeDataMap) {
		this.homeDataMap = homeDataMap;
	}

	public UserElement getHomeDataMap() {
		return homeDataMap;
	}

	
}
