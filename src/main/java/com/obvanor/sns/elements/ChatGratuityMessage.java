/*
 * A custom chat message carrying a tip amount, registered under the message tag CT:GratuityMsg. It
 * is stored and sent as JSON bytes through encode and the byte[] constructor. Between processes it
 * travels as a Parcel through writeToParcel and CREATOR, and those two must read and write the
 * fields in the same order.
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
 * 打赏消息对象
 */
@MessageTag(value = "CT:GratuityMsg", flag = 3)
public class ChatGratuityMessage extends MessageContent {
	/**打赏金币数*/
	private String gratuityNum;
	protected String extra;

	/**
	 * Rebuilds messages from a Parcel through the Parcel constructor below.
	 */
	public static final Parcelable.Creator<ChatGratuityMessage> CREATOR = new Parcelable.Creator<ChatGratuityMessage>() {

		@Override
		public ChatGratuityMessage createFromParcel(Parcel source) {
			return new ChatGratuityMessage(source);
		}

		@Override
		public ChatGratuityMessage[] newArray(int size) {
			return new ChatGratuityMessage[size];
		}
	};

	public ChatGratuityMessage(String gratuityNum) {
		this.gratuityNum = gratuityNum;
	}

	/** 获取对象 */
	public static ChatGratuityMessage obtain(String gratuityNum) {
		return new ChatGratuityMessage(gratuityNum);
	}

	/**
	 * Fields missing from the JSON stay null. Malformed JSON is logged instead of thrown, leaving
	 * whatever was read before the error.
	 */
	public ChatGratuityMessage(byte[] data) {
		try {
			JSONObject jsonObj = new JSONObject(new String(data));
			if (jsonObj.has("gratuityNum")) {
				gratuityNum = jsonObj.optString("gratuityNum");
			}
			if (jsonObj.has("extra")) {
				setExtra(jsonObj.optString("extra"));
			}
			if (jsonObj.has("user")) {
				// The sender's user info travels under "user" and is restored through the base
				// class helpers.
				setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
			}
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	public String getGratuityNum() {
		return gratuityNum;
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
			jsonObj.put("gratuityNum", gratuityNum);
			// A null or empty extra is left out, so it decodes back as null.
			if (!TextUtils.isEmpty(getExtra()))
				jsonObj.put("extra", extra);
			if (getJSONUserInfo() != null)
				jsonObj.putOpt("user", getJSONUserInfo());
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		// The string is turned into bytes with the platform default charset, the same one the
		// byte[] constructor uses to decode.
		return jsonObj.toString().getBytes();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public ChatGratuityMessage(Parcel in) {
		// Reads in the order writeToParcel writes: amount first, then extra. User info is not part
		// of the Parcel form.
		gratuityNum = ParcelUtils.readFromParcel(in);
		setExtra(ParcelUtils.readFromParcel(in));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, gratuityNum);
		ParcelUtils.writeToParcel(dest, getExtra());
	}
}
