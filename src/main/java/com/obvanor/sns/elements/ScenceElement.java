/*
 * Holds one scenic spot read from a JSON object and derives two display helpers from it.
 * sortLetters is the uppercase first letter of the name's pinyin, or "#". mSceneIsToday is set to
 * 1 when the arrival date equals today's date string. parseJson relies on the CharacterParser
 * instance stored by the constructor, so the object must be built through that constructor first.
 */
package com.obvanor.sns.elements;

import com.bravobex.studio.utils.DateUtil;
import com.obvanor.sns.utils.CharacterParser;

import java.util.Calendar;

import org.json.JSONObject;

public class ScenceElement extends BaseElement{
	/**
	 * Defaults to "0"; parseJson never assigns it.
	 */
	public String userId="0";
	public String sceneId;//景点编号
	public String sceneName;//景点名称
	public String sceneDisplayName;//景点显示名称
	public String sceneType;//景点分类
	public String sceneUrl;//景点图片地址
	public String sceneNameFull;//景点全称
	public String sceneNameShort;//景点简称
	public String sceneOrder;//景点序号
	public String sceneTopic;//话题
	public String footPrint;//用户数
	public boolean isOrder;//景点索引
	private CharacterParser characterParser;
	public String sendWord;
	public String sortLetters; // 显示数据拼音的首字母
	public String mSceneDate;
	public int mSceneIsToday;
	public int tag = 1;
	public ScenceElement(){
		characterParser = CharacterParser.getInstance();
	}
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		sceneName = jsonObj.optString("sceneName", "");
		sceneOrder = jsonObj.optString("sceneOrder", "");
		sceneId= jsonObj.optString("sceneId", "");
		sceneType = jsonObj.optString("sceneType", "");
		sceneNameShort = jsonObj.optString("sceneNameShort", "");
		sceneUrl= jsonObj.optString("sceneUrl");
		sceneDisplayName = jsonObj.optString("sceneDisplayName");
		sceneNameFull = jsonObj.optString("sceneNameFull", "");
		sceneTopic = jsonObj.optString("sceneTopic", "");
		sendWord = jsonObj.optString("sendWord", "");
		footPrint = jsonObj.optString("footPrint", "");
		String pinyin;
		// Two names get fixed pinyin instead of going through characterParser; e.g. "重庆市" yields
		// "chongqingshi", so sortLetters becomes "C".
		if(sceneName.equals("重庆市")){
	        pinyin ="chongqingshi";
		}else if(sceneName.equals("渥太华")){
			pinyin="wotaihua";
		}else{
			// 汉字转换成拼音
	        pinyin = characterParser.getSelling(sceneName);
		}
		
        // Only the first character of the pinyin counts; anything that is not A–Z after
        // uppercasing, such as a digit, maps to "#".
        String sortString = pinyin.substring(0, 1).toUpperCase();
     // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            sortLetters = sortString.toUpperCase();
        } else {
            sortLetters = "#";
        }
        
        // A longer arriveTime is cut to its first 10 characters before it is compared with
        // DateUtil's string for today. The flag is set only on an exact string match; otherwise it
        // keeps its default 0.
        mSceneDate = jsonObj.optString("arriveTime");
        if(mSceneDate.length() > 10) {
        	mSceneDate = mSceneDate.substring(0, 10);
        }
        Calendar c = Calendar.getInstance();
        String today = DateUtil.toDateStr(c);
        if(mSceneDate.equals(today)) {
        	mSceneIsToday = 1;
        }
	}
}
