/*
 * A plain holder for one tile's position and size as floats.
 */
package com.obvanor.sns.elements;

/**
 * 群头像拼图中的一块：位置和大小
 */
public class MyBitmapEntity {
	public float x;
	public float y;
	public float width;
	public float height;
}
