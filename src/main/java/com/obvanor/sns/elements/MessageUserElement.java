/*
 * Holds one row of the message list: a user's id, name and image, the latest content and time, a
 * count and int flags.
 */
package com.obvanor.sns.elements;

/**
 * 类描述 :消息页面用户实体类
 */
public class MessageUserElement {
	public String nickName;
	public String userImg;
	public String userId;
	public String type;
	public String source;
	public String content;
	public String deviceToken;
	public String lastTime;
	/**
	 * readState starts at -1 until the full constructor supplies one; operation and disturb start
	 * at 0.
	 */
	public int readState = -1;
	public int count;
	
	public int operation = 0;
	public int disturb = 0;

	public MessageUserElement() {
	}

	public MessageUserElement(String userId, String content, String lastTime) {
		this.userId = userId;
		this.content = content;
		this.lastTime = lastTime;
	}
	
    public MessageUserElement(String userId, String nickName, String userImg,String ss) {
        this.userId = userId;
        this.userImg = userImg;
        this.nickName = nickName;
    }

	/**
	 * Argument order here is userImg then nickName, the reverse of the four-argument constructor,
	 * so swapping them silently mixes the two fields.
	 */
	public MessageUserElement(String userId, String userImg, String nickName,
			String content, String type, int count, String source, String lastTime, int readState) {
		this.userId = userId;
		this.userImg = userImg;
		this.nickName = nickName;
		this.content = content;
		this.type = type;
		this.count = count;
		this.source = source;
		this.lastTime = lastTime;
		this.readState = readState;
		
	}


}
