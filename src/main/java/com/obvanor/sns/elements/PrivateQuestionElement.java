/*
 * Holds a private question as a serializable bean: its id, text, creator id and nickname, the
 * creator's own answer, the yes and no answer fields, an anonymity flag and a target-user string.
 * PerQuestionElement keeps every value as a String, but this class stores the id, creator id and
 * creator answer as ints, so moving data between the two needs parsing.
 */
package com.obvanor.sns.elements;

import java.io.Serializable;

/**
 * 私人问题实体
 */
@SuppressWarnings("serial")
public class PrivateQuestionElement implements Serializable{
	/**
	 * No serialVersionUID is declared and the annotation only hides that warning. The JVM computes
	 * a default id from the class structure, so changing the fields makes earlier serialized
	 * instances fail to deserialize.
	 */
	private String createUserNickName; //自己的昵称
	private String answerYes;
	private int persQuestId;                           //问题唯一ID
	/**
	 * toUsers is a single String, and no format or list structure is checked here.
	 */
	private String toUsers;
	private String persQuestContent;                   //问题描述
	private String isAnonymous;
	private String answerNo;
	private int createUserAnswer;                      //自己是否回答此类问题
	private int createUserId;                          //是谁创建的此问题
	
	public String getCreateUserNickName() {
		return createUserNickName;
	}
	public void setCreateUserNickName(String createUserNickName) {
		this.createUserNickName = createUserNickName;
	}
	/**
	 * 设置是否选择的是“是”  
	 */
	public void setAnswerYes(String answerYes) {
		this.answerYes = answerYes;
	}
	/**
	 * 设置问题唯一ID
	 */
	public void setPersQuestId(int persQuestId) {
		this.persQuestId = persQuestId;
	}
	public void setToUsers(String toUsers) {
		this.toUsers = toUsers;
	}
	/**
	 * 设置问题的描述 
	 */
	public void setPersQuestContent(String persQuestContent) {
		this.persQuestContent = persQuestContent;
	}
	/**
	 * 设置是否匿名回答
	 */
	public void setIsAnonymous(String isAnonymous) {
		this.isAnonymous = isAnonymous;
	}
	/**
	 * 设置是否选择的是“否”  
	 */
	public void setAnswerNo(String answerNo) {
		this.answerNo = answerNo;
	}

	/**
	 * 设置自己是否回答此问题
	 */
	public void setCreateUserAnswer(int createUserAnswer) {
		this.createUserAnswer = createUserAnswer;
	}
	/**
	 * 设置谁创建的此问题
	 */
	public void setCreateUserId(int createUserId) {
		this.createUserId = createUserId;
	}
	
	public String getAnswerYes() {
		return answerYes;
	}
	public int getPersQuestId() {
		return persQuestId;
	}
	public String getToUsers() {
		return toUsers;
	}
	public String getPersQuestContent() {
		return persQuestContent;
	}
	public String getIsAnonymous() {
		return isAnonymous;
	}
	public String getAnswerNo() {
		return answerNo;
	}
	public int getCreateUserAnswer() {
		return createUserAnswer;
	}
	public int getCreateUserId() {
		return createUserId;
	}
	
}
