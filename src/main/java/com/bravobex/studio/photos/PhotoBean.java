/*
 * A serializable record of one local image for the photo grid; AlbumHelper fills it from
 * MediaStore with isChecked false.
 */
package com.bravobex.studio.photos;

import java.io.Serializable;

/**
 * 一张本地图片。无参构造的是“添加”格子（path 为 null）。
 */
public class PhotoBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	/** MediaStore 中的 _ID */
	public String id;
	/** 修改时间（秒） */
	public long dateModified;
	/** 文件名；"media" 表示视频预览图 */
	public String displayName;
	/** 绝对路径 */
	public String path;
	public boolean isChecked;

	public PhotoBean() {
	}

	public PhotoBean(String id, long dateModified, String displayName, String path,
			boolean isChecked) {
		this.id = id;
		this.dateModified = dateModified;
		this.displayName = displayName;
		this.path = path;
		this.isChecked = isChecked;
	}
}
