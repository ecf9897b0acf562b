/*
 * setMovieFile decodes the file with GifOpenHelper, sums the frame delays into the loop length and
 * resets the clock. onDraw picks the frame for the elapsed time modulo that length, scales it to
 * fit the view and centres it, then schedules a redraw for when that frame ends.
 */
package com.obvanor.sns.ui.view.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 循环播放一个 GIF 文件，按比例缩放居中显示；文件不存在时什么也不画
 */
public class GifView extends View {

	private GifOpenHelper gif;
	private int duration;
	private long start;
	private RectF dst = new RectF();

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMovieFile(File file) {
		// Cleared first, so a failed load shows nothing rather than the old animation.
		gif = null;
		duration = 0;
		try {
			GifOpenHelper helper = new GifOpenHelper();
			if (helper.read(new FileInputStream(file)) == 0) {
				for (int i = 0; i < helper.getFrameCount(); i++) {
					// Every stored delay is positive, so duration is positive whenever gif is set.
					duration += helper.getDelay(i);
				}
				gif = helper;
			}
		} catch (FileNotFoundException e) {
			// 表情还没下载下来
		}
		start = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (gif == null) {
			return;
		}
		// 按时间找到当前帧
		int t = (int) ((SystemClock.uptimeMillis() - start) % duration);
		// With delays 100 and 200 the loop lasts 300 ms; at 350 ms elapsed t is 50, giving frame
		// 0.
		int n = 0;
		while (n < gif.getFrameCount() - 1 && t >= gif.getDelay(n)) {
			t -= gif.getDelay(n);
			n++;
		}
		Bitmap frame = gif.getFrame(n);
		// Fits the frame: a 200 by 100 frame in a 400 by 400 view scales by 2 and is drawn 400 by
		// 200, 100 pixels from the top.
		float scale = Math.min(getWidth() * 1f / frame.getWidth(), getHeight() * 1f / frame.getHeight());
		float w = frame.getWidth() * scale, h = frame.getHeight() * scale;
		dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		canvas.drawBitmap(frame, null, dst, null);
		if (gif.getFrameCount() > 1) {
			// A single frame is drawn once and never rescheduled.
			postInvalidateDelayed(gif.getDelay(n) - t);
		}
	}
}
