/*
 * A list adapter that shows user search results as rows with an avatar, a nickname and a
 * signature, backed by an in-memory list of UserElement. The list can be rebuilt from a map's
 * values, replaced by a caller's list or appended to, and each change calls notifyDataSetChanged
 * so the list redraws. getView reuses recycled rows through a ViewHolder kept in the row's tag.
 * The public loading and paging fields are only held here for callers.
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
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.ConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SearchUserAdapter extends ImageBaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<UserElement> dataArr = new ArrayList<UserElement>();
	public boolean isloading = false;
	public int nowPage = 1;//当前加载页数
	public int curPage = 1;//当前加载页
	public int size = 10;//每次查询的数据量
	
	private class ViewHolder {
		ImageView userImg;
		TextView userName;
		TextView userExtra;
		TextView userSignature;
	}
	
	public SearchUserAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		// The dimension is cast to int before the halving, so integer division applies: 61.5 px
		// becomes 61, then 30.
		float radiu = context.getResources().getDimension(R.dimen.bubble_size);
		initDisplayImageOption((int)radiu/2);
	}
	
	public void setDataSource(HashMap<String, UserElement> hash){
		// Rows follow the HashMap's iteration order, not the order the entries were put in.
		dataArr.clear();
		Iterator<Map.Entry<String, UserElement>> iterator = hash.entrySet().iterator();  
		while (iterator.hasNext()) {
			Map.Entry<String, UserElement> entry = iterator.next();  
			UserElement el = entry.getValue();
			dataArr.add(el);
		}
		notifyDataSetChanged();
	}
	
	public void setDataSource(ArrayList<UserElement> arr){
		// The caller's list is kept by reference, so a later addItems also grows that same list.
		dataArr = arr;
		notifyDataSetChanged();
	}
	
	public void addItems(ArrayList<UserElement> items){
		dataArr.addAll(items);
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
		// The id is just the position, so it changes when rows are added or the data is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated without a parent, and its holder is stored in the view tag so
			// recycled rows skip the findViewById lookups.
			convertView = inflater.inflate(R.layout.list_item_near_user, null);
			holder.userImg = (ImageView) convertView.findViewById(R.id.item_near_user_img);
			holder.userName = (TextView) convertView.findViewById(R.id.item_near_user_nickname);
			holder.userExtra = (TextView) convertView.findViewById(R.id.item_near_user_extra);
			holder.userSignature = (TextView) convertView.findViewById(R.id.item_near_user_signature);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		UserElement el = dataArr.get(position);
		holder.userName.setText(el.nickName);
		// An empty or missing mood shows a fixed placeholder text.
		if(StringTools.isNull(el.userMood)){
			holder.userSignature.setText("该用户很懒，什么也没有留下~");
		}
		else {
			holder.userSignature.setText(el.userMood);
		}
		// The extra line is hidden on every row.
		holder.userExtra.setVisibility(View.GONE);
		if(StringTools.isNull(el.headImg)){
			holder.userImg.setImageResource(R.mipmap.icon_system);
		}
		else {
			// headImg is a relative path joined to the image host; options and
			// animateFirstListener come from the ImageBaseAdapter base class.
			ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + el.headImg, holder.userImg, options, animateFirstListener);
		}
		
		return convertView;
	}
	
}
