/*
 * AlbumHelper builds these with thumbnail set to the newest photo's path, taken from sets.get(1).
 */
package com.bravobex.studio.photos;

import java.util.List;

/**
 * 一个相册（图片所在的文件夹）。照片格子的第 0 格是拍照，所以 sets.get(0) 是占位，
 * 照片从下标 1 开始，count = sets.size()。
 */
public class AlbumBean {
	public String folderName;
	public int count;
	public List<PhotoBean> sets;
	/** 封面图片的路径 */
	public String thumbnail;

	public AlbumBean(String folderName, int count, List<PhotoBean> sets, String thumbnail) {
		this.folderName = folderName;
		this.count = count;
		this.sets = sets;
		this.thumbnail = thumbnail;
	}
}
