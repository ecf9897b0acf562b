/*
 * Abstract list adapter base that supplies subclasses with a layout inflater, two Universal Image
 * Loader option sets and an image helper. The constructor creates the inflater, then builds the
 * rounded-corner options (system icon placeholder) and the unscaled options (large default
 * placeholder). Subclasses may call initDisplayImageOption(int) to replace the rounded set with a
 * memory-cached one. The shared listener fades an image in the first time its URI finishes
 * loading. secondSampleImage decodes raw bytes downsampled to fit a square bound.
 */
package com.bravobex.studio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bravobex.studio.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class ImageBaseAdapter extends BaseAdapter {

	/**
	 * Disk-only cache with ImageScaleType.NONE, so images are decoded at full size; the large
	 * default icon covers loading, empty URI and failure.
	 */
	protected DisplayImageOptions cacheOptions;
	/**
	 * Holds whichever init method ran last; the constructor always fills it first with the
	 * 20-pixel rounded variant.
	 */
	protected DisplayImageOptions options;
	/**
	 * Each adapter gets its own listener, but the URI list is static, so an image fades in only
	 * once per process across all adapters.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected LayoutInflater inflater;

	/**
	 * The init methods are overridable and run from this constructor, so a subclass override sees
	 * its own fields still uninitialised.
	 */
	public ImageBaseAdapter(Context c) {
		inflater = LayoutInflater.from(c);
		initDisplayImageOption();
		initDisplayImageCacheOption();
	}

	protected void initDisplayImageCacheOption() {
		cacheOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.icon_default_big)
		.showImageForEmptyUri(R.mipmap.icon_default_big)
		.showImageOnFail(R.mipmap.icon_default_big)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.NONE)
		.build();
	}
	
	protected void initDisplayImageOption() {
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.icon_system)
		.showImageForEmptyUri(R.mipmap.icon_system)
		.showImageOnFail(R.mipmap.icon_system)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20))
		.build();
	}
	
	/**
	 * Same as the no-argument variant, but with memory caching on and a caller-chosen corner
	 * radius.
	 */
	protected void initDisplayImageOption(int radui) {
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.icon_system)
		.showImageForEmptyUri(R.mipmap.icon_system)
		.showImageOnFail(R.mipmap.icon_system)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(radui))
		.build();
	}
	
	protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Shared by every listener instance and only ever added to here, so it grows by one entry
		 * per distinct URI shown.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				// Assumes the loader's target view is an ImageView; any other view type throws
				// ClassCastException.
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * bitmap is the fallback shown when the bytes cannot be decoded; mWidth bounds both width and
	 * height.
	 */
	protected void secondSampleImage(ImageView imageView, byte[] bytes, Bitmap bitmap, int mWidth){
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass allocates no pixels and only fills outWidth and outHeight. For
		// undecodable bytes both are -1, so the loop leaves size at 1 and the real decode returns
		// null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

		int height = options.outHeight;
		int width = options.outWidth;
		int size = 1;
		// Finds the smallest power-of-two divisor that fits both sides, since the decoder rounds
		// other sample sizes down. For example, 1000x600 with mWidth 300 gives size 4, since
		// 1000/2 = 500 is still too wide. mWidth must not be negative, or the loop fails.
		while (width / size > mWidth || height / size > mWidth) {
			size = size*2;
		}
		
		// The same Options object is reused, so this flag must be reset or the second decode would
		// also return no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = size;
		Bitmap bmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

		imageView.setScaleType(ImageView.ScaleType.FIT_START);
		if(bmap != null){
			imageView.setImageBitmap(bmap);
		}else{
			imageView.setImageBitmap(bitmap);
		}
	}
	
}
