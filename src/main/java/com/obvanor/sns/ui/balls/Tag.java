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
		// Sorts by descending locZ. The difference is truncated, so tags less than 1 apart compare
		// equal (0.6 becomes 0).
		return (int) (another.locZ - this.locZ);
	}
}
