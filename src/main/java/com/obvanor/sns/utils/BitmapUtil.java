package com.obvanor.sns.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.obvanor.sns.elements.MyBitmapEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 图片处理工具
 */
public class BitmapUtil {

	/** 上传用图片的最长边 */
	private static final int UPLOAD_SIZE = 1280;
	/** 预览用图片的最长边 */
	private static final int PREVIEW_SIZE = 480;

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 裁成 size 大小的圆形图片；frame 不为空时垫在底下，图片缩小一圈画在上面
	 */
	public static Bitmap getRoundBitmap(int size, Bitmap src, Bitmap frame) {
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		float inset = 0;
		if (frame != null) {
			canvas.drawBitmap(frame, null, new Rect(0, 0, size, size), paint);
			inset = size / 20f;
		}
		// 取中间的正方形
		int side = Math.min(src.getWidth(), src.getHeight());
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
		float d = size - 2 * inset;
		Bitmap scaled = Bitmap.createScaledBitmap(square, Math.max(1, (int) d), Math.max(1, (int) d), true);
		paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.translate(inset, inset);
		canvas.drawOval(new RectF(0, 0, scaled.getWidth(), scaled.getHeight()), paint);
		return output;
	}

	/**
	 * 按上传尺寸压缩，文件损坏时返回 null
	 */
	public static Bitmap compressBitmapByUri(String path) {
		return decodeSampled(path, UPLOAD_SIZE);
	}

	/**
	 * 按预览尺寸压缩，文件损坏时返回 null
	 */
	public static Bitmap compressBitmap(String path) {
		return decodeSampled(path, PREVIEW_SIZE);
	}

	public static void saveMyBitmap(Bitmap bitmap, String path) throws IOException {
		if (bitmap == null) {
			throw new IOException("文件损坏: " + path);
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (path.toLowerCase().endsWith(".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 把 srcPath 的图片压缩后存到 dstPath
	 */
	public static void bitmapToString(String srcPath, String dstPath) throws IOException {
		if (dstPath == null) {
			throw new IOException("没有可写的目录");
		}
		saveMyBitmap(compressBitmapByUri(srcPath), dstPath);
	}

	/**
	 * 同步下载网络图片，失败返回 null（不要在主线程调用）
	 */
	public static Bitmap returnBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 拼合群头像：第 i 张图画在第 i 块的位置，空的跳过
	 */
	public static Bitmap getCombineBitmaps(List<MyBitmapEntity> entitys, Bitmap[] bitmaps) {
		float width = 1, height = 1;
		for (MyBitmapEntity entity : entitys) {
			width = Math.max(width, entity.x + entity.width);
			height = Math.max(height, entity.y + entity.height);
		}
		Bitmap output = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		for (int i = 0; i < bitmaps.length && i < entitys.size(); i++) {
			if (bitmaps[i] != null) {
				MyBitmapEntity entity = entitys.get(i);
				canvas.drawBitmap(bitmaps[i], null, new RectF(entity.x, entity.y,
						entity.x + entity.width, entity.y + entity.height), paint);
			}
		}
		return output;
	}

	private static Bitmap decodeSampled(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
