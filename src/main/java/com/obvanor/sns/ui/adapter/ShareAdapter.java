/*
 * A grid adapter for share targets, where each cell is a map giving an image resource and a name.
 * The adapter itself is the click listener for every cell's image button. It reads the target name
 * back from the button's tag and passes it to a ShareOnClickListener.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvanor.sns.client.R;

import java.util.ArrayList;
import java.util.Map;

public class ShareAdapter extends BaseAdapter
	  implements View.OnClickListener {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Each map must hold an Integer under "image" and a String under "name". Other types throw
	 * ClassCastException at bind time, and a missing "image" fails when the value is unboxed.
	 */
	private ArrayList<Map<String, Object> > mData = null;
	private ShareOnClickListener mOnClickListener = null;
	
    private class ShareAdapterHolder {
    	public View root = null;
    	public ImageButton imageButton = null;
    	public TextView name = null;
    }
	
	public ShareAdapter(Context context, LayoutInflater inflater,
			ArrayList<Map<String, Object> > data, ShareOnClickListener listener) {
		mContext = context;
		mInflater = inflater;
		mData = data;
		mOnClickListener = listener;
	}
	
	public int getCount() {
		return mData.size();
	}
	
	public Object getItem(int position) {
		return mData.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareAdapterHolder holder;
		if (convertView == null) {
			// Passing the parent with false gives the cell grid layout params without attaching it
			// yet.
			View root = mInflater.inflate(R.layout.item_share_grid, parent, false);
			holder = new ShareAdapterHolder();
			holder.root = root;
			holder.imageButton = (ImageButton)root.findViewById(R.id.share_grid_img);
			holder.name = (TextView)root.findViewById(R.id.share_grid_txt);
			convertView = root;
			convertView.setTag(holder);
		}
		else {
			holder = (ShareAdapterHolder) convertView.getTag();
		}
		
		Map<String, Object> oneData = mData.get(position);
		
		holder.imageButton.setImageResource((Integer) oneData.get("image"));
		// The name rides on the button's tag, so onClick knows the target without a position.
		holder.imageButton.setTag(oneData.get("name"));
		holder.name.setText((String)oneData.get("name"));
		
		// One listener instance serves every cell.
		holder.imageButton.setOnClickListener(this);
		
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		String name = (String)v.getTag();
		// With no listener set, clicks are silently dropped.
		if (mOnClickListener != null) {
			mOnClickListener.onClick(v, name);
		}
	}
	
	public interface ShareOnClickListener {
		void onClick(View view, String name);
	}
}
