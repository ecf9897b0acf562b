/*
 * getFolders runs one MediaStore query sorted newest first and groups rows by bucket name in a
 * LinkedHashMap. Albums therefore come out ordered by their newest photo, and photos within each
 * album stay newest first.
 */
package com.bravobex.studio.photos;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从 MediaStore 读出全部图片，按所在文件夹分成相册，新的在前。耗时，要在子线程调用。
 */
public class AlbumHelper {
	private ContentResolver resolver;

	private AlbumHelper(Context context) {
		resolver = context.getContentResolver();
	}

	public static AlbumHelper newInstance(Context context) {
		return new AlbumHelper(context);
	}

	/**
	 * 每个相册的 sets 以一个占位 PhotoBean 开头（对应拍照格子），count = sets.size()。
	 */
	public List<AlbumBean> getFolders() {
		Map<String, List<PhotoBean>> folders = new LinkedHashMap<String, List<PhotoBean>>();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATE_MODIFIED };
		// Projection order fixes the column indexes read below: 0 _ID, 1 DATA, 2 DISPLAY_NAME, 3
		// BUCKET_DISPLAY_NAME, 4 DATE_MODIFIED.
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(1);
					if (path == null)
						continue;
					String folder = cursor.getString(3);
					// Without a bucket name the parent directory's name is used; albums are keyed
					// by name, so two directories with the same name share one album.
					if (folder == null)
						folder = new File(path).getParentFile().getName();
					List<PhotoBean> sets = folders.get(folder);
					if (sets == null) {
						sets = new ArrayList<PhotoBean>();
						// The placeholder goes in before the first photo, so sets.get(1) below
						// always exists.
						sets.add(new PhotoBean());
						folders.put(folder, sets);
					}
					sets.add(new PhotoBean(cursor.getString(0), cursor.getLong(4),
							cursor.getString(2), path, false));
				}
			} finally {
				cursor.close();
			}
		}
		List<AlbumBean> albums = new ArrayList<AlbumBean>();
		for (Map.Entry<String, List<PhotoBean>> e : folders.entrySet()) {
			List<PhotoBean> sets = e.getValue();
			albums.add(new AlbumBean(e.getKey(), sets.size(), sets, sets.get(1).path));
		}
		return albums;
	}
}
