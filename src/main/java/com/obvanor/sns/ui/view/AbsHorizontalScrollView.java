/*
 * Horizontal scroll view that reports each scroll-position change to one optional listener,
 * passing only itself, so the listener reads the new offset from the view.
 */
package com.obvanor.sns.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可以监听滚动的横向滚动视图（列表项左滑露出删除）
 */
public class AbsHorizontalScrollView extends HorizontalScrollView {

	private ScrollViewListener scrollViewListener;

	public AbsHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A new listener replaces the previous one; passing null stops notifications.
	 */
	public void setScrollViewListener(ScrollViewListener listener) {
		this.scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, scrolling behaves like a plain HorizontalScrollView.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this);
		}
	}

	public interface ScrollViewListener {
		void onScrollChanged(AbsHorizontalScrollView scrollView);
	}
}
