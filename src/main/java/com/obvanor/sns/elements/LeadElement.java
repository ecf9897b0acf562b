/*
 * Pairs a text with an int image value, both set once at construction.
 */
package com.obvanor.sns.elements;

public class LeadElement {

	public String leadTxt;
	public int leadImg;

	public LeadElement(String leadTxt, int leadImg) {
		this.leadTxt = leadTxt;
		this.leadImg = leadImg;
	}

}
