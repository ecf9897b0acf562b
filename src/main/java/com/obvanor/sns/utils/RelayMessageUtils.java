/*
 * Forwards one stored chat message (text, image or video) to a peer through RongIMClient and
 * appends the result to that peer's local history file. Constructing the object runs the whole
 * flow: the history JSON is read from external storage into messageArr, then a one-shot worker
 * thread sends the message and quits. The send callbacks turn the outcome into a new
 * MessageChatElement flagged 101 on success or -1 on error. That element goes to mHandlers, so the
 * list append, the file rewrite and callback.finish() run on the thread that created this object.
 * The send step also inserts a preview row through SqLiteNearMsgObject.
 */
package com.obvanor.sns.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.bravobex.studio.utils.DateUtil;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.elements.ChatVideoMessage;
import com.obvanor.sns.elements.MessageChatElement;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.elements.VoiceNoReadMessage;
import com.obvanor.sns.sqlite.SqLiteNearMsgObject;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelayMessageUtils {
	
	private ArrayList<VoiceNoReadMessage> voiceMsgArr = new ArrayList<VoiceNoReadMessage>();// 存储未读语音消息
	private ArrayList<String> imgMsgArr = new ArrayList<String>();// 存取图片

	private MessageUserElement chatEl = new MessageUserElement();
	/**
	 * Raw text of the history file; empty when the folder or file is missing or cannot be read.
	 */
	private String messageAlStr = "";
	/**
	 * The message being relayed: its messageType picks the send path, and its message field holds
	 * the text, the image file path or the video URL.
	 */
	private MessageChatElement msg;
	private SNSApplication app;
	private Context context;
	private FCallback callback;

	private String VideoURL;
	private String VideoImageURL;
	private String localImagePath = "";

	/**
	 * PRIVATE only when chatEl.type is exactly "private"; any other value maps to GROUP.
	 */
	private Conversation.ConversationType type;
	/**
	 * In-memory history for this peer: loaded from the file, appended by mHandlers, then written
	 * back whole by saveFile.
	 */
	private ArrayList<MessageChatElement> messageArr = new ArrayList<MessageChatElement>();

	private Handler mWorkHandler;

	/**
	 * Constructing the object starts the relay at once; callback later receives showToast and
	 * finish calls from the send flow.
	 */
	public RelayMessageUtils(Context context, SNSApplication app, MessageUserElement chatEl ,MessageChatElement msg,FCallback callback) {
		relayMessage(context, app, chatEl, msg, callback);
	}
	
	public void relayMessage(Context context, SNSApplication app, MessageUserElement chatEl, MessageChatElement msg,FCallback callback){
		this.callback = callback;
		this.msg = msg;
		this.context = context;
		this.app = app;
		this.chatEl = chatEl;
		// chatEl.type must be non-null, since equals is called on it.
		if (this.chatEl.type.equals("private")) {
			type = Conversation.ConversationType.PRIVATE;
		} else {
			type = Conversation.ConversationType.GROUP;
		}
		
		// History is loaded before the send so the new entry's lastTime and the extra field can
		// use the last stored message's dateTime.
		messageAlStr = readFile();
		if (!StringTools.isNull(messageAlStr)){
			getMessageArr(messageAlStr);
		}
		// A new thread for each relay keeps image re-encoding and the send call off the caller's
		// thread.
		final HandlerThread mHandlerThread = new HandlerThread("SendMessage");
		mHandlerThread.start();
		mWorkHandler = new Handler(mHandlerThread.getLooper());
		// Only types 0 (text), 1 (image) and 3 (video) are sent; any other type goes straight to
		// the quit task, so no entry is saved and finish is not called.
		switch (msg.messageType) {
		case 0: case 1: case 3:
			mWorkHandler.post(new sendMessageRunnable(msg.messageType));
			break;
		default:
			break;
		}
		// Posted after the send task, so the looper's FIFO order lets the send run before the
		// thread quits.
		mWorkHandler.post(new Runnable() {
			@Override
			public void run() {
				mHandlerThread.quit();
			}
		});
	}
	
	// 在创建线程上追加消息并写入文件
	private Handler mHandlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 carries a new element to append; any other what, such as 1 from a failed
			// image decode, skips the append but still rewrites the file and calls finish.
			switch (msg.what) {
			case 0:
				MessageChatElement chatElement = (MessageChatElement) msg.obj;
				Log.i("roman", chatElement.message+"/"+chatElement.messageImg);
				messageArr.add(chatElement);
				break;
			}
			// The handler was built with the no-argument constructor, so it runs on the looper of
			// the thread that created this object, and the list update and file write happen there
			// rather than on the worker.
			saveFile(getMessageJson(messageArr));
			callback.finish();
		};
	};


	/**
	 * showToast is called only when a text or video send fails; finish is called after the history
	 * file has been rewritten.
	 */
	public interface FCallback {
		public void showToast(String msg);
		public void finish();
	}

	// 从本地文件读取数据
	private String readFile() {
		// This path must stay identical to the one in saveFile: external
		// storage/com.obvanor.sns/loginName/userId/message.txt.
		String fileName = Environment.getExternalStorageDirectory()
				+ File.separator + "com.obvanor.sns" + File.separator
				+ app.getUser_2().loginName + File.separator + chatEl.userId + File.separator
				+ "message.txt";
		// Stays empty when the folder is missing or reading throws, which tells relayMessage to
		// skip parsing.
		String content = "";
		File file = new File(fileName);
		// Only the parent folder is checked; a missing file in an existing folder throws
		// FileNotFoundException, which is caught below, and the method still returns an empty
		// string.
		if (!file.getParentFile().exists()) {
			return content;
		} else {
			try {
				FileInputStream fin = new FileInputStream(fileName);
				// 新建一个字节数组输出流，该类实现了一个可用于在字节数组中写入数据的输出流。
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = fin.read(buffer)) != -1) {
					baos.write(buffer, 0, len);// 写入到内存中
				}
				// Decodes with the platform default charset, the same one saveFile's PrintStream
				// uses to write.
				content = baos.toString();
				fin.close();
				baos.close();// 关闭输入输出流
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	// 解析卷轴
	private void getMessageArr(String data) {
		// Clearing first makes the list reflect only the file; a JSON error partway through leaves
		// the entries parsed before it.
		messageArr.clear();
		JSONObject jObject;
		try {
			jObject = new JSONObject(data);
			// Expects {"data":[...]}, the shape getMessageJson writes; missing keys fall back to
			// "" or 0 through optString and optInt.
			JSONArray jsonArr = jObject.getJSONArray("data");
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = (JSONObject) jsonArr.get(i);
				MessageChatElement message = new MessageChatElement();
				message.userId = obj.optString("userId");
				message.userMessageId = obj.optString("userMessageId");
				message.userNickName = obj.optString("userNickName");
				message.userImg = obj.optString("userImg");
				message.message = obj.optString("message");
				message.messageImg = obj.optString("messageImg");
				message.dateTime = obj.optString("dateTime");
				message.lastTime = obj.optString("lastTime");
				message.messageType = obj.optInt("messageType");
				message.enlargeImage = obj.optString("enlargeImage");
				message.duration = obj.optString("duration");
				message.isRead = obj.optInt("isRead");
				message.isSuccess = obj.optInt("isSuccess");
				message.getIsShow();
				messageArr.add(message);
				// Type 1 entries feed imgMsgArr; type 2 entries with isRead 0 are queued in
				// voiceMsgArr with their list index.
				if (message.messageType == 1) {
					initImgMsg(message);
				} else {
					if (message.messageType == 2) {
						if (message.isRead == 0) {
							int position = messageArr.indexOf(message);
							System.out.println("@@@@@@@@@@" + position);
							voiceMsgArr.add(new VoiceNoReadMessage(position,
									message.message));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initImgMsg(final MessageChatElement message) {
		String imgResource;
		// Uses enlargeImage unless it is empty or starts with "file:", in which case message is
		// used; for example enlargeImage "file:/a.jpg" gives message, while any value not starting
		// with "file:" is kept.
		if (StringTools.isNull(message.enlargeImage)) {
			imgResource = message.message;
		} else {
			if (message.enlargeImage.startsWith("file:"))
				imgResource = message.message;
			else
				imgResource = message.enlargeImage;
		}
		imgMsgArr.add(imgResource);
	}

	private void sendMessage(final MessageContent msg) {

		// With a null client nothing is sent, so neither callback fires and no history entry is
		// written.
		if (app.mRongIMClient != null) {
			app.mRongIMClient.sendMessage(type, chatEl.userId, msg, null, null,
					new RongIMClient.SendMessageCallback() {
						@Override
						public void onSuccess(Integer integer) {
							// Both outcomes are saved to history; isSuccess is 101 on success and
							// -1 on error.
							saveMessage(msg, 101);
						}

						@Override
						public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
							saveMessage(msg, -1);
							callback.showToast("消息发送失败，请重新登录后再试");
						}
					});
		}
	}

	/**
	 * Builds the history entry from the current user's profile and the current time, then posts it
	 * to mHandlers instead of appending to messageArr here.
	 */
	private void saveMessage(MessageContent msg, int isSuccess) {
		Calendar c = Calendar.getInstance();
		DateUtil.toDateAndTimeStr(c);
		MessageChatElement me = new MessageChatElement();
		if (msg instanceof TextMessage) {
			TextMessage textMessage = (TextMessage) msg;
			// lastTime is the dateTime of the last stored entry, or empty when the history is
			// empty; the type codes passed (0, 1, 3) match the ones sendMessageRunnable dispatches
			// on.
			if (messageArr.size() > 0) {
				MessageChatElement lastMe = messageArr.get(messageArr.size() - 1);
				me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName,
						app.getUser_2().headImg, textMessage.getContent(), "", DateUtil.toDateAndTimeStr(c),
						lastMe.dateTime, 0, "", "", 1, isSuccess);
			} else {
				me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName,
						app.getUser_2().headImg, textMessage.getContent(), "", DateUtil.toDateAndTimeStr(c),
						"", 0, "", "", 1, isSuccess);
			}
		} else if (msg instanceof ImageMessage) {
			if (messageArr.size() > 0) {
				MessageChatElement lastMe = messageArr.get(messageArr.size() - 1);
				// Image entries store the original file path from this.msg, not the cached copies,
				// and that path is also added to imgMsgArr.
				me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName,
						app.getUser_2().headImg, this.msg.message, "", DateUtil.toDateAndTimeStr(c),
						lastMe.dateTime, 1, "", "", 1, isSuccess);
			} else {
				me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName,
						app.getUser_2().headImg, this.msg.message, "", DateUtil.toDateAndTimeStr(c),
						"", 1, "", "", 1, isSuccess);
			}
			imgMsgArr.add(me.message);
		} else if (msg instanceof ChatVideoMessage) {
			if (messageArr.size() > 0) {
				MessageChatElement lastMe = messageArr.get(messageArr.size() - 1);
				// Video entries keep the video URL as message and the preview image URL as
				// messageImg.
				me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName,
						app.getUser_2().headImg, ((ChatVideoMessage) msg).getVideoUrl(),
						((ChatVideoMessage) msg).getVideoImageUrl(), DateUtil.toDateAndTimeStr(c),
						lastMe.dateTime, 3, "", "", 1, isSuccess);
			} else {
				me = new MessageChatElement(app.getUser_2().userId, "", app.getUser_2().nickName,
						app.getUser_2().headImg, ((ChatVideoMessage) msg).getVideoUrl(),
						((ChatVideoMessage) msg).getVideoImageUrl(), DateUtil.toDateAndTimeStr(c),
						"", 3, "", "", 1, isSuccess);
			}
		}
		
		// If msg matched none of the three types, me is still the default element and is appended
		// as is.
		Message message = new Message();
		message.obj = me;
		message.what = 0;
		mHandlers.sendMessage(message);
	}

	/**
	 * Overwrites the whole file with the full list each time, creating the folder chain on first
	 * save.
	 */
	private void saveFile(JSONObject data) {
		// 创建卷轴文件
		String fileName = Environment.getExternalStorageDirectory()
				+ File.separator + "com.obvanor.sns" + File.separator
				+ app.getUser_2().loginName + File.separator + chatEl.userId + File.separator
				+ "message.txt";
		File file = new File(fileName);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		PrintStream out = null;
		try {
			out = new PrintStream(new FileOutputStream(file));
			out.print(data.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null)
				out.close();
		}
	}

	// 创建卷轴
	private JSONObject getMessageJson(ArrayList<MessageChatElement> messageArr) {
		// Writes the same thirteen keys that getMessageArr reads, so saving and reloading keeps
		// every field; an entry whose put throws is still appended, only partly filled.
		JSONObject rootData = new JSONObject();
		JSONArray childData = new JSONArray();
		for (int i = 0; i < messageArr.size(); i++) {
			JSONObject contentData = new JSONObject();
			try {
				contentData.put("userId", messageArr.get(i).userId);
				contentData.put("userMessageId", messageArr.get(i).userMessageId);
				contentData.put("userNickName", messageArr.get(i).userNickName);
				contentData.put("userImg", messageArr.get(i).userImg);
				contentData.put("message", messageArr.get(i).message);
				contentData.put("messageImg", messageArr.get(i).messageImg);
				contentData.put("dateTime", messageArr.get(i).dateTime);
				contentData.put("lastTime", messageArr.get(i).lastTime);
				contentData.put("messageType", messageArr.get(i).messageType);
				contentData.put("enlargeImage", messageArr.get(i).enlargeImage);
				contentData.put("duration", messageArr.get(i).duration);
				contentData.put("isRead", messageArr.get(i).isRead);
				contentData.put("isSuccess", messageArr.get(i).isSuccess);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			childData.put(contentData);
		}
		try {
			rootData.put("data", childData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rootData;
	}

	/**
	 * Unlike sendMessage, a failure here saves the entry with -1 but shows no toast; onAttached
	 * and onProgress only log.
	 */
	private void sendImageMessage(final ImageMessage msg) {
		if (app.mRongIMClient != null) {
			app.mRongIMClient.sendImageMessage(type, chatEl.userId, msg, "", "",
				new RongIMClient.SendImageMessageCallback() {
					@Override
					public void onAttached(io.rong.imlib.model.Message arg0) {
						System.out.println("-------------保存数据库成功");
					}
					@Override
					public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
						System.out.println("-------------发送失败" + errorCode);
						saveMessage(msg, -1);
					}
					@Override
					public void onSuccess(io.rong.imlib.model.Message arg0) {
						System.out.println("-------------发送成功");
						saveMessage(msg, 101);
					}
					@Override
					public void onProgress(io.rong.imlib.model.Message arg0, int arg1) {
						System.out.println("--------------" + arg1);
					}
				});
		}
	}

	/**
	 * Fixed names in the cache folder, so each relay overwrites the previous copies.
	 */
	private File imageFileSource;
	private File imageFileThumb;

	/**
	 * Re-encodes the image at filePath as a full JPEG at quality 100 and a thumbnail at quality
	 * 60; on IOException imageFileSource is set to null, which sendMessageRunnable checks.
	 */
	private void setImgMessage(String filePath) {
		imageFileSource = new File(context.getCacheDir(), "source.jpg");
		imageFileThumb = new File(context.getCacheDir(), "thumb.jpg");
		
		try {
			// If the file cannot be decoded, decodeFile returns null and an IOException is thrown.
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			if (bitmap == null)
				throw new IOException("decode failed: " + filePath);
			imageFileSource.createNewFile();
			FileOutputStream fosSource = new FileOutputStream(imageFileSource);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fosSource);
			fosSource.close();
			// CENTER scales uniformly by the smaller of 160/width and 160/height: an 800x400 image
			// becomes 160x80, and an 80x40 image is enlarged by 2 to the same 160x80.
			Matrix m = new Matrix();
			m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap
					.getHeight()), new RectF(0, 0, 160, 160),
					Matrix.ScaleToFit.CENTER);
			Bitmap bmpThumb = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), m, true);
			imageFileThumb.createNewFile();
			FileOutputStream fosThumb = new FileOutputStream(imageFileThumb);
			bmpThumb.compress(Bitmap.CompressFormat.JPEG, 60, fosThumb);
			fosThumb.close();
		} catch (IOException e) {
			e.printStackTrace();
			imageFileSource = null;
		}
	}

	/**
	 * Runs on the worker thread: builds the message for the chosen type, attaches sender and peer
	 * details as extra, sends it, then inserts a preview row.
	 */
	private class sendMessageRunnable implements Runnable {
		private int messageType;
		private MessageChatElement messageChat;
		private sendMessageRunnable(int messageType) {
			this.messageType = messageType;
		}
		@Override
		public void run() {
			Calendar c = Calendar.getInstance();
			String dateTime = DateUtil.toDateAndTimeStr(c);
			// With no history lastMe stays a new, empty element, so its dateTime is whatever
			// MessageChatElement starts with.
			MessageChatElement lastMe = new MessageChatElement();
			String contentNear = "";
			if (messageArr.size() > 0) {
				lastMe = messageArr.get(messageArr.size() - 1);
			}
			if (messageType == 0) {
				contentNear = msg.message;
				final TextMessage textMessage = TextMessage.obtain(contentNear);
				// Extra packs ten comma-separated fields in a fixed order: chat type, sender id,
				// nickname and avatar, send time, previous message time, the literal android, then
				// peer id, nickname and avatar.
				textMessage.setExtra(chatEl.type + "," + app.getUser_2().userId
						+ "," + app.getUser_2().nickName + ","
						+ app.getUser_2().headImg + "," + dateTime + ","
						+ lastMe.dateTime + ",android," + chatEl.userId + ","
						+ chatEl.nickName + "," + chatEl.userImg);

				sendMessage(textMessage);
			} else if (messageType == 1) {
				contentNear = "[图片]";
				Log.i("roman", "zz" + msg.message);
				setImgMessage(msg.message);
				// A decode failure sends what 1, so mHandlers still saves and calls finish;
				// returning here also skips the preview insert.
				if (imageFileSource == null) {
					mHandlers.sendEmptyMessage(1);
					return;
				}
				final ImageMessage imgMsg = ImageMessage.obtain(
						Uri.fromFile(imageFileThumb),
						Uri.fromFile(imageFileSource));
				// The image and video extras write the literal "private" in the first slot,
				// whereas the text extra uses chatEl.type.
				imgMsg.setExtra("private," + app.getUser_2().userId
						+ "," + app.getUser_2().nickName + ","
						+ app.getUser_2().headImg + "," + dateTime + ","
						+ lastMe.dateTime + ",android," + chatEl.userId + ","
						+ chatEl.nickName + "," + chatEl.userImg);
				sendImageMessage(imgMsg);
			} else if (messageType == 3) {
				contentNear = "[视频]";
				final ChatVideoMessage videoMessage = ChatVideoMessage.obtain(
						msg.message, msg.messageImg);
				videoMessage.setExtra("private," + app.getUser_2().userId
						+ "," + app.getUser_2().nickName + ","
						+ app.getUser_2().headImg + "," + dateTime + ","
						+ lastMe.dateTime + ",android," + chatEl.userId + ","
						+ chatEl.nickName + "," + chatEl.userImg);
				sendMessage(videoMessage);

			}
			// contentNear is the preview: the text itself, or a fixed tag for image and video; the
			// row is inserted whatever the send outcome turns out to be.
			MessageUserElement nearElement = new MessageUserElement(chatEl.userId,
					chatEl.userImg, chatEl.nickName, contentNear, chatEl.type,
					0, "android", dateTime, 1);
			SqLiteNearMsgObject.getInstance(context, 1).insertNM(nearElement);

		}

	}
	
	
}
