/*
 * Grid adapter that shows one album as square tiles, three per grid row width. Position 0 is
 * always a camera tile; every other position shows a PhotoBean thumbnail and, unless single is
 * set, a checkbox mirroring its isChecked flag. Thumbnails come from NativeImageLoader at the tile
 * size stored in mPoint. Each image view is tagged with its photo path, and an async result is
 * applied only to the view the grid still holds under that tag, so recycled tiles do not receive
 * stale images.
 */
package com.bravobex.studio.ui.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.bravobex.studio.client.R;
import com.bravobex.studio.photos.AlbumBean;
import com.bravobex.studio.photos.NativeImageLoader;
import com.bravobex.studio.photos.PhotoBean;

public class PhotoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private AlbumBean bean;
	/**
	 * Decode size passed to the loader; each newly inflated tile sets it to its own square size.
	 */
	private Point mPoint = new Point(0,0);
	private GridView mGridView;
	/**
	 * When true, checkboxes stay hidden and selection state is not shown.
	 */
	private boolean single = false;
	public PhotoAdapter(Context c, GridView grid, boolean single) {
		this.inflater = LayoutInflater.from(c);
		this.mGridView = grid;
		this.single = single; 
	}
	
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;
	/**
	 * The listener is attached only when a tile is inflated, so it must be set before the grid
	 * creates views; later calls do not reach existing tiles.
	 */
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l){
		checkedChangeListener = l;
	}
	
	/**
	 * 设置datasource,并更新ui
	 */
	public void setDataSource(AlbumBean bean) {
		this.bean = bean;
		this.notifyDataSetChanged();
	}

	public AlbumBean getDataSource() {
		return this.bean;
	}
	
	@Override
	public int getCount() {
		return bean == null || bean.count == 0 ? 0 : bean.count ;
	}

	@Override
	public Object getItem(int position) {
		// No bounds check: with count above 1, sets must hold at least count entries because
		// getView reads sets at positions 1 to count-1.
		return bean == null ? null : bean.sets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_pic_selected, null);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.child_image);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			holder.mCheckBox.setOnCheckedChangeListener(checkedChangeListener);
			// A third of the grid's current width; for example, a 1080-pixel grid gives 360x360
			// tiles. Before the grid is laid out its width is 0, which gives zero-size tiles.
			int width = mGridView.getWidth()/3;
			holder.mImageView.setLayoutParams(new FrameLayout.LayoutParams(width, width));
			mPoint.set(width, width);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Clearing the image tag stops pending loads for the tile's previous path from finding it.
		if(getCount() == 0 || position == 0) {
			holder.mImageView.setTag(null);
			holder.mImageView.setImageResource(R.mipmap.camera_ic);
			holder.mCheckBox.setVisibility(View.GONE);
		} else {
			final PhotoBean ib = (PhotoBean) getItem(position);
			// The path tag is what the load callback searches for; the checkbox tag is the bean
			// the activity's checked listener reads and updates.
			holder.mImageView.setTag(ib.path);
			holder.mCheckBox.setTag(ib);
			if(single){
				holder.mCheckBox.setVisibility(View.GONE);
			}else{
				holder.mCheckBox.setVisibility(View.VISIBLE);
				// The tag is set first because setChecked fires the shared listener whenever the
				// state actually changes.
				holder.mCheckBox.setChecked(ib.isChecked);
			}
			
			// Blanks the recycled tile so the previous photo is not shown while the new one loads.
			holder.mImageView.setImageBitmap(null);
			// A non-null return is applied at once below; otherwise the callback runs later and
			// looks the view up by path, so a tile already reused for another photo is skipped.
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(ib.path, mPoint, new NativeImageLoader.NativeImageCallBack() {
				@Override
				public void onImageLoader(Bitmap bmp, String path) {
					ImageView mImageView = (ImageView) mGridView.findViewWithTag(ib.path);
					if (bmp != null && mImageView != null) {
						mImageView.setImageBitmap(bmp);
					}
				}
			});
			if (bitmap != null){
				holder.mImageView.setImageBitmap(bitmap);
			}
		}

		return convertView;
	}

	public static class ViewHolder {
		public ImageView mImageView;
		public CheckBox mCheckBox;
	}
}
