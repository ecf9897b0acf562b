/*
 * Parses one search-discovery feed entry: homeType from the top level and everything else from the
 * nested homeDataMap object. Up to four picture URLs go into two parallel lists, in picUrl1 to
 * picUrl4 order. urlsArr keeps each URL as received, and urlArr holds the same URL with every "_s"
 * removed, so one index names the same picture in both.
 */
package com.obvanor.sns.elements;

import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.ui.adapter.SearchFlowGridAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
  * @ClassName: SearchFlowElement
  * @Description: (搜索发现的信息流Element)
 */
public class SearchFlowElement extends BaseElement{
	
	public String content;// 评论内容
	public String luceneId;// 信息ID：操作类型+_+信息ID(luceneId.split("_")[1])
	public String headImg;// 头像
	public String userId;// 用户ID
	public String picUrl1;// 缩略图
	public String picUrl2;// 缩略图
	public String picUrl3;// 缩略图
	public String picUrl4;// 缩略图
	public String nickName;// 昵称
	public String type;// 消息类型---> 1：文字、2：图片、3：云影
	public String createTime;//创建时间
	public String homeType;// "1"--->相册---->0---->没有图片---->一张图----布局2--->.4张图片--布局4--->自适应图片----布局5
	public SearchFlowGridAdapter imgAdapter;
	/**
	 * Index i here pairs with index i of urlArr, e.g. "a_s.jpg" here and "a.jpg" there.
	 */
	public List<String> urlsArr = new ArrayList<String>();
	public List<String> urlArr = new ArrayList<String>();
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		homeType = jsonObj.optString("homeType");
		JSONObject homeData = jsonObj.optJSONObject("homeDataMap");
		// Without homeDataMap only homeType changes; the other fields and both lists keep their
		// earlier values.
		if (homeData != null) {
			userId = homeData.optString("userId");
			nickName = homeData.optString("nickName");
			headImg = homeData.optString("headImg");
			// Keeps the text after the first underscore, e.g. "2_5031" becomes "5031"; a value
			// with no underscore makes the [1] index throw out of parseJson.
			luceneId = homeData.optString("luceneId").split("_")[1];
			createTime = homeData.optString("createTime");
			content = homeData.optString("content");
			type = homeData.optString("type");
			// Cleared first, so parsing again replaces the pictures rather than appending to them.
			urlArr.clear();
			urlsArr.clear();
			picUrl1 =  homeData.optString("picUrl1");
			// A JSON null comes back from optString as the text "null", hence the extra check
			// beside StringTools.isNull.
			if (!StringTools.isNull(picUrl1)&& !picUrl1.equals("null")) {
				urlArr.add(picUrl1.replace("_s", ""));
				urlsArr.add(picUrl1);
			}
			picUrl2 =  homeData.optString("picUrl2");
			if (!StringTools.isNull(picUrl2)&& !picUrl2.equals("null")) {
				urlArr.add(picUrl2.replace("_s", ""));
				urlsArr.add(picUrl2);
			}
			picUrl3 =  homeData.optString("picUrl3");
			if (!StringTools.isNull(picUrl3)&& !picUrl3.equals("null")) {
				urlArr.add(picUrl3.replace("_s", ""));
				urlsArr.add(picUrl3);
			}
			picUrl4 =  homeData.optString("picUrl4");
					if (!StringTools.isNull(picUrl4)&& !picUrl4.equals("null")) {
						urlArr.add(picUrl4.replace("_s", ""));
						urlsArr.add(picUrl4);
					}
		}
	}

}
