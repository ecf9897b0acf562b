/*
 * Custom RongCloud message content that carries coupon ids, an integral type, an operation type
 * and an amount, all as strings. It is built with the obtain factories or the constructors, sent
 * as JSON bytes through encode, and rebuilt from those bytes by the byte[] constructor. It can
 * also go through a Parcel by way of writeToParcel and the Parcel constructor. The JSON form also
 * holds extra and the inherited user info, while the Parcel form holds the four fields plus extra.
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
 * 积分校验相关消息对象
 */
@MessageTag(value = "CT:IntegralMsg", flag = 3)
public class ChatIntegralMessage extends MessageContent {
	/**优惠券id*/
	private String couponsIds;
	/**积分类型*/
	private String integralType;
	/**操作类型*/
	private String integralMessageType;
	/**操作数量*/
	private String integralNum;
	protected String extra;

	/**
	 * Parcelable rebuilds instances through CREATOR, which hands the Parcel to the Parcel
	 * constructor below.
	 */
	public static final Parcelable.Creator<ChatIntegralMessage> CREATOR = new Parcelable.Creator<ChatIntegralMessage>() {

		@Override
		public ChatIntegralMessage createFromParcel(Parcel source) {
			return new ChatIntegralMessage(source);
		}

		@Override
		public ChatIntegralMessage[] newArray(int size) {
			return new ChatIntegralMessage[size];
		}
	};

	/**
	 * Leaves every field null, so encode would write none of the four main keys.
	 */
	public ChatIntegralMessage() {
	}

	public ChatIntegralMessage(String couponsIds, String integralType, String integralMessageType, String integralNum) {
		this.couponsIds = couponsIds;
		this.integralType = integralType;
		this.integralMessageType = integralMessageType;
		this.integralNum = integralNum;
	}
	
	/**
	 * couponsIds is set to an empty string rather than null. As a result, encode still writes a
	 * couponsIds key, because org.json drops a key whose value is null.
	 */
	public ChatIntegralMessage(String integralType, String integralMessageType, String integralNum) {
		this.couponsIds = "";
		this.integralType = integralType;
		this.integralMessageType = integralMessageType;
		this.integralNum = integralNum;
	}
	/** 获取对象 */
	public static ChatIntegralMessage obtain() {
		return new ChatIntegralMessage();
	}

	/** 获取对象 */
	public static ChatIntegralMessage obtain(String integralType, String integralMessageType, String integralNum) {
		return new ChatIntegralMessage(integralType,integralMessageType,integralNum);
	}

	/** 获取对象 */
	public static ChatIntegralMessage obtain(String couponsIds, String integralType, String integralMessageType, String integralNum) {
		return new ChatIntegralMessage(couponsIds, integralType, integralMessageType, integralNum);
	}
	/**
	 * Decodes bytes in the form encode writes, using the platform default charset on both sides.
	 * Each key is applied only when present, so a missing key leaves its field null. On malformed
	 * JSON the error is logged and all fields stay null. If user is present but not an object,
	 * getJSONObject throws, and the fields set before that point are kept.
	 */
	public ChatIntegralMessage(byte[] data) {
		JSONObject jsonObj = null;
		String jsonStr = new String(data);
		try {
			jsonObj = new JSONObject(jsonStr);

			if (jsonObj.has("couponsIds")) {
				setCouponsIds(jsonObj.optString("couponsIds"));
			}
			
			if (jsonObj.has("integralType")) {
				setIntegralType(jsonObj.optString("integralType"));
			}

			if (jsonObj.has("integralMessageType")) {
				setIntegralMessageType(jsonObj.optString("integralMessageType"));
			}

			if (jsonObj.has("integralNum")) {
				setIntegralNum(jsonObj.optString("integralNum"));
			}
			
			if (jsonObj.has("extra")) {
				setExtra(jsonObj.optString("extra"));
			}

			if (jsonObj.has("user")) {
				setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
			}
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	/**
	 * 获取优惠券Id
	 * @return
	 */
	public String getCouponsIds() {
		return couponsIds;
	}
	/**
	 * 设置优惠券Id
	 * @param couponsIds
	 */
	public void setCouponsIds(String couponsIds) {
		this.couponsIds = couponsIds;
	}

	public String getIntegralType() {
		return integralType;
	}

	public void setIntegralType(String integralType) {
		this.integralType = integralType;
	}

	public String getIntegralMessageType() {
		return integralMessageType;
	}

	public void setIntegralMessageType(String integralMessageType) {
		this.integralMessageType = integralMessageType;
	}
	
	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
	public String getIntegralNum() {
		return integralNum;
	}

	public void setIntegralNum(String integralNum) {
		this.integralNum = integralNum;
	}

	@Override
	public byte[] encode() {
		// Keys are written in the order the byte[] constructor reads them, though JSON lookup by
		// key does not depend on order.
		JSONObject jsonObj = new JSONObject();
		try {

			jsonObj.put("couponsIds", couponsIds);
			jsonObj.put("integralType", integralType);
			jsonObj.put("integralMessageType", integralMessageType);
			jsonObj.put("integralNum", integralNum);

			// extra is written only when it is neither null nor empty, so an empty extra does not
			// come back after decoding.
			if (!TextUtils.isEmpty(getExtra()))
				jsonObj.put("extra", extra);
			// The user key is added only when the inherited user-info JSON is non-null.
			if (getJSONUserInfo() != null)
				jsonObj.putOpt("user", getJSONUserInfo());
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		return jsonObj.toString().getBytes();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: couponsIds, integralType,
	 * integralMessageType, integralNum, extra. If either order changes alone, values shift into
	 * the wrong fields.
	 */
	public ChatIntegralMessage(Parcel in) {
		setCouponsIds(ParcelUtils.readFromParcel(in));
		setIntegralType(ParcelUtils.readFromParcel(in));
		setIntegralMessageType(ParcelUtils.readFromParcel(in));
		setIntegralNum(ParcelUtils.readFromParcel(in));
		setExtra(ParcelUtils.readFromParcel(in));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, getCouponsIds());
		ParcelUtils.writeToParcel(dest, getIntegralType());
		ParcelUtils.writeToParcel(dest, getIntegralMessageType());
		ParcelUtils.writeToParcel(dest, getIntegralNum());
		ParcelUtils.writeToParcel(dest, getExtra());
	}

}
