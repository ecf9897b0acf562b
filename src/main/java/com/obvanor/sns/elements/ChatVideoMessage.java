/*
 * A custom chat message carrying a video address and a preview image address, registered under the
 * message tag CT:VideoMsg. encode and the byte[] constructor turn it into JSON bytes and back.
 * writeToParcel and the Parcel constructor behind CREATOR carry it between processes, and both
 * must keep the same field order.
 */
package com.obvanor.sns.elements;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频消息对象
 */
@MessageTag(value = "CT:VideoMsg", flag = 3)
public class ChatVideoMessage extends MessageContent {
	/**视频地址*/
	private String videoUrl;
	/**视频截图地址*/
	private String videoImageUrl;
	protected String extra;

	public static final Parcelable.Creator<ChatVideoMessage> CREATOR = new Parcelable.Creator<ChatVideoMessage>() {

		@Override
		public ChatVideoMessage createFromParcel(Parcel source) {
			return new ChatVideoMessage(source);
		}

		@Override
		public ChatVideoMessage[] newArray(int size) {
			return new ChatVideoMessage[size];
		}
	};

	public ChatVideoMessage(String videoUrl, String videoImageUrl) {
		this.videoUrl = videoUrl;
		this.videoImageUrl = videoImageUrl;
	}

	/** 获取对象 */
	public static ChatVideoMessage obtain(String videoUrl, String videoImageUrl) {
		return new ChatVideoMessage(videoUrl, videoImageUrl);
	}

	/**
	 * Each key is read only if present, so an absent field stays null. A JSONException is logged
	 * rather than thrown, and fields read before it are kept.
	 */
	public ChatVideoMessage(byte[] data) {
		try {
			JSONObject jsonObj = new JSONObject(new String(data));
			if (jsonObj.has("videoUrl")) {
				videoUrl = jsonObj.optString("videoUrl");
			}
			if (jsonObj.has("videoImageUrl")) {
				videoImageUrl = jsonObj.optString("videoImageUrl");
			}
			if (jsonObj.has("extra")) {
				setExtra(jsonObj.optString("extra"));
			}
			if (jsonObj.has("user")) {
				// getJSONObject throws if "user" is not an object, which ends parsing through the
				// catch below.
				setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
			}
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getVideoImageUrl() {
		return videoImageUrl;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {
			// Both addresses are always put; JSONObject.put drops a key whose value is null, so a
			// null address is simply absent.
			jsonObj.put("videoUrl", videoUrl);
			jsonObj.put("videoImageUrl", videoImageUrl);
			// An empty extra is skipped, so the decoding side sees no key and leaves extra null.
			if (!TextUtils.isEmpty(getExtra()))
				jsonObj.put("extra", extra);
			if (getJSONUserInfo() != null)
				jsonObj.putOpt("user", getJSONUserInfo());
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		// The bytes use the platform default charset, matching the decoding in the byte[]
		// constructor.
		return jsonObj.toString().getBytes();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public ChatVideoMessage(Parcel in) {
		// The order must match writeToParcel: video address, preview address, extra. User info
		// does not travel in the Parcel.
		videoUrl = ParcelUtils.readFromParcel(in);
		videoImageUrl = ParcelUtils.readFromParcel(in);
		setExtra(ParcelUtils.readFromParcel(in));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, videoUrl);
		ParcelUtils.writeToParcel(dest, videoImageUrl);
		ParcelUtils.writeToParcel(dest, getExtra());
	}
}
