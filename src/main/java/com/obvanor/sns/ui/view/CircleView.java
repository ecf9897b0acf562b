/*
 * Draws a red filled circle whose radius is half the smaller side of the view, with the current
 * text centred on it in white; empty text leaves a bare dot.
 */
package com.obvanor.sns.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 红色圆形提示（未读数）；没有文字时只画红点
 */
public class CircleView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Any number becomes visible text, so zero shows "0" rather than a bare dot.
	 */
	public void setNotifiText(int num) {
		setText(String.valueOf(num));
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setColor(Color.RED);
		canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
		if (text.length() > 0) {
			paint.setColor(Color.WHITE);
			// Text size follows the radius: with radius 20, one or two characters get size 24 and
			// three or more get 16.
			paint.setTextAlign(Paint.Align.CENTER);
			// 两位以内的数字放得下
			paint.setTextSize(Math.min(cx, cy) * (text.length() > 2 ? 0.8f : 1.2f));
			// Ascent is negative, so subtracting half of descent plus ascent centres the glyphs
			// vertically on cy.
			canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
