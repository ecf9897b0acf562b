/*
 * Lists scenes by name using the list_item_scenes row layout with its add button hidden.
 * setDataSource swaps in the caller's list object itself, so later changes the caller makes to
 * that list show after the next notifyDataSetChanged.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.ScenceElement;

import java.util.ArrayList;

/**
 * 城市热门、城市VR的场景列表，只显示场景名
 */
public class ScenesAllListAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list so getCount works before setDataSource. Any list passed later must
	 * be non-null, because getCount calls size on it.
	 */
	private ArrayList<ScenceElement> dataArr = new ArrayList<ScenceElement>();
	private LayoutInflater inflater;

	public ScenesAllListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 换成给定的列表（保留引用）
	 */
	public void setDataSource(ArrayList<ScenceElement> arr) {
		dataArr = arr;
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
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.list_item_scenes, null);
			holder.itemName = (TextView) v.findViewById(R.id.item_name);
			// The add button is hidden once, at inflation. Every reused row came from this branch,
			// so it stays hidden.
			v.findViewById(R.id.item_add).setVisibility(View.GONE);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.itemName.setText(dataArr.get(position).sceneName);
		return v;
	}

	private class ViewHolder {
		TextView itemName;
	}
}
