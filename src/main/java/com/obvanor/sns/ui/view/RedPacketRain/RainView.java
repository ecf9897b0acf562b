/*
 * Animates twelve falling red packets, each a rounded red rectangle with a yellow circle. onDraw
 * both draws and moves each packet by its speed, then asks for the next frame about 16 ms later
 * while the view is shown. Positions and speeds live in parallel arrays indexed by packet.
 */
package com.obvanor.sns.ui.view.RedPacketRain;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 红包雨：可见时红包从顶部随机位置落下，落出底部后回到顶部
 */
public class RainView extends View {

	private static final int COUNT = 12;
	private RandomGenerator random = new RandomGenerator();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private float[] x = new float[COUNT], y = new float[COUNT], speed = new float[COUNT];
	private boolean started;

	public RainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// 每次显示重新开始下落
		started = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// Until the view has a size nothing is drawn and no next frame is scheduled, so drawing
		// resumes only on a later invalidate.
		if (w == 0 || h == 0) {
			return;
		}
		// Packets are a tenth of the view wide: on a 1000-pixel view, 100 by 130.
		float pw = w / 10f, ph = pw * 1.3f;
		if (!started) {
			for (int i = 0; i < COUNT; i++) {
				drop(i, w, ph);
				// Replaces the start height set by drop with the negated random value so the first
				// wave arrives staggered.
				y[i] = -random.getRandom(h);
			}
			started = true;
		}
		for (int i = 0; i < COUNT; i++) {
			rect.set(x[i], y[i], x[i] + pw, y[i] + ph);
			paint.setColor(Color.RED);
			canvas.drawRoundRect(rect, pw / 8, pw / 8, paint);
			paint.setColor(Color.YELLOW);
			canvas.drawCircle(x[i] + pw / 2, y[i] + ph / 3, pw / 6, paint);
			y[i] += speed[i];
			// Once its top edge passes the bottom, the packet restarts just above the view with a
			// new column and speed.
			if (y[i] > h) {
				drop(i, w, ph);
			}
		}
		// isShown turns false when this view or an ancestor is hidden, which ends the frame loop;
		// onVisibilityChanged restarts it.
		if (isShown()) {
			postInvalidateDelayed(16);
		}
	}

	private void drop(int i, int w, float ph) {
		// The bound is the width minus one packet width.
		x[i] = random.getRandom(w - w / 10f);
		y[i] = -ph;
		// Speed is in pixels per frame, with ph/8 and ph/3 as the bounds given to the generator.
		speed[i] = random.getRandom(ph / 8, ph / 3);
	}
}
