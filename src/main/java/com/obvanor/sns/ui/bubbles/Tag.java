/*
 * Holds one label's state for TagCloud. locX, locY and locZ are its point on the sphere. The
 * package-private 2D position, scale, alpha, color and text size are written by TagCloud and read
 * through the getters. obj and resId are fixed by the constructor, and paramNo can be set later.
 */
package com.obvanor.sns.ui.bubbles;

/**
 * 标签云里的一个标签：球面坐标由 TagCloud 更新，2D 位置、缩放、透明度和颜色是投影结果
 */
public class Tag {
	/** 调用者自己的序号，TagCloudView 作为视图的 tag */
	public int seqIndex;

	float locX, locY, locZ;
	float loc2DX, loc2DY;
	float scale = 1, alpha = 1;
	float colorR, colorG, colorB;
	int textSize;
	private int paramNo;
	private int resId;
	private Object obj;

	public Tag(Object obj, int resId) {
		this.obj = obj;
		this.resId = resId;
	}

	public float getLoc2DX() {
		return loc2DX;
	}

	public float getLoc2DY() {
		return loc2DY;
	}

	public float getScale() {
		return scale;
	}

	public float getAlpha() {
		return alpha;
	}

	public float getColorR() {
		return colorR;
	}

	public float getColorG() {
		return colorG;
	}

	public float getColorB() {
		return colorB;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getParamNo() {
		return paramNo;
	}

	public void setParamNo(int paramNo) {
		this.paramNo = paramNo;
	}

	public int getResId() {
		return resId;
	}

	public Object getObj() {
		return obj;
	}
}
