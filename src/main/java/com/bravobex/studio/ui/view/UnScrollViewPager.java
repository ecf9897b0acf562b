/*
 * A ViewPager that ignores touch entirely; the page changes only when code calls setCurrentItem.
 */
package com.bravobex.studio.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滑动翻页的 ViewPager，只由代码 setCurrentItem 换页（分步填写的页面）。
 */
public class UnScrollViewPager extends ViewPager {

	public UnScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepting lets child views still receive their own touches.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Swipes are not consumed, so the pager never scrolls itself.
		return false;
	}
}
