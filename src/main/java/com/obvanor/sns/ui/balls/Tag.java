package com.obvanor.sns.ui.balls;

import android.graphics.Bitmap;

public class Tag implements Comparable<Tag>{
	public float locX,locY,locZ;//当前坐标,随旋转更新
	public float scale = 1,alpha = 1;
	public float width = 80;	//图标的宽度
	public Bitmap icon;
	public Object obj;
	public int type = 0;

	public Tag(Bitmap icon,float width,Object object) {
		this.icon = icon;
		this.width = width;
		this.obj = object;
	}

	public int compareTo(Tag another) {
		// Sorts by descending locZ. Tags compare equal only when their locZ values are equal.
		return Float.compare(another.locZ, this.locZ);
	}
}
