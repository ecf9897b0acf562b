/*
 * A ViewPager that changes only touch interception; the layout constructor passes straight to the
 * parent.
 */
package com.obvanor.sns.ui.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 多点触摸缩放图片时 ViewPager 可能抛 IllegalArgumentException（pointerIndex out of range），这里吞掉
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// False means this event is not intercepted, so the child view keeps getting the
			// gesture.
			return false;
		}
	}
}
