package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.utils.DateUtil;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.ui.view.CircleView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageAdapter extends BaseAdapter {

	private ArrayList<MessageUserElement> messageArr = new ArrayList<MessageUserElement>();
	private Context mContext;
	private LayoutInflater inflater;
	protected DisplayImageOptions options;
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public boolean isloading = false;
	public int curPage = 0;

	public MessageAdapter(Context c) {
		mContext = c;
		inflater = LayoutInflater.from(c);
		// Corner radius is half the bubble size in pixels, so the rounded displayer draws a circular
		// avatar.
		float radiu = mContext.getResources().getDimension(R.dimen.bubble_size);
		initDisplayImageOption((int)radiu/2);
	}

	/**
	 * Only the map's values are kept, in the map's own iteration order.
	 */
	public void setDataSource(HashMap<String, MessageUserElement> hash) {
		messageArr.clear();
		Iterator<Map.Entry<String, MessageUserElement>> iterator = hash.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, MessageUserElement> entry = iterator.next();
			MessageUserElement shopEl = entry.getValue();
			messageArr.add(shopEl);
		}
		notifyDataSetChanged();
	}

	public void setDataSource(ArrayList<MessageUserElement> arr) {
		if (messageArr != arr)
			messageArr.clear();
		// The caller's list is adopted without copying, so addItems later appends into that same
		// list. A null list is tolerated by getCount.
		this.messageArr = arr;
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<MessageUserElement> items) {
		for (MessageUserElement el : items) {
			this.messageArr.add(el);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (messageArr == null) ? 0 : messageArr.size();
	}

	@Override
	public Object getItem(int position) {
		return messageArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_message, null);
			holder.messageFromImg = (ImageView) convertView.findViewById(R.id.item_message_img);
			holder.messageDisturbImg = (ImageView) convertView.findViewById(R.id.item_message_disturb);
			holder.messageReceiveNum = (CircleView) convertView.findViewById(R.id.item_message_num);
			holder.messageFromName = (TextView) convertView.findViewById(R.id.item_message_name);
			holder.messageSendTime = (TextView) convertView.findViewById(R.id.item_message_time);
			holder.messageContent = (TextView) convertView.findViewById(R.id.item_message_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MessageUserElement me = messageArr.get(position);

		if (me.count == 0) {
			// A zero count hides the badge; rows are recycled, so every branch sets visibility
			// explicitly.
			holder.messageReceiveNum.setVisibility(View.GONE);
		} else {
			holder.messageReceiveNum.setNotifiText(me.count);
			holder.messageReceiveNum.setVisibility(View.VISIBLE);
		}

		SpannableStringBuilder sb = handler(me.content);
		holder.messageContent.setText(sb);

		// With disturb set to 1 the badge is always hidden and the disturb icon shown, even when
		// count is non-zero.
		if (me.disturb == 0) {
			if (me.count == 0) {
				holder.messageReceiveNum.setVisibility(View.GONE);
			} else {
				holder.messageReceiveNum.setNotifiText(me.count);
				holder.messageReceiveNum.setVisibility(View.VISIBLE);
			}
			holder.messageDisturbImg.setVisibility(View.GONE);
		} else if (me.disturb == 1) {
			holder.messageReceiveNum.setVisibility(View.GONE);
			holder.messageDisturbImg.setVisibility(View.VISIBLE);
		}
		holder.messageFromName.setText(me.nickName);
		if (!StringTools.isNull(me.lastTime)) {
			holder.messageSendTime.setText(DateUtil.dateformat(me.lastTime));
		}

		// This one user id always shows the built-in logo instead of a loaded avatar.
		if (me.userId.equals("00000001")) {
			holder.messageFromImg.setImageResource(R.mipmap.logo_inner);
		} else {
			// An empty avatar path falls back to the built-in logo rather than requesting the host
			// alone.
			if (!StringTools.isNull(me.userImg)) {
				ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + me.userImg, holder.messageFromImg,
						options, animateFirstListener);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.messageFromImg);
				holder.messageFromImg.setImageResource(R.mipmap.logo_inner);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView messageFromImg;
		ImageView messageDisturbImg;
		CircleView messageReceiveNum;
		TextView messageFromName;
		TextView messageSendTime;
		TextView messageContent;
	}

	/**
	 * Replaces each face tag in the text with its image from assets and leaves the rest as plain
	 * text.
	 */
	private SpannableStringBuilder handler(String content) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		// Matches tags such as #[face/png/f_static_012.png]#, which have exactly three digits.
		String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String tempText = m.group();
			// Strips the "#[" and "]#" wrappers, giving an asset path such as
			// face/png/f_static_012.png.
			String png = tempText.substring("#[".length(), tempText.length() - "]#".length());
			try {
				InputStream in = mContext.getAssets().open(png);
				try {
					sb.setSpan(new ImageSpan(mContext, BitmapFactory.decodeStream(in)), m.start(), m.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// A face that cannot be opened stays visible as its raw tag text.
				e.printStackTrace();
			}
		}
		return sb;
	}

	protected void initDisplayImageOption(int radui) {
		options = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(R.mipmap.icon_system)
				.showImageOnFail(R.mipmap.icon_system).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(radui)).build();
	}

	/**
	 * Fades an image in only the first time its URI is shown.
	 */
	protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized because it is shared by every adapter instance and lasts as long
		 * as the class stays loaded.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
