/*
 * Shows a grid of images loaded by URI and pads the caller's list with a placeholder face icon at
 * random positions. setDataSource and refresh each insert (n + 1) / 2 copies of the placeholder,
 * where n is the list size when the call starts, and then redraw. Entries holding an empty string
 * show no image.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FriendGridAdapter extends BaseAdapter {
	protected DisplayImageOptions options;
	private ArrayList<String> imgArr = new ArrayList<String>();
	private Context mContext;
	public FriendGridAdapter(Context c) {
		mContext=c;
	}

	public void setDataSource(ArrayList<String> imgArr) {
		if (this.imgArr != imgArr) {
			this.imgArr.clear();
		}
		// Keeps the caller's list and inserts placeholders into it, so the caller's list grows.
		// Clearing first empties a different list passed earlier; the same list passed again is kept.
		this.imgArr = imgArr;

		// Example: 3 images give nullSize 2, so after the loop the list holds 5 entries.
		int nullSize = (imgArr.size() + 1) / 2;
		for (int i = 0; i < nullSize; i++) {
			
			// Math.random()*20 truncates to 0..19, so index spans -nullSize to 19 - nullSize. A
			// negative index inserts at the front, and one above the current size appends. The
			// list grows inside the loop, so the size being compared rises with each insert.
			int index=(int) (Math.random()*20)- nullSize;
			if(index>imgArr.size()){
				this.imgArr.add(imgArr.size(),"assets://face/icon/icon_01.png");
			}else{
				if(index<0){
					this.imgArr.add(0,"assets://face/icon/icon_01.png");
				}else{
					this.imgArr.add(index,"assets://face/icon/icon_01.png");
				}
			}
		}
		this.notifyDataSetChanged();
	}

	public void refresh() {
		// Placeholders already inserted are counted too, so each call adds more: a list of 5
		// entries gets 3 new placeholders and ends with 8.
		int nullSize = (imgArr.size() + 1) / 2;
		for (int i = 0; i < nullSize; i++) {

			int index=(int) (Math.random()*20)- nullSize;
			if(index>imgArr.size()){
				this.imgArr.add(imgArr.size(),"assets://face/icon/icon_01.png");
			}else{
				if(index<0){
					this.imgArr.add(0,"assets://face/icon/icon_01.png");
				}else{
					this.imgArr.add(index,"assets://face/icon/icon_01.png");
				}
			}
		}
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return imgArr.size();
	}

	public Object getItem(int position) {
		return imgArr.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	// create a new ImageView for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// if it's not recycled, initialize some attributes
			imageView = new ImageView(mContext);
			// Fills the grid cell; FIT_CENTER scales the image to fit while keeping its aspect
			// ratio.
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}

		if (!StringTools.isNull(imgArr.get(position))) {
			ImageLoader.getInstance().displayImage(imgArr.get(position), imageView, options, null);
		} else {
			// Clears whatever image a recycled view still shows.
			imageView.setImageResource(0);
		}
		return imageView;
	}

}
