/*
 * Holds one friend-request entry: image, name and message, all public fields; the two-argument
 * constructor leaves userImg null.
 */
package com.obvanor.sns.client;

public class ApplyUserElement {
    public String userImg;
    public String userName;
    public String userMessage;

    public ApplyUserElement() {
    }

    /**
     * 添加好友的請求消息
     * @param userName
     * @param userMessage
     */
    public ApplyUserElement(String userName, String userMessage) {
        this.userName = userName;
        this.userMessage = userMessage;
    }
}
