/*
 * Base class for sphere views. It records the view size and radius on every size change, draws
 * through the subclass's paint, and raises the volatile exit flag when the view leaves the window
 * so a thread held in mThread can stop.
 */
package com.obvanor.sns.ui.balls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 球形视图的基类：记下视图大小与球半径（短边的三分之一），onDraw 交给子类的 paint。
 * mThread 是子类的自动滚动线程，exit 置位后它结束（离开窗口时）。
 */
public abstract class CircleBaseView extends View {

	protected int width, height;
	protected float radius;
	protected Thread mThread;
	protected volatile boolean exit = false;

	public CircleBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		// Example: a 600 by 900 view gets a radius of 600 / 3 = 200.
		radius = Math.min(w, h) / 3f;
	}

	@Override
	protected void onDetachedFromWindow() {
		exit = true;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint(canvas);
	}

	protected abstract void paint(Canvas canvas);
}
