/*
 * Feeds a popup menu list in which each row is a single TextView showing an item's title with its
 * icon at the left. Items only accumulate, through addItems, which refreshes the list. Each
 * StringItem's id lets click handling dispatch without depending on row position.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 弹出菜单（更多操作）的列表：每行一个图标加文字，顺序与加入的顺序相同
 */
public class PopupMenuAdapter extends BaseAdapter {
	private ArrayList<StringItem> dataArr = new ArrayList<StringItem>();
	private Context context;

	public PopupMenuAdapter(Context context) {
		this.context = context;
	}

	public void addItems(ArrayList<StringItem> arr) {
		dataArr.addAll(arr);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataArr.size();
	}

	@Override
	public Object getItem(int position) {
		return dataArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are always TextViews created below, so the cast holds. New rows get 12 dp
		// padding and the same gap between icon and text.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			tv.setCompoundDrawablePadding(pad);
			tv.setGravity(Gravity.CENTER_VERTICAL);
		}
		StringItem item = dataArr.get(position);
		tv.setText(item.title);
		// Sets the icon on every bind so a recycled row never keeps the previous item's icon; a
		// resource id of 0 shows no icon.
		tv.setCompoundDrawablesWithIntrinsicBounds(item.iconResId, 0, 0, 0);
		return tv;
	}

	public static class StringItem {
		public String title;
		/** 菜单项编号，点击时按它分派 */
		public int id;
		public int iconResId;

		public StringItem(String title, int id, int iconResId) {
			this.title = title;
			this.id = id;
			this.iconResId = iconResId;
		}
	}
}
