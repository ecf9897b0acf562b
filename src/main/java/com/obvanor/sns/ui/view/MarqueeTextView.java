/*
 * Single-line text that scrolls as an endless marquee without needing real focus.
 */
package com.obvanor.sns.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 总是跑马灯滚动的单行文字
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A limit of -1 repeats the marquee without end.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * TextView only runs a marquee on a focused or selected view, so always reporting focus keeps
	 * it scrolling.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
