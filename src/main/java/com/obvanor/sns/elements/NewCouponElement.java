/*
 * Home-list entry of HomeBaseElement whose payload is one MyCouponElement, stored in homeDataMap.
 */
package com.obvanor.sns.elements;

public class NewCouponElement extends HomeBaseElement{
	private MyCouponElement homeDataMap;

	public MyCouponElement getHomeDataMap() {
		return homeDataMap;
	}

	public void setHomeDataMap(MyCouponElement homeDataMap) {
		this.homeDataMap = homeDataMap;
	}
}
