/*
 * Bottle entity with five public string fields that are set only by direct assignment, because its
 * parseJson reads nothing from the JSON object.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

/**
 * 漂流瓶实体
 * @Description 漂流瓶的实体对象
 */
public class BottleElement extends BaseElement {

	/**大头瓶的id*/
	public String buttleId;
	/**大头瓶的用户id*/
	public String buttleUserId;
	/**大头瓶的内容*/
	public String buttleContent;
	/**大头瓶的用户的昵称*/
	public String buttleUserNickName;
	/**大头瓶的所属地址*/
	public String buttleLocation;

	
	
	/**
	 * The body is empty, so after this call every field keeps its earlier value, which is null on
	 * a fresh object.
	 */
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		
	}

}
