/*
 * Holds a rectangle's position, size and angle. Width and height are fixed at construction, while
 * position and angle change through setters.
 */
package com.obvanor.sns.ui.box2d;

/**
 * 矩形刚体（墙）的位置；x, y 为左上角像素坐标，角度为度
 */
public class RectTag {
	private float x, y;
	private float w, h;
	private float angle;

	public RectTag(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public float getW() {
		return w;
	}

	public float getH() {
		return h;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}
}
