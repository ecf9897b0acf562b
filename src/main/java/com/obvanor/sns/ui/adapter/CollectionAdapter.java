/*
 * Binds CollectionElement items to rows of list_item_collections. collectionType picks the body of
 * each row: "222222" shows the preview image plus a media icon, "333333" shows the preview image
 * alone, and any other value shows collectionContent as text. Every row also shows the creator's
 * avatar and nickname, with fallbacks when creator data is missing, and a month and day taken from
 * collectionTime by position. Preview images use the cacheOptions from the base class, and avatars
 * use its options and animateFirstListener.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravobex.studio.ui.adapter.ImageBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.CollectionElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.utils.BitmapUtil;

import java.util.ArrayList;

public class CollectionAdapter extends ImageBaseAdapter {
	private ArrayList<CollectionElement> datas;
	private Context context;
	public boolean isloading = false;
	public int nowPage = 1;
	public int curPage = 1;

	/**
	 * Width in pixels that the preview image size is derived from.
	 */
	private int mWidth;
	private float iconSize;

	public CollectionAdapter(Context context, int mWidth, ArrayList<CollectionElement> datas) {
		super(context);
		this.context = context;
		this.datas = datas;
		this.mWidth = mWidth;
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

	private class ViewHolder {
		TextView nameTv;
		TextView messageTv;
		ImageView iconIv;
		TextView timeTv;
		ImageView imageView;
		ImageView mediaIconIv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_collections, null);
			holder.iconIv = (ImageView) convertView.findViewById(R.id.item_collect_icon);
			holder.mediaIconIv = (ImageView) convertView.findViewById(R.id.media_img);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_collect_image);
			// The preview size is set only when the row is inflated; with mWidth 1080 it is 720 by
			// 420.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth * 2 / 3, mWidth * 7 / 18);
			holder.imageView.setLayoutParams(layoutParams);

			holder.nameTv = (TextView) convertView.findViewById(R.id.item_collect_name);
			holder.timeTv = (TextView) convertView.findViewById(R.id.item_collect_date);
			holder.messageTv = (TextView) convertView.findViewById(R.id.item_collect_message);
			iconSize = BitmapUtil.dip2px(context, 50);
			// Passes half of the dip2px result for 50 to the base class's avatar option setup.
			initDisplayImageOption((int) iconSize / 2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CollectionElement collection = datas.get(position);
		if (collection == null) {
			return null;
		}
		// Calls equals on collectionType, so a null type throws.
		if (collection.collectionType.equals("222222")) {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.messageTv.setVisibility(View.GONE);
			holder.mediaIconIv.setVisibility(View.VISIBLE);
			// The preview path is prefixed with IMG_SERVER_HOST; colleCotentPreview is not checked
			// for null before concatenation.
			ImageLoader.getInstance().displayImage(
					ConnectionManager.IMG_SERVER_HOST + collection.colleCotentPreview, holder.imageView,
					cacheOptions);
		} else if (collection.collectionType.equals("333333")) {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.messageTv.setVisibility(View.GONE);
			holder.mediaIconIv.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(
					ConnectionManager.IMG_SERVER_HOST + collection.colleCotentPreview, holder.imageView,
					cacheOptions);
		} else {
			// The text branch hides both images so a recycled row does not keep a previous item's
			// preview.
			holder.imageView.setVisibility(View.GONE);
			holder.messageTv.setVisibility(View.VISIBLE);
			holder.mediaIconIv.setVisibility(View.GONE);
			holder.messageTv.setText(collection.collectionContent);
		}

		// Falls back to the default icon when either the creator or the creator's avatar path is
		// null; an empty path is still sent to the loader.
		if (collection.createUser == null || collection.createUser.headImgPreview == null) {
			holder.iconIv.setImageResource(R.mipmap.user_default_ic);
		} else {
			ImageLoader.getInstance().displayImage(
					ConnectionManager.IMG_SERVER_HOST + collection.createUser.headImgPreview, holder.iconIv,
					options, animateFirstListener);
		}
		holder.nameTv.setText(collection.createUser != null ? collection.createUser.nickName : "");
		// Reads characters 5 to 6 as the month and 8 to 9 as the day, which assumes a "yyyy-MM-dd"
		// style prefix; a string shorter than 10 characters throws
		// StringIndexOutOfBoundsException.
		holder.timeTv.setText(collection.collectionTime.substring(5, 7) + "月" + collection.collectionTime.substring(8, 10) + "日");
		// The whole element is stored as the avatar tag so a click handler can read it back from
		// the view.
		holder.iconIv.setTag(collection);
		return convertView;
	}
}
