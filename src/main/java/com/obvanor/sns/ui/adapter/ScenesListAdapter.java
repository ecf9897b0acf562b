/*
 * Lists scenes grouped under section headers. An element whose tag is 0 is drawn as a header
 * showing sortLetters in larger bold text with no add button. Any other element shows sceneName
 * and an add button that is visible only when the user is logged in and the scene is not already
 * ordered. Data only grows through addItem and addItems, which redraw; clear empties the list and
 * leaves the redraw to a later add or notify.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.ScenceElement;

import java.util.ArrayList;

public class ScenesListAdapter extends BaseAdapter {
	private ArrayList<ScenceElement>dataArr=new ArrayList<ScenceElement>();
	private LayoutInflater inflater;
	private View.OnClickListener listener;
	private Context context;
	private boolean isLogin;
	/**
	 * The login state is fixed for the adapter's lifetime; a change needs a new adapter.
	 */
	public ScenesListAdapter(Context context,boolean is) {
		inflater = LayoutInflater.from(context);
		this.context=context;
		this.isLogin=is;
	}

	/**
	 * Call this before the list first draws, because the listener is attached only when a row is
	 * inflated.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		listener = l;
	}
	public void addItems(ArrayList<ScenceElement> fe){
		dataArr.addAll(fe);
		notifyDataSetChanged();
	}
	public void addItem(ScenceElement fe) {
		dataArr.add(fe);
		notifyDataSetChanged();
	}
	public void clear(){
		dataArr.clear();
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
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.list_item_scenes, null);
			holder.itemName=(TextView)v.findViewById(R.id.item_name);
			holder.itemAdd=(ImageView)v.findViewById(R.id.item_add);
			// Attached once per inflated row; recycled rows keep the listener they were built
			// with.
			holder.itemAdd.setOnClickListener(listener);
			holder.bgRl=(RelativeLayout)v.findViewById(R.id.rl_bg);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		ScenceElement el=dataArr.get(position);
		// Both branches set size, boldness and color, because one recycled row can switch between
		// header and scene.
		if(el.tag==0){
			holder.itemName.setText(el.sortLetters);
			holder.itemAdd.setVisibility(View.GONE);
			holder.itemName.setTextSize(16);
			holder.itemName.getPaint().setFakeBoldText(true);
			holder.itemName.setTextColor(context.getResources().getColor(R.color.color3));
		}else{
			holder.itemName.setText(el.sceneName);
			// The add button carries its scene, so the shared listener can tell which scene was
			// tapped.
			holder.itemAdd.setTag(el);
			holder.itemName.setTextSize(14);
			holder.itemName.getPaint().setFakeBoldText(false);
			holder.itemName.setTextColor(context.getResources().getColor(R.color.text_new));
			// INVISIBLE keeps the button's space so scene rows stay aligned, while headers use
			// GONE to drop it.
			if(!isLogin||el.isOrder)
				holder.itemAdd.setVisibility(View.INVISIBLE);
			else
				holder.itemAdd.setVisibility(View.VISIBLE);
		}
		return v;
	}
	private class ViewHolder {
		TextView itemName;
		RelativeLayout bgRl;
		ImageView itemAdd;
		}
}
