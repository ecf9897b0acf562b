/*
 * Shows followed users from FriendElement items in list_item_followuser rows with an avatar, a
 * name and a remove button. Data arrives through either setDataSource overload or through
 * addItems, and each of these refreshes the list. The single click listener is attached to every
 * row's remove button, which is tagged with its current element and shown only when the adapter
 * was built with isShow true.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.ui.adapter.ImageBaseAdapter;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.network.ConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FollowUserAdapter extends ImageBaseAdapter {
	private LayoutInflater inflater;
	private View.OnClickListener listener;

	private ArrayList<FriendElement> dataArr = new ArrayList<FriendElement>();
	public boolean isloading = false;
	/**
	 * Paging state for callers: curPage and totalPage start at 1 and size at 10.
	 */
	public int curPage = 1;
	public int totalPage = 1;
	public int size = 10;

	private boolean isShow = false;

	public FollowUserAdapter(Context context,
			View.OnClickListener listener, boolean isShow) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.listener = listener;
		this.isShow = isShow;
		// The image rounding radius is half of the bubble size in pixels.
		float radui = context.getResources().getDimension(R.dimen.bubble_size);
		this.initDisplayImageOption((int) radui / 2);
	}

	/**
	 * Copies the map's values into the adapter's list after clearing it; row order follows HashMap
	 * iteration and is unspecified. If the list came from the ArrayList overload, that caller's
	 * list is emptied too.
	 */
	public void setDataSource(HashMap<String, FriendElement> hash) {
		dataArr.clear();
		Iterator<Map.Entry<String, FriendElement>> iterator = hash.entrySet()
				.iterator();

		while (iterator.hasNext()) {
			Map.Entry<String, FriendElement> entry = iterator.next();
			FriendElement el = entry.getValue();
			dataArr.add(el);
		}

		notifyDataSetChanged();
	}

	/**
	 * Adopts the caller's list by reference, so later addItems calls append to that same list.
	 */
	public void setDataSource(ArrayList<FriendElement> arr) {
		dataArr = arr;
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<FriendElement> items) {
		for (FriendElement el : items) {
			dataArr.add(el);
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return dataArr.size();
	}

	public Object getItem(int position) {
		return dataArr.get(position);
	}

	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever rows are added or removed ahead of an
		// item.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// The listener is attached only on inflation; recycled rows keep the one they were built
		// with.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_followuser, null);
			holder.userImg = (ImageView) convertView
					.findViewById(R.id.item_follow_img);
			holder.userName = (TextView) convertView
					.findViewById(R.id.item_follow_name);
			holder.userRemove = (TextView) convertView
					.findViewById(R.id.item_follow_remove);
			holder.userRemove.setOnClickListener(listener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FriendElement el = dataArr.get(position);

		holder.userName.setText(el.name);

		if (!StringTools.isNull(el.img)) {
			ImageLoader.getInstance().displayImage(
					ConnectionManager.IMG_SERVER_HOST + el.img, holder.userImg,
					options, animateFirstListener);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.userImg);
			holder.userImg.setImageResource(R.mipmap.icon_system);
		}

		if (isShow) {
			holder.userRemove.setVisibility(View.VISIBLE);
		} else {
			holder.userRemove.setVisibility(View.GONE);
		}

		// Re-tagged on every bind so the remove listener can read which friend was tapped.
		holder.userRemove.setTag(el);
		return convertView;
	}

	private class ViewHolder {

		ImageView userImg; // 头像
		TextView userName; // 名字

		TextView userRemove; // 移除
	}
}
