/*
 * Fills rows of list_item_notify_comment from CommentNotifyElement items. A "points" item shows a
 * text built from the nickname and pointsNum with a leading drawable; any other item shows its
 * comment text and, when set, the name of the user it replies to. Each row also shows a relative
 * time from DateUtil.toDifferDate2, the sender's avatar or a system icon, and the post the item
 * refers to. That post is shown as text when dynamicType is "444444" and as an image otherwise.
 * Avatar loading uses the options prepared by the base class.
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
import com.bravobex.studio.utils.DateUtil;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.CommentNotifyElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.utils.BitmapUtil;

import java.util.Date;
import java.util.List;

public class CommentListAdapter extends ImageBaseAdapter {
	private Context context;
	private List<CommentNotifyElement> dataArr;
	private View.OnClickListener listener;

	public CommentListAdapter(Context context, List<CommentNotifyElement> dataArr) {
		super(context);
		this.context = context;
		this.dataArr = dataArr;

	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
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
		return position;
	}

	private class ViewHolder {
		TextView name;
		TextView content;
		TextView date;
		ImageView icon;
		ImageView photo;
		TextView photoTv;
		TextView reContent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only null is checked here, so every recycled view is expected to carry its ViewHolder
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_notify_comment, null);
			holder.name = (TextView) convertView.findViewById(R.id.item_com_name);
			holder.content = (TextView) convertView.findViewById(R.id.item_com_content);
			holder.reContent = (TextView) convertView.findViewById(R.id.item_com_content_reply);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.icon = (ImageView) convertView.findViewById(R.id.comment_icon);
			holder.photo = (ImageView) convertView.findViewById(R.id.com_photo);
			holder.photoTv = (TextView) convertView.findViewById(R.id.com_photo_text);
			float iconSize = BitmapUtil.dip2px(context, 45F);
			// Passes half of the dip2px result for 45 to the base class's avatar option setup.
			initDisplayImageOption((int) iconSize / 2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentNotifyElement comment = dataArr.get(position);

		holder.name.setText(comment.nickName);
		// Calls equals on type, so a null type throws.
		if(comment.type.equals("points")){
			// Bounds are set so setCompoundDrawables can draw the icon; without them it is not
			// shown.
			Drawable arrow = context.getResources().getDrawable(R.mipmap.trading);
			arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
			holder.content.setCompoundDrawables(arrow, null, null, null);
			// The reply label is hidden because a "points" item has no reply target.
			holder.content.setText(comment.nickName+"打赏了"+comment.pointsNum+"金币");
			holder.reContent.setVisibility(View.GONE);
		}else{
			// The drawable is cleared because a recycled row may still carry the one from a
			// "points" item.
			holder.content.setCompoundDrawables(null, null, null, null);
			holder.content.setText(comment.commentContent);
			if(!StringTools.isNull(comment.replyToNickName)){
				holder.reContent.setVisibility(View.VISIBLE);
				// The reply label is built as the fixed "回复 " prefix followed by the target's
				// nickname.
				holder.reContent.setText("回复 "+ comment.replyToNickName);	
			}else{
				holder.reContent.setVisibility(View.GONE);
			}
		}
		if (!StringTools.isNull(comment.date)) {
			// date must be a decimal count of epoch milliseconds, or parseLong throws; an empty
			// value gives a blank date.
			holder.date.setText(DateUtil.toDifferDate2(new Date(Long.parseLong(comment.date))));
		} else {
			holder.date.setText("");
		}
		if (comment.headImgPreview != null) {
			ImageLoader.getInstance().displayImage(
					ConnectionManager.IMG_SERVER_HOST + comment.headImgPreview, holder.icon, options,
					animateFirstListener);
		} else {
			// Cancels any avatar load still running for this recycled view so it cannot finish
			// later and overwrite the system icon.
			ImageLoader.getInstance().cancelDisplayTask(holder.icon);
			holder.icon.setImageResource(R.mipmap.icon_system);
		}
		// Calls equals on dynamicType, so a null value throws.
		if (comment.dynamicType.equals("444444")) {
			holder.photo.setVisibility(View.GONE);
			holder.photoTv.setVisibility(View.VISIBLE);
			holder.photoTv.setText(comment.dynamicContent);
		} else {
			holder.photoTv.setVisibility(View.GONE);
			holder.photo.setVisibility(View.VISIBLE);
			// The post image gets a new option set: no placeholder images, disk cache only,
			// EXACTLY scaling, and a 20 ms fade-in.
			ImageLoader.getInstance().displayImage(
					ConnectionManager.IMG_SERVER_HOST + comment.dynamicPic, holder.photo,
					new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null)
							.showImageOnFail(null).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
							.imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(20)).build());
		}
		return convertView;
	}

}
