/*
 * Backs a list of friend applications. Each row shows the applicant's avatar, nickname and
 * message, plus a status view whose label and background follow the application's status code.
 * Data comes in two ways: as a map whose values are copied into the adapter's list, or as a list
 * the adapter keeps and later appends to. Every setter redraws through notifyDataSetChanged. The
 * caller's click listener is attached to the status view of each new row, and the row's element is
 * put in that view's tag, so one listener can tell which application was tapped.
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
import com.obvanor.sns.elements.FriendApplyElement;
import com.obvanor.sns.network.ConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FriendApplyAdapter extends ImageBaseAdapter
{
	private LayoutInflater	inflater;
	private ArrayList<FriendApplyElement>	dataArr=new ArrayList<FriendApplyElement>();
	
	public boolean isloading=false;
	public int curPage = 1;
	public int totalPage = 1;
	public int size=10;
	private View.OnClickListener clickListener;
	public FriendApplyAdapter(Context context,View.OnClickListener clickListener)
	{
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.clickListener=clickListener;
		// (int) binds before the division, so a bubble_size of 45.5 px becomes 45 and then 22 for
		// the image options.
		float dimension = context.getResources().getDimension(R.dimen.bubble_size);
		initDisplayImageOption((int)dimension/2);	
	}
	

	public void setDataSource(HashMap<String, FriendApplyElement> hash)
	{
		dataArr.clear();
		// Rows follow the map's iteration order, which a HashMap does not tie to insertion order.
		Iterator<Map.Entry<String, FriendApplyElement>> iterator = hash.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, FriendApplyElement> entry = iterator.next();
			FriendApplyElement shopEl = entry.getValue();
			dataArr.add(shopEl);
		}
		this.notifyDataSetChanged();
	}

	public void setDataSource(ArrayList<FriendApplyElement> arr)
	{
		// The caller's list is kept, not copied, so later addItems calls also grow that list.
		dataArr=arr;
		this.notifyDataSetChanged();
	}

	public void addItems(ArrayList<FriendApplyElement> items)
	{
		for (FriendApplyElement el : items) {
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
			convertView = inflater.inflate(R.layout.list_item_add, null);
			
			holder.userImg = (ImageView) convertView.findViewById(R.id.item_add_user_img);
			holder.userName = (TextView) convertView.findViewById(R.id.item_add_user_name);
			holder.userMessage = (TextView) convertView.findViewById(R.id.item_add_user_content);
			holder.userStutas = (TextView) convertView.findViewById(R.id.item_add_user_status);
			// Attached only when a row view is first inflated; recycled views keep the listener
			// they already have.
			if(clickListener!=null)
			{
				holder.userStutas.setOnClickListener(clickListener);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		FriendApplyElement el=dataArr.get(position);
		holder.userName.setText(el.mApplyUserNickName);
		holder.userMessage.setText(el.mApplyMsg);
		// Status "000" shows the accept label with a button background, "111" shows added and
		// "222" shows rejected, and "-1" shows nothing; those last three remove the background.
		// Any other status leaves the text and background the recycled view last had.
		switch (el.mApplyStatus) {
		case "000":
			holder.userStutas.setText("接受");
			holder.userStutas.setBackgroundResource(R.drawable.btn_report_submit_selector);
			break;
		case "111":
			holder.userStutas.setText("已添加");
			holder.userStutas.setBackgroundResource(0);
			break;
		case "222":
			holder.userStutas.setText("已拒绝");
			holder.userStutas.setBackgroundResource(0);
			break;
		case "-1":
			holder.userStutas.setText("");
			holder.userStutas.setBackgroundResource(0);
			break;
		default:
			break;
		}
		if(!StringTools.isNull(el.mApplyUserImg)){
			ImageLoader.getInstance()
			.displayImage(ConnectionManager.IMG_SERVER_HOST + el.mApplyUserImg, holder.userImg, options,
					animateFirstListener);
		}else{
			// Cancelling first keeps a pending load, started for this recycled view's earlier row,
			// from replacing the default icon.
			ImageLoader.getInstance().cancelDisplayTask(holder.userImg);
			holder.userImg.setImageResource(R.mipmap.icon_system);
		}
		if(clickListener!=null)
		{
			// The tag is set again on every bind, so after recycling it points at the current
			// row's element rather than an old one.
			holder.userStutas.setTag(el);
		}
		return convertView;
	}
	
	private class ViewHolder
	{
		 ImageView	userImg;
		 TextView	userName , userMessage , userStutas;
		
	}
}
