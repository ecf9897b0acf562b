/*
 * Feeds a ListView of chat messages, turning each MessageChatElement into one row built from a
 * single layout that holds a notice line, a left bubble set for other senders and a right bubble
 * set for the logged-in user. getView picks the notice or a side by comparing the user's id with
 * the message's userId and userMessageId, and picks the coupon, gift or plain block by
 * messageType. It then passes that side's views to updateData, which fills time, send state,
 * avatar and type-specific content. getView sets the shared isRight flag before each updateData
 * call. updateItemView redraws one visible row in place to start or stop the voice animation.
 */
package com.obvanor.sns.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.obvanor.sns.elements.MessageChatElement;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.ConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMessageAdapter extends BaseAdapter {

	/**
	 * Backing list for every row; ListView positions are indexes into it, and updateItemView reads
	 * it with the same index.
	 */
	private ArrayList<MessageChatElement> messageArr = new ArrayList<MessageChatElement>();
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Logged-in user; its userId decides which side a message is drawn on, and its nickName is the
	 * coupon title on the right side.
	 */
	private UserElement user;
	/**
	 * Avatar load options with rounded corners; optionsContent is used for message images and
	 * video thumbnails.
	 */
	protected DisplayImageOptions options;
	protected DisplayImageOptions optionsContent;
	private View.OnClickListener clickListener;
	/**
	 * One listener instance serves every load, and its fade-in history lives in the static list of
	 * AnimateFirstDisplayListener.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public boolean isloading = false;
	public int curPage = 0;
	private int phoneWidth;
	/**
	 * Written by getView just before each updateData call and read there for gift and coupon text,
	 * so it only holds the side of the row drawn last.
	 */
	private boolean isRight = false;
	

	public ChatMessageAdapter(Context c, UserElement user,View.OnClickListener messageClickListener,int phoneWidth) {
		this.mContext = c;
		this.inflater = LayoutInflater.from(c);
		this.user = user;
		clickListener = messageClickListener;
		this.phoneWidth = phoneWidth;
		// The avatar corner radius is half the bubble_size dimension; the int cast applies before
		// the division, so 41.5px becomes 41 and then 20.
		float radiu = c.getResources().getDimension(R.dimen.bubble_size);
		initDisplayImageOption((int) radiu / 2);
	}

	/**
	 * 设置 list的数据源
	 * 
	 * @param hash
	 */
	public void setDataSource(HashMap<String, MessageChatElement> hash) {
		// Clearing first makes this a full replace; keys are dropped and row order follows the
		// HashMap's iteration order, which is neither insertion nor key order, while the ArrayList
		// overload keeps the caller's order.
		messageArr.clear();
		Set<?> set = hash.entrySet();

		// 获取key-value的Iterator接口
		Iterator<?> it = set.iterator();

		// 依次将Map中的元素取出
		while (it.hasNext()) {
			// The unchecked cast holds because the entry set came from a HashMap<String,
			// MessageChatElement>.
			Map.Entry<String, MessageChatElement> entry = (Map.Entry<String, MessageChatElement>) it.next();
			// 将key-value的值赋值给shopEl实例
			MessageChatElement shopEl = entry.getValue();
			messageArr.add(shopEl);
		}
		notifyDataSetChanged();
	}

	public void setDataSource(ArrayList<MessageChatElement> arr) {
		messageArr.clear();
		// addAll puts the elements into the adapter's own list, so later adds or removals on arr
		// do not change the rows until this is called again.
		messageArr.addAll(arr);
		notifyDataSetChanged();
	}
	
	public void addItems(MessageChatElement el){
		// Appends at the end, so a new message becomes the last row.
		messageArr.add(el);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messageArr == null ? 0 : messageArr.size();
	}

	@Override
	public Object getItem(int position) {
		return messageArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		MessageChatElement entity = messageArr.get(position);
		// Every row uses the right-message layout, which also contains the left and notice views,
		// so any recycled view can show any message and its holder is built only once.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_chat_message_right, parent, false);
			initView(viewHolder,convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both bubble widths are reset on every call because a recycled row may still carry a
		// voice width from its previous message.
		RelativeLayout.LayoutParams rightParams = ((RelativeLayout.LayoutParams) viewHolder.rightContentView
				.getLayoutParams());
		RelativeLayout.LayoutParams leftParams = ((RelativeLayout.LayoutParams) viewHolder.leftContentView
				.getLayoutParams());
		if (entity.messageType == 2) {
			// 语音类型
			int voiceMaxWith = 430;
			int voiceMinWith = 150;
			int width = 0;
			int duration = Integer.valueOf(entity.duration);
			if (duration < 15) {
				width = 20;
				width = (width * duration) + voiceMinWith;
			} else {
				width = voiceMaxWith;
			}
			rightParams.width = width;
			viewHolder.rightContentView.setLayoutParams(rightParams);
			leftParams.width = width;
			viewHolder.leftContentView.setLayoutParams(leftParams);
		}else {
			// Non-voice messages size to their content again.
			rightParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			viewHolder.rightContentView.setLayoutParams(rightParams);
			leftParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			viewHolder.leftContentView.setLayoutParams(leftParams);
		}
		
		// A userMessageId of "addgroup" marks a notice row: both bubble sets are hidden and only
		// the message text is shown in the notice line.
		if (entity.userMessageId.equals("addgroup")) {
			// 提示信息
			viewHolder.leftView.setVisibility(View.GONE);
			viewHolder.rightView.setVisibility(View.GONE);
			viewHolder.tvSystemMessage.setVisibility(View.VISIBLE);
			viewHolder.tvSystemMessage.setText(entity.message);
		} else if (user.userId.equals(entity.userId) || user.userId.equals(entity.userMessageId)) {
			viewHolder.tvSystemMessage.setVisibility(View.GONE);
			// 右边
			if (entity.messageType == 6) {
				// 代金券消息
				viewHolder.leftView.setVisibility(View.GONE);
				viewHolder.rightView.setVisibility(View.VISIBLE);
				viewHolder.rightContentView.setVisibility(View.GONE);
				viewHolder.rightCouponView.setVisibility(View.VISIBLE);
				viewHolder.rightGoldView.setVisibility(View.GONE);
				
			}else if (entity.messageType == 5) {
				//礼物消息
				viewHolder.leftView.setVisibility(View.GONE);
				viewHolder.rightView.setVisibility(View.VISIBLE);
				viewHolder.rightContentView.setVisibility(View.GONE);
				viewHolder.rightCouponView.setVisibility(View.GONE);
				viewHolder.rightGoldView.setVisibility(View.VISIBLE);
			}else {
				//普通消息
				viewHolder.leftView.setVisibility(View.GONE);
				viewHolder.rightView.setVisibility(View.VISIBLE);
				viewHolder.rightContentView.setVisibility(View.VISIBLE);
				viewHolder.rightCouponView.setVisibility(View.GONE);
				viewHolder.rightGoldView.setVisibility(View.GONE);
			}
			//内容
			isRight = true;
			// The unread dot, send-state icon and progress bar come from one set of holder fields
			// for both sides.
			updateData(viewHolder.tvSendTime,viewHolder.tvRightCouponName,viewHolder.tvRightCouponMessage,viewHolder.voiceRightView,viewHolder.tvRightSendImg,viewHolder.tvRightSendVideoImg,viewHolder.tvRightContent
					,viewHolder.voiceLeftIsRead,viewHolder.messageIsSuccess,viewHolder.messageIsUpload,viewHolder.tvRightUserImg,viewHolder.tvRightGold,entity);
		} else {
			viewHolder.tvSystemMessage.setVisibility(View.GONE);
			// 左边
			
			if (entity.messageType == 6) {
				// 代金券消息
				viewHolder.leftView.setVisibility(View.VISIBLE);
				viewHolder.rightView.setVisibility(View.GONE);
				viewHolder.leftContentView.setVisibility(View.GONE);
				viewHolder.leftCouponView.setVisibility(View.VISIBLE);
				viewHolder.leftGoldView.setVisibility(View.GONE);
			}else if (entity.messageType == 5) {
				//礼物消息
				viewHolder.leftView.setVisibility(View.VISIBLE);
				viewHolder.rightView.setVisibility(View.GONE);
				viewHolder.leftContentView.setVisibility(View.GONE);
				viewHolder.leftCouponView.setVisibility(View.GONE);
				viewHolder.leftGoldView.setVisibility(View.VISIBLE);
			}else {
				//普通消息
				viewHolder.leftView.setVisibility(View.VISIBLE);
				viewHolder.rightView.setVisibility(View.GONE);
				viewHolder.leftContentView.setVisibility(View.VISIBLE);
				viewHolder.leftCouponView.setVisibility(View.GONE);
				viewHolder.leftGoldView.setVisibility(View.GONE);
			}
			//内容
			isRight = false;
			updateData(viewHolder.tvSendTime,viewHolder.tvLeftCouponName,viewHolder.tvLeftCouponMessage,viewHolder.voiceLeftView,viewHolder.tvLeftSendImg,viewHolder.tvLeftSendVideoImg,viewHolder.tvLeftContent
					,viewHolder.voiceLeftIsRead,viewHolder.messageIsSuccess,viewHolder.messageIsUpload,viewHolder.tvLeftUserImg,viewHolder.tvLeftGold,entity);
		}

		return convertView;
	}
	
	/**
	 * Looks up every child once and stores it in the holder; a missing id leaves its field null,
	 * and the later setVisibility calls on it would throw.
	 */
	private void initView(ViewHolder viewHolder,View convertView){
		viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.item_message_sendtime);
		// 提示信息
		viewHolder.tvSystemMessage = (TextView) convertView.findViewById(R.id.item_message_system);
		// 右边
		viewHolder.rightView = convertView.findViewById(R.id.item_message_right_view);
		viewHolder.voiceRightView = convertView.findViewById(R.id.item_message_right_chatVoice);
		viewHolder.rightContentView = (RelativeLayout) convertView.findViewById(R.id.item_right_content_view);
		viewHolder.tvRightSendImg = (ImageView) convertView.findViewById(R.id.item_message_right_chatImg);
		viewHolder.tvRightSendVideoImg = (ImageView) convertView.findViewById(R.id.item_message_right_video_img);
		viewHolder.tvRightContent = (TextView) convertView.findViewById(R.id.item_message_right_chatContent);
		viewHolder.messageIsSuccess = (ImageView) convertView.findViewById(R.id.item_message_right_isSuccess);
		viewHolder.messageIsUpload = (ProgressBar) convertView.findViewById(R.id.item_message_right_progress);
		viewHolder.tvRightUserImg = (ImageView) convertView.findViewById(R.id.item_message_right_img);
		viewHolder.rightCouponView = (RelativeLayout) convertView.findViewById(R.id.item_message_coupon_right_view);
		viewHolder.tvRightCouponName = (TextView) convertView.findViewById(R.id.item_message_coupon_right_name);
		viewHolder.tvRightCouponMessage = (TextView) convertView.findViewById(R.id.item_message_coupon_right_message);
		viewHolder.rightGoldView = (LinearLayout) convertView.findViewById(R.id.item_message_gold_right_view);
		viewHolder.tvRightGold = (TextView) convertView.findViewById(R.id.item_message_gold_right_message);
		// 左边
		viewHolder.leftView = convertView.findViewById(R.id.item_message_left_view);
		viewHolder.leftContentView = (RelativeLayout) convertView.findViewById(R.id.item_left_content_view);
		viewHolder.voiceLeftView = convertView.findViewById(R.id.item_message_left_chatVoice);
		viewHolder.tvLeftSendImg = (ImageView) convertView.findViewById(R.id.item_message_left_chatImg);
		viewHolder.tvLeftSendVideoImg = (ImageView) convertView.findViewById(R.id.item_message_left_video_img);
		viewHolder.tvLeftContent = (TextView) convertView.findViewById(R.id.item_message_left_chatContent);
		viewHolder.voiceLeftIsRead = (ImageView) convertView.findViewById(R.id.item_message_left_isRead);
		viewHolder.tvLeftUserImg = (ImageView) convertView.findViewById(R.id.item_message_left_img);
		viewHolder.leftCouponView = (RelativeLayout) convertView.findViewById(R.id.item_message_coupon_left_view);
		viewHolder.tvLeftCouponName = (TextView) convertView.findViewById(R.id.item_message_coupon_left_name);
		viewHolder.tvLeftCouponMessage = (TextView) convertView.findViewById(R.id.item_message_coupon_left_message);
		viewHolder.leftGoldView = (LinearLayout) convertView.findViewById(R.id.item_message_gold_left_view);
		viewHolder.tvLeftGold = (TextView) convertView.findViewById(R.id.item_message_gold_lef_message);
	}
	
	/**
	 * Fills one side of a row from the views the caller passes, so the same code serves left and
	 * right; each type branch resets the image, text, voice, unread dot and video marker because
	 * views are recycled.
	 */
	private void updateData(TextView sendTime,TextView couponName,TextView couponMessage,View voiceView,ImageView sendImg,ImageView sendVideoImg,TextView content,ImageView voiceLeftIsRead,ImageView messageIsSuccess,
			ProgressBar messageIsUpload,ImageView userImg,TextView goldMessage,MessageChatElement entity){
		// Only isShowTime 1 shows the time; any other value hides it.
		if (entity.isShowTime == 1) {
			sendTime.setVisibility(View.VISIBLE);
		} else {
			sendTime.setVisibility(View.GONE);
		}
		// isSuccess 101 means sent and -1 means failed; any other value counts as still sending,
		// and only image messages (type 1) show the progress bar then.
		if (entity.isSuccess == 101) {
			// 发送成功
			messageIsSuccess.setVisibility(View.GONE);
			messageIsUpload.setVisibility(View.GONE);
		} else if (entity.isSuccess == -1) {
			// 发送失败
			messageIsSuccess.setVisibility(View.VISIBLE);
			messageIsUpload.setVisibility(View.GONE);
		} else {
			// 发送中
			messageIsSuccess.setVisibility(View.GONE);
			if (entity.messageType == 1) {
				messageIsUpload.setVisibility(View.VISIBLE);
			} else {
				messageIsUpload.setVisibility(View.GONE);
			}

		}
		sendTime.setText(DateUtil.dateformatTime(entity.dateTime));
		// Messages from this sender id, and senders without an avatar path, get the built-in logo;
		// cancelling the pending ImageLoader task for the view first keeps a load started for a
		// previous message from replacing the logo.
		if (entity.userId.equals("00000001")) {// 系统用户
			ImageLoader.getInstance().cancelDisplayTask(userImg);
			userImg.setImageResource(R.mipmap.logo_inner);
		} else {
			if (!StringTools.isNull(entity.userImg)) {
				// Avatar paths are relative and get the image server host prepended.
				ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + entity.userImg, userImg, options,
						animateFirstListener);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(userImg);
				userImg.setImageResource(R.mipmap.logo_inner);
			}
		}
		// 跟消息类型显示不同的内容信息
		if (entity.messageType == 0) {
			sendImg.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			voiceLeftIsRead.setVisibility(View.GONE);
			voiceView.setVisibility(View.GONE);
			sendVideoImg.setVisibility(View.GONE);
			// Text goes through handler so face tokens become inline images; clearing compound
			// drawables removes any left on a recycled row.
			SpannableStringBuilder sb = handler(entity.message);
			content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			content.setText(sb);
		} else if (entity.messageType == 1) {
			sendImg.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
			voiceLeftIsRead.setVisibility(View.GONE);
			voiceView.setVisibility(View.GONE);
			sendVideoImg.setVisibility(View.GONE);
			try {
				// 判断用户是否在其相册选取图片发送
 				Bitmap bitmap = BitmapFactory.decodeFile(entity.message);
				if (null == bitmap) {
					ImageLoader.getInstance().displayImage(entity.message, sendImg, optionsContent, animateFirstListener);
				} else {
					sendImg.setImageBitmap(bitmap);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (entity.messageType == 2) {
			sendImg.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			voiceView.setVisibility(View.VISIBLE);
			sendVideoImg.setVisibility(View.GONE);
			// 语音类型
			content.setText((entity.duration.equals("0") ? "1" : entity.duration) + " '");
			// Only isRead 0 shows the unread dot.
			if (entity.isRead == 0) {
				voiceLeftIsRead.setVisibility(View.VISIBLE);
			} else {
				voiceLeftIsRead.setVisibility(View.GONE);
			}
		} else if (entity.messageType == 3) {
			//视频类型
			sendImg.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
			voiceLeftIsRead.setVisibility(View.GONE);
			voiceView.setVisibility(View.GONE);
			sendVideoImg.setVisibility(View.VISIBLE);
			Log.i("chat_debug", "getvideo"+entity.message+"?"+entity.messageImg);
			// The thumbnail path in messageImg is tried as a local file first, then loaded as a
			// server path under IMG_SERVER_HOST.
			Bitmap bitmap = BitmapFactory.decodeFile(entity.messageImg);
			if (null == bitmap) {
				ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + entity.messageImg, sendImg, optionsContent,
						animateFirstListener);
			} else {
				sendImg.setImageBitmap(bitmap);
			}
		} else if (entity.messageType == 5) {
			// isRight picks the sender's or the receiver's wording of the gift text.
			if (isRight) {
				goldMessage.setText("送给他/她一个万能钥匙\n协助他/她开启宝箱");
			}else {
				goldMessage.setText("送给你一个万能钥匙\n协助你开启宝箱");
			}
			
			sendImg.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
			voiceLeftIsRead.setVisibility(View.GONE);
			voiceView.setVisibility(View.GONE);
			sendVideoImg.setVisibility(View.GONE);
		}else if (entity.messageType == 6) {
			// The coupon title is the user's own nickname on the right and the sender's nickname
			// on the left.
			couponName.setText(isRight?user.nickName:entity.userNickName);
			sendImg.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
			voiceLeftIsRead.setVisibility(View.GONE);
			voiceView.setVisibility(View.GONE);
			sendVideoImg.setVisibility(View.GONE);
			couponMessage.setText(entity.message);
		}
		// The avatar carries its message as the tag, so the shared click listener can tell which
		// message's sender was tapped.
		userImg.setOnClickListener(clickListener);
		userImg.setTag(entity);
	}
	
	

	/**
	 * Holds both sides' views of one row because the single layout contains them all; it is stored
	 * as the row view's tag.
	 */
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvSystemMessage;
		public TextView tvLeftContent;
		public ImageView voiceLeftIsRead;
		public RelativeLayout rightContentView;
		public RelativeLayout leftContentView;
		
		public View leftView;
		public View rightView;
		public View voiceLeftView;
		public View voiceRightView;
		public ImageView tvLeftUserImg;
		public ImageView tvRightUserImg;
		public ImageView tvLeftSendImg;
		public ImageView tvLeftSendVideoImg;
		public ImageView tvRightSendImg;
		public ImageView tvRightSendVideoImg;
		public TextView tvRightContent;
		public ImageView messageIsSuccess;
		public ProgressBar messageIsUpload;
		
		public RelativeLayout leftCouponView;
		public TextView    tvLeftCouponName;
		public TextView    tvLeftCouponMessage;
		public RelativeLayout rightCouponView;
		public TextView    tvRightCouponName;
		public TextView    tvRightCouponMessage;
		public LinearLayout leftGoldView;
		public TextView    tvLeftGold;
		public LinearLayout rightGoldView;
		public TextView    tvRightGold;
	}

	@SuppressLint("NewApi")
	public void updateItemView(boolean isPlay,int itemIndex,ListView mListView) {
		// Turns the adapter position into a ListView child index: with first visible position 10,
		// item 12 is child 2; items above the visible range give a negative index and nothing
		// happens.
		int visiblePosition = mListView.getFirstVisiblePosition();
		if (itemIndex - visiblePosition >= 0) {
			View view = mListView.getChildAt(itemIndex - visiblePosition);
			// 条目不在可见范围内
			if (view == null) {
				return;
			}
			ViewHolder viewHolder;
			viewHolder = (ViewHolder) view.getTag();
			MessageChatElement item = messageArr.get(itemIndex);
			// Runs the view lookups again on the existing holder before redrawing.
			initView(viewHolder,view);
			// Left-side animation and icon are the defaults; right-side resources replace them for
			// the user's own messages.
			int bgResource = R.drawable.voice_anim_left;
			int imgResource = R.mipmap.icon_voice_def_left;
			// As in getView, userId or userMessageId decides the side.
			if (user.userId.equals(item.userId) || user.userId.equals(item.userMessageId)) {
				bgResource = R.drawable.voice_anim_right;
				imgResource = R.mipmap.icon_voice_3_right;
			}
			
			if (user.userId.equals(item.userId) || user.userId.equals(item.userMessageId)) {
				viewHolder.leftView.setVisibility(View.GONE);
				viewHolder.rightView.setVisibility(View.VISIBLE);
				//内容
				updateData(viewHolder.tvSendTime,viewHolder.tvRightCouponName,viewHolder.tvRightCouponMessage,viewHolder.voiceRightView,viewHolder.tvRightSendImg,viewHolder.tvRightSendVideoImg,viewHolder.tvRightContent
						,viewHolder.voiceLeftIsRead,viewHolder.messageIsSuccess,viewHolder.messageIsUpload,viewHolder.tvRightUserImg,viewHolder.tvRightGold,item);
				// bgResource must be an animation-list drawable, since the background is cast to
				// AnimationDrawable and started; when stopping, the static icon replaces the
				// background, which ends the animation.
				if (isPlay) {
					viewHolder.voiceRightView.setBackgroundResource(bgResource);
					AnimationDrawable animation = (AnimationDrawable) viewHolder.voiceRightView.getBackground();
					animation.start();
				} else {
					viewHolder.voiceRightView.setBackgroundResource(imgResource);
				}
			} else {
				viewHolder.leftView.setVisibility(View.VISIBLE);
				viewHolder.rightView.setVisibility(View.GONE);
				//内容
				updateData(viewHolder.tvSendTime,viewHolder.tvLeftCouponName,viewHolder.tvLeftCouponMessage,viewHolder.voiceLeftView,viewHolder.tvLeftSendImg,viewHolder.tvLeftSendVideoImg,viewHolder.tvLeftContent
						,viewHolder.voiceLeftIsRead,viewHolder.messageIsSuccess,viewHolder.messageIsUpload,viewHolder.tvLeftUserImg,viewHolder.tvLeftGold,item);
				if (isPlay) {
					viewHolder.voiceLeftView.setBackgroundResource(bgResource);
					AnimationDrawable animation = (AnimationDrawable) viewHolder.voiceLeftView.getBackground();
					animation.start();
				} else {
					viewHolder.voiceLeftView.setBackgroundResource(imgResource);
				}
			}
		}
	}

	/** 正则表达式查找表情 */
	private SpannableStringBuilder handler(final String content) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		// Matches tokens like "#[face/png/f_static_012.png]#"; removing the leading "#[" and
		// trailing "]#" leaves the asset path "face/png/f_static_012.png".
		String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String tempText = m.group();
			String png = tempText.substring("#[".length(), tempText.length() - "]#".length());
			try {
				InputStream in = mContext.getAssets().open(png);
				try {
					// The span covers the whole token, so the image takes the place of its text;
					// if the asset cannot be opened, the IOException is printed and the token
					// stays as plain text.
					sb.setSpan(new ImageSpan(mContext, BitmapFactory.decodeStream(in)), m.start(),
							m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} finally {
					// Closing in finally releases the stream even when decoding or setSpan throws.
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb;
	}

	
	
	protected void initDisplayImageOption(int radui) {
		// Avatars are rounded by radui and show the system icon for empty or failed loads; message
		// images are not rounded and fall back to the large default image; both cache in memory
		// and on disk and honour EXIF orientation.
		options = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(R.mipmap.icon_system)
				.showImageOnFail(R.mipmap.icon_system).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(radui)).build();
		optionsContent = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.showImageForEmptyUri(R.mipmap.icon_default_big).showImageOnFail(R.mipmap.icon_default_big).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; the URI list is
	 * static and synchronized, so every adapter and callback thread shares it, and entries are
	 * only ever added.
	 */
	protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load with no bitmap skips the fade and is not recorded.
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
