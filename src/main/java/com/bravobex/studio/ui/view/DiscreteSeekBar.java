/*
 * A SeekBar whose listener interface receives the bar typed as DiscreteSeekBar.
 * setOnProgressChangeListener wraps the given listener in a platform OnSeekBarChangeListener that
 * forwards each of the three callbacks to it.
 */
package com.bravobex.studio.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 取整数值的拖动条（0 到 max）。setProgress 也会回调 onProgressChanged，fromUser 为 false。
 */
public class DiscreteSeekBar extends SeekBar {

	public interface OnProgressChangeListener {
		void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

		void onStartTrackingTouch(DiscreteSeekBar seekBar);

		void onStopTrackingTouch(DiscreteSeekBar seekBar);
	}

	public DiscreteSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
		// A null listener clears the platform listener instead of being wrapped, since a wrapped
		// null would throw on the first callback.
		setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				listener.onStartTrackingTouch(DiscreteSeekBar.this);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				listener.onStopTrackingTouch(DiscreteSeekBar.this);
			}
		});
	}
}
