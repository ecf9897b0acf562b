/*
 * Shows a set of image paths as grid cells whose size depends on how many paths there are. A
 * single image fills mWidth at a 4:3 ratio, two or four images get square half-width cells, and
 * any other count gets square third-width cells. Each cell loads its image from IMG_SERVER_HOST
 * through ImageLoader, or shows a default icon when the path is empty. The media flag shows or
 * hides an overlay icon on every cell at once. The add and clear methods change the caller's list
 * and then notify the view.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravobex.studio.ui.adapter.ImageBaseAdapter;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obvanor.sns.client.R;
import com.obvanor.sns.network.ConnectionManager;

import java.util.List;

public class CirclePicAdapter extends ImageBaseAdapter {
	private List<String> datas;
	private Context context;
	/**
	 * Full grid width in pixels; every cell size is derived from it with integer division.
	 */
	private int mWidth;
	private boolean isMedia = false;

	public CirclePicAdapter(List<String> datas, Context context, int mWidth) {
		super(context);
		this.datas = datas;
		this.context = context;
		this.mWidth = mWidth;
	}

	public void addItem(String str) {
		this.datas.add(str);
		notifyDataSetChanged();
	}

	public void addItems(List<String> dada) {
		this.datas.addAll(dada);
		notifyDataSetChanged();
	}

	/**
	 * Notifies even when datas is null, so the view still refreshes after clearing.
	 */
	public void clear() {
		if (datas != null)
			datas.clear();
		notifyDataSetChanged();
	}

	/**
	 * Does not notify; the overlay changes on the next getView calls.
	 */
	public void setMedia(boolean isMedia) {
		this.isMedia = isMedia;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_circle_pic, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_pic_img);
			holder.mediaIv = (ImageView) convertView.findViewById(R.id.media_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url = datas.get(position);
		// The cast needs the image's parent to be a RelativeLayout, or it throws
		// ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
		params.width = mWidth;
		// With mWidth 600, a lone image gets 600 by 450.
		params.height = mWidth * 3 / 4;
		holder.imageView.setLayoutParams(params);
		if (datas.size() == 1) {
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			loadImage(holder, url);
		} else {
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// With mWidth 600, two or four images get 300 by 300 cells (two per row), and three,
			// five or more get 200 by 200 cells.
			if (datas.size() == 4 || datas.size() == 2) {
				params.width = mWidth / 2;
				params.height = mWidth / 2;
			} else {
				params.width = mWidth / 3;
				params.height = mWidth / 3;
			}
			holder.imageView.setLayoutParams(params);
			loadImage(holder, url);
		}
		// The path is stored as the image tag so it can be read back from the view.
		holder.imageView.setTag(url);
		// The flag applies to every cell, not to individual items.
		if (isMedia) {
			holder.mediaIv.setVisibility(View.VISIBLE);
		} else {
			holder.mediaIv.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
		public ImageView mediaIv;
	}

	/**
	 * Null, empty or literal "null" paths show icon_default_big; other paths are prefixed with
	 * IMG_SERVER_HOST. A new option set is built on each call: RGB_565 uses 2 bytes per pixel
	 * instead of 4, IN_SAMPLE_POWER_OF_2 decodes at reduced size by powers of two, and images are
	 * cached in memory and on disk.
	 */
	public void loadImage(ViewHolder holder, String resource) {
		if (StringTools.isNull(resource) || resource.equals("null")) {
			holder.imageView.setImageResource(R.mipmap.icon_default_big);
		} else {
			ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + resource, holder.imageView,
					new DisplayImageOptions.Builder().showImageOnLoading(0).showImageForEmptyUri(0).showImageOnFail(0)
							.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
							.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
							.build());
		}

	}
}
