/*
 * Binds a list of FriendElement records to list_item_blackuser rows, showing each name, an avatar
 * loaded from IMG_SERVER_HOST plus the element's img path, and a check marker. Selection lives in
 * a map from row position to Boolean, seeded false for each element present at construction and
 * read on every getView to show or hide the marker. Positions added to the list later get no map
 * entry.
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
import com.obvanor.sns.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class BlackAdapter extends ImageBaseAdapter
{
	private Context context;

	private View.OnClickListener clickListener;

	public boolean isloading = false;

	public int nowPage = 1;

	public int curPage = 1;

	public int size = 10;

	private ArrayList<FriendElement> pdatas;
	// 用来控制CheckBox的选中状况
	private HashMap<Integer, Boolean> isSelected;

	public BlackAdapter(Context context, ArrayList<FriendElement> pdatas)
	{
		super(context);
		this.context = context;
		this.pdatas = pdatas;
		isSelected = new HashMap<Integer, Boolean>();
		float radui = BitmapUtil.dip2px(context, 50);
		// The int cast applies before the division, so a dip2px result of 100.0 gives 50.
		initDisplayImageOption((int) radui / 2);
		initDate();
	}

	private void initDate()
	{
		for (int i = 0; i < pdatas.size(); i++)
		{
			getIsSelected().put(i, false);
		}
	}

	public void setListener(View.OnClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	@Override
	public int getCount()
	{
		return pdatas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return pdatas.get(position);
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
		// A recycled view without a ViewHolder tag is inflated again rather than cast.
		if (convertView == null || convertView.getTag() == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_blackuser, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_follow_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.item_follow_img);
			holder.cTv = (TextView) convertView.findViewById(R.id.item_follow_remove);
			holder.cTv.setVisibility(View.GONE);
			holder.box = (ImageView) convertView.findViewById(R.id.item_follow_check);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		FriendElement fe = pdatas.get(position);
		if (!StringTools.isNull(fe.name))
			holder.nameTv.setText(fe.name);
		else
			holder.nameTv.setText("");
		holder.nameTv.setTag(fe.id);
		if (!StringTools.isNull(fe.img))
			ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + fe.img, holder.iconView, options, animateFirstListener);
		else {
			// Cancelling first stops a pending load for this recycled view's earlier row from
			// replacing the default icon.
			ImageLoader.getInstance().cancelDisplayTask(holder.iconView);
			holder.iconView.setImageResource(R.mipmap.user_default_ic);
		}

		// Positions missing from the map count as unselected and hide the marker.
		if (getIsSelected() != null && getIsSelected().get(position) != null && getIsSelected().get(position))
		{
			holder.box.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.box.setVisibility(View.GONE);
		}
		holder.box.setTag(position);
		return convertView;
	}

	public HashMap<Integer, Boolean> getIsSelected()
	{
		return isSelected;
	}

	/**
	 * getView reads through the getter, so the new map takes effect on the next redraw; it is not
	 * reseeded with false entries.
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected)
	{
		this.isSelected = isSelected;
	}

	private class ViewHolder
	{
		TextView nameTv;

		ImageView iconView;

		TextView cTv;

		ImageView box;

	}
}
