/*
 * Overrides the home-type accessors with its own field, which holds "888888" until it is set.
 */
package com.obvanor.sns.elements;

public class NewFlowElement extends HomeBaseElement{
	private String homeType="888888";

	@Override
	public String getHomeType() {
		return homeType;
	}

	@Override
	public void setHomeType(String homeType) {
		this.homeType = homeType;
	}
	
}
