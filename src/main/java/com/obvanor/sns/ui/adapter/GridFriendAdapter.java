/*
 * Backs a grid of friends in which ordinary members show their avatar and name, while special ids
 * mark add and delete cells. Incoming lists are copied into the adapter's own list, and the
 * constructor's index decides whether each cell's remove button shows. Every cell gets the shared
 * click listener on its remove button and the cell's element as that button's tag, so the listener
 * can find which friend to act on.
 */
package com.obvanor.sns.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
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

@SuppressLint("DefaultLocale")
public class GridFriendAdapter extends ImageBaseAdapter
{
	private Context mContext;
	private ArrayList<FriendElement>	 dataArr	= new ArrayList<FriendElement>();
	private View.OnClickListener clickListener;
	private int index;
	public GridFriendAdapter(Context context,View.OnClickListener clickListener,int index)
	{
		super(context);
		this.mContext=context;
		this.clickListener=clickListener;
		// Selects the remove-button mode. For 1 it shows on members and hides on the last cell, for
		// 2 it is hidden; other values leave the layout's own visibility.
		this.index=index;
		float dimension = context.getResources().getDimension(R.dimen.bubble_size);
		initDisplayImageOption((int)dimension/2);
	}
	

	public void setDataSource(HashMap<String, FriendElement> hash)
	{
		dataArr.clear();
		// HashMap iteration order decides cell order.
		Iterator<Map.Entry<String, FriendElement>> iterator = hash.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, FriendElement> entry = iterator.next();
			FriendElement shopEl = entry.getValue();
			dataArr.add(shopEl);
		}
		this.notifyDataSetChanged();
	}

	public void setDataSource(ArrayList<FriendElement> arr)
	{
		// Copies the elements, so later changes to the caller's list do not reach the grid until
		// it is set again.
		dataArr.clear();
		dataArr.addAll(arr);
		this.notifyDataSetChanged();
	}


	public void addItems(FriendElement el)
	{
		dataArr.add(el);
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
		// A fresh view is inflated on every call and convertView is not reused, so each cell's
		// listener, visibility and tag are set anew.
		View view = LayoutInflater.from(mContext).inflate(R.layout.grid_item_friend, null);
		ImageView imgUser = (ImageView) view.findViewById(R.id.item_grid_image);
		TextView tvTitle = (TextView) view.findViewById(R.id.item_grid_name);
		ImageView imgRemove=(ImageView) view.findViewById(R.id.item_grid_remove);
		imgRemove.setOnClickListener(clickListener);
		
		final FriendElement se = dataArr.get(position);

		// Only a null name hides the label; an empty name leaves it visible but blank.
		if (se.name == null) {
			tvTitle.setVisibility(View.GONE);
		}else{
			tvTitle.setVisibility(View.VISIBLE);
		}
		tvTitle.setText(se.name);
		if (index ==1) {
			// the last cell is the add placeholder; members can be removed
			if(position==dataArr.size()-1){
				imgRemove.setVisibility(View.GONE);
			}else{
				imgRemove.setVisibility(View.VISIBLE);
			}
		}else if (index ==2) {
			imgRemove.setVisibility(View.GONE);
		}
		// An empty id shows the add icon.
		if(StringTools.isNull(se.id)){
			Log.i("jordan", "/"+position);
			imgUser.setImageResource(R.mipmap.add_pic_ic);
		}else{
			Log.i("jordan", se.id+"/"+position);
			// The add icon is the starting image, replaced below for the delete id and for real
			// members.
			imgUser.setImageResource(R.mipmap.add_pic_ic);
			// placeholder ids mark the "add" and "delete" cells
			if(se.id.equals("00000001")){
				Log.i("jordan", position+"/"+se.id);
				imgUser.setImageResource(R.mipmap.add_pic_ic);
			}else if(se.id.equals("00000002")){
				imgUser.setImageResource(R.mipmap.btn_del_ic);
			}else{
				// Members without an image path get the default icon instead of a network load.
				if(StringTools.isNull(se.img)){
					imgUser.setImageResource(R.mipmap.icon_system);
				}else{
					ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + se.img, imgUser, options, null);
				}
				
			}
		}
		// Lets the remove-button listener read which element its cell holds.
		imgRemove.setTag(se);
		return view;
	}
	static final class ViewHolder {
		 TextView tvTitle;
		 ImageView imgRemove;
		 ImageView imgUser;
	}

}
