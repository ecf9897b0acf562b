/*
 * Shows posts that matched a search. Each row holds an avatar, a nickname, a relative time built
 * from the post's creation millis, the post text with every occurrence of the search key colored,
 * and a grid of the post's photos. When type is 1, at most three results are shown. The photo
 * grid's adapter is built once per element and stored on it, so scrolling back reuses it. The grid
 * is disabled on every bind.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.ui.adapter.ImageBaseAdapter;
import com.bravobex.studio.ui.view.UnScrollGridView;
import com.bravobex.studio.utils.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.SearchFlowElement;
import com.obvanor.sns.network.ConnectionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class SearchFlowAdapter extends ImageBaseAdapter{
	/**手机宽度*/
	private int phoneWidth;
	private Context mContext;
	private ArrayList<SearchFlowElement>dataArr;
	private String searchKey;
	/**
	 * A value of 1 limits the list to a preview of three rows; any other value shows every result.
	 */
	private int type;
	public SearchFlowAdapter(Context c, int width, String s,int state) {
		super(c);
		mContext=c;
		phoneWidth=width;
        searchKey=s;
		type=state;
	}

	/**
	 * Must be called before the list asks for its count, because getCount reads dataArr without a
	 * null check.
	 */
	public void setDataSource(ArrayList<SearchFlowElement>dataArr){
		this.dataArr=dataArr;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// For example, with type 1, seven results give 3 and two results give 2; with any other
		// type, seven results give 7.
		return  type==1?(dataArr.size() <= 3 ? dataArr.size() : 3):dataArr.size();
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
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_search_flow, parent, false);
			holder.mFlowIcon = (ImageView) convertView.findViewById(R.id.item_search_flow_icon);
			holder.mFlowName = (TextView) convertView.findViewById(R.id.item_search_flow_name);
			holder.mFlowTime = (TextView) convertView.findViewById(R.id.item_search_flow_time);
			holder.mFlowMessage = (TextView) convertView.findViewById(R.id.item_search_flow_message);
			holder.mFlowPhoto = (UnScrollGridView) convertView.findViewById(R.id.item_search_flow_grid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchFlowElement bel = dataArr.get(position);
		// Only a null headImg falls back to the system icon; the pending load is cancelled first
		// so a recycled row doesn't get a stale avatar.
		if(bel.headImg!=null){

			ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + bel.headImg, holder.mFlowIcon,options,animateFirstListener);
			}else{
				ImageLoader.getInstance().cancelDisplayTask(holder.mFlowIcon);
				holder.mFlowIcon.setImageResource(R.mipmap.icon_system);
			}
		holder.mFlowName.setText(bel.nickName);
		// createTime must be a decimal string of epoch milliseconds, or Long.parseLong throws
		// NumberFormatException.
		Date date = new Date(Long.parseLong(bel.createTime));
		holder.mFlowTime.setText(DateUtil.toCustomString(date));//时间
		// content and key are escaped so user text cannot inject markup
		String escapedKey = TextUtils.htmlEncode(searchKey);
		// The key is escaped before wrapping, so a key like "a<b" is shown as text rather than
		// read as a tag.
		String str = "<font color='#7592d2'>" + escapedKey + "</font>";
		// The key is matched against the raw content and each piece is escaped on its own, so no
		// match falls inside an entity. The match is case sensitive, and every occurrence is wrapped.
		holder.mFlowMessage.setText(Html.fromHtml(highlight(bel.content, str)));

          // urlsArr must be non-null; an empty list hides the grid.
          if (bel.urlsArr.size() != 0) {

			  // Built once and stored on the element, so rebinding the row after scrolling keeps
			  // the same grid adapter and phone width.
			  if(bel.imgAdapter==null)
				  bel.imgAdapter=new SearchFlowGridAdapter(bel.urlsArr, mContext,phoneWidth);
			  holder.mFlowPhoto.setVisibility(View.VISIBLE);
			  holder.mFlowPhoto.setAdapter(bel.imgAdapter);
          } else {
        	  holder.mFlowPhoto.setVisibility(View.GONE);
          }
		// Disabled and unpressed on every bind, so the grid doesn't react to touches itself.
		holder.mFlowPhoto.setClickable(false);
		holder.mFlowPhoto.setPressed(false);
		holder.mFlowPhoto.setEnabled(false);
		return convertView;
	}


	/**
	 * Splitting with a limit of -1 keeps trailing empty pieces, so a match at the very end still
	 * gets its wrap. For example, content "a<b>a" with key "a" splits into "", "<b>" and "". After
	 * escaping, these join as str + "&lt;b&gt;" + str. Content must be non-null.
	 */
	private String highlight(String content, String str) {
		String[] parts = content.split(Pattern.quote(searchKey), -1);
		for (int i = 0; i < parts.length; i++) {
			parts[i] = TextUtils.htmlEncode(parts[i]);
		}
		return TextUtils.join(str, parts);
	}

	private class ViewHolder {
		ImageView mFlowIcon;
		TextView mFlowName;
		TextView mFlowTime;
		TextView mFlowMessage;
		UnScrollGridView mFlowPhoto;
	}
	
}
