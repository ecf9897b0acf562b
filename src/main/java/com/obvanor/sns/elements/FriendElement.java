/*
 * Represents a friend or a group member in a contact list. Each constructor and both parse methods
 * fill the identity fields. They then derive sortLetters from the spelling CharacterParser returns
 * for the note, or for the name when the note is blank, so each entry falls under one uppercase
 * letter A–Z or under "#". parseJson reads a friend-list entry, while parseJsonToGroup reads a
 * group-member entry with different keys and always sorts by name.
 */
package com.obvanor.sns.elements;

import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.utils.CharacterParser;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 类描述：好友信息实体类
 */
public class FriendElement extends BaseElement implements Serializable {
	public String id;
	public String name = "";
	public String img;
	public String signature,phizId;
	public String note;
	public String clientToken;
	public String address;
	public String couponsId;
	/** 1:黑名单 */
	public int isBlack;
	/** 1：群主 */
	public int isGroupOwner;
	/** 4:陌生人0:好 1位好友 ,2申请加好友,3表示有好友申请我加他*/
	public int relation;
	/**
	 * Set to one uppercase ASCII letter or "#" by the constructors, the parse methods and setName;
	 * the no-argument constructor leaves it null.
	 */
	public String sortLetters;
	/**
	 * Used by the constructors and parse methods; setName ignores it and calls
	 * CharacterParser.getInstance() directly.
	 */
	private CharacterParser characterParser = CharacterParser.getInstance();
	
	/**
	 * Derives sortLetters at once from the first character of the spelling: "zhang" gives "Z",
	 * while "9lives" or a non-Latin first character gives "#". The spelling must be non-empty,
	 * since substring(0, 1) throws on an empty string.
	 */
	public FriendElement(String id, String name, String img, String signature) {
		super();
		this.id = id;
		this.name = name;
		this.img = img;
		this.signature = signature;
		this.phizId = phizId;
		String selling;
		if (StringTools.isNull(note)) {
			selling = characterParser.getSelling(name);
		} else {
			selling = characterParser.getSelling(note);
		}
		String sortString = selling.substring(0, 1).toUpperCase();
		if (sortString.matches("[A-Z]")) {
			sortLetters = sortString.toUpperCase();
		} else {
			sortLetters = "#";
		}
	}
	
	/**
	 * Same as the four-argument form, but also stores phizId before deriving sortLetters.
	 */
	public FriendElement(String id, String name, String img, String signature, String phizId) {
		super();
		this.id = id;
		this.name = name;
		this.img = img;
		this.signature = signature;
		this.phizId = phizId;
		String selling;
		if (StringTools.isNull(note)) {
			selling = characterParser.getSelling(name);
		} else {
			selling = characterParser.getSelling(note);
		}
		
		String sortString = selling.substring(0, 1).toUpperCase();
		if (sortString.matches("[A-Z]")) {
			sortLetters = sortString.toUpperCase();
		} else {
			sortLetters = "#";
		}
	}
	
	/**
	 * Stores relation, whose codes are listed on the field, then derives sortLetters the same way.
	 */
	public FriendElement(String id, String name, String img, String signature, int relation) {
		super();
		this.id = id;
		this.name = name;
		this.img = img;
		this.signature = signature;
		this.relation = relation;
		String selling;
		if (StringTools.isNull(note)) {
			selling = characterParser.getSelling(name);
		} else {
			selling = characterParser.getSelling(note);
		}
		String sortString = selling.substring(0, 1).toUpperCase();
		if (sortString.matches("[A-Z]")) {
			sortLetters = sortString.toUpperCase();
		} else {
			sortLetters = "#";
		}
	}
	
	public FriendElement() {
	}
	
	@Override
    public void parseJson(JSONObject jsonObj) throws Exception {
		// Keys differ from the field names: userId, nickName, headImgPreview, friendNote and
		// userMood feed id, name, img, note and signature.
		id = jsonObj.optString("userId");
		name = jsonObj.optString("nickName");
		img = jsonObj.optString("headImgPreview");
		note = jsonObj.optString("friendNote");
		clientToken = jsonObj.optString("clientToken");
		signature = jsonObj.optString("userMood");
		// locationDesc uses getString, so an entry without it throws JSONException, and the
		// remaining fields, including sortLetters, are not set.
		address = jsonObj.getString("locationDesc");
		couponsId = jsonObj.optString("couponsId");
		phizId = jsonObj.optString("phizId");
		String selling;
		if (StringTools.isNull(note)) {
    		selling = characterParser.getSelling(name);
    	} else {
    		selling = characterParser.getSelling(note);
    	}
    	// The length check makes an empty spelling fall through to "#" instead of throwing.
    	String sortString = selling.length() > 0 ? selling.substring(0, 1).toUpperCase() : "";
    	if (sortString.matches("[A-Z]")) {
    		sortLetters = sortString.toUpperCase();
    	} else {
    		sortLetters = "#";
    	}
    	
	}
	
	/**
	 * 解析群组成员数据
	 */
	public void parseJsonToGroup(JSONObject jsonObj) throws Exception {
		id = jsonObj.optString("userId");
		name = jsonObj.optString("userNickname");
		img = jsonObj.optString("headImg");
		isGroupOwner = jsonObj.optInt("isGroupOwner");
		clientToken = jsonObj.optString("clientToken");
		signature = jsonObj.optString("userMood");
		phizId = jsonObj.optString("phizId");
		// Group members carry no note, so sorting always uses the nickname; an empty spelling
		// throws here.
		String selling = characterParser.getSelling(name);
    	String sortString = selling.substring(0, 1).toUpperCase();
    	if (sortString.matches("[A-Z]")) {
    		sortLetters = sortString.toUpperCase();
    	} else {
    		sortLetters = "#";
    	}
    	
	}
	
	
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	/**
	 * Recomputes sortLetters from the new name only, even if a note is set; setNote, by contrast,
	 * leaves sortLetters unchanged.
	 */
	public void setName(String name) {
		this.name = name;
		String selling = CharacterParser.getInstance().getSelling(name);
    	String sortString = selling.substring(0, 1).toUpperCase();
    	if (sortString.matches("[A-Z]")) {
    		sortLetters = sortString.toUpperCase();
    	} else {
    		sortLetters = "#";
    	}
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getClientToken() {
		return clientToken;
	}

	public void setClientToken(String clientToken) {
		this.clientToken = clientToken;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getIsBlack() {
		return isBlack;
	}

	public void setIsBlack(int isBlack) {
		this.isBlack = isBlack;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public CharacterParser getCharacterParser() {
		return characterParser;
	}

	public void setCharacterParser(CharacterParser characterParser) {
		this.characterParser = characterParser;
	}

	public int getIsGroupOwner() {
		return isGroupOwner;
	}

	public void setIsGroupOwner(int isGroupOwner) {
		this.isGroupOwner = isGroupOwner;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCouponsId() {
		return couponsId;
	}

	public void setCouponsId(String couponsId) {
		this.couponsId = couponsId;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public String getPhizId() {
		return phizId;
	}

	public void setPhizId(String phizId) {
		this.phizId = phizId;
	}

	
	
}
