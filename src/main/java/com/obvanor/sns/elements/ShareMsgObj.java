/*
 * Plain holder for one share's link, title, summary, images and type, all null or -1 until
 * assigned.
 */
package com.obvanor.sns.elements;

import java.util.ArrayList;

/**
 * 分享实体类
 *
 */
public class ShareMsgObj {

	/**
	 * 点击该分享后链接
	 */
	public String linkUrl = null;
	/**
	 * 分享的标题
	 */
	public String title = null;
	/**
	 * 分享的摘要
	 */
	public String description = null;
	/**
	 * 分享的图片地址
	 */
	public ArrayList<String> imageUrl = null;
	
	public ArrayList<byte []> bitmapBytes = null;
	/**
	 * 分享类型
	 */
	public int shareType = -1;
	
}
