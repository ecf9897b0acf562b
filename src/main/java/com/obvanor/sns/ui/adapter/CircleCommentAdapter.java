/*
 * Binds a list of CommentElement items to rows inflated from list_item_circle_comment. getView
 * reuses each row through a ViewHolder kept as the view tag, then fills it in one of two modes: a
 * type "0" item shows only its text with a leading drawable, and any other item shows nickname,
 * text and a shortened timestamp. After that the avatar is loaded through ImageLoader, or a
 * default icon is set. A reply label is shown only when replyToNickName holds a real value. The
 * list is held by reference, so edits to it by the caller or by clear() change what the adapter
 * shows.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.ui.adapter.ImageBaseAdapter;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.CommentElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.utils.BitmapUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CircleCommentAdapter extends ImageBaseAdapter {
	private List<CommentElement> datas;
	private Context context;
	private View.OnClickListener listener;
	public boolean isloading = false;
	public int nowPage = 1;
	public int curPage = 1;

	/**
	 * Pixel size computed from dip2px for 50 each time a row is inflated; it is only used to pick
	 * the avatar display option.
	 */
	private float iconSize;

	public CircleCommentAdapter(List<CommentElement> datas, Context context) {
		super(context);
		this.datas = datas;
		this.context = context;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Empties the caller's list but does not call notifyDataSetChanged, so the list view changes
	 * only when the adapter is next notified.
	 */
	public void clear() {
		if (datas != null)
			datas.clear();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView nameTv;
		TextView replyTv;
		TextView messageTv;
		ImageView iconIv;
		TextView timeTv;
		TextView replyName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view that carries no tag is treated like a missing one and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_circle_comment, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_com_name);
			holder.messageTv = (TextView) convertView.findViewById(R.id.item_com_message);
			holder.timeTv = (TextView) convertView.findViewById(R.id.item_com_time);
			holder.iconIv = (ImageView) convertView.findViewById(R.id.comment_icon);
			holder.replyTv = (TextView) convertView.findViewById(R.id.reply);
			holder.replyName = (TextView) convertView.findViewById(R.id.reply_name);
			// The listener is attached only when a row is created, so rows built before
			// setOnClickListener was called keep the old listener.
			holder.iconIv.setOnClickListener(listener);
			iconSize = BitmapUtil.dip2px(context, 50);
			// Passes half of the dip2px result for 50 to the base class; for example, a result of
			// 150 gives 75.
			initDisplayImageOption((int) iconSize / 2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentElement comment = datas.get(position);

		// Each row stores its comment as the icon and message tags, so a click handler can read
		// the comment back from the clicked view.
		holder.iconIv.setTag(comment);
		holder.messageTv.setTag(comment);
		// Throws if comment.type is null, because equals is called on it.
		if(comment.type.equals("0")){
			holder.nameTv.setVisibility(View.GONE);
			holder.timeTv.setVisibility(View.GONE);
			Drawable arrow = context.getResources().getDrawable(R.mipmap.trading);
			// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
			// minimum size first; with empty bounds the drawable is not shown.
			arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
			holder.messageTv.setCompoundDrawables(arrow, null, null, null);
			holder.messageTv.setText(comment.commentContent);
		}else{
			holder.nameTv.setVisibility(View.VISIBLE);
			holder.timeTv.setVisibility(View.VISIBLE);
			// The drawable is removed here because a recycled row may still carry the one set for
			// a type "0" item.
			holder.messageTv.setCompoundDrawables(null,null,null,null);
			holder.messageTv.setText(comment.commentContent);
			holder.nameTv.setText(comment.commentNickName);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			// commentTime must be a decimal count of epoch milliseconds; any other text makes
			// parseLong throw NumberFormatException.
			String date = sdf.format(new Date(Long.parseLong(comment.commentTime)));
			// In the "yyyy.MM.dd HH:mm:ss" output, characters 5 to 15 drop the year and the
			// seconds, leaving "MM.dd HH:mm".
			holder.timeTv.setText(date.substring(5, 16));
		}
		
		// The literal text "null" is treated like a missing avatar and gets the default icon.
		if (StringTools.isNull(comment.commentHeadImg) || comment.commentHeadImg.equals("null")) {
			holder.iconIv.setImageResource(R.mipmap.user_default_ic);
		} else {
			ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + comment.commentHeadImg,
					holder.iconIv, options, animateFirstListener);
		}
		// Both branches set visibility explicitly so a recycled row never keeps the reply label of
		// an earlier comment.
		if(StringTools.isNull(comment.replyToNickName) || comment.replyToNickName.equals("null")){
			holder.replyName.setVisibility(View.GONE);
			holder.replyTv.setVisibility(View.GONE);	
		}else{
			holder.replyName.setVisibility(View.VISIBLE);
			holder.replyTv.setVisibility(View.VISIBLE);
			holder.replyName.setText(comment.replyToNickName);
		}
		return convertView;
	}

}
