/*
 * Fills the album picker list, reusing row views, with each album's cover, name and photo count.
 * NativeImageLoader may return a cover at once; otherwise its callback can deliver one later, and
 * that callback finds the row through the ImageView's tag.
 */
package com.bravobex.studio.ui.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravobex.studio.client.R;
import com.bravobex.studio.photos.AlbumBean;
import com.bravobex.studio.photos.NativeImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选择列表（popup_photo_selected 里），每行是封面、相册名和照片张数。
 */
public class AlbumAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ListView mListView;
	private List<AlbumBean> albums = new ArrayList<AlbumBean>();
	private Point mPoint = new Point(0, 0);

	public AlbumAdapter(Context c, ListView listView) {
		this.inflater = LayoutInflater.from(c);
		this.mListView = listView;
	}

	/**
	 * Appends to the albums already shown rather than replacing them; a null list only triggers a
	 * refresh.
	 */
	public void addItems(List<AlbumBean> items) {
		if (items != null)
			albums.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public AlbumBean getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_popup_photo, null);
		final ImageView image = (ImageView) convertView.findViewById(R.id.album_image);
		TextView name = (TextView) convertView.findViewById(R.id.album_name);
		TextView count = (TextView) convertView.findViewById(R.id.album_count);
		AlbumBean bean = getItem(position);
		name.setText(bean.folderName);
		// sets 的第 0 个是拍照占位，不算照片
		count.setText((bean.count - 1) + "张");
		// 封面异步加载，回来时按 tag 找到仍显示这个相册的行
		image.setTag(bean.thumbnail);
		// The placeholder is set first, so a recycled row never keeps the previous album's cover
		// while this one loads.
		image.setImageResource(R.mipmap.photo_default);
		// A non-null return is shown straight away below; when null is returned, the callback may
		// bring the bitmap later, together with its path.
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(bean.thumbnail, mPoint,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bmp, String path) {
						// By the time the callback runs, the row may have been recycled for
						// another album. Looking up the view by the path tag finds only a row
						// still showing this cover, or null.
						ImageView view = (ImageView) mListView.findViewWithTag(path);
						if (bmp != null && view != null)
							view.setImageBitmap(bmp);
					}
				});
		if (bitmap != null)
			image.setImageBitmap(bitmap);
		return convertView;
	}
}
