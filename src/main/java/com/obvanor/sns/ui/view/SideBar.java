/*
 * Vertical index of 27 labels, A to Z then #, sharing the view's height equally. A touch maps the
 * finger's y to a label, highlights it in red, notifies the listener and shows the label in the
 * optional TextView, which is hidden again on release. choose is the state shared between touch
 * handling and drawing.
 */
package com.obvanor.sns.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A-Z 字母索引条，按下的字母显示在 setTextView 给的 TextView 里
 */
public class SideBar extends View {

	private static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	/**
	 * -1 means no label is pressed.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal cell: on a 540-pixel-high view, 20 pixels.
		float cell = getHeight() * 1f / letters.length;
		// Text is 80% of the cell height or of the width, whichever is smaller, so letters fit
		// both ways.
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.GRAY);
			// The baseline is the cell centre shifted by half of descent plus ascent, which
			// centres each glyph in its cell.
			canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2,
					paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// At y 300 on a 540-pixel view, 300 / 540 * 27 = 15, giving "P"; a finger far outside the
		// view yields an index outside 0 to 26, which is ignored below.
		int c = (int) (event.getY() / getHeight() * letters.length);
		// Release or cancel clears the highlight and hides the popup without notifying the
		// listener.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
		} else if (c != choose && c >= 0 && c < letters.length) {
			// The listener fires only when the label changes, not on every move within one cell.
			choose = c;
			if (listener != null) {
				listener.onTouchingLetterChanged(letters[c]);
			}
			if (textDialog != null) {
				textDialog.setText(letters[c]);
				textDialog.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Always consuming the event keeps the whole gesture on this view.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
