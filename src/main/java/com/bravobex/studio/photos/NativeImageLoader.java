/*
 * One eager instance shares a byte-sized LRU cache, two decoder threads and a main-thread Handler.
 * A cache hit returns at once; a miss decodes a subsampled bitmap on the pool, caches it under its
 * path and posts it to the callback.
 */
package com.bravobex.studio.photos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：先查内存缓存，没有就在线程池里按 size 缩小解码，在主线程回调。
 */
public class NativeImageLoader {
	private static NativeImageLoader mInstance = new NativeImageLoader();
	private LruCache<String, Bitmap> mMemoryCache;
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
		// 用最大内存的 1/8 做缓存
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts bytes so the size matches the byte limit given to the cache.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/**
	 * 已缓存的直接返回；否则返回 null，解码好后在主线程调 callBack。
	 */
	public Bitmap loadNativeImage(final String path, final Point size,
			final NativeImageCallBack callBack) {
		Bitmap bitmap = mMemoryCache.get(path);
		// A null path returns null with no decode and no callback.
		if (bitmap != null || path == null)
			return bitmap;
		final int width = size == null ? 0 : size.x, height = size == null ? 0 : size.y;
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = decodeThumbBitmap(path, width, height);
				// A failed decode is not cached, so the next call tries again, but the callback
				// still receives null.
				if (bmp != null)
					mMemoryCache.put(path, bmp);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageLoader(bmp, path);
					}
				});
			}
		});
		return null;
	}

	private Bitmap decodeThumbBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image's dimensions into options, without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// 尺寸未知（0×0）时按 100 像素缩
		int w = width > 0 ? width : 100, h = height > 0 ? height : 100;
		// Doubles the sample while the result stays at least w by h. A 4000x3000 image into
		// 100x100 stops at 16, since 32 would give 125x93, so it decodes about 250x187.
		while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h)
			sample *= 2;
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}
}
