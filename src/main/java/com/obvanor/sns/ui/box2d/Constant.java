/*
 * Physics step settings, and a scale of 30 view pixels per world metre.
 */
package com.obvanor.sns.ui.box2d;

public class Constant {
	public static final int iteraTions = 20;
	    public static final float stepTime = 1.0f / 60;	
	    public static final float RATE = 30.0f;
}
