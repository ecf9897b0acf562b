/*
 * Builds one image page. newInstance stores the url in the arguments and the placeholder drawable
 * in a field. onCreateView loads the image into a fresh ImageView through Universal Image Loader,
 * with memory and disk caching and EXIF orientation taken into account.
 */
package com.obvanor.sns.ui.image;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;

/**
 * ImagePagerActivity 的一页：显示一张图片。url 为网址或本地路径；drawable（可为空）是加载时先显示的缩略图
 */
public class ImageDetailFragment extends Fragment {

	/**
	 * Set only by newInstance and not saved in the arguments, so it is lost if the system
	 * recreates the fragment.
	 */
	private Drawable mDrawable;

	public static ImageDetailFragment newInstance(String imageUrl, Drawable drawable) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);
		f.mDrawable = drawable;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// With no url the page is an empty ImageView.
		if (mImageUrl != null) {
			String uri = mImageUrl.contains("://") ? mImageUrl : "file://" + mImageUrl;
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(mDrawable)
					.showImageOnFail(R.mipmap.icon_default_big)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
			ImageLoader.getInstance().displayImage(uri, imageView, options);
		}
		return imageView;
	}
}
