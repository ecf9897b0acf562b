/*
 * Serves a ViewPager from a list of page views kept in memory. instantiateItem attaches the listed
 * view to the container and returns that view as the page key, destroyItem detaches it again, and
 * isViewFromObject matches the two by identity.
 */
package com.bravobex.studio.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 View 列表为页面的 PagerAdapter。addView/clear 会马上刷新 ViewPager。
 */
public class GeneralPagerAdapter extends PagerAdapter {
	private List<View> views = new ArrayList<View>();

	public void addView(View view) {
		views.add(view);
		// ViewPager throws if the page count changes without this notification, so every change to
		// the list calls it.
		notifyDataSetChanged();
	}

	public void clear() {
		views.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** 页面可能被 clear 掉，所以都当作已变化 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
