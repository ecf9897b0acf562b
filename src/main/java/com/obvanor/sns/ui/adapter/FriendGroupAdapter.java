/*
 * Backs a list of friend groups, each row showing the group name and its member count. Data comes
 * in as a map copied into the adapter's list or as a list kept by reference. addItems appends to
 * whichever list is current, and each change redraws via notifyDataSetChanged. Rows reuse recycled
 * views through a holder stored in the view's tag.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.ui.adapter.ImageBaseAdapter;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.FriendGroupElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FriendGroupAdapter extends ImageBaseAdapter
{
	private LayoutInflater											inflater;
	private ArrayList<FriendGroupElement>	dataArr	= new ArrayList<FriendGroupElement>();
	
	public boolean	isloading	= false;
	public int		curPage		= 1;
	public int		totalPage	= 1;
	public int		size		= 10;
	
	/**
	 * No image options are set up here, as rows load no images.
	 */
	public FriendGroupAdapter(Context context)
	{
		super(context);
		this.inflater = LayoutInflater.from(context);
		
	}

	public void setDataSource(HashMap<String, FriendGroupElement> hash)
	{
		dataArr.clear();
		// Rows follow the HashMap's iteration order.
		Iterator<Map.Entry<String, FriendGroupElement>> iterator = hash.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, FriendGroupElement> entry = iterator.next();
			FriendGroupElement shopEl = entry.getValue();
			dataArr.add(shopEl);
		}
		this.notifyDataSetChanged();
	}

	public void setDataSource(ArrayList<FriendGroupElement> arr)
	{
		// Shares the caller's list, so addItems afterwards appends to it as well.
		dataArr=arr;
		this.notifyDataSetChanged();
	}

	public void addItems(ArrayList<FriendGroupElement> items)
	{
		for (FriendGroupElement el : items) {
			dataArr.add(el);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return dataArr.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataArr.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.expandablelist_friend_group, null);
			
			holder.rightImg = (ImageView) convertView.findViewById(R.id.item_function_img);
			holder.groupName = (TextView) convertView.findViewById(R.id.item_function_name);
			holder.groupCount = (TextView) convertView.findViewById(R.id.item_function_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		FriendGroupElement el = dataArr.get(position);
		holder.groupName.setText(el.groupName);
		// friendArr must be non-null; its size is followed by the people counter, so a group of 3
		// reads 3位.
		holder.groupCount.setText(el.friendArr.size()+"位");

		return convertView;
	}
	
	private class ViewHolder
	{
		TextView	groupName;
		TextView	groupCount;
		ImageView	rightImg;
		
	}
}
