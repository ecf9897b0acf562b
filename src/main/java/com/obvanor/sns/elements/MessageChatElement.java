/*
 * Holds one chat message for display; the full constructor also works out whether a timestamp
 * label should appear above it.
 */
package com.obvanor.sns.elements;

import com.bravobex.studio.utils.DateUtil;
import com.bravobex.studio.utils.StringTools;

import java.io.Serializable;

/**
 * 类描述 :聊天信息实体类
 */
public class MessageChatElement implements Serializable {
	public String message;
	public String messageImg;
	public String dateTime;
	public String userMessageId;
	/** 我的消息还是好友的消息 */
	public String userId;
	public String userNickName;
	public String userImg;
	public int messageType;
	public String enlargeImage;
	public String duration;
	public int isShowTime;
	public String lastTime;
    public int isRead = -1;
	public int isSuccess = -1;  //0失败、1成功

    public MessageChatElement() {	
	}

	public MessageChatElement(String userId, String userMessageId,String userNickName,
			String userImg, String message, String messageImg,
			String dateTime,String lastTime, int messageType, String enlargeImage, String duration, 
			int isRead, int isSuccess) {
		this.userId = userId;
		this.userMessageId = userMessageId;
		this.userNickName = userNickName ;
		this.userImg = userImg;
		this.message = message;
		this.messageImg = messageImg;
		this.dateTime = dateTime;
		this.lastTime = lastTime;
		this.messageType = messageType;
		this.enlargeImage = enlargeImage;
		this.duration = duration;
        this.isRead = isRead;
        this.isSuccess = isSuccess;
		// Runs last, after dateTime and lastTime are stored, since getIsShow reads both.
		getIsShow();
		
	}

	
	
	/**
	 * Sets isShowTime to 1 when lastTime is blank or the text "null". Otherwise it compares the
	 * numeric forms DateUtil builds from dateTime and lastTime, and only a gap above 500 gives 1:
	 * 1000 against 499 shows the time, while 1000 against 500 hides it. Long.valueOf throws
	 * NumberFormatException if those forms are not numeric.
	 */
	public void getIsShow() {
		String nowTime = DateUtil.toLongDateStr(DateUtil.strToCalendar(dateTime));
		if(!StringTools.isNull(lastTime) && !lastTime.equals("null")) {
			String timeold = DateUtil.toLongDateStr(DateUtil.strToCalendar(lastTime));
			if(Long.valueOf(nowTime) - Long.valueOf(timeold) > 500 ) {  
				isShowTime = 1;// 1显示时间
			} else {
				isShowTime = 0;
			}
		} else {
			isShowTime = 1;
		}
	}
	
}
